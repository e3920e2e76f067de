package com.zaldavio.math.interpolate;

import com.zaldavio.dsp.Complex;

/**
 * Interpolates with the method selected by its code.
 */

public final class Resampler {
  private int method;
  private LinearInterpolator linear;
  private SplineInterpolator spline;
  private ComplexRationalInterpolator rational;
  private SincInterpolator sinc;
  private ModulatedSincInterpolator modSinc;
  private GpofInterpolator gpof;
  // the method the whole program interpolates data items with
  private static int programMethod = 0;

  /** Sets the method of the whole program: 0 linear, 1 spline. */
  public static void setMethod(int method) {
    programMethod = method;
  }

  public static int getMethod() {
    return programMethod;
  }

  /**
   * Method codes are 0 linear, 1 spline, 3 rational, 4 sinc, 5 modulated sinc and 6 GPOF. Only the
   * chosen interpolator is built, and any other code builds none.
   */
  public Resampler(double[] x, Complex[] y, int method) {
    this.method = method;
    switch (this.method) {
      case 0: // linear
        linear = new LinearInterpolator(x, y);
        break;
      case 1: // spline
        spline = new SplineInterpolator(x, y);
        break;
      case 3: // rational
        rational = new ComplexRationalInterpolator(x,y);
        break;
      case 4: // sinc
        sinc = new SincInterpolator(x, y);
        break;
      case 5: // modulated sinc
        modSinc = new ModulatedSincInterpolator(x,y);
        break;
      case 6: // GPOF
        gpof = new GpofInterpolator(x, y);
        break;
    }
  }

  public final Complex interpolate(double x) {
    switch (method) {
      case 0:
        return linear.interpolate(x);
      case 1:
        return spline.interpolate(x);
      case 3:
        return rational.interpolate(x);
      case 4:
        return sinc.interpolate(x);
      case 5:
        return modSinc.interpolate(x);
      case 6:
        return gpof.interpolate(x);
      // An unknown method code yields zero for every x.
      default:
        return new Complex(0.0);
    }
  }

}
