package com.zaldavio.dsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FourierTest {

    @Test
    public void inverseTransformOfAnAnalyticSpectrum() {
        // X(f) = sqrt(pi/3) exp(4/3 - j 2w/3 - w^2/12), w = 2 pi f, is the transform of exp(-3t^2 + 4t)
        double[] f = new double[500];
        Complex[] x = new Complex[f.length];
        for (int i = 0; i < f.length; i++) {
            // 500 frequencies evenly from 0 to 200, a step of 200/499.
            f[i] = i / 499.0 * 200.0;
            double w = 2 * Math.PI * f[i];
            x[i] = new Complex(4.0 / 3.0 - w * w / 12.0, -2.0 * w / 3.0).exp().scale(Math.sqrt(Math.PI / 3.0));
        }
        Fourier fourier = new Fourier(f, x);
        double[] signal = fourier.inverseTransform(2.49);
        double dt = fourier.getTimeStep();
        // Checking up to t = 1.5 needs the returned signal to span well past it.
        assertTrue(signal.length * dt > 2.0);
        for (int i = 0; i * dt < 1.5; i++) {
            double t = i * dt;
            assertEquals(Math.exp(-3 * t * t + 4 * t), signal[i], 1e-3);
        }
    }

    @Test
    public void windowedTailIsAKaiserWindow() {
        Complex[] x = new Complex[10];
        for (int i = 0; i < x.length; i++) x[i] = new Complex(i, -i);
        // N = 10 and 1.2 N = 12, so the length rounds up to 16; the 7 window samples fill indices
        // 9 to 15, the first (w_0 = 1) equal to x[9].
        Complex[] y = Windowing.extrapolate(x, 0, 7);
        // padded to the power of two above 1.2 N; the tail is x[N-1] times a Kaiser window (beta 2)
        // sampled from its peak: w_k = I0(2 pi sqrt(1 - (2k/13)^2)) / I0(2 pi)
        assertEquals(16, y.length);
        // Samples before the tail are copied unchanged.
        assertEquals(3.0, y[3].real(), 0);
        for (int k = 0; k < 7; k++) {
            double r = 2.0 * k / 13;
            double w = besselI0(2 * Math.PI * Math.sqrt(1 - r * r)) / besselI0(2 * Math.PI);
            assertEquals(9 * w, y[9 + k].real(), 1e-9);
            assertEquals(-9 * w, y[9 + k].imag(), 1e-9);
        }
    }

    /**
     * Power series of I0, the sum of ((x/2)^m / m!)^2, stopped once a term falls below 1e-17 of
     * the sum.
     */
    private static double besselI0(double x) {
        double sum = 0, term = 1;
        for (int m = 1; term > 1e-17 * sum; m++) {
            sum += term;
            term *= (x / 2) * (x / 2) / ((double) m * m);
        }
        return sum;
    }

    @Test
    public void sinusoidsAreExtrapolatedToZero() {
        // Samples run from x = 5.0 to 24.9 in steps of 0.1, so 0 to 5 is extrapolated; both waves
        // have period 25.
        double[] x = new double[200], even = new double[200], odd = new double[200], shifted = new double[200];
        for (int i = 0; i < x.length; i++) {
            x[i] = (50 + i) * 0.1;
            even[i] = Math.cos(0.08 * Math.PI * x[i]);
            odd[i] = Math.sin(0.08 * Math.PI * x[i]);
            shifted[i] = 0.5 + even[i];
        }
        ExtrapolateToZero e = new ExtrapolateToZero(x, even);
        // The cosine is run with true, the sine below with false.
        e.extrapolate(0.055, true);
        assertEquals(0.0, e.getGrid()[0], 0);
        assertEquals(1.0, e.getValues()[0], 1e-3);
        // at x = 2.5 the cosine is cos(0.2 pi)
        assertEquals(Math.cos(0.2 * Math.PI), e.getValues()[(int) Math.round(2.5 / 0.055)] , 2e-2);

        ExtrapolateToZero o = new ExtrapolateToZero(x, odd);
        o.extrapolate(0.055, false);
        assertEquals(0.0, o.getValues()[0], 1e-3);

        // a given offset and amplitude fix the cosine: 1.0 cos(0) + 0.5
        ExtrapolateToZero s = new ExtrapolateToZero(x, shifted);
        s.setOffset(0.5);
        s.setAmplitude(1.0);
        s.extrapolate(0.055, true);
        assertEquals(1.5, s.getValues()[0], 1e-12);
    }
}
