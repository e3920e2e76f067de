package com.zaldavio.dsp;

import com.zaldavio.gui.ChartFrame;
import com.zaldavio.hifreq.DataItem;
import com.zaldavio.util.ArrayUtil;

import org.jfree.data.xy.XYSeries;

/**
 * This class provides methods for:
 *  (i) fitting a point-wise defined sinusoidal signal into {magnitude*sin(pi*x/span)+offset} or {magnitude*cos(pi*x/span)+offset};
 *  (ii) extrapolating the signal in the domain {[-inf, x0]}.
 *
 * <p/>It is designed to solve the problem of extrapolating the function (defined for x from x0 to infinity)
 * backwards to below x0.
 * We provide two modes of extrapolation:
 *    1. using the sin() function;
 *    2. using the cos() function;
 *
 * <p/>
 * A: Calculate the positions of Xc1 and Xc2 (the first two zero crossings)
 * <p/>B: Search the span in a range around Xc2-Xc1; for each candidate span the magnitude is
 *     calculated as a least-squares coefficient
 * <p/>C: The span and magnitude with the smallest absolute residual are kept
 *
 */
public class SinusoidFit {
    private boolean verbose = true;  // switch on/off debug output
    private double magnitude; // magnitude of the sinusoidal function
    private double span; // half-wavelength of the sinusoidal function
    double offset=0.0; // offset of the sinusoidal function
    private Interpolate interpolator;  // point-wise function based interpolator
    private double spanRatio = 0.2; // span search range
    private int sampleCount = 201;  // span search resolution
    private double[] xValues; // x values of the original function; it is assumed to have a fixed increment
    private double[] yValues; // y values of the original function for the partial interval
    double cosMagnitude;
    boolean useCosine = false;
    private boolean sinFitted = false, cosFitted = false;

    public SinusoidFit() {
    }

    /**
     * Constructor of the SinusoidFit class; x, y arrays must be equal length
     *
     *
     * @param xv double[], x-values of the function
     * @param yv double[], y-values of the function
     */
    public SinusoidFit(double[] xv, double[] yv) {
        // Copies keep later changes to the caller's arrays from affecting the fit or the
        // interpolator.
        xValues = xv.clone();
        yValues = yv.clone();
        interpolator = new Interpolate(xValues, yValues);
    }

    /**
     * Evaluates the function at x, by either interpolating original data point for x>=xValues[0]
     * or by evaluating the sinusoidal function for x<xValues[0].
     *
     * @param x double, x-value at which the function is to be evaluated
     * @return double
     */
    public final double evaluateSin(double x) {

        // The fit runs once on the first call and is cached through sinFitted; later calls only
        // evaluate.
        if (!sinFitted ) {
            int crossStatus = 0, nc=10;
            double xc1=0.0, xc2=0.0, magnitude=0.0;
            // step 1: find magnitude by trivial approach
            for (int n=0; n<yValues.length; n++){
                // Index 0 only seeds the peak; crossings need a previous sample, so they are
                // checked from index 1 on.
                if (n==0) magnitude=Math.abs(yValues[n]-offset);
                else {
                    if (magnitude < Math.abs(yValues[n]-offset) ) {
                        magnitude = Math.abs(yValues[n]-offset); 
                        nc = n;
                    }
                    // check if a crossing has been encountered
                    if (((yValues[n]-offset)*(yValues[n-1]-offset))<0.0) {
                        crossStatus++;
                        double xc=crossingPosition(xValues[n-1], yValues[n-1]-offset, xValues[n], yValues[n]-offset);
                        if (crossStatus == 1) xc1 = xc;
                        else if (crossStatus == 2){xc2 = xc; break;} // first two crossings determined
                    }
                }
            }
            if (verbose) {
                System.out.println("Crossings of" + offset + ": xc1=" + xc1 + ", xc2=" + xc2 + ", magnitude=" + magnitude);
                System.out.println("Nc=" + nc + ", x=" + xValues[nc]);
            }
            // step2: use brute-force search to fit sinusoidal function
            double minResidual = 0.0;
            // The fit always uses at least the first five samples, so a peak found at index 0 to 4
            // still gives a non-trivial least-squares sum.
            if (nc < 5) nc = 5;
            for (int n=0; n<sampleCount; n++){
                // Candidate spans run linearly from (1-spanRatio) to (1+spanRatio) times the first
                // crossing distance; with xc2-xc1=10, spanRatio 0.2 and 201 samples, span0 goes
                // from 8 to 12 in steps of 0.02.
                double span0 = (xc2-xc1)*(1-spanRatio) + 2*(xc2-xc1)*n*spanRatio/(sampleCount-1);
                // calculate magnitude as minimizer of the residual
                double magnitude0 = sinCoefficient(nc, span0);
                double residual = sinResidual(nc, magnitude0, span0);
                // The first candidate seeds the best-so-far values; later ones replace them only
                // on a strictly smaller residual, so ties keep the shorter span.
                if (n == 0) {
                    minResidual = residual;
                    this.span = span0;
                    this.magnitude = magnitude0;
                }
                else if (residual < minResidual) {
                    minResidual = residual;
                    this.span = span0;
                    this.magnitude = magnitude0;
                }
            }
            sinFitted = true;
            cosFitted = false;

            if (verbose) {
                System.out.println(
                    "Refined span=" + this.span + ", magnitude=" + this.magnitude);
            }

        }

        // Below the first sample the fitted sinusoid is used; from xValues[0] on, the original
        // data is interpolated.
        if (x<xValues[0]) return magnitude*Math.sin(Math.PI*x/span) + offset;
        else return interpolator.evaluate(x);
    }

    public final double evaluateCos(double x) {

        // The cosine fit writes the same span and magnitude fields as the sine fit, so each fit
        // marks the other as not fitted and switching between them fits again.
        if (!cosFitted ) {
            int crossStatus = 0, nc=10;
            double xc1=0.0, xc2=0.0, magnitude=0.0;
            // step 1: find magnitude by trivial approach
            for (int n=0; n<yValues.length; n++){
                if (n==0) magnitude=Math.abs(yValues[n]-offset);
                else {
                    if (magnitude < Math.abs(yValues[n]-offset) ) {
                        magnitude = Math.abs(yValues[n]-offset); 
                        nc = n;
                    }
                    // check if a crossing has been encountered
                    if (((yValues[n]-offset)*(yValues[n-1]-offset))<0.0) {
                        crossStatus++;
                        double xc=crossingPosition(xValues[n-1], yValues[n-1]-offset, xValues[n], yValues[n]-offset);
                        if (crossStatus == 1) xc1 = xc;
                        else if (crossStatus == 2){xc2 = xc; break;} // first two crossings determined
                    }
                }
            }
            if (verbose) {
                System.out.println("Estimated xc1=" + xc1 + ", xc2=" + xc2 + ", magnitude=" + magnitude);
                System.out.println("Nc=" + nc + ", x=" + xValues[nc]);
            }
            // step2: use brute-force search to fit cosine function
            double minResidual = 0.0;
            if (nc < 5) nc = 5;
            for (int n=0; n<sampleCount; n++){
                double span0 = (xc2-xc1)*(1-spanRatio) + 2*(xc2-xc1)*n*spanRatio/(sampleCount-1);
                // calculate magnitude as minimizer of the residual
                double magnitude0 = cosCoefficient(nc, span0);
                double residual = cosResidual(nc, magnitude0, span0);
                if (n == 0) {
                    minResidual = residual;
                    this.span = span0;
                    this.magnitude = magnitude0;
                }
                else if (residual < minResidual) {
                    minResidual = residual;
                    this.span = span0;
                    this.magnitude = magnitude0;
                }
            }
            cosFitted = true;
            sinFitted = false;

            if (verbose) {
                System.out.println(
                    "Refined span=" + this.span + ", magnitude=" + this.magnitude);
            }

        }

        // With useCosine set, the extrapolation uses cosMagnitude directly rather than the
        // searched magnitude.
        if (x < xValues[0]){
            if (useCosine) return cosMagnitude*Math.cos(Math.PI*x/span) + offset;
            else return magnitude*Math.cos(Math.PI*x/span) + offset;
        }
        else return interpolator.evaluate(x);
    }

    private double cosCoefficient(int nc, double span){
        // When useCosine is set, the magnitude is fixed from cosMagnitude and the least-squares
        // step is skipped.
        if (useCosine) return cosMagnitude - offset;
        
        double sum = 0.0, sum1=0.0;
        for (int n=0; n<nc; n++){
            sum += (yValues[n]-offset)*Math.cos(Math.PI*xValues[n]/span);
            sum1 += Math.cos(Math.PI*xValues[n]/span)*Math.cos(Math.PI*xValues[n]/span);
        }
        return sum/sum1;
    }

    private double cosResidual(int nc, double magnitude, double span){
        double sum = 0.0;
        for (int n=0; n<nc; n++){
            sum += Math.abs(yValues[n]-offset - magnitude*Math.cos(Math.PI*xValues[n]/span));
        }
        return sum;
    }


    private double sinResidual(int nc, double magnitude, double span){
        double sum = 0.0;
        for (int n=0; n<nc; n++){
            sum += Math.abs(yValues[n]-offset - magnitude*Math.sin(Math.PI*xValues[n]/span));
        }
        return sum;
    }

    private double sinCoefficient(int nc, double span){
        double sum = 0.0, sum1=0.0;
        for (int n=0; n<nc; n++){
            sum += (yValues[n]-offset)*Math.sin(Math.PI*xValues[n]/span);
            sum1 += Math.sin(Math.PI*xValues[n]/span)*Math.sin(Math.PI*xValues[n]/span);
        }
        return sum/sum1;
    }

    // linear interpolation of the zero crossing between two points
    private static double crossingPosition(double x0, double y0, double x1, double y1) {
        // Linear zero of the line through (x0,y0) and (x1,y1); for (1,-1) and (2,3) it gives 1.25.
        // The caller only passes a pair whose y values differ in sign, so y1-y0 is never zero
        // here.
        return x0 + (x1-x0)*(0-y0)/(y1-y0);
    }


    public static void main(String[] args) {

        double sampleIncrement = 0.5;
        String touchstoneFile = "D:\\temp\\LC_Ladder.s2p";
        int decimate = 4;
        int paramRow = 1;

        // load baseband data
        DataItem data = new DataItem();
        data.readTouchstone(touchstoneFile);
        data.normalizeFrequencyUnit();
        double[] frequencies = data.getFrequencies();
        Complex[] sParam = data.getSRow(paramRow);
        
        SinusoidFit realFit = new SinusoidFit(ArrayUtil.decimate(frequencies, decimate),
                                          ArrayUtil.decimate(ArrayUtil.realParts(sParam), decimate));
        SinusoidFit imagFit = new SinusoidFit(ArrayUtil.decimate(frequencies, decimate),
                                          ArrayUtil.decimate(ArrayUtil.imagParts(sParam), decimate));
        XYSeries[] funcSeries = new XYSeries[4];
        funcSeries[0] = new XYSeries("Real function (base)");
        funcSeries[1] = new XYSeries("Imag function (base)");
        funcSeries[2] = new XYSeries("Real function extrapolated");
        funcSeries[3] = new XYSeries("Imag function extrapolated");

        for (int n = 0; n < realFit.xValues.length; n++) {
            funcSeries[0].add( realFit.xValues[n], realFit.yValues[n]);
            funcSeries[1].add( realFit.xValues[n], imagFit.yValues[n]);
        }

        // The output grid step is sampleIncrement times the decimated input step, so with 0.5
        // there are two output points per input interval, starting at x=0.
        double xs0 = (realFit.xValues[1] - realFit.xValues[0]) * sampleIncrement;
        // Enough points to reach the last input x; x values below the first frequency are produced
        // by the fitted sinusoid.
        int funcSamples = (int) Math.floor(realFit.xValues[realFit.xValues.length - 1] / xs0) + 1;
        for (int i = 0; i < funcSamples; i++) {
            double x = xs0 * i;
            // The real part is extrapolated with cosine and the imaginary part with sine.
            funcSeries[2].add(x, realFit.evaluateCos(x));
            funcSeries[3].add(x, imagFit.evaluateSin(x));
        }

        ChartFrame.setXAxisLabel("x");
        ChartFrame.setYAxisLabel("y");
        final ChartFrame frame = new ChartFrame(funcSeries);
        frame.setTitle("Extrapolation Test");
        frame.setVisible(true);

    }
}
