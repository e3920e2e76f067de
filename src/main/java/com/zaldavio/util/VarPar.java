/*
 * Represents a number or symbolic parameter with a label, nominal value, lower and upper bounds,
 * units and flags, and builds expression strings from them. parse turns text into a value; add and
 * multiply combine two values into a derived one. The derived label is the expression text and its
 * nominal is the arithmetic result. Its constant and resolved flags are the AND of the inputs, and
 * its units are the left units unless those are empty. Derived values are never independent, so
 * formatValue prints only their expression, while independent named values print as name~nominal.
 */
package com.zaldavio.util;

import java.util.StringTokenizer;

public class VarPar {
	private boolean constant = true;
	private boolean resolved = true;
	private boolean independent = true;
	private boolean needParentheses = false;
	private boolean rendered = false;
	private double upper;
	private double lower;
	private double nominal;
	private String units = "";
	/**
	 * A label equal to anonymousName marks a plain number; add and multiply test for it by string
	 * equality.
	 */
	private String label = anonymousName;
	private static String nameSeparator = "~";
	private static String valueSeparator = ":";
	static String anonymousName = "ANONYMOUS";

	public VarPar(){}
	
	/**
	 * construct with an anonymous value
	 */
	private VarPar(double value){
		nominal = value;
		upper = lower = value;
	}

	/**
	 * "e" and "pi", in any case, become anonymous constants; any other text becomes an unresolved,
	 * non-constant name with zero nominal and bounds.
	 */
	private VarPar(String data){
		if(data.equalsIgnoreCase("e")){
			nominal = Math.E;
			upper=lower=nominal;
			label = anonymousName;
			resolved = constant = true;
		}else if(data.equalsIgnoreCase("pi")){
			nominal = Math.PI;
			upper=lower=nominal;
			label = anonymousName;
			resolved = constant = true;
		}else{
			constant = false;
			resolved = false;
			label = data;
		}
	}

	/**
	 * Constructs a resolved named value with equal bounds.
	 */
	private VarPar(String name, double value){
		label = name;
		constant = false;
		resolved = true;
		nominal = value;
		upper=lower=value;
	}
	
	/**
	 * The nominal is the midpoint, so bounds 2.0 and 5.0 give 3.5.
	 */
	private VarPar(String name, double lowbound, double highbound){
		label = name;
		constant = false;
		resolved = true;
		lower = lowbound;
		upper = highbound;
		nominal = 0.5*(upper+lower);
	}
	
	private VarPar(String name, double lowbound, double nominalvalue, double highbound){
		label = name;
		constant = false;
		resolved = true;
		lower = lowbound;
		nominal = nominalvalue;
		upper = highbound;
	}
	
	/**
	 * copy constructor for shallow copy
	 */
	public VarPar(VarPar source){
		constant = source.constant;
		resolved = source.resolved;
		independent = source.independent;
		needParentheses = source.needParentheses;
		rendered = source.rendered;
		units = source.units;
		label = source.label;
		lower = source.lower;
		nominal = source.nominal;
		upper = source.upper;
	}
	
	/**
	 * Parses "name~nominal", "name~lower:upper", "name~lower:nominal:upper",
	 * or just a number or a name in the case it's anonymous.
	 */
	public static VarPar parse(String data){
		// Text without '~' is tried as a number and otherwise kept as an unresolved name. With
		// '~', one value sets the nominal and both bounds, two set the bounds, and three or more
		// set lower, nominal and upper, ignoring extra tokens. Bad numbers after '~' throw
		// NumberFormatException, and "x~" with no tokens throws from nextToken.
		VarPar result = new VarPar();
		String name;
		double n;
		double u;
		double l;
		int pos = data.indexOf(nameSeparator);

		if(pos < 0){ // no name specified
			try{
				n = (Double.valueOf(data)).doubleValue();
				result = new VarPar(n);
			}catch(Exception e){
				name = data; // this might be a variable
				result = new VarPar(name);
			}
		}else{
			name = data.substring(0,pos);
			data = data.substring(pos+1);

			StringTokenizer st = new StringTokenizer(data, valueSeparator); //format data

			switch(st.countTokens()){
			case 1:
				n = (Double.valueOf(st.nextToken())).doubleValue();
				result = new VarPar(name, n);
				break;
			case 2:
				l = (Double.valueOf(st.nextToken())).doubleValue();
				u = (Double.valueOf(st.nextToken())).doubleValue();
				result = new VarPar(name, l, u);
				break;
			default:
				l = (Double.valueOf(st.nextToken())).doubleValue();
				n = (Double.valueOf(st.nextToken())).doubleValue();
				u = (Double.valueOf(st.nextToken())).doubleValue();
				result = new VarPar(name, l, n, u);
			}
		}

		return result;
	}

	public final boolean isResolved(){
		return resolved;
	}

	public final boolean isIndependent(){
		return independent;
	}

	public final String getName(){
		return label;
	}

	public final String toDetailString(){
		StringBuffer buf = new StringBuffer();
		buf.append(label);
		buf.append(nameSeparator);
		buf.append(nominal);
		buf.append(", ");
		buf.append("isConstant:");
		buf.append(constant);
		buf.append(", ");
		buf.append("isResolved:");
		buf.append(resolved);
		buf.append(", ");
		buf.append("isIndependent:");
		buf.append(independent);
		buf.append(", ");
		buf.append("needParentheses:");
		buf.append(needParentheses);

		return buf.toString();
	}
	
	/**
	 * Same as formatValue().
	 */
	@Override
	public final String toString(){
		return formatValue();
	}
	
	/**
	 * Formats the value: the number for constants, otherwise the label,
	 * followed by "~nominal" for independent values.
	 */
	public final String formatValue(){
		// Calling this on an independent named value also sets rendered. For "c1~16.34" the text
		// is c1~16.34; for "165.8" it is 165.8.
		String result;
		
		if(constant){
			result = String.valueOf(nominal);
		}else{
			result = label;
			if(independent){
				result += nameSeparator+String.valueOf(nominal);
				rendered = true;
			}
		}
		
		return result;
	}
	
	public static VarPar add(VarPar left, VarPar right){
		String 	leftstr = left.label, 
					rightstr = right.label;
		
		// Only nominals are combined; the result's bounds both equal the sum, so input bounds are
		// not carried.
		double n = left.nominal+right.nominal;
		StringBuffer buf = new StringBuffer();
		VarPar result = new VarPar();

		// Two anonymous operands collapse into an anonymous constant sum; otherwise the label is
		// built as text, with a negative anonymous right operand written as subtraction, e.g. x
		// plus -3.0 gives "x-3.0".
		if(leftstr.equals(anonymousName)){
			if(rightstr.equals(anonymousName)){
				result = new VarPar(n);
				if(left.units.equals("")){
					result.units = right.units;
				}else{
					result.units = left.units;
				}
				return result; 			
			}else{
				buf.append(String.valueOf(left.nominal)+left.units+"+"+rightstr);
			}
		}else if(rightstr.equals(anonymousName)){
			if(right.nominal<0.0){
				buf.append(leftstr+"-"+String.valueOf(-right.nominal)+right.units);
			}else{
				buf.append(leftstr+"+"+String.valueOf(right.nominal)+right.units);
			}
		}else{
			buf.append(leftstr+"+"+rightstr);
		}

		result = new VarPar(buf.toString(), n);
		if(left.constant&&right.constant){
			result.constant = true;
		}else{
			result.constant = false;
		}
		if(left.resolved && right.resolved){
			result.resolved = true;
		}else{
			result.resolved = false;
		}
		if(left.units.equals("")){
			result.units = right.units;
		}else{
			result.units = left.units;
		}
		result.independent = false;
		// Set so that multiply wraps this sum in parentheses when it is used as an operand.
		result.needParentheses = true;
		return result;
	}

	public static VarPar multiply(VarPar left, VarPar right){
		String	leftstr = left.label, 
					rightstr = right.label;

		// Sums are wrapped, so multiplying c1~16.34 by the sum of d1~2.0 and d2~5.0:8.0:10.0 gives
		// label "c1*(d1+d2)" and nominal 16.34*10.0 = 163.4.
		if(left.needParentheses){
			leftstr = "("+leftstr +")";
		}
		if(right.needParentheses){
			rightstr = "("+rightstr +")";
		}

		double n = left.nominal*right.nominal;
		StringBuffer buf = new StringBuffer();
		VarPar result = new VarPar();

		if(leftstr.equals(anonymousName)){
			if(rightstr.equals(anonymousName)){
				result = new VarPar(n);
				if(left.units.equals("")){
					result.units = right.units;
				}else{
					result.units = left.units;
				}
				return result; 			
			}else{
				buf.append(String.valueOf(left.nominal)+"*"+rightstr);
			}
		}else if(rightstr.equals(anonymousName)){
			// A negative anonymous factor is parenthesised, as in "x*(-2.0)".
			if(right.nominal<0.0){
				buf.append(leftstr+"*("+String.valueOf(right.nominal)+")");
			}else{
				buf.append(leftstr+"*"+String.valueOf(right.nominal));
			}
		}else{
			buf.append(leftstr+"*"+rightstr);
		}
		result = new VarPar(buf.toString(), n);
		if(left.constant&&right.constant){
			result.constant = true;
		}else{
			result.constant = false;
		}
		if(left.resolved && right.resolved){
			result.resolved = true;
		}else{
			result.resolved = false;
		}
		if(left.units.equals("")){
			result.units = right.units;
		}else{
			result.units = left.units;
		}

		result.independent = false;
		result.needParentheses = false;
		return result;
	}


	/**
	 * Constants give an anonymous constant root; resolved names get label "sqrt(label)" with the
	 * computed nominal; unresolved names stay unresolved through the String constructor. A
	 * negative nominal gives NaN from Math.sqrt.
	 */
	private static VarPar sqrt(VarPar value){
		VarPar result;
		if(value.constant){
			result = new VarPar(Math.sqrt(value.nominal));
		}else{
			String str = "sqrt("+value.label+")";
			if(value.resolved){
				result = new VarPar(str, Math.sqrt(value.nominal));
			}else{
				result = new VarPar(str);
			}
		}
		return result;
	}

	/**
	 * Follows the same three cases as sqrt; nominals outside -1 to 1 give NaN from Math.asin.
	 */
	private static VarPar asin(VarPar value){
		VarPar result;
		if(value.constant){
			result = new VarPar(Math.asin(value.nominal));
		}else{
			String str = "asin("+value.label+")";
			if(value.resolved){
				result = new VarPar(str, Math.asin(value.nominal));
			}else{
				result = new VarPar(str);
			}
		}
		return result;
	}

	/**
	 * Builds sqrt(a*a+b*b) symbolically; the result is resolved only if both inputs are.
	 */
	private static VarPar magnitude(VarPar arg1, VarPar arg2){
		VarPar result = add(multiply(arg1, arg1),multiply(arg2,arg2));
		VarPar v = sqrt(result);
		return v;
	}

	public static void main(String[] args) {
		VarPar vpa1 = new VarPar(2.0);
		vpa1.units = "mil";
		
		VarPar vpa2 = new VarPar("c");
		vpa2.units = "um";	
		
		VarPar vpa3 = new VarPar("d", 0.5);
		vpa2.units = "mil";
		
		// Adding anonymous 2.0 with units mil to unresolved c gives label "2.0mil+c", which
		// formatValue prints alone because sums are not independent.
		VarPar vpa4 = add(vpa1,vpa2);
		System.out.println("vpa1: "+vpa4.formatValue());
		
		VarPar vpa5 = sqrt(vpa1);
		
		VarPar vpa6 = sqrt(vpa2);	
		
		VarPar vpa7 = magnitude(vpa1,vpa2);
		
		VarPar vpa8 = magnitude(vpa2,vpa3);
		
		VarPar vpa9 = asin(vpa3);
		
		System.out.println("vp1: "+vpa1.formatValue());
		System.out.println("vp2: "+vpa2.formatValue());
		System.out.println("vp3: "+vpa3.formatValue());
		System.out.println("vp4: "+vpa5.formatValue());
		System.out.println("vp5: "+vpa6.formatValue());
		System.out.println("vp6: "+vpa7.formatValue());
		System.out.println("vp7: "+vpa8.formatValue());
		System.out.println("vp8: "+vpa9.formatValue());
	}
}
