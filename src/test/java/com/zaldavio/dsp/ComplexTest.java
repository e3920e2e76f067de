/*
 * Checks Complex arithmetic, the principal branches of exp, log, sqrt and pow, and that operations
 * return new values while leaving their operands as they were, addInPlace being the only one
 * tested that changes its receiver.
 */
package com.zaldavio.dsp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ComplexTest {
    private static final double EPS = 1e-12;

    private static void assertZ(double re, double im, Complex z) {
        assertEquals(re, z.real(), EPS);
        assertEquals(im, z.imag(), EPS);
    }

    @Test
    public void arithmeticFollowsTheComplexRules() {
        Complex a = new Complex(3, 4), b = new Complex(1, -2);
        assertZ(4, 2, a.add(b));
        assertZ(2, 6, a.subtract(b));
        assertZ(11, -2, a.multiply(b));          // (3+4j)(1-2j) = 3-6j+4j+8
        assertZ(-1, 2, a.divide(b));             // (3+4j)/(1-2j) = (3+4j)(1+2j)/5 = (-5+10j)/5
        assertZ(6, 8, a.scale(2));
        assertZ(3, -4, a.conjugate());
        assertZ(-3, -4, a.negate());
        assertEquals(5, a.abs(), EPS);
        assertEquals(Math.PI, new Complex(-1, 0).arg(), EPS);
    }

    @Test
    public void elementaryFunctionsArePrincipal() {
        assertZ(-1, 0, new Complex(0, Math.PI).exp());
        // log(2j) = ln 2 + j pi/2, and below, sqrt(2j) = 1 + j because (1 + j)^2 = 2j.
        assertZ(Math.log(2), Math.PI / 2, new Complex(0, 2).log());
        assertZ(0, 1, new Complex(-1, 0).sqrt());
        assertZ(1, 1, new Complex(0, 2).sqrt());
        // (2j)^3 = -8j, and multiplying by -j gives -8.
        assertZ(-8, 0, Complex.pow(new Complex(0, 2), 3).multiply(new Complex(0, -1)));
    }

    @Test
    public void operationsLeaveTheirOperandsUnchanged() {
        Complex a = new Complex(1, 2), b = new Complex(3, 4);
        // The results are discarded; only the operands are checked afterwards.
        a.add(b); a.subtract(b); a.multiply(b); a.divide(b); a.scale(3); a.negate(); a.conjugate(); a.exp();
        assertZ(1, 2, a);
        assertZ(3, 4, b);
        // c is copied before addInPlace, so it must keep 1 + 2j while a becomes 4 + 6j.
        Complex c = new Complex(a);
        a.addInPlace(b);
        assertZ(4, 6, a);
        assertZ(1, 2, c);
        assertZ(3, 4, b);
    }
}
