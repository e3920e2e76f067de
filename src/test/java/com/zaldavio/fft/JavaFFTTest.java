/*
 * Checks JavaFFT.complexFourierTransform against a direct DFT sum and against a hand-worked
 * impulse. Samples are interleaved as real, imaginary pairs and are transformed in place. A sign
 * of -1 matches exp(-2πijk/n). A forward pass followed by an inverse pass returns the input
 * multiplied by N, with no scaling.
 */
package com.zaldavio.fft;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JavaFFTTest {

    @Test
    public void forwardTransformMatchesTheDirectSum() {
        double[] x = {1, 0, 2, -1, 0, 3, -2, 1, 1.5, 0.5, -1, 2, 0, 0, 4, -3};
        // The 16 doubles hold 8 complex samples, so n = 8.
        int n = x.length / 2;
        // The transform overwrites its argument, so x is kept unchanged for the reference sum.
        double[] data = x.clone();
        JavaFFT.complexFourierTransform(data, -1);
        for (int k = 0; k < n; k++) {
            double re = 0, im = 0;
            for (int j = 0; j < n; j++) {
                double a = -2 * Math.PI * j * k / n;
                // Complex product x_j · (cos a + i sin a), accumulated into X_k.
                re += x[2*j] * Math.cos(a) - x[2*j+1] * Math.sin(a);
                im += x[2*j] * Math.sin(a) + x[2*j+1] * Math.cos(a);
            }
            assertEquals(re, data[2*k], 1e-12);
            assertEquals(im, data[2*k+1], 1e-12);
        }
    }

    @Test
    public void impulseAndRoundTripAreUnscaled() {
        double[] impulse = {0, 0, 1, 0, 0, 0, 0, 0};   // x_1 = 1, N = 4
        JavaFFT.complexFourierTransform(impulse, -1);
        // X_k = exp(-2 pi i k/4): 1, -i, -1, i
        double[] expected = {1, 0, 0, -1, -1, 0, 0, 1};
        for (int i = 0; i < 8; i++) assertEquals(expected[i], impulse[i], 1e-15);

        double[] x = {1, 2, 3, 4, 5, 6, 7, 8};
        double[] data = x.clone();
        JavaFFT.complexFourierTransform(data, -1);
        JavaFFT.complexFourierTransform(data, 1);
        // N = 4 complex points here, so the unscaled round trip gives 4·x: 1 becomes 4, 2 becomes
        // 8, and so on.
        for (int i = 0; i < 8; i++) assertEquals(4 * x[i], data[i], 1e-12);
    }
}
