package com.zaldavio.fft;

/**
 * In-place radix-2 complex FFT on interleaved data (data[2n] real, data[2n+1] imaginary).
 */
public final class JavaFFT {

    /**
     * Transforms data in place, with no scaling either way:
     * X_k = sum_n x_n exp(sign * 2 pi i n k / N), N = data.length / 2 a power of two.
     * @param sign -1 for the forward transform, +1 for the inverse
     */
    public static void complexFourierTransform(double[] data, int sign) {
        // n is the count of complex points. It must be a power of two, or the stages and bit
        // reversal do not cover the data.
        int n = data.length / 2;
        // bit-reversal permutation
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) j ^= bit;
            j ^= bit;
            if (i < j) {
                double t = data[2*i]; data[2*i] = data[2*j]; data[2*j] = t;
                t = data[2*i+1]; data[2*i+1] = data[2*j+1]; data[2*j+1] = t;
            }
        }
        // butterflies
        for (int len = 2; len <= n; len <<= 1) {
            double ang = sign * 2.0 * Math.PI / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(ang * k), wi = Math.sin(ang * k);
                    int a = 2 * (start + k), b = 2 * (start + k + len / 2);
                    // tr and ti are the twiddle factor times the b element, a complex product.
                    double tr = wr * data[b] - wi * data[b+1];
                    double ti = wr * data[b+1] + wi * data[b];
                    // b is written before a, because both new values need the old a.
                    data[b] = data[a] - tr;
                    data[b+1] = data[a+1] - ti;
                    data[a] += tr;
                    data[a+1] += ti;
                }
            }
        }
    }
}
