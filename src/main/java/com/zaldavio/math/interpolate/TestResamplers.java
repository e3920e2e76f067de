/*
 * Interactive check of complex rational resampling on measured network data. The user picks a file
 * and types two S-parameter indices as "i,j". The chosen response is then plotted against
 * frequency together with its rational resampling, with real and imaginary parts in two windows.
 * The new grid runs from zero past the last frequency, so both ends are extrapolated.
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

public class TestResamplers {

  public TestResamplers() {
  }


  public static void main(String[] args) {
    JFileChooser chooser = new JFileChooser();
    int returnVal = chooser.showOpenDialog(null);
    if(returnVal != JFileChooser.APPROVE_OPTION) {
      System.out.println("Tests aborted.");
      return;
    }
    File f = chooser.getSelectedFile();
    String fileName = f.getPath();
    System.out.println("File "+fileName);
    // Read input data into memory.
    DataItem rfData = new DataItem(fileName);
    String sParamIndices = JOptionPane.showInputDialog(null, "S-matrix indices (i,j)");
    // Exactly two comma-separated integers are read, and the spaces around each are trimmed before
    // parsing.
    StringTokenizer st = new StringTokenizer(sParamIndices, ",");
    int in = Integer.parseInt(st.nextToken().trim());
    int out = Integer.parseInt(st.nextToken().trim());
    System.out.println("S("+in+","+out+")");
    double[] freqs = rfData.getFrequencies();
    System.out.println("number of ports: "+rfData.getPortCount()+", "+ freqs.length + " points.");
    System.out.println("f_star="+freqs[0] + ", f_end=" + freqs[freqs.length - 1] + " in " + rfData.getFrequencyUnitLabel());

    // Extract the selected S-parameter for plotting.
    int n = freqs.length;
    Complex[] vals = rfData.getSResponse(in, out);

    MjoXYSeries2 series = new MjoXYSeries2("Original data (real)");
    MjoXYSeries2 series2 = new MjoXYSeries2("Original data (imag)");
    for (int i=0 ; i<n; i++) {
      series.add(freqs[i], vals[i].real());
      series2.add(freqs[i], vals[i].imag());
    }

    // Resample over finer grid.
    double stopFreq = 1.1*freqs[n - 1];
    // With 100 input points, m is 120, giving points spaced stopFreq/119 apart from 0 up to 1.1
    // times the highest frequency.
    int m = (int)(1.2*n); // oversampling ratio.
    double[] points = new double[m];
    for (int i=0; i<m; i++) {
      points[i] = stopFreq*((double)i/(double)(m - 1));
    }
    System.out.println("Resampling in new frequency range from 0 to " + stopFreq + " with " + m + " points.");

    System.out.println("Start interpolation algorithms:");
    StopWatch timer = new StopWatch();

    Complex resp = new Complex(0.0);
    ComplexRationalInterpolator rationalInterp = new ComplexRationalInterpolator(freqs, vals);
    MjoXYSeries2 series6 = new MjoXYSeries2("Resampling (real)");
    MjoXYSeries2 series8 = new MjoXYSeries2("Resampling (imag)");

    // Each point is a separate interpolate call, so every call rebuilds the rational tableau over
    // all n samples.
    for (int i=0; i<m; i++) {
      resp = rationalInterp.interpolate(points[i]);
      series6.add(points[i], resp.real());
      series8.add(points[i], resp.imag());
    }
    System.out.println("Resampling " + timer.getElapsedSeconds() + " seconds.");

    // The original and resampled real parts share one frame; closing a window disposes only that
    // frame.
    MjoGraph mjog = MjoGraph.launchNewFrame(
        "Complex Resampling Tests (real)", "freq",
        "S(" + in+","+out + ")",
        new MjoXYSeries2[] {series, series6});
    mjog.pack();
    mjog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    mjog.setVisible(true);

    mjog = MjoGraph.launchNewFrame(
        "Complex Resampling Tests (imag)", "freq",
        "S(" + in+","+out + ")",
        new MjoXYSeries2[] {series2, series8});
    mjog.pack();
    mjog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    mjog.setVisible(true);

  }
}
