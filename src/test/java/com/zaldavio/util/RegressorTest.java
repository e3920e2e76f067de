/*
 * Fits a Regressor to thirty exact samples of 1.2 + 2.5x + 8x² - 0.5√x at x = 0 to 7.25. It
 * expects those four coefficients back, constant first, within 1e-9.
 */
package com.zaldavio.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class RegressorTest {

    @Test
    public void recoversTheCoefficientsOfAKnownPolynomial() {
        double[] x = new double[30], y = new double[30];
        for (int i = 0; i < x.length; i++) {
            x[i] = 0.25 * i;
            y[i] = 1.2 + 2.5 * x[i] + 8 * x[i] * x[i] - 0.5 * Math.sqrt(x[i]);
        }
        Regressor r = new Regressor(new int[] {1, 2, 10}, x, y, 0);
        assertArrayEquals(new double[] {1.2, 2.5, 8.0, -0.5}, r.getCoefficients(), 1e-9);
    }
}
