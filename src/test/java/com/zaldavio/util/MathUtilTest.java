/*
 * Checks power-of-two rounding, padded lengths, the normalised sinc and two logarithms in MathUtil
 * against exact expected values.
 */
package com.zaldavio.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilTest {

    @Test
    public void nextPowerOfTwoRoundsUpAndKeepsExactPowers() {
        assertEquals(1, MathUtil.nextPowerOfTwo(1));
        assertEquals(2048, MathUtil.nextPowerOfTwo(2047));
        assertEquals(2048, MathUtil.nextPowerOfTwo(2048.0));
        assertEquals(4096, MathUtil.nextPowerOfTwo(2048.5));
        // 2.0 * (1025 - 1) = 2048 is already a power of two, so it stays.
        assertEquals(2048, MathUtil.nextPowerOfTwo(2.0 * (1025 - 1)));
        assertEquals(128, MathUtil.paddedLength(100 * 1.2));
    }

    @Test
    public void sincIsNormalised() {
        assertEquals(1.0, MathUtil.sinc(0), 0);
        for (int n = 1; n < 5; n++) {
            // Delta 0 needs an exact zero at every nonzero integer, positive and negative.
            assertEquals(0.0, MathUtil.sinc(n), 0);
            assertEquals(0.0, MathUtil.sinc(-n), 0);
        }
        // sin(pi/2) / (pi/2) = 2/pi.
        assertEquals(2 / Math.PI, MathUtil.sinc(0.5), 1e-15);
        assertEquals(1.0, MathUtil.log2(2), 0);
        assertEquals(-1.0, MathUtil.log10(0.1), 1e-15);
    }
}
