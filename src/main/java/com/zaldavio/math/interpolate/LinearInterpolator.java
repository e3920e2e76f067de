/*
 * Interpolates along straight lines between neighbouring complex samples, and clamps any x outside
 * the grid to the end values.
 */
package com.zaldavio.math.interpolate;

import com.zaldavio.dsp.Complex;

/**
 * A simple linear interpolating object.
 */

public final class LinearInterpolator extends ComplexSampleBase {

  public LinearInterpolator(double[] x, Complex[] y) {
    super(x, y);
  }

  /**
   * Linear interpolation.
   *
   * @param x double
   * @return Complex
   */
  @Override
  public final Complex interpolate(double x) {
    if (allZero) return new Complex(0.0);
    if (x/scale <= xs[0]) return ys[0];
    if (x/scale >= xs[count - 1]) return ys[count-1];
    // Here x lies strictly inside the grid, so i + 1 exists. For example, xs 1 and 2 with ys 0 and
    // 4 give 1 at x = 1.25.
    int i = findIndex(x);
    return ys[i + 1].subtract(ys[i]).multiply( (x/scale - xs[i]) /
        (xs[i + 1] - xs[i])).add(ys[i]);
  }
}
