package com.zaldavio.math.interpolate;

import com.zaldavio.dsp.Complex;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Base class for interpolating algorithms defined on ordered samples with
 * complex values.
 */

public abstract class ComplexSampleBase {
  int count; // number of data points.
  double[] xs;
  Complex[] ys;
  double scale = 1.0; // Scale factor applied to the x-data.
  private boolean reserved = false;
  private static double tolerance = 1.0e-4; // Relative tolerance for comparing increments.
  private static int maxSegmentSize = 200; // Maximum number of points in a segment.
  boolean allZero = false; // Set when all y values are zero.
  private boolean capSegments = false; // Whether to limit segment sizes.
  private boolean smoothSegments = false; // Keep only segments with a uniform spacing.
  int[][] segments; // segment list by point indices.
  double[] segmentScales; // scale factor for each segment model.
  /**
   * Segments are built lazily the first time isSingleSegment runs, unless built already.
   */
  private boolean segmentsBuilt = false; // Create segments when needed.

  public final boolean isAllZero() {
    return allZero;
  }

  /**
   * xs stays in stored units. Each query x is divided by scale, and getStart and getEnd multiply
   * by it.
   */
  public final void setScale(double scale) {
    this.scale = scale;
  }


  /**
   * Lowers the maximum segment size depending on the number of data points.
   * @param minSegments int, not used
   */
  public final void adjustSegmentLimit(int minSegments) {
    // For example, count = 410 gives size 2 and remainder 10, so the limit drops from 200 to 195.
    int size = count/maxSegmentSize; // Number of full segments.
    int remainder = 20 - (count % maxSegmentSize);
    // With fewer points than one full segment there is nothing to spread.
    if (remainder > 0 && size > 0)
      maxSegmentSize -= remainder/size;
  }

  /**
   * Limits segment sizes to the maximum segment size when segments are built.
   * @param enabled boolean, ignored; the cap is always enabled
   */
  public final void enableSegmentCap(boolean enabled) {
    capSegments = true;
  }

  public final void enableSmoothing(boolean enabled) {
    // The argument is ignored, and smoothing is always switched on.
    smoothSegments = true;
  }

  /**
   * Returns the index of the grid point base for computing an interpolation.
   * @param t double
   * @return int: the index of the last grid point not above t, -1 if t is
   *         below the data, or -2 if t is beyond the high-end of data.
   */
  public final int findIndex(double t) {
    // The binary search keeps xs[jl] <= t < xs[ju] and needs xs sorted ascending.
    if (t/scale < xs[0]) return -1;
    if (t/scale > xs[count-1]) return -2;
    int jl=-1,ju=count;
    while (ju-jl > 1) {
      int jm=(ju+jl)/2;
      if (t/scale >= xs[jm])
        jl=jm;
      else
        ju=jm;
    }
    return jl;
  }

  /**
   * Segment the data into pieces with a constant sampling interval.
   */
  public final void buildSegments() {
    if (count < 2) return; // A segment needs at least two points.
    Vector list = new Vector();
    ArrayList seg = new ArrayList();
    ArrayList scale = new ArrayList();
    double inc = xs[1] - xs[0]; // First increment.
    int last = 1;
    seg.add(new Integer(0));
    seg.add(new Integer(1));
    for (int i=2; i<xs.length; i++) {
      boolean keep = true;
      if (!capSegments)
      if (!smoothSegments)
          keep = true;
        else {
          // This is the relative deviation from the segment's reference increment, compared
          // against tolerance 1e-4.
          double diff = Math.abs(xs[i] - xs[last] - inc)/inc;
          keep = (diff < tolerance);
        }
      else
        if (!smoothSegments)
          keep = (seg.size() < maxSegmentSize);
        else {
          double diff = Math.abs(xs[i] - xs[last] - inc)/inc;
          // With capping on, a run also ends once it reaches maxSegmentSize points.
          keep = (diff < tolerance && seg.size() < maxSegmentSize);
        }

      if (keep) {
        seg.add(new Integer(i));
      }
      else { // move to next segment.
        list.add(seg.clone());
        scale.add(new Double(inc));
        // The new segment repeats the previous point, and its reference increment is the gap that
        // broke the run.
        inc = xs[i] - xs[last];
        seg = new ArrayList();
        seg.add(new Integer(last));
        seg.add(new Integer(i));
      }
      last = i;
    }
    // seg always holds at least two indices here, so the final segment is always stored.
    if (seg.size() > 0) {
      list.add(seg.clone());
      scale.add(new Double(inc));
    }
    int count = list.size();
    segments = new int[count][];
    segmentScales = new double[count];
    for (int j=0; j<count; j++) {
      ArrayList l = (ArrayList)list.elementAt(j);
      segmentScales[j] = ((Double)scale.get(j)).doubleValue();
      segments[j] = new int[l.size()];
      for (int k=0; k<l.size(); k++)
        segments[j][k] = ((Integer)l.get(k)).intValue();
    }
    segmentsBuilt = true;
  }

  public final boolean isSingleSegment() {
    if (!segmentsBuilt) buildSegments();
    // Segments are built lazily here when needed, and a single segment means uniform spacing
    // throughout.
    if (segmentScales.length > 1) return false;
    return true;
  }

  /**
   * Abstract interpolate method.
   * @param x double
   * @return Complex
   */
  public abstract Complex interpolate(double x);

  public ComplexSampleBase(double[] x, Complex[] y) {
    count = Math.min(x.length, y.length);
    xs = x.clone();
    ys = new Complex[y.length];
    allZero = true;
    for (int i=0; i<y.length; i++) {
      // Each sample is copied into a new Complex.
      ys[i] = new Complex(y[i]);
      // Magnitudes up to 1e-20 count as zero.
      if (ys[i].magnitude() > 1.0e-20) {
        allZero = false;
      }
    }
  }

  public final double getStart() {
    // The start value is returned in caller units, that is, the first stored x multiplied by
    // scale.
    return xs[0]*scale;
  }

  public final double getEnd() {
    return xs[count - 1]*scale;
  }

}
