package com.zaldavio.spicelink;

import java.io.PrintStream;
import java.util.Hashtable;

/**
 * <p> EngNumber interprets numeric values read from spice netlists as
 * engineering values. Values may carry a suffix (case-insensitive):
 *
 * <p>G   = 1e9
 * <p>M   = 1e6
 * <p>MEG = 1e6
 * <p>K   = 1e3
 * <p>CM  = 1e-2
 * <p>MM  = 1e-3
 * <p>U   = 1e-6
 * <p>N   = 1e-9
 * <p>A   = 1e-10
 * <p>P   = 1e-12
 * <p>F   = 1e-15
 *
 * <p>The suffixes MI, YD, FT, IN and MIL convert lengths to metres.
 */
public class EngNumber {

  /**
   * Table of recognized string suffixes.
   */
  private static String[] suffixes = {
      "G", "M", "MEG", "K", "CM", "MM", "U", "N", "A", "P", "F", "MI", "YD",
      "FT", "IN", "MIL"};

  /**
   * Table containing matched multipliers. Multipliers correspond to the above
   * suffixes.
   */
  private static double[] multipliers = {
      1e9, 1e6, 1e6, 1e3, 0.01, 0.001, 1e-6, 1e-9, 1e-10, 1e-12, 1e-15, 1609.3440,
      0.9144, 0.3048, 0.0254, 2.54e-5};

  /**
   * Dictionary of suffixes - a hash table used to perform quick look-up on
   * common engineering value suffixes.
   */
  private static Hashtable multiplierTable = null;
  /**
   * Built lazily on the first parse or the double constructor; the copy constructor does not build
   * it.
   */
  private static boolean tableReady = false;

  /**
   * Creates the value engineering suffix lookup table
   */
  private static void initTable() {
    // already done?
    if (tableReady) return;

    multiplierTable = new Hashtable();
    // initialize the table
    for (int i = 0; i < suffixes.length; i++)
      multiplierTable.put(suffixes[i], Double.valueOf(multipliers[i]));
    tableReady = true;
  }

  /** The numerical value of *this object. */
  private double value;

  /**
   * Finds starting position of alphabetic suffix, if any.
   *
   * @param s Given Engineering notation string.
   *
   * @return First position of alphabetic character
   */
  private static int findSuffixStart(String s) {
    int result = -1;
    for (int i = 0; i < s.length(); i++) {
      // The suffix starts at the first letter, so all text from there on is treated as the
      // suffix; an exponent, as the e in 7.5e-10, belongs to the number.
      char c = s.charAt(i);
      if ((c == 'e' || c == 'E') && i > 0 && i + 1 < s.length()
          && (Character.isDigit(s.charAt(i + 1)) || "+-".indexOf(s.charAt(i + 1)) >= 0)) {
        continue;
      }
      if (Character.isLetter(c)) {
        result = i;
        break;
      }
    }
    return result;
  }

  /**
   * Construct a numerical value from an engineering notation string.
   *
   * @param s Engineering notation string.
   *
   * @exception InvalidValueException Unable to interpret string
   * correctly.
   */
  public EngNumber(String s) throws InvalidValueException {
    // An empty or blank string yields 0 without error.
    if (s.trim().equals("")) {
      // break out quickly if the string is empty
      value = 0;
      return;
    }

    s = StringParser.unquote(s);
    initTable();

    int suffixStart = findSuffixStart(s);

    //  determine if the last term is an
    //  engineering suffix such as k, meg, n, or u.
    if (suffixStart == -1) {
      //> is there a suffix?
      //> nope.  The whole string is numeric.
      value = Double.valueOf(s).doubleValue();
    }
    else if (suffixStart == 0) {
      //> string consists of a suffix only
      try {
        // A bare suffix such as "k" evaluates to its multiplier, 1000; an unknown bare word throws
        // InvalidValueException.
        value =
            ((Double) multiplierTable.get(s.toUpperCase())).doubleValue();
      }
      catch (Exception ex) {
        System.out.println("unable to assign " + s + " to a numerical value");
        throw new InvalidValueException();
      }
    }
    else { // suffixStart > 0, numeric part followed by an alphabetic suffix
      //> there is a suffix.
      //> suffix is remaining string.
      String suffix = s.substring(suffixStart);
      //> isolate the numeric component and compute
      //  the numerical value.
      double numerator = Double.valueOf(s.substring(0, suffixStart)).doubleValue();
      // Matching is case-insensitive, so "1m" is 1e6 like "1M"; 1e-3 is written "MM". An unknown
      // suffix is ignored, so "3x" is 3.
      if (multiplierTable.containsKey(suffix.toUpperCase()))
      {
        value =  ((Double) multiplierTable.get(suffix.toUpperCase())).doubleValue() * numerator;
      }
      else	// if suffix is not recognized, still compute the numeric part
        value = numerator;
    }
  }


  /**
   * Copy another EngNumber.
   *
   * @param other EngNumber to be copied.
   */
  public EngNumber(EngNumber other) {
    value = other.value;
  }

  /**
   * Wraps a numeric value.
   *
   * @param value_ Double precision numerical value to wrap.
   */
  public EngNumber(double value_) {
    initTable();
    value = value_;
  }


  /**
   * Returns the string representing <code>value</code> in engineering form
   * utilizing a suffix.
   *
   * @param precision Not used; the mantissa is cut after two decimal places.
   *
   * @return The SPICE string representing the number.
   */
  private static String format(double value, int precision) {
    double mag;
    String sign = "", num = "", suffix = "";
    int factor;

    if (value == 0.0) return "0";
    if (value < 0) sign = "-";
    value = Math.abs(value);
    //
    // Determine the value to be used to multiply input number by
    //
    factor = 3 * (int) (Math.log(value) / Math.log(10.0) / 3.0 + 0.25);

    //
    //  If exponent out of range, use E format
    //
    if (factor < -12 || factor >= 12) {
      num = Double.toString(value);
      suffix = "E" +
               (int) Math.round(Math.log(value) / Math.log(10.0));
    }
    else if (factor >= -12 && factor < -9) {
      num = Double.toString(value * 9.99999995904E11);
      suffix = "P";
    }
    else if (factor >= -9 && factor < -6) {
      num = Double.toString(value * 1e9);
      suffix = "N";
    }
    else if (factor >= -6 && factor < -3) {
      num = Double.toString(value * 1e6);
      suffix = "U";
    }
    else if (factor >= -3 && factor < 0) {
      num = Double.toString(value * 1000.0);
      suffix = "MM";
    }
    else if (factor >= 0 && factor < 3) {
      num = Double.toString(value);
      suffix = "";
    }
    else if (factor >= 3 && factor < 6) {
      num = Double.toString(value * 0.0010000000474974513);
      suffix = "K";
    }
    else if (factor >= 6 && factor < 9) {
      num = Double.toString(value * 9.999999974752427e-07);
      suffix = "M";
    }
    else if (factor >= 9 && factor < 12) {
      num = Double.toString(value * 9.999999717180685e-10);
      suffix = "G";
    }
    // Cuts (does not round) to two decimals: 3.14159 becomes "3.14". E-format numbers from the
    // first branch are cut as well.
    num = num.substring(0, Math.min(num.indexOf('.') + 3, num.length()));
    return sign + num + suffix;
  }

  /**
   * Is one value less than some other value?
   *
   * @param value0 One value.
   * @param value1 Some other value.
   *
   * @return True if <code>value0</code> is less than <code>value1</code>
   * otherwise False.
   */
  private static boolean isLessThan(String value0, String value1) {
    EngNumber number0, number1;
    number0 = parse(value0);
    number1 = parse(value1);
    if (number0.value < number1.value)
      return true;
    else
      return false;
  }

  /**
   * Convert the parameter String to an EngNumber.
   *
   * @param param String to be converted.
   *
   * @return An EngNumber representation of the string.
   */
  public static EngNumber parse(String param) {
    // Any parse failure is swallowed and returns 0.0, so callers cannot tell a bad string from a
    // zero value.
    EngNumber temp = new EngNumber(0.0);
    try {
      temp = new EngNumber(param.trim());
    }
    catch (Exception e) {}
    return temp;
  }

  public final double getValue() {
    return value;
  }



  public static void main(String args[]) {
    String num1 = "1.5p";
    String num2 = "2n";
    String num3 = "6G";
    String num4 = ("bh");

    try {
      EngNumber i1 = new EngNumber(num1);
      EngNumber i2 = new EngNumber(num2);
      EngNumber i3 = new EngNumber(num3);
      EngNumber i4 = new EngNumber(num4);

      System.out.println("Testing assignment");
      PrintStream out = System.out;
      out.println(num1 + " => " + i1.value);
      out.println(num2 + " => " + i2.value);
      out.println(num3 + " => " + i3.value);
      out.println(num4 + " => " + i4.value);

      System.out.println("Testing comparison");
      System.out.println(num1 + " is less than " + num2 + "? " + isLessThan(num1, num2));
      System.out.println(num3 + " is less than " + num2 + "? " + isLessThan(num3, num2));
      System.out.println(num1 + " is less than " + num3 + "? " + isLessThan(num1, num3));

      System.out.println("Testing conversion to use suffix");
      System.out.println(1.256e-10 + " is converted to " + (EngNumber.format(1.256e-10, 3)));
      System.out.println(3.14159 + " is converted to " + EngNumber.format(3.14159, 3));
      System.out.println(5.5658e8 + " is converted to " + EngNumber.format(5.5658e8, 3));

    }
    catch (Exception ex) {
      System.out.println("Error: " + ex.toString());
    }
  }
}
