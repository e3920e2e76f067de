/*
 * Reconstructs complex values at any x as sinc-weighted sums of the samples, after dividing x by
 * the inherited scale. At construction the grid is split into runs of equal spacing. With one run
 * all samples contribute; otherwise only the samples of the run containing x do.
 */
package com.zaldavio.math.interpolate;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.MathUtil;

public final class SincInterpolator extends ComplexSampleBase {

  public SincInterpolator(double[] x, Complex[] y) {
    super(x, y);
    enableSmoothing(true);
    buildSegments();
  }

  /**
   * Sinc function interpolation off-grid.
   *
   * @param x double
   * @return Complex
   */
  @Override
  public final Complex interpolate(double x) {
    if (allZero) return new Complex(0.0);
    double t = x/scale;

    if (isSingleSegment()) { // Only 1 segment
      // The first pair's spacing stands for the whole grid, because a single run means equal
      // spacing within the relative tolerance.
      double step = xs[1] - xs[0];
      Complex resp = new Complex(0.0);
      for (int i=0; i<xs.length; i++) {
        double arg = (t - xs[i]) / step;
        double s = MathUtil.sinc(arg);
        Complex sum = ys[i].multiply(s);
        resp = sum.add(resp);
      }
      return resp;
    }

    int segNumber = 0;
    for (segNumber = 0; segNumber < segments.length; segNumber++) {
      int size = segments[segNumber].length;
      // Both bounds are inclusive; a t on a shared boundary point takes the earlier segment.
      if (xs[segments[segNumber][0]] <= t &&
          t <= xs[segments[segNumber][size - 1]]) {
        break;
      }
    }
    // t is outside every run, below or above the data, so only the last sample contributes, scaled
    // by the last run's spacing.
    if (segNumber > segments.length - 1) {
      double arg = (t - xs[count - 1])/segmentScales[segments.length - 1];
      double s = MathUtil.sinc(arg);
      return ys[count-1].multiply(s);
    }
    Complex result = new Complex(0.0);
    for (int i = 0; i < segments[segNumber].length; i++) {
      double arg = (t - xs[segments[segNumber][i]])/segmentScales[segNumber];
      double s = MathUtil.sinc(arg);
      result = ys[segments[segNumber][i]].multiply(s).add(result);
    }
    return result;
  }

}
