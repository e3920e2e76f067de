/*
 * Feeds the closed-form spectrum of exp(-3t²+4t) to Fourier.inverseTransform and plots the
 * returned samples against the analytical signal on the time step the transform reports.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.ChartFrame;

import org.jfree.data.xy.XYSeries;

public class TestFourier {
    public static void main(String[] args) {


        double[] timeScale = new double[500];
        Complex[] frequencyData = new Complex[timeScale.length];



        for (int i = 0; i<timeScale.length; i++) {
            // 500 points from 0 to 200 inclusive, spaced 200/499.
            timeScale[i] = ((double)i)/(timeScale.length-1)*200.0;
            double w = timeScale[i]*2.0*Math.PI;
            // This is sqrt(π/3)·exp((4-jω)²/12) expanded: (16-8jω-ω²)/12 gives real part 4/3-ω²/12
            // and imaginary part -2ω/3.
            frequencyData[i] = new Complex(w*(-0.25)*w/3.0 + 4.0/3.0, w*(-2.0)/3.0).exp().scale(Math.sqrt(Math.PI/3.0));
        }


        XYSeries[] series = new XYSeries[2];
        series[0] = new XYSeries("Analytical");
        series[1] = new XYSeries("FFT-based");

        Fourier inverse1 = new Fourier(timeScale, frequencyData);

        double[] data4 = inverse1.inverseTransform(2.49);

        double dt = inverse1.getTimeStep();

        System.out.println("Inverse transform: df0="+inverse1.getFreqSpacing()+", dt="+inverse1.getTimeStep());

        for (int i = 0; i<data4.length; i++) {
            // Sample i sits at i·dt, with dt taken from the transform.
            double t = dt*i;
            series[0].add(t, Math.exp(t*(-3.0)*t + t*4.0));
            series[1].add(t, data4[i]);
        }


        ChartFrame.setChartTitle("Test Inverse 1");
        ChartFrame.setXAxisLabel("Time (s)");
        ChartFrame.setYAxisLabel("x(t)");

        final ChartFrame frame = new ChartFrame(series);
        frame.setVisible(true);

    }

}
