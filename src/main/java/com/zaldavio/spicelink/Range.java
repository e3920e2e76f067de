/*
 * Describes the allowed values of a parameter, either as a numeric interval held as two EngNumber
 * bounds or as a list of string choices. The kind is fixed at construction. The String-array
 * constructor chooses it from the first character of the first value, while the other private
 * constructors always make numeric ranges. merge combines two ranges of the same kind into a new
 * one, and toString prints either '(min,max)' or a sorted, quoted list. Several methods sort the
 * values array in place, so reading a string range also reorders it.
 */
package com.zaldavio.spicelink;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Range {
	/**
	 * Stays false only for the no-arg constructor, a null copy source, or a copy of an invalid
	 * range.
	 */
	private boolean valid = false;
	private boolean numeric = true;
	/**
	 * min and max keep these initial values when a constructor's parse fails or a numeric list has
	 * fewer than two entries; getMin and getMax also return this value for an invalid range.
	 */
	private EngNumber min = new EngNumber(-168352.497);
	private EngNumber max = new EngNumber(-168352.497);
	private String[] values;
	
	public Range() {
		valid = false;
	}

	private Range(String sMin, String sMax) {
		this.numeric = true;

		try {
			// An exception from either parse is ignored, and that bound keeps its initial value.
			min = new EngNumber(sMin);
			max = new EngNumber(sMax);
		} catch (Exception e) {
		}

		valid = true;
	}

	private Range(double pmin, double pmax) {
		this.numeric = true;
		this.min = new EngNumber(pmin);
		this.max = new EngNumber(pmax);
		valid = true;
	}

	private Range(String[] sValues) {
		// Determine the range type by the first value
		if (!Character.isDigit(sValues[0].charAt(0))) {
			numeric = false;
			if (sValues.length == 1) {  // The values are separated by comma or white spaces.
				StringTokenizer stValue;
				// A single element is split on commas if it contains any, otherwise on whitespace,
				// and each piece is unquoted.
				if (sValues[0].indexOf(",") >= 0) stValue = new StringTokenizer(sValues[0], ",");
				else stValue = new StringTokenizer(sValues[0]);
					values = new String[stValue.countTokens()];
					int i = 0;
					while(stValue.hasMoreTokens()) {
						values[i++] = StringParser.unquote(stValue.nextToken());
					}
			} else {  // The individual values are given in the string array.
				values = new String[sValues.length];
				for (int i = 0; i < sValues.length; i++) values[i] = StringParser.unquote(sValues[i]);
			}
		} else {
				numeric = true;
				// Only the first two values become min and max; any further entries are ignored.
				if (sValues.length >= 2) {
					try {
						min = new EngNumber(sValues[0]);
						max = new EngNumber(sValues[1]);
					} catch (Exception e) {
					}
				}
			}

		valid = true;
	}
	
	// Copy constructor.
	public Range(Range old) {
		if (old == null) {
			valid = false;
			return;
		}

		if (old.numeric == false) {
			numeric = false;
			// getSortedValues sorts the source range's array in place before it is copied.
			String[] oldValues = old.getSortedValues();
			values = new String[oldValues.length];
			for (int i = 0; i < oldValues.length; i++) values[i] = oldValues[i];
		} else {
			numeric = true;
			min = new EngNumber(old.getMin());
			max = new EngNumber(old.getMax());
		}
		valid = old.valid;
	}

	private EngNumber getMax() {
		if (valid) return max;
		else return new EngNumber(-168352.497);
	}

	private EngNumber getMin() {
		if (valid) return min;
		else return new EngNumber(-168352.497);
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		if (valid) {
			if (numeric == false) {
				// Sorting here reorders the stored array, so later reads see the sorted order.
				sort();
				sb.append("(");
				for (int i = 0; i < values.length; i++) {
					sb.append("'" + values[i] + "'");
					if (i < values.length - 1) sb.append(",");
				}
				sb.append(")");
			} else sb.append("(" + min.getValue() + "," + max.getValue() + ")");
		} else sb.append("()");

		return sb.toString();
	} 

	// Make sure CANNOT call if is not string type range.
	private String[] getSortedValues() {
		sort();
		return values;
	}

	private void sort() {
		Arrays.sort(values);
	}

	private Range merge(Range r) {
		// Merging a numeric range with a string range yields an invalid range, which prints as
		// '()'.
		if (numeric != r.numeric) {
			System.out.println("Two imcompatible Range objects cannot be merged.");
			return new Range();
		}

		// The result spans both ranges: merging (0.001, 100) with (5, 200) gives (0.001, 200).
		if (numeric) return new Range(Math.min(getMin().getValue(), r.getMin().getValue()), Math.max(getMax().getValue(), r.getMax().getValue()));
		else {
			// The set drops duplicates, so merging {LINEAR, PARABOLIC, BINOMIAL} with {LINEAR,
			// EXPONENTIAL, SINUSOIDAL} gives five values, in set order until printed.
			HashSet allValues = new HashSet();
			String[] ins = r.getSortedValues();
			for (int i = 0; i < ins.length; i++) allValues.add(ins[i]);
			for (int i = 0; i < values.length; i++) {
				allValues.add(values[i]);
			}

			String[] allValuesArray = new String[allValues.size()];
			int i = 0;
			Iterator it = allValues.iterator();
			while (it.hasNext()) allValuesArray[i++] = (String)(it.next());
			   
			// The array constructor again picks the kind from the first element, and a
			// single-value union takes its one-element path and is re-split on commas or
			// whitespace.
			return new Range(allValuesArray);
	      }
	}

	public static void main(String[] args) {
		System.out.println("Testing class Range:");

		Range r1 = new Range("1n", "2u");
		Range r2 = new Range(0.001, 100.0);
		System.out.println("r1: " + r1.getMin().getValue() + ", " + r1.getMax().getValue());
		System.out.println("r2: " + r2.getMin().getValue() + ", " + r2.getMax().getValue());
		System.out.println("r1 and r2 are merged into: " + r1.merge(r2).toString());

		Range r3 = new Range(new String[] {"LINEAR", "PARABOLIC", "BINOMIAL"});
		Range r4 = new Range(new String[] {"LINEAR", "EXPONENTIAL", "SINUSOIDAL"});

		System.out.println("r3: " + r3.toString());
		System.out.println("r4: " + r4.toString());
		System.out.println("r3 and r4 are merged into " + r3.merge(r4).toString());

		System.out.println("Attempt to merge r1 and r3: " + r1.merge(r3).toString());
	}
}
