/*
 * Evaluates a rational function through complex samples at any x, after dividing x by the
 * inherited scale. Each call rebuilds the difference tableaus c and p from all count samples. It
 * starts from the sample nearest x and adds one correction per tableau column, so the cost grows
 * with count squared.
 */
package com.zaldavio.math.interpolate;

import com.zaldavio.dsp.Complex;

public final class ComplexRationalInterpolator extends ComplexSampleBase {
  /**
   * Offset added to the initial p entries, keeping the early denominators off zero when samples
   * are zero.
   */
  private Complex epsilon = new Complex(1.0e-25);

  public ComplexRationalInterpolator(double[] x, Complex[] y) {
    super(x, y);
  }

  /**
   * Rational function interpolation off grid.
   *
   * @param x double
   * @return Complex
   */
  @Override
  public final Complex interpolate(double x) {
    if (allZero) return new Complex(0.0);
    Complex dd = new Complex(0.0);
    Complex h = new Complex(0.0);
    int n = 1; // index of the data point closest to x.
    Complex t1 = new Complex(0.0); // temp.
    Complex t2 = new Complex(0.0); // temp.
    double t = x/scale;
    Complex[] p = new Complex[count + 1];
    Complex[] c = new Complex[count + 1];
    double min = Math.abs(t - xs[0]);
    for (int i = 1; i <= count; i++) {
      double w = Math.abs(t - xs[i - 1]);
      if (w == 0) { // point is exactly on grid.
        return ys[i - 1];
      }
      if (w < min) {
        n = i;
        min = w;
      }
      c[i] = ys[i - 1];
      p[i] = ys[i - 1].add(epsilon);
    }
    Complex y = ys[n - 1];
    // Shifts n to its tableau position. For example, with count 3 and x nearest xs[1], n becomes
    // 1. The first correction is p[1], since 2 < 2 fails, and n drops to 0. The second correction
    // is c[1].
    n--;
    for (int m = 1; m < count; m++) {
      for (int i = 1; i <= count - m; i++) {
        Complex w = c[i + 1].subtract(p[i]);
        double span = xs[i + m - 1] - t;
        t1 = p[i].multiply((xs[i - 1] - t) / span);
        t2 = t1.subtract(c[i + 1]);
        // A zero denominator marks a pole, so the estimate built so far is returned.
        if (t2.magnitude() == 0.0) {
          System.out.println("x=" + t +
                             " hits a pole of the rational polynomial");
          return y;
        }
        dd = w.divide(t2);
        p[i] = c[i + 1].multiply(dd);
        c[i] = t1.multiply(dd);
      }
      Complex dy;
      if (2 * n < count - m) {
        dy = c[n + 1];
      }
      else {
        dy = p[n];
        n = n - 1;
      }
      y = y.add(dy);
    }
    return y;
  }

}
