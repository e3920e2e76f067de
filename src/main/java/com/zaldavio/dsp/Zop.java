package com.zaldavio.dsp;

import Jampack.Z;

import com.zaldavio.util.PrintfFormat;

/** Misc. operations for Z object from Jampack package */

public class Zop {
	/**
	 * format and pf are static, so setFormat changes output for all callers.
	 */
	private static String format = "%7.3f";

	private static PrintfFormat pf = new PrintfFormat(format);
	
	public static void setFormat(String f) {
		format = f;
		// pf is rebuilt because it holds the format it was made with.
		pf = new PrintfFormat(format);
	}
	
	/**
	 * Returns the complex exponential of z.
	 */
	 public static Z exp(Z z) {
		Complex a = new Complex(z.re, z.im);
		Complex aexp = a.exp();
		return new Z(aexp.real(), aexp.imag());
	}

	/**
	 * Returns the natural logarithm of a complex number; its imaginary part is the phase angle in
	 * radians. z Given input complex placeAngle (boolean) If true, then a positive phase will be
	 * placed into the range -2*pi...0
	 */
	 public static Z log(Z z, boolean placeAngle) {
		Complex ai = new Complex(z.re, z.im);
		// The imaginary part of the log is the phase angle.
		Complex angle = ai.log();
		// Only positive angles are shifted down by 2*pi, placing them in -2*pi..0.
		if (angle.imag() > 0.0 && placeAngle)
			return new Z(angle.real(), angle.imag() - 2 * Math.PI);
		else
			return new Z(angle.real(), angle.imag());
	}

	
	 public static String formatComplex(Z z) {
		StringBuffer sb = new StringBuffer();
		sb.append(pf.format(z.re).trim());
		// Zero imaginary parts print as "-j" followed by the formatted zero.
		if (z.im > 0) {
			sb.append("+j" + pf.format(z.im).trim());
		} else
			sb.append("-j" + pf.format(-z.im).trim());
		return sb.toString();
	}
	public static void main(String[] args){
	}
	

} // class Zop
