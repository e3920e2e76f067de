package com.zaldavio.util;

import Jampack.JampackException;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * A printf-like formatting class for double values.
 */
public class  PrintfFormat {
  // Locale-specific symbols used for formatting
  DecimalFormatSymbols symbols = null;

  // A vector of FormatSegments, one per literal or conversion specifier
  // found in the format pattern.
  private Vector segments;

  // Index of the next '%' in the pattern, set by scanLiteral
  private int position;

  // Vector building constructor
  public  PrintfFormat(String s) {
    this(Locale.getDefault(), s);
  }

  // Vector building constructor given locale
  private  PrintfFormat(Locale loc, String s) {
    this.segments = new Vector();
    this.position = 0; // used by scanLiteral
    this.symbols = new DecimalFormatSymbols(loc);
    int end = 0;
    FormatSegment seg;
    String literal;

    // Find and create segment for initial literal[optional]
    literal = this.scanLiteral(s, 0);
    if (literal != null) {
      seg = new FormatSegment(this);
      seg.setLiteral(literal);
      this.segments.addElement(seg);
    }
    // scanLiteral sets position to the next '%' or to the pattern length, which ends the loop.
    while (position != -1 && position < s.length()) {
      int index = this.position;

      // find literal[optional] and conversion specification
      for (index = this.position+1; index < s.length(); index++) {
        char ch = s.charAt(index);
        if ((ch == 'i')  ||
            (ch == 'd')  ||
            (ch == 'f')  ||
            (ch == 'g')  ||
            (ch == 'G')  ||
            (ch == 'o')  ||
            (ch == 'x')  ||
            (ch == 'X')  ||
            (ch == 'e')  ||
            (ch == 'E')  ||
            (ch == 'c')  ||
            (ch == 's')  ||
            (ch == '%')
          ) break;
      }

      // save 1 literal + conversion specification
      end = Math.min(index+1, s.length());
      seg = new FormatSegment(this, s.substring(this.position, end));
      this.segments.addElement(seg);

      // If possible, save following literal
      literal = this.scanLiteral(s, end);
      if (literal != null) {
        seg = new FormatSegment(this);
        seg.setLiteral(literal);
        this.segments.addElement(seg);
      }
    }
  }

  // position as side effect
  private String scanLiteral(String s, int start) {
    String literal;

    this.position = s.indexOf("%", start);

    if (this.position == -1) this.position = s.length();
    literal = s.substring(start, this.position);

    return literal;
  }

  public final String format(double a0) {
    Enumeration fE = this.segments.elements();
    StringBuffer sb = new StringBuffer();

    while (fE.hasMoreElements()) {
      FormatSegment fs  = (FormatSegment)fE.nextElement();
      char convChar = fs.getConversion();

      // A conversion character of 0 marks a literal-only segment.
      if (convChar == (char)0) {
        // If no conversion character, just return literal
        sb.append(fs.getLiteral());
      } else if (convChar == '%') {
        // If just a '%', append and continue
        sb.append("%");
      } else {
        // Otherwise, perform formatting
        sb.append(fs.format(a0));
      }
    }
    return sb.toString();
  }

  public PrintfFormat() {}
  
  public static Zmat subtractFromDiagonal(double a, Zdiagmat x, double b, Zmat y){
	  	// Check for conformance.

		if (y.nr != x.n || y.nc != x.n)
		  	throw new JampackException("Matrices not conformable for subtraction");

	// Compute the result.

		Z dt = new Z();
		Z dtot = new Z();
		Z dsum =  new Z();

		Zmat d = new Zmat(y.nr, y.nc);
		for (int i=0;i<y.nr;i++){
		    for (int j=0;j<y.nc;j++){
		      if (i==j) dt.Times(1, x.get(i));
		      else     dt= new Z(0);
		      dtot.Times(-1,y.get(i,j));
		      dsum.Plus(dt,dtot);
		      // dsum is reused each iteration, so correct results depend on put storing its value
		      // rather than the object.
		      d.put(i,j,dsum);
		    }
		  }
		return d;
  }

}
