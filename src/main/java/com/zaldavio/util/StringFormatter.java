/*
 * Formats one value with a printf-style pattern by splitting the pattern into a single
 * FormatState: text before the first conversion goes into its prefix, everything after it goes
 * into its suffix, and that conversion's flags, width and precision are stored on it. Only an 's'
 * conversion substitutes the value, padded on the left or right with blanks from spaces(); any
 * other conversion type yields a fixed placeholder text instead.
 */
package com.zaldavio.util;

public final class StringFormatter {
	private static String padding = "                                        ";
	private static int paddingLength = padding.length();

	private static Object paddingLock = new Object();

	/**
	 * Grows the shared blank string by doubling until it covers len, then slices it; for len 100
	 * the 40 blanks become 80, then 160.
	 */
	private static synchronized String spaces(int len) {
		if (len > paddingLength) {
			synchronized (paddingLock) {
				while (len > paddingLength) {
					padding = padding + padding;
					paddingLength += paddingLength;
				}
			}
		}

		return padding.substring(0, len);
	}

	public static String sprintf(String f, String val) {
		String rslt;
		FormatState state = new FormatState();
		FormatState seg = state;

		String remains = f;
		int d = remains.length();

		while (d > 0) {
			int percentAt = remains.indexOf("%");
			// A '%' that is the last character fails this test, so the final append copies it as
			// plain text.
			if ((percentAt != -1) && (percentAt < d - 1)) {
				// A doubled percent keeps the text before it plus one '%' and skips both
				// characters, so "a%%b" yields "a%b".
				if (remains.charAt(percentAt + 1) == '%') { // literal %
					if (!seg.afterPercent)
						seg.prefix.append(remains.substring(0, percentAt + 1));
					else
						seg.suffix.append(remains.substring(0, percentAt + 1));
					remains = remains.substring(percentAt + 2);
					d -= percentAt + 2;
					continue;
				}

				// Any later '%' and the text after it are copied into the suffix unchanged.
				if (seg.afterPercent) { // only the first conversion is formatted
					seg.suffix.append(remains.substring(0, percentAt + 1));
					remains = remains.substring(percentAt + 1);
					d -= percentAt + 1;
					continue;
				}
				seg.prefix.append(remains.substring(0, percentAt));
				remains = remains.substring(percentAt + 1);
				d -= percentAt + 1;

				seg.afterPercent = true;

				// scan flags, width, precision and conversion character
				int start = 0;
				int curr = 0; // 0 while scanning the width, 1 after the '.'
				// wids[0] collects the width and wids[1] the precision; -1 means none was given.
				// For "%-08.3s" this gives leftAlign, zeroPad, width 8 and precision 3.
				int[] wids = { -1, -1 };
				boolean leading = true; // no digit seen yet
				for (; start < d; start++) {
					char ch = remains.charAt(start);
					if (ch == '-') {
						seg.leftAlign = true;
					} else if (ch == '+') {
						seg.showSign = true;
					} else if ((ch == 'l') || (ch == 'L')) {
						seg.longFlag = true;
					} else if ((ch >= '0') && (ch <= '9')) {
						if (wids[curr] == -1)
							wids[curr] = 0;
						wids[curr] = 10 * wids[curr] + ((int) ch) - ((int) '0');
						if ((ch == '0') && leading)
							seg.zeroPad = true;
						leading = false;
					} else if (ch == '.') {
						curr = 1;
					} else if ("dxXou".indexOf(ch) != -1) { // got an integer conversion
						seg.conversion = ch;
						seg.type = 'i';
						start++;
						break;
					} else if ("feEgG".indexOf(ch) != -1) { // got floating conversion
						seg.conversion = ch;
						seg.type = 'f';
						start++;
						break;
					} else if (ch == 'c') {
						seg.conversion = ch;
						seg.type = 'c';
						start++;
						break;
					} else if (ch == 's') {
						seg.conversion = ch;
						seg.type = 's';
						start++;
						break;
					} else { // bail out
						start++;
						break;
					}
				}
				seg.width = wids[0];
				seg.precision = wids[1];
				remains = remains.substring(start);
				d -= start;
				continue;
			}

			// nothing left to convert, just append and exit
			if (!seg.afterPercent)
				seg.prefix.append(remains);
			else
				seg.suffix.append(remains);
			remains = "";
			d = 0;
		} // end of while d > 0

		rslt = state.prefix.toString();
		if (state.afterPercent) { // formatting was seen

			String s;
			if (state.type == 's') {
				s = val;

				// seg and state are the same object here, since seg is never reassigned; a width
				// of -1 or 0 means no padding, and "ab" with width 5 becomes "   ab", or "ab   "
				// when left-aligned.
				if (seg.width > 0) {
					if (seg.leftAlign) {
						// left justify string
						int len = s.length();
						int width = seg.width;
						if (len < width)
							s += spaces(width - len);
					} else {
						int len = s.length();
						int width = seg.width;
						if (len < width)
							s = spaces(width - len) + s;
					}
				}
			} else
				s = "<***cannot convert value***>";
			rslt += s + state.suffix.toString();

		}
		return rslt;
	} // end of sprintf
}
