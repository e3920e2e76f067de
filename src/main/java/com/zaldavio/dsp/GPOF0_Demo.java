/*
 * Builds a noise-free sum of two complex exponentials, fits it with GPOF0 with the order left
 * automatic, and prints the fitted terms. It then charts the real part of the samples against the
 * real part of the fit on a grid four times finer. main only opens a window whose button carries
 * the listener.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.ChartFrame;

import Jampack.Z;

import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;

import org.jfree.data.xy.XYSeries;

/**
 * Demonstrates GPOF0: fits a synthetic sum of two damped complex exponentials, prints the fitted
 * terms and charts the samples against the fit.
 */
public class GPOF0_Demo {

    public static void runDemo() {
        // y(t) = 2 exp((-0.8 + j 6) t) + (0.5 - j 1) exp((-0.2 - j 2.5) t), sampled every 0.05
        Complex b1 = new Complex(2.0, 0.0), s1 = new Complex(-0.8, 6.0);
        Complex b2 = new Complex(0.5, -1.0), s2 = new Complex(-0.2, -2.5);
        double dt = 0.05;
        // The 80 samples at dt 0.05 span t = 0 to 3.95.
        int n = 80;
        Vector samples = new Vector();
        XYSeries data = new XYSeries("Samples (real)");
        for (int k = 0; k < n; k++) {
            double t = k * dt;
            Complex y = b1.multiply(s1.scale(t).exp()).add(b2.multiply(s2.scale(t).exp()));
            samples.add(new Z(y.real(), y.imag()));
            data.add(t, y.real());
        }
        GPOF0.setVerbose(true);
        // Order -1 lets GPOF0 pick the term count from its singular values; exact data from two
        // exponentials should give two.
        GPOF0 gpof = new GPOF0(samples, -1, dt, 1);
        gpof.fit();
        GpofTerm[] terms = gpof.getTerms();
        for (int i = 0; i < terms.length; i++) System.out.print(terms[i]);

        XYSeries fit = new XYSeries("GPOF fit (real)");
        // The fine grid steps by dt/4 = 0.0125 over k = 0..315, so the fit curve ends at 3.9375,
        // one fine step before the last sample.
        for (int k = 0; k < 4 * (n - 1); k++)
            fit.add(k * dt / 4, gpof.evaluate(k * dt / 4).real());
        ChartFrame.setChartTitle("GPOF demo");
        ChartFrame.setXAxisLabel("t");
        ChartFrame.setYAxisLabel("Re y(t)");
        ChartFrame frame = new ChartFrame(new XYSeries[] {data, fit});
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        JFrame frame = new JFrame("GPOF0 demo");
        JButton button = new JButton("Run demo");
        button.addActionListener(new RunDemoListener());
        frame.getContentPane().add(button);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
