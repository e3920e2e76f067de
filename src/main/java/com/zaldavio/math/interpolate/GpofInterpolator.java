package com.zaldavio.math.interpolate;

import Jampack.Z;

import com.zaldavio.dsp.Complex;
import com.zaldavio.dsp.GPOF0;

import java.util.Vector;

/**
 * Fits a GPOF model to each data segment and evaluates it to estimate
 * the data.
 */

public final class GpofInterpolator extends ComplexSampleBase {
  private int order = 3; // order for the GPOF fitting routine.
  private GPOF0[] models;

  public GpofInterpolator(double[] xv, Complex[] y) {
    super(xv, y);
    enableSmoothing(true);
    enableSegmentCap(true);
    // The argument is not used. The limit depends only on count and the current static maximum.
    adjustSegmentLimit(20);
    buildSegments();

    // All-zero data gets no models, and interpolate returns zero before reaching them.
    if (isAllZero()) return;
    GPOF0.setVerbose(false);
    GPOF0.setOrderLimit(order);
    // Instantiate a model for each segment.
    models = new GPOF0[segments.length];
    Vector modelVector = new Vector();
    for (int i=0; i<segments.length; i++) {
      Vector s = new Vector();
      for (int j=0; j<segments[i].length; j++) {
        s.add(new Z(ys[segments[i][j]].real(), ys[segments[i][j]].imag()));
      }
      // Each segment gets its own model, sampled at that segment's increment.
      models[i] = new GPOF0(s, -1, segmentScales[i], 1);
      models[i].fit();
    }
  }

  /**
   * Returns the index of the segment used to evaluate x: the first segment
   * below the data, the last one above it, or -1 if there are no segments.
   */
  private int findSegment(double x) {
    if (segments == null) return -1;
    double t = x/scale;
    // Points below the data use the first segment's model and points above use the last, so both
    // ends extrapolate.
    if (t < xs[0]) return 0;
    if (t > xs[count - 1]) return segments.length - 1;
    int jl = -1, ju = segments.length;
    while (ju - jl > 1) {
      int jm = (ju + jl)/2;
      // This finds the last segment whose first sample is not above t. Shared boundary points
      // belong to the later segment.
      if (t >= xs[segments[jm][0]])
        jl = jm;
      else
        ju = jm;
    }
    return jl;
  }

  /**
   * Estimate data values off-grid.
   *
   * @param x double
   * @return Complex
   */
  @Override
  public final Complex interpolate(double x) {
    if (allZero) return new Complex(0.0);
    int segno = findSegment(x);
    // Models are evaluated at the offset from their segment's first sample.
    return models[segno].evaluate(x/scale - xs[segments[segno][0]]);
  }

}
