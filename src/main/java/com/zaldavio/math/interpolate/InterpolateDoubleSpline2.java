/*
 * Builds an InterpolateDoubleSpline0 over four samples and prints its estimate at x = 0.25,
 * between the second and third samples.
 */
package com.zaldavio.math.interpolate;

public class InterpolateDoubleSpline2 extends RealSampleBase {
    public static void main(String[] args) {
        double[] xs = {0.1, 0.2, 0.3, 0.4};
        double[] ys = {-0.620499580000000,-0.283986680000000,0.006600950000000,0.248424400000000};
        InterpolateDoubleSpline0 spline = new InterpolateDoubleSpline0(xs, ys);
        double y = spline.interpolate(0.25);
        System.out.println("y(0.25) ~ " + y);
    }
}
