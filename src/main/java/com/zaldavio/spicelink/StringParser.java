/*
 * Holds small string helpers for parsing netlist text. unquote strips one matching pair of outer
 * quotes, containsToken checks for an exact token among separated items, and wrapText breaks a
 * long name into lines at spaces. main exercises these helpers and also shows how the contents of
 * parentheses are rewritten so that space-separated lists become comma-separated.
 */
package com.zaldavio.spicelink;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringParser {
	////////////////////////////////////////////////////////////////////
	//  Method unquote
	//    "  'abc  de'  " -> "abc  de"
	//    "'abc de'"	->   "abc de"
	//    "abc de"	->   "abc de"
	//    "  `abc de`   "->   "abc de"
	////////////////////////////////////////////////////////////////////
	public static String unquote(String a) {
		a = a.trim();
		// Requiring a length above 1 leaves a lone quote character as is; only one outer pair is
		// removed, so ''x'' becomes 'x', and mismatched ends are left unchanged.
		if (a.length() > 1 && ((a.startsWith("\"") && a.endsWith("\"")) || (a.startsWith("'") && a.endsWith("'")) || (a.startsWith("`") && a.endsWith("`")))) {
			return a.substring(1, a.length() - 1);
		} else return a;
	}

	////////////////////////////////////////////////////////////////////
	//  Method containsToken
	////////////////////////////////////////////////////////////////////
	private static boolean containsToken(String original, String item, String separator) {
		boolean isContained = false;

		// The separator string is a set of delimiter characters, and empty items between adjacent
		// separators are skipped; a string with no separator is one token, so 'hello' contains
		// 'hello'.
		StringTokenizer st = new StringTokenizer(original, separator);
		while(st.hasMoreTokens()) {
			String token = st.nextToken();
			if (item.equals(token)) {
				isContained = true;
				break;
			}
		}

		return isContained;
	}

	////////////////////////////////////////////////////////////////////
	//  Method wrapText
	////////////////////////////////////////////////////////////////////
	private static String[] wrapText(String name, int width) {
		if (name == null) return new String[0];
		// Names of 20 characters or fewer come back as a single line; the 20-character limit is
		// fixed in this method.
		if (name.length() <= 20) return new String[] {name};

		char[] nameString = name.toCharArray();
		Vector wrappedVector = new Vector();
		StringBuffer line = new StringBuffer();
		StringBuffer currentWord = new StringBuffer();

		for (int i = 0; i < nameString.length; i++) {
			// Each character, including the space that ends a word, joins the current word, so
			// lines keep their trailing spaces.
			currentWord.append(nameString[i]);
			if (nameString[i] == ' ') {
				// A word starts a new line when it would push the current line past 20 characters.
				// In the demo, 'this is a long ' is 15 characters and 'line ' brings it to exactly
				// 20, while 'of ' would make 23, so the first line is 'this is a long line '.
				if (line.length() + currentWord.length() > 20) {
					wrappedVector.add(line.toString());
					line.delete(0, line.length());
				}

				line.append(currentWord);  // Add a word from currentWord to line
				currentWord.delete(0, currentWord.length());
			}
		}

		// The last word has no trailing space, so it is flushed here under the same 20-character
		// test.
		if (currentWord.length() > 0) {
			if (line.length() + currentWord.length() > 20) {
				wrappedVector.add(line.toString());
				line.delete(0, line.length());
			}

			line.append(currentWord);
		}

		if (line.length() > 0) {
			wrappedVector.add(line.toString());
		}

		String[] newName = new String[wrappedVector.size()];
		int i = 0;
		Enumeration en = wrappedVector.elements();
		while(en.hasMoreElements()) {
			newName[i++] = (String)en.nextElement();
		}

		return newName;
	}

	public static void main(String[] args) {
		String s = "NETWORK Ta1 TYPE = TLINE Z0 = 52 Z0_PERMISSION=HIDDEN TD = 2n TD_RANGE = (0, 5n)";
		String olds = s;
		int openParenIndex = -1;
		boolean findOpenParen = false;
		Vector parenthese = new Vector();

		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each '(' overwrites the remembered open index, so a ')' pairs with the nearest '('
			// before it.
			if (c == '(') {
  				findOpenParen = true;
  				openParenIndex = i;
  			}
  			if (c == ')' && findOpenParen) {
  				int closeParenIndex = i;
  				if (i > openParenIndex) {
  					parenthese.addElement(new Integer(openParenIndex));
  					parenthese.addElement(new Integer(closeParenIndex));
  				}
  			}
		}
		if (parenthese.size() != 0) {
			int lastPos = 0;
			String newSpec = "";
			for (int i = 0; i < parenthese.size() / 2; i++) {
				int openIndex = ((Integer)(parenthese.elementAt(2*i))).intValue();
				int closeIndex = ((Integer)(parenthese.elementAt(2*i+1))).intValue();
				// Copies the text up to and including the '('; since lastPos is set to the ')'
				// index, the ')' is copied with the next segment.
				if (openIndex >= lastPos) newSpec += s.substring(lastPos, openIndex+1);
				String paren = s.substring(openIndex + 1, closeIndex);
				String newParen = paren;
				// Contents that already contain a comma are kept as they are; otherwise each run
				// of whitespace becomes a comma, so '(0 5n)' becomes '(0,5n)' while the demo's
				// '(0, 5n)' is unchanged.
				if (newParen.indexOf(",") < 0) {
					Pattern p = Pattern.compile("\\s+");
					Matcher m = p.matcher(newParen);
					newParen = m.replaceAll(",");
				}
				newSpec += newParen;
				lastPos = closeIndex;
			}

			newSpec += s.substring(lastPos);
			s = newSpec;
		}

		System.out.println("OLD: " + olds);
		System.out.println("NEW: " + s);

		String name = "this is a long line of text that needs to be wrapped";
		String[] newName = wrapText(name, 20);
		for (int i = 0; i < newName.length; i++) {
			System.out.println(newName[i]);
		}

		String original = "hello|there";
		String item = "hello";
		System.out.println(original + " contains " + item + "? " + containsToken(original, item, "|"));

		original = "hello";
		item = "hello";
		System.out.println(original + " contains " + item + "? " + containsToken(original, item, "|"));
	}
}
