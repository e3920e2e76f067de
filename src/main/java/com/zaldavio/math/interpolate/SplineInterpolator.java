package com.zaldavio.math.interpolate;

import com.zaldavio.dsp.Complex;

/**
 * Interpolator based on a spline through the real and imaginary parts of the data.
 */

public final class SplineInterpolator extends ComplexSampleBase {
  private InterpolateDoubleSpline0 re;
  private InterpolateDoubleSpline0 im;

  public SplineInterpolator(double[] x, Complex[] y) {
    super(x, y);
    // The real and imaginary parts get separate splines on the same abscissae. Only the first
    // count samples are used.
    double[] yr = new double[count];
    double[] yi = new double[count];
    for (int i=0; i<count; i++) {
      yr[i] = y[i].real();
      yi[i] = y[i].imag();
    }
    re = new InterpolateDoubleSpline0(xs, yr);
    im = new InterpolateDoubleSpline0(xs, yi);
  }

  /**
   * Spline interpolation off-grid.
   *
   * @param x double
   * @return Complex
   */
  @Override
  public final Complex interpolate(double x) {
    if (allZero) return new Complex(0.0);
    // Queries are divided by scale to match xs. Values outside the data are clamped to the end
    // samples by the spline.
    double t = x/scale;
    double a = re.interpolate(t);
    double b = im.interpolate(t);
    return new Complex(a,b);
  }

}
