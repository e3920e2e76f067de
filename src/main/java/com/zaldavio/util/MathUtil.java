package com.zaldavio.util;

/**
 * Small numeric helpers shared by the dsp and interpolation code.
 */
public final class MathUtil {

    /** @return the smallest power of two not less than x (an exact power maps to itself) */
    public static int nextPowerOfTwo(double x) {
        int n = 1;
        while (n < x) n <<= 1;
        return n;
    }

    /** @return an FFT-friendly length of at least x */
    public static int paddedLength(double x) {
        return nextPowerOfTwo(x);
    }

    public static double log2(double x) {
        // Negative x gives NaN and 0 gives negative infinity.
        return Math.log(x) / Math.log(2.0);
    }

    public static double log10(double x) {
        return Math.log10(x);
    }

    /** @return the normalised sinc, sin(pi x)/(pi x), with sinc(0) = 1 and sinc(n) = 0 for integers n != 0 */
    public static double sinc(double x) {
        if (x == 0.0) return 1.0;
        // Math.sin(pi*n) is not exactly 0 in floating point, so integers are caught here to return
        // exactly 0.
        if (x == Math.rint(x)) return 0.0;
        return Math.sin(Math.PI * x) / (Math.PI * x);
    }
}
