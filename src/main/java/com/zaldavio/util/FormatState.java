package com.zaldavio.util;

/**
 * The state of one conversion while StringFormatter parses a format string.
 */
class FormatState {
	boolean afterPercent, leftAlign, showSign, longFlag, zeroPad;
	StringBuffer prefix = new StringBuffer();
	StringBuffer suffix = new StringBuffer();
	char conversion, type;
	/**
	 * Both start at -1, below any width or precision a format can give.
	 */
	int width = -1, precision = -1;
}
