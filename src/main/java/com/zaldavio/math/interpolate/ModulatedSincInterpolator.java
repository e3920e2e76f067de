/*
 * Reconstructs a complex value at any x by summing samples weighted with a sinc kernel and a phase
 * factor. The constructor splits the grid into runs of equal spacing. With one run, every sample
 * is summed using the first spacing; otherwise only the run containing x is summed, using that
 * run's spacing. Queries are divided by the inherited scale first.
 */
package com.zaldavio.math.interpolate;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.MathUtil;


public final class ModulatedSincInterpolator extends ComplexSampleBase {

  public ModulatedSincInterpolator(double[] x, Complex[] y) {
    super(x, y);
    enableSmoothing(true);
    buildSegments();
  }

  /**
   * Modulated sinc function interpolation off-grid.
   *
   * @param x double
   * @return Complex
   */
  @Override
  public final Complex interpolate(double x) {
    if (allZero) return new Complex(0.0);
    double t = x/scale;

    if (isSingleSegment()) { // Only 1 segment
      double step = xs[1] - xs[0];
      Complex resp = new Complex(0.0);
      Complex modulation = new Complex(1.0);
      for (int i=0; i<xs.length; i++) {
        // The factor is exp(-iπu), where u is the distance in spacings: it is 1 at u = 0, -i at u
        // = 0.5 and -1 at u = 1.
        modulation = new Complex(Math.cos(Math.PI * (t - xs[i])/step),
                                 -Math.sin(Math.PI * (t - xs[i])/step));
        Complex term = ys[i].multiply(modulation);
        double arg = (t - xs[i]) / step;
        double s = MathUtil.sinc(arg);
        Complex sum = term.multiply(s);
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
    // No run contains t, so t lies outside the data on either side. Only the last sample is then
    // used, weighted by sinc of its distance in the last run's spacing.
    if (segNumber > segments.length - 1) {
      double arg = (t - xs[count - 1])/segmentScales[segments.length - 1];
      double s = MathUtil.sinc(arg);
      return ys[count-1].multiply(s);
    }
    Complex result = new Complex(0.0);
    Complex modulation = new Complex(1.0);
    for (int i = 0; i < segments[segNumber].length; i++) {
      modulation = new Complex(Math.cos(Math.PI*(t - xs[segments[segNumber][i]])/segmentScales[segNumber]),
                               -Math.sin(Math.PI*(t - xs[segments[segNumber][i]])/segmentScales[segNumber]));
      Complex term = ys[segments[segNumber][i]].multiply(modulation);
      double arg = (t - xs[segments[segNumber][i]])/segmentScales[segNumber];
      double s = MathUtil.sinc(arg);
      result = term.multiply(s).add(result);
    }
    return result;
  }

}
