package com.zaldavio.util;

/**
 *  Holds numeric constants.
 */

public final class MathConstants {
	/**
	 * Reciprocal of the square root of a small tolerance value.
	 */
	  public final static double inverseSqrtValue = 1.0/Math.sqrt(1.1121237993707869e-17);
}
