package com.zaldavio.math.interpolate;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Base class for interpolating algorithms defined on ordered real samples.
 */

public abstract class RealSampleBase {
  double xs[];
  double ys[];
  double scale = 1.0;      // Scale factor applied to the x-data.
  boolean allZero = false; // Set when all y values are zero.
  private boolean reserved = false;
  private static double tolerance = 1.0e-4; // Relative tolerance for comparing increments.
  private static int maxSegmentSize = 200;  // Maximum number of points in a segment.
  private boolean capSegments = false; // Whether to limit segment sizes.
  private boolean smoothSegments = false; // Keep only segments with a uniform spacing.
  int count = 0; // number of data points.
  int[][] segments; // segment list by point indices.
  double[] segmentScales; // scale factor for each segment model.

  /**
   * Lowers the maximum segment size depending on the number of data points.
   * @param minSegments int, not used
   */
  public final void adjustSegmentLimit(int minSegments) {
    // For example, count = 410 gives size 2 and remainder 10, so the limit drops from 200 to 195.
    // When count % 200 is 20 or more, or count is below 200, nothing changes.
    int size = count/maxSegmentSize; // Number of full segments.
    int remainder = 20 - (count % maxSegmentSize);
    if (remainder > 0 && size > 0)
      maxSegmentSize -= remainder/size;
  }

  /**
   * Limits segment sizes to the maximum segment size.
   * @param enabled boolean, ignored; the cap is always enabled
   */
  public final void enableSegmentCap(boolean enabled) {
    capSegments = true;
  }

  public final void enableSmoothing(boolean enabled) {
    smoothSegments = enabled;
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
    // Consecutive segments share their boundary point.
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
          // This is the relative deviation of this step from the segment's reference increment,
          // compared against tolerance 1e-4.
          double diff = Math.abs(xs[i] - xs[last] - inc)/inc;
          keep = (diff < tolerance);
        }
      else
        if (!smoothSegments)
          keep = (seg.size() < maxSegmentSize);
        else {
          double diff = Math.abs(xs[i] - xs[last] - inc)/inc;
          keep = (diff < tolerance && seg.size() < maxSegmentSize);
        }

      if (keep) {
        seg.add(new Integer(i));
      }
      else { // move to next segment.
        list.add(seg.clone());
        scale.add(new Double(inc));
        // A new segment starts at the previous point, and its reference increment is the gap that
        // ended the old segment.
        inc = xs[i] - xs[last];
        seg = new ArrayList();
        seg.add(new Integer(last));
        seg.add(new Integer(i));
      }
      last = i;
    }
    // seg always holds at least two indices here, so the last segment is always stored.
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
  }

  protected RealSampleBase() {} // for the demo subclasses, which hold no samples

  public RealSampleBase(double[] x, double[] y) {
    xs = x.clone();
    ys = y.clone();
    count = Math.min(xs.length, ys.length);

    allZero = true;
    // Any magnitude above 1e-20 counts as nonzero.
    for (int i=0; i<y.length; i++) {
      if (Math.abs(ys[i]) > 1.0e-20) {
        allZero = false;
      }
    }
  }

}
