package com.zaldavio.dsp;

import com.zaldavio.hifreq.CubicSpline;

/**
 * Natural cubic spline through (x, y); queries outside the data are clamped to the end values.
 */
public class Interpolate extends CubicSpline {

    public Interpolate(double[] x, double[] y) {
        super(x, y);
    }

    /**
     * The dsp classes call this name; it returns the same value as interpolate(x).
     */
    public double evaluate(double x) {
        return interpolate(x);
    }

    /** @param order the interpolation order; the spline is always cubic (order 3) */
    public double interpolate(double x, int order) {
        return interpolate(x);
    }
}
