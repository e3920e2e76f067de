package com.zaldavio.math.interpolate;

/**
 * An implementation of the Bulirsch-Stoer algorithm for rational
 * interpolation.
 */

public final class RationalInterpolator extends RealSampleBase {
  private double epsilon = 1.0e-25;

  public RationalInterpolator(double[] x, double[] y) {
    super(x, y);
  }

  /**
   * Rational function interpolation off grid.
   *
   * @param x double
   * @return double
   */
  public final double interpolate(double x) {
    if (allZero) return 0.0;
    double t = x/scale;
    // n is a 1-based index into c and p, which are also 1-based with slot 0 unused.
    int n = 1; // index of the data point closest to x.
    double[] p = new double[count+1];
    double[] c = new double[count+1];
    double min = Math.abs(t-xs[0]);
    for (int i=1; i<=count; i++) {
      double w = Math.abs(t-xs[i-1]);
      // A query exactly on a sample returns that sample and skips the tableau.
      if (w == 0) { // point is exactly on grid.
        return ys[i-1];
      }
      if (w < min) {
        n = i;
        min = w;
      }
      c[i] = ys[i-1];
      // The tiny epsilon keeps p from equalling c, so an all-equal difference does not give 0/0 in
      // the first pass.
      p[i] = ys[i-1] + epsilon;

    }
    double y = ys[n-1];
    n--;
    for (int m=1; m<count; m++) {
      for (int i=1; i<=count-m; i++) {
        double w = c[i+1]-p[i];
        double h = xs[i+m-1]-t;
        double t1 = (xs[i-1]-t)*p[i]/h;
        double t2 = (t1 - c[i+1]);
        // A zero denominator returns the estimate accumulated so far.
        if (t2 == 0.0) {
          System.out.println("x="+t+ " hits a pole of the rational polynomial");
          return y;
        }
        double dd = w/t2;
        p[i] = c[i+1]*dd;
        c[i] = t1*dd;
      }
      double dy = 0.0;
      // The correction path is chosen so the tableau stays centred on the closest sample.
      if (2*n < count - m) dy = c[n+1];
      else {
        dy = p[n];
        n = n-1;
      }
      y = y+dy;
    }
    return y;
  }
}
