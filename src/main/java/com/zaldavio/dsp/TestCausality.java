/*
 * Samples x0/s^a at s = b + j2πf for integer f from 0 to 127, keeps the real part in v and the
 * imaginary part in u, rebuilds each part from the other with a discrete odd-index kernel sum, and
 * plots the results and the differences uu-v and vv-u in two chart frames.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.ChartFrame;
import com.zaldavio.util.MathUtil;

import org.jfree.data.xy.XYSeries;

public class TestCausality {
    // Calculates an inverse Hilbert transform kernel
    private static double sumKernel(int i, int j) {
        double kernel = 0.0;
        if ( (i+j)%2 !=0) kernel = (double) 1/(i+j);
        return kernel;
    }

    // Calculates an inverse Hilbert transform kernel
    private static double diffKernel(int i, int j) {
        double kernel = 0.0;
        if ( (i-j)%2 !=0) kernel = (double) 1/(i-j);
        return kernel;
    }

    public static void main(String[] args) {

        // params for demo cases
        double a = 3.0;
        double b = 50.0;

        double x0 = MathUtil.log2(2);
        Complex xc = new Complex(x0);

        int nf = 128;

        // obtain V and U series
        double[] f = new double[nf];
        double[] v = new double[nf];
        double[] u = new double[nf];
        for (int n = 0; n < nf; n++) {
            f[n] = n;
            Complex s = new Complex(b, 2 * Math.PI * f[n]);
            Complex app = xc.divide(Complex.pow(s, a));
            v[n] = app.re();
            u[n] = app.im();
        }

        // numerical Hilbert transform

        double[] uu = new double[u.length];
        for (int m = 0; m < uu.length; m++) {
            double uValue = 0.0;
            // u[0] is left out of this sum; each term weights u[n] by the difference of the two
            // kernels.
            for (int n = 1; n < u.length; n++) {
                uValue = uValue + u[n] * (sumKernel(m, n) - diffKernel(m, n));
            }
            uValue = -2.0 * uValue / Math.PI;
            uu[m] = uValue;
        }

        double[] vv = new double[v.length];
        for (int m = 0; m < vv.length; m++) {
            double vValue = 0.0;
            for (int n = 1; n < v.length; n++) {
                vValue = vValue + v[n] * (sumKernel(m, n) + diffKernel(m, n));
            }
            // For n=0 and odd m both kernels equal 1/m, so including n=0 in the loop would count
            // v[0] twice; adding only sumKernel gives it a single weight.
            vValue += v[0] * sumKernel(m, 0);
            vValue = -2.0 * vValue / Math.PI;
            vv[m] = vValue;
        }

        XYSeries[] series = new XYSeries[4];

        series[0] = new XYSeries("U(original)");
        series[1] = new XYSeries("V(original)");
        series[2] = new XYSeries("U(derived)");
        series[3] = new XYSeries("V(derived)");

        XYSeries[] series1 = new XYSeries[2];

        series1[0] = new XYSeries("U(derived)-U(original)");
        series1[1] = new XYSeries("V(derived)-V(original)");


        for (int n = 0; n < f.length; n++) {
            series[0].add(f[n], v[n]);
            series[1].add(f[n], u[n]);
            series[2].add(f[n], uu[n]);
            series[3].add(f[n], vv[n]);
            series1[0].add(f[n], uu[n] - v[n]);
            series1[1].add(f[n], vv[n] - u[n]);
        }
        ChartFrame.setXAxisLabel("Frequency(xHz)");
        ChartFrame.setYAxisLabel("X(f)(real|imag)");
        final ChartFrame frame = new ChartFrame(series);
        frame.setTitle("Testing Causality Algorithm");
        frame.setVisible(true);


        ChartFrame.setYAxisLabel("difference in X(real|imag)");
        final ChartFrame frame1 = new ChartFrame(series1);
        frame1.setTitle("Testing Causality Algorithm");
        frame1.setVisible(true);

    }
}
