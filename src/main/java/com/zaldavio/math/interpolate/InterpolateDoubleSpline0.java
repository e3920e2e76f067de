package com.zaldavio.math.interpolate;

/**
 * Natural cubic spline with tension interpolater.
 */
public class InterpolateDoubleSpline0 extends RealSampleBase {

    /**
     * cubic interpolation windows
     * coefficients[i][] are for the i to i+1 range
     */
    private double[][] coefficients;

    /**
     * spline tension factor.  
     * controls degree of linearity of piecewise cubic spline.
     * Set to a huge value to default to "natural spline" (no tension) behavior.
     */
    private double tension = 500;

    //if there is any problem doing the natural spline, we fall back to
    //linear interpolation.
    private boolean useSpline = false;

    /**
     *
     * @param xs array of 'x' coordinates (time, frequency, etc)
     * @param ys array of 'y' coordinates (signal value, etc)
     */
    public InterpolateDoubleSpline0(double[] xs, double[] ys) {
        // coefficients[i] holds the cubic for the interval from xs[i] to xs[i+1]; the last row
        // only holds the end conditions used while solving.
        super(xs, ys);
        coefficients = new double[count][4];
        // A false result leaves useSpline off so interpolate falls back to linear interpolation
        // between samples.
        useSpline = calculateInterpolation();
    }

    //calculate the window coefficients
    private boolean calculateInterpolation() {
        // Returning true here is harmless because interpolate checks allZero first and never reads
        // the coefficients.
        if(allZero) return true;

        double tenScale = tension;
        boolean ok;
        // The pentadiagonal solve needs n = count-2 to be at least 2, and the back substitution
        // reads a[n-2], so fewer than four samples go linear.
        if(count<4) {
            //need at least four samples to continue
            ok = false;
        } else {

            double[][] w = new double[count-2][5];
            double[] y = new double[count-2];
            double[] a = new double[count-2];
            double[] dx = new double[count-1];
            double[] xin = new double[count];
            double[] yin = new double[count];

            //initializations
            xin[0] = xs[0];
            yin[0] = ys[0];
            for (int i=1; i<count; i++) {
                xin[i] = xs[i];
                yin[i] = ys[i];
                // Interval sizes must be nonzero; repeated x values divide by zero and fill the
                // system with infinities or NaN.
                dx[i-1] = xin[i] - xin[i-1];  //interval sizes
            }

            //fill w and y arrays for system of simultaneous equations
            for (int i=0; i<=count-3; i++) {
                // Right-hand side is three times the change in slope across the two intervals
                // around sample i+1.
                y[i] = 3.0*((yin[i+2]-yin[i+1])/dx[i+1] -
                        (yin[i+1]-yin[i])  /dx[i]);
                // The band terms are set to zero where the matrix would reach outside the n by n
                // system, at the first two rows and the last two.
                if (i < 2) w[i][0] = 0.0;
                else       w[i][0] = 6.0/tenScale/dx[i-1]/dx[i];
                if (i <= 0) w[i][1] = 0.0;
                else        w[i][1] = dx[i] - 6.0/tenScale/dx[i]*(1.0/dx[i-1]+1.0/dx[i])
                                          - 6.0/tenScale/dx[i]*(1.0/dx[i]+1.0/dx[i+1]);
                w[i][2] = 2.0*(dx[i]+dx[i+1]) + 6.0/tenScale/dx[i]/dx[i]
                                          + 6.0/tenScale*(1.0/dx[i]+1.0/dx[i+1])*(1.0/dx[i]+1.0/dx[i+1])
                                          + 6.0/tenScale/dx[i+1]/dx[i+1];
                if (i > count-4) w[i][3] = 0.0;
                else             w[i][3] = dx[i+1] - 6.0/tenScale/dx[i+1]*(1.0/dx[i]+1.0/dx[i+1])
                                            - 6.0/tenScale/dx[i+1]*(1.0/dx[i+1]+1.0/dx[i+2]);
                if (i > count-5) w[i][4] = 0.0;
                else             w[i][4] = 6.0/tenScale/dx[i+1]/dx[i+2];
            }

            /*
             * Banded symmetric elimination.  Solves simultaneous equations
             *    Ax = y where A is a banded symmetric matrix with entries w[][0:4].
             *    input  - values in w[][], y[]
             *    output - solved is true if successful,
             *             false if singular matrix
             *           - x[] is returned in a[]
             *
             *    The lower-left triangle of  a symmetric matrix is not stored.
             *
             */
            int n=count-2;
            int i;

            // u has n+1 rows because the forward pass writes u[i+1][4] for i up to n-1.
            double[][] u = new double[n+1][5];

            boolean solved = false;
            u[0][0] = w[0][2];
            // Any zero pivot stops the elimination and marks the system singular, which sends the
            // caller to the linear fallback.
            if (u[0][0] != 0.0) {
                u[0][1] = w[0][3]/u[0][0];
                u[0][2] = w[0][4]/u[0][0];
                u[1][3] = w[1][1];
                u[1][0] = w[1][2]-u[1][3]*u[0][1];
                if (u[1][0] != 0.0) {
                    u[1][1] = (w[1][3]-u[1][3]*u[0][2])/u[1][0];
                    u[1][2] = w[1][4]/u[1][0];
                    boolean singular = false;
                    for (i=2; i<n; i++) {
                        u[i][3] = w[i][1]-w[i][0]*u[i-2][1];
                        u[i][0] = w[i][2]-w[i][0]*u[i-2][2]-u[i][3]*u[i-1][1];
                        if (u[i][0] == 0.0) {
                            singular = true;
                            break;
                        }
                        u[i][1] = (w[i][3]-u[i][3]*u[i-1][2])/u[i][0];
                        u[i][2] = w[i][4]/u[i][0];
                    }

                    if (!singular) {
                        u[0][4] = 0.0;
                        u[1][4] = y[0]/u[0][0];
                        for (i=1; i<n; i++)
                            u[i+1][4] = (y[i]-w[i][0]*u[i-1][4]-u[i][3]*u[i][4])/u[i][0];

                        a[n-1] = u[n][4];
                        a[n-2] = u[n-1][4]-u[n-2][1]*a[n-1];
                        // Back substitution uses the two stored multipliers u[i][1] and u[i][2] of
                        // the five-band factorization.
                        for (i=n-3; i>=0; i--)
                            a[i] = u[i+1][4]-u[i][1]*a[i+1]-u[i][2]*a[i+2];

                        solved = true;
                    }
                }
            }

            if (!solved) {
                ok = false;
            } else {
                // Zero second-derivative terms at both ends give the natural spline end condition.
                coefficients[0][2] = 0.0;
                for (i=1; i<=count-2; i++)
                    coefficients[i][2] = a[i-1];
                coefficients[count-1][2] = 0.0;
    
                //recover coefficients of the interpolating polynomial
                coefficients[0][0] = yin[0] + (2.0/tenScale/dx[0]*(coefficients[0][2]-coefficients[1][2]));
                for (i=1; i<=count-2; i++)
                    coefficients[i][0] = yin[i] -
                            (2.0/tenScale*(coefficients[i-1][2]/dx[i-1]-
                                    coefficients[i][2]*(1.0/dx[i-1]+1.0/dx[i])+
                                    coefficients[i+1][2]/dx[i]));
                coefficients[count-1][0] = yin[count-1] - (2.0/tenScale/dx[count-2]*(coefficients[count-2][2]-coefficients[count-1][2]));
        
                for (i=0; i<=count-2; i++) {
                  coefficients[i][1] = (coefficients[i+1][0]-coefficients[i][0])/dx[i]
                                        - dx[i]/3.0*(coefficients[i+1][2]+2.0*coefficients[i][2]);
                  // The cubic term makes the second-derivative terms of neighbouring intervals
                  // agree at the shared sample.
                  coefficients[i][3] = (coefficients[i+1][2]-coefficients[i][2])/3.0/dx[i];
                }

                ok = true;
            }
        }

        return ok;

    }

    /**
     * return the interpolated value at x
     * @param xi x value to interpolate at
     * @return y value for given x
     */
    public final double interpolate(double xi) {
        if(allZero) return 0.0;

        double xterm, x;
        int index;

        //scale 'x' at interpolation
        x = xi/scale;
        // findIndex returns -1 below the range and -2 above it; those queries are clamped to the
        // first or last sample value.
        index = findIndex(x);
        if(index == -1) {
            return ys[0];
        } else if(index == -2) {
            return ys[count-1];
        } else {
            if(useSpline) {
                xterm = x - xs[index];
                // Horner form of c0 + c1*t + c2*t^2 + c3*t^3 with t measured from the left sample
                // of the interval.
                return (( (coefficients[index][3]*xterm +
                           coefficients[index][2] )*xterm +
                           coefficients[index][1] )*xterm +
                           coefficients[index][0]);
            } else {
                //if we run into problems with spline, then use linear interpolation
                return ys[index] + ((x - xs[index])*(ys[index+1]-ys[index])/(xs[index+1]-xs[index]));
            }
        }
    }

    public static void main(String[] args) {
        double[] xs = {0.1, 0.2, 0.3, 0.4};
        double[] ys = {-0.620499580000000,-0.283986680000000,0.006600950000000,0.248424400000000};
        InterpolateDoubleSpline0 spline = new InterpolateDoubleSpline0(xs, ys);
        double y = spline.interpolate(0.25);
        System.out.println("y(0.25) ~ " + y);
    }
}
