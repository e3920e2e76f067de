/*
 * Checks Resampler and BoundedInterpolator on thirty complex samples of a decaying exponential,
 * taken from 1e8 to 3e9 in steps of 1e8. Each test builds interpolators from these arrays, or from
 * arrays derived from them. It compares their output with the exact value, either at the samples
 * or at 1.15e9, the midpoint of x[10] and x[11]. The last test changes a shared static method
 * setting and restores it afterwards.
 */
package com.zaldavio.math.interpolate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldavio.dsp.Complex;

import org.junit.Test;

public class ResamplerTest {
    private final double[] x = new double[30];
    private final Complex[] y = new Complex[30];

    public ResamplerTest() {
        for (int i = 0; i < x.length; i++) {
            x[i] = 1e8 * (i + 1);
            y[i] = value(x[i]);
        }
    }

    private static Complex value(double f) {
        // Gives exp(-f/1e9 - 3j f/1e9); at f = 1e8 that is exp(-0.1 - 0.3j).
        return new Complex(-f / 1e9, -3 * f / 1e9).exp();
    }

    @Test
    public void everyMethodReproducesTheSamples() {
        double mid = (x[10] + x[11]) / 2;
        // Method 2 is left out here, because its midpoint result is checked below to be exactly
        // zero.
        for (int method : new int[] {0, 1, 3, 4, 5, 6}) {
            Resampler r = new Resampler(x, y, method);
            for (int i = 0; i < x.length; i++)
                assertEquals("method " + method, 0.0, r.interpolate(x[i]).subtract(y[i]).abs(), 1e-12);
        }
        double linear = new Resampler(x, y, 0).interpolate(mid).subtract(value(mid)).abs();
        double spline = new Resampler(x, y, 1).interpolate(mid).subtract(value(mid)).abs();
        assertEquals(0.0, new Resampler(x, y, 6).interpolate(mid).subtract(value(mid)).abs(), 1e-12);
        // At the midpoint, method 1 must be more than a hundred times closer to the true value
        // than method 0.
        assertTrue(spline < linear / 100);
        assertEquals(0.0, new Resampler(x, y, 2).interpolate(mid).abs(), 0);
    }

    @Test
    public void unevenShortAndLateStartingData() {
        // two uniform runs, steps 1 and 2, sharing the point 4: the sinc methods give the first sample back
        double[] u = {1, 2, 3, 4, 6, 8, 10};
        Complex[] v = new Complex[u.length];
        for (int i = 0; i < u.length; i++) v[i] = new Complex(u[i], -u[i] / 2);
        for (int method : new int[] {4, 5})
            assertEquals("method " + method, 0.0, new Resampler(u, v, method).interpolate(1).subtract(v[0]).abs(), 1e-12);
        // fewer than twenty samples still get a GPOF fit
        double[] x10 = java.util.Arrays.copyOf(x, 10);
        Complex[] y10 = java.util.Arrays.copyOf(y, 10);
        assertEquals(0.0, new Resampler(x10, y10, 6).interpolate(x10[4]).subtract(y[4]).abs(), 1e-9);
        // samples from 10 MHz in steps of 100 MHz have no head interpolator; below them the core answers
        double[] late = new double[x.length];
        for (int i = 0; i < x.length; i++) late[i] = x[i] - 0.9e8;
        // late[0] = 1e7, so 0 lies below every sample, and delta 0 asks for y[0] exactly.
        assertEquals(0.0, new BoundedInterpolator(late, y).evaluate(0).subtract(y[0]).abs(), 0);
    }

    @Test
    public void dataItemInterpolationFollowsTheProgramMethod() {
        double mid = (x[10] + x[11]) / 2;
        Complex linear = new BoundedInterpolator(x, y).evaluate(mid);
        // The setting is shared by every BoundedInterpolator; linear was built before it changed,
        // so it follows method 0.
        Resampler.setMethod(1);
        try {
            Complex spline = new BoundedInterpolator(x, y).evaluate(mid);
            assertEquals(0.0, spline.subtract(new Resampler(x, y, 1).interpolate(mid)).abs(), 1e-15);
            assertEquals(0.0, linear.subtract(new Resampler(x, y, 0).interpolate(mid)).abs(), 1e-15);
            assertTrue(spline.subtract(linear).abs() > 1e-3);
        } finally {
            // Resetting in finally keeps a failed assertion from leaving method 1 in force for
            // other tests.
            Resampler.setMethod(0);
        }
    }
}
