package com.zaldavio.util;

import java.util.Locale;

/**
 * One segment of a PrintfFormat pattern: a literal text, or one C printf conversion
 * ("%" [flags] [width] [.precision] conversion) applied to a double.
 */
class FormatSegment {
	private final PrintfFormat owner;
	private String literal = "";
	private String spec = null;

	/** A literal segment. */
	FormatSegment(PrintfFormat owner) {
		this.owner = owner;
	}

	/** A conversion segment; spec starts with '%' and ends with the conversion character. */
	FormatSegment(PrintfFormat owner, String spec) {
		this.owner = owner;
		this.spec = spec;
	}

	void setLiteral(String s) {
		literal = s;
	}

	String getLiteral() {
		return literal;
	}

	/** @return the conversion character, or 0 for a literal segment */
	char getConversion() {
		return spec == null ? (char) 0 : spec.charAt(spec.length() - 1);
	}

	/** @return x formatted as C printf does, with the owner's decimal separator */
	String format(double x) {
		char conv = getConversion();
		String body = spec.substring(0, spec.length() - 1);
		String s;
		if ("dioxX".indexOf(conv) != -1) {
			// Java's %d rejects a double and has no %i, so x is truncated to long and 'i' is sent
			// as 'd'; e.g. 3.9 prints 3.
			s = String.format(Locale.ROOT, body + (conv == 'i' ? 'd' : conv), (long) x);
		} else if (conv == 'c') {
			s = String.format(Locale.ROOT, spec, (char) x);
		} else {
			s = String.format(Locale.ROOT, spec, x);
		}
		if (conv == 'f' || conv == 'e' || conv == 'E' || conv == 'g' || conv == 'G')
			s = s.replace('.', owner.symbols.getDecimalSeparator());
		return s;
	}
}
