package com.zaldavio.dsp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InterpolateTest {

    @Test
    public void naturalCubicSplineThroughKnownPoints() {
        // These points lie on y = 2x + 1, which the spline reproduces exactly: 6 at 2.5 and 2 at
        // 0.5.
        Interpolate line = new Interpolate(new double[] {0, 1, 2, 4}, new double[] {1, 3, 5, 9});
        assertEquals(6.0, line.evaluate(2.5), 1e-12);
        assertEquals(2.0, line.interpolate(0.5, 3), 1e-12);
        // through (k, k^3): natural end conditions give M1 = 4.8, M2 = 16.8, hence 3.15 at 1.5
        Interpolate cubic = new Interpolate(new double[] {0, 1, 2, 3}, new double[] {0, 1, 8, 27});
        assertEquals(3.15, cubic.evaluate(1.5), 1e-12);
        assertEquals(27.0, cubic.evaluate(3.5), 0);   // clamped past the data
        // the last point repeating the first is the one dropped
        Interpolate closed = new Interpolate(new double[] {0, 1, 2, 3, 0}, new double[] {0, 1, 8, 27, 0});
        // With the repeated point dropped, the result matches the open curve above.
        assertEquals(3.15, closed.evaluate(1.5), 1e-12);
        assertEquals(27.0, closed.evaluate(3.5), 0);
    }
}
