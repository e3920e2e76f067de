/*
 * Compares interpolation schemes on one S-parameter entry chosen interactively. The user picks a
 * file, which DataItem parses, and types the entry's row and column; the complex response at the
 * file's frequencies becomes the reference series. Five Resampler instances, built from the same
 * frequencies and samples with different mode numbers, are evaluated on one shared grid and timed
 * in turn. Real parts of all six series go to one graph and imaginary parts to another.
 */
package com.zaldavio.math.interpolate;

import com.zaldavio.dsp.Complex;
import com.zaldavio.hifreq.DataItem;
import com.zaldavio.util.StopWatch;

import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import mjo.core.MjoGraph;
import mjo.core.data.MjoXYSeries2;

/** Test the various interpolation schemes */
public class TestInterpolaters {
    public static void main(String args[]) {
        //setup and choose file
        JFileChooser fc = new JFileChooser();
        int returnVal = fc.showOpenDialog(null);
        // Cancelling or closing the dialog ends the run before any file is read.
        if(returnVal != JFileChooser.APPROVE_OPTION) {
            System.out.println("Tests aborted.");
            return;
        }

        //parse file
        File f = fc.getSelectedFile();
        String fileName = f.getPath();
        System.out.println("File " + fileName);
        DataItem nd = new DataItem(fileName);

        //determine which s-parameter to plot
        String sParamIndices = JOptionPane.showInputDialog(null, "S-matrix indices (i,j)");
        // Input must be two comma-separated integers such as 2,1; a cancelled dialog, a missing
        // token or non-numeric text throws here and ends main.
        StringTokenizer st = new StringTokenizer(sParamIndices, ",");
        int row = Integer.parseInt(st.nextToken().trim());
        int col = Integer.parseInt(st.nextToken().trim());
        System.out.println("S(" + row + "," + col + ")");

        //get freq data
        double[] freqs = nd.getFrequencies();
        // check freq range
        System.out.println("number of ports: " + nd.getPortCount() + ", " + freqs.length + " points.");
        // Reading freqs[0] and freqs[count-1] needs at least one frequency point.
        System.out.println("f_star=" + freqs[0] + ", f_end=" + freqs[freqs.length-1] + " in " + nd.getFrequencyUnit());

        //get complex s-params
        int count = freqs.length;
        // s is read with the same indices as freqs below, so it needs at least one value per
        // frequency.
        Complex[] s = nd.getSResponse(row,col);

        MjoXYSeries2 origDataReal= new MjoXYSeries2("Original data (real)");
        MjoXYSeries2 origDataImag= new MjoXYSeries2("Original data (imag)");
        for(int i=0; i<count; i++) {
            origDataReal.add(freqs[i], s[i].real());
            origDataImag.add(freqs[i], s[i].imag());
        }

        //prepare to resample
        double fEnd2 = freqs[count-1]*1.1;
        // For 100 frequencies, interpSize is 120 and point k is k/119 of fEnd2, so the grid runs
        // from 0 to 10% past the last measured frequency and probes each scheme beyond the
        // measured range too.
        int interpSize = (int)(1.2 * count);
        double[] interpFreq = new double[interpSize];
        for(int k=0; k<interpSize; k++) {
            interpFreq[k] = (double)k/(double)(interpSize-1) * fEnd2;
        }
        System.out.println("Interpolating to new frequency range from 0 to " + fEnd2 + " with " + interpSize + " points.");
        System.out.println("Start interpolation algorithms:");
        StopWatch sw = new StopWatch();

        //linear
        Resampler linearInterp = new Resampler(freqs, s, 0);
        MjoXYSeries2 linearDataReal= new MjoXYSeries2("Linear interpolation (real)");
        MjoXYSeries2 linearDataImag= new MjoXYSeries2("Linear interpolation (imag)");
        for(int i=0; i<interpSize; i++) {
            // interpolate is called separately for the real and imaginary parts, so each grid
            // point is evaluated twice and the timings include both calls.
            linearDataReal.add(interpFreq[i], linearInterp.interpolate(interpFreq[i]).real());
            linearDataImag.add(interpFreq[i], linearInterp.interpolate(interpFreq[i]).imag());
        }
        System.out.println("Linear in " + sw.getElapsedSeconds() + " seconds.");

        //spline
        sw.reset();
        Resampler splineInterp = new Resampler(freqs, s, 1);
        MjoXYSeries2 splineDataReal= new MjoXYSeries2("Natural Spline interpolation (real)");
        MjoXYSeries2 splineDataImag = new MjoXYSeries2("Natural Spline interpolation (imag)");
        for(int i=0; i<interpSize; i++) {
            splineDataReal.add(interpFreq[i], splineInterp.interpolate(interpFreq[i]).real());
            splineDataImag.add(interpFreq[i], splineInterp.interpolate(interpFreq[i]).imag());
        }
        System.out.println("Spline in " + sw.getElapsedSeconds() + " seconds.");

        //Generalized Pencil Of Function (GPOF)
        sw.reset();
        Resampler soeInterp = new Resampler(freqs, s, 6);
        MjoXYSeries2 soeDataReal= new MjoXYSeries2("SOE interpolation (real)");
        MjoXYSeries2 soeDataImag= new MjoXYSeries2("SOE interpolation (imag)");
        for(int i=0; i<interpSize; i++) {
            soeDataReal.add(interpFreq[i], soeInterp.interpolate(interpFreq[i]).real());
            soeDataImag.add(interpFreq[i], soeInterp.interpolate(interpFreq[i]).imag());
        }
        System.out.println("SOE in " + sw.getElapsedSeconds() + " seconds.");

        //Pade
        sw.reset();
        Resampler padeInterp = new Resampler(freqs, s, 3);
        MjoXYSeries2 padeDataReal= new MjoXYSeries2("Pade interpolation (real)");
        MjoXYSeries2 padeDataImag = new MjoXYSeries2("Pade interpolation (imag)");
        for(int i=0; i<interpSize; i++) {
            padeDataReal.add(interpFreq[i], padeInterp.interpolate(interpFreq[i]).real());
            padeDataImag.add(interpFreq[i], padeInterp.interpolate(interpFreq[i]).imag());
        }
        System.out.println("Pade in " + sw.getElapsedSeconds() + " seconds.");

        //sinc
        sw.reset();
        Resampler sincInterp = new Resampler(freqs, s, 4);
        MjoXYSeries2 sincDataReal= new MjoXYSeries2("Sinc interpolation (real)");
        MjoXYSeries2 sincDataImag = new MjoXYSeries2("Sinc interpolation (imag)");
        for(int i=0; i<interpSize; i++) {
            sincDataReal.add(interpFreq[i], sincInterp.interpolate(interpFreq[i]).real());
            sincDataImag.add(interpFreq[i], sincInterp.interpolate(interpFreq[i]).imag());
        }
        System.out.println("Sinc in " + sw.getElapsedSeconds() + " seconds.");

        //all the plots together
        MjoXYSeries2[] series = new MjoXYSeries2[6];
        // Original data first, then each scheme in the order it ran; the imaginary graph repeats
        // this order so a series keeps the same slot in both plots.
        series[0] = origDataReal;
        series[1] = linearDataReal;
        series[2] = splineDataReal;
        series[3] = soeDataReal;
        series[4] = padeDataReal;
        series[5] = sincDataReal;

        //plot real data
        MjoGraph realGraph = MjoGraph.launchNewFrame("Double Interpolation Tests (real)", "freq", "S", series);
        realGraph.pack();
        // DISPOSE_ON_CLOSE closes only this window, leaving the other graph open.
        realGraph.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        realGraph.setVisible(true);

        //all the plots together
        series = new MjoXYSeries2[6];
        series[0] = origDataImag;
        series[1] = linearDataImag;
        series[2] = splineDataImag;
        series[3] = soeDataImag;
        series[4] = padeDataImag;
        series[5] = sincDataImag;

        //plot imaginary data
        MjoGraph imagGraph = MjoGraph.launchNewFrame("Double Interpolation Tests (imag)", "freq", "S", series);
        imagGraph.pack();
        imagGraph.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        imagGraph.setVisible(true);
    }

}
