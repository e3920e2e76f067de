package com.zaldavio.dsp;

import Jampack.Z;

/**
 * This class is for GPOF terms. A GPOF term includes complex coefficient and frequency values.
 * 
 */
public final class GpofTerm {
    /** coefficient */
    Z coeff;
    /** frequency */
    Z exponent;

    /**
     * Constructor
     */
    public GpofTerm() {
        coeff = new Z();
        exponent = new Z();
    }
    /**
     * Constructor
     * @param coeff the coefficient
     * @param freq the exponent/frequency
     */
    public GpofTerm(Z coeff, Z freq) {

        // Copies keep later changes to the caller's Z objects from altering this term.
        this.coeff = new Z(coeff);
        this.exponent = new Z(freq);
    }
    /**
     * @return the coefficient
     */
    public final Z getCoeff() {
        return coeff;
    }

    /**
     * @return the exponent/frequency
     */
    public final Z getExponent() {
        return exponent;
    }
    @Override
    public final String toString() {
        String rstr = "GPOF Term: ";
        rstr += "coeff(" + coeff.re + "," + coeff.im + "), ";
        rstr += "exponent(" + exponent.re + "," + exponent.im + ").\n";
        return rstr;
   }

    public final Complex evaluate(double t) {
    	Complex CoeffC = new Complex(coeff.re, coeff.im);
    	Complex ExpoC =  new Complex(exponent.re, exponent.im);
        // Computes coeff times exp(exponent * t) in complex arithmetic.
        return ExpoC.scale(t).exp().multiply(CoeffC);      // CoeffC*exp(ExpoC*t)
    }
} // class GpofTerm
