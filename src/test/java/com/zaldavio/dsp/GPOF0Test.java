/*
 * Fits a sum of two complex exponentials sampled every 0.5 and checks the recovered exponents and
 * coefficients, and that evaluate reproduces every sample. It also checks that the static order
 * limit caps an automatic fit.
 */
package com.zaldavio.dsp;

import static org.junit.Assert.assertEquals;

import Jampack.Z;

import java.util.Vector;

import org.junit.Test;

public class GPOF0Test {

    @Test
    public void recoversTheTermsOfATwoTermSignal() {
        Complex b1 = new Complex(2, 0), s1 = new Complex(-0.1, 0.5);
        Complex b2 = new Complex(1, -1), s2 = new Complex(-0.3, -1.2);
        double dt = 0.5;
        Vector samples = new Vector();
        Complex[] y = new Complex[20];
        for (int k = 0; k < y.length; k++) {
            double t = k * dt;
            // y(t) = b1 e^(s1 t) + b2 e^(s2 t) for t = 0, 0.5, ..., 9.5.
            y[k] = b1.multiply(s1.scale(t).exp()).add(b2.multiply(s2.scale(t).exp()));
            // The same samples go into a Vector as Jampack Z values, the form GPOF0 takes.
            samples.add(new Z(y[k].real(), y[k].imag()));
        }
        GPOF0 gpof = new GPOF0(samples, -1, dt, 1);
        gpof.fit();
        GpofTerm[] terms = gpof.getTerms();
        assertEquals(2, terms.length);
        // The term order is not fixed, so the term with positive imaginary exponent (s1, 0.5) is
        // located first.
        int first = terms[0].getExponent().im > 0 ? 0 : 1;
        assertEquals(-0.1, terms[first].getExponent().re, 1e-9);
        assertEquals(0.5, terms[first].getExponent().im, 1e-9);
        assertEquals(2.0, terms[first].getCoeff().re, 1e-9);
        assertEquals(-0.3, terms[1 - first].getExponent().re, 1e-9);
        assertEquals(-1.2, terms[1 - first].getExponent().im, 1e-9);
        assertEquals(-1.0, terms[1 - first].getCoeff().im, 1e-9);
        for (int k = 0; k < y.length; k++) {
            assertEquals(y[k].real(), gpof.evaluate(k * dt).real(), 1e-9);
            assertEquals(y[k].imag(), gpof.evaluate(k * dt).imag(), 1e-9);
        }
        // the order limit caps an automatic fit
        GPOF0.setOrderLimit(1);
        try {
            GPOF0 one = new GPOF0(samples, -1, dt, 1);
            one.fit();
            assertEquals(1, one.getTerms().length);
        } finally {
            GPOF0.setOrderLimit(10);
        }
    }
}
