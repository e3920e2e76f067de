package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

/**
 * Builds the same transmission line from its RLGC values in three ways
 * and writes the resulting S-parameters.
 *
 * @see com.zaldavio.dsp.Complex
 */
public class Test_TLine1 { 
    
    // Per-unit-length line parameters
    private static  double r0 = 20;              // DC resistance of circuit
    /**
     * Series resistance grows as k*sqrt(f), so at 1 GHz it adds about 12.6 ohm to r0.
     */
    private static  double k  = 4.e-4;           // Skin effect coefficient
    private static  double l  = 0.32e-6;         // Inductance of distributed circuit
    private static  double g = 0.0;              // DC conductance of distributed circuit
    /**
     * Shunt conductance grows linearly with frequency as gd*f.
     */
    private static  double gd = 1.5e-11;         // Dielectric loss of distributed circuit
    private static  double c  = 1.2e-10;         // Capacitance of distributed circuit
    
    /**
     * Writes the S-parameters of the line
     * @param arguments -- Unused
     */
  public static void main(String[] arguments) {    
    

    // Line from per-frequency propagation and characteristic impedance
    int nFrequency = 201;
    double[] frequencies = new double[nFrequency];
    Complex[] gammaLength = new Complex[nFrequency];
    Complex[] characteristicImpedance = new Complex[nFrequency];

    double fRange = 9.9e9;
    double fStart = 1.e8;    //Hz
    // 0.0762 m, which is 3 inches.
    double totalLength = 0.07619999999999999;
    
    for (int i = 0; i < nFrequency; i++) {
        // 201 points from 100 MHz to 10 GHz in steps of 49.5 MHz.
        frequencies[i] = fStart + fRange * i / (nFrequency - 1);
        double omega = 2 * Math.PI * frequencies[i];
        Complex z = new Complex(r0 + Math.sqrt(frequencies[i]) * k, omega * l);
        Complex y = new Complex(g + frequencies[i] * gd, omega * c);

        characteristicImpedance[i] = z.divide(y).sqrt();
        gammaLength[i] = z.multiply(y).sqrt().scale(totalLength);
    }

    NetworkPeeler line = new NetworkPeeler(frequencies, gammaLength, characteristicImpedance);
    TwoPortNetwork lineData = line.toSParameters(50.0);
    lineData.writeFile("Touchstone", "D:\\Temp\\TLine1\\test1.s2p", "RI");
    
    // Next, the same line from frequency-independent values
    double exLine_g = gd / (2.0 * Math.PI * c);
    // Lossless characteristic impedance sqrt(l/c), about 51.6 ohm.
    Complex exLine_r = new Complex(Math.sqrt(l / c));
    Complex exLine_alpha = new Complex(exLine_g, 2.0).scale(-2.0 * Math.PI * Math.sqrt(l * c) * totalLength);
    
    nFrequency = 201;
    frequencies = new double[nFrequency];
    for (int i = 0; i < nFrequency; i++) {
        frequencies[i] = fStart + fRange * i / (nFrequency - 1);
    }
    
    line = new NetworkPeeler(frequencies, exLine_alpha, exLine_r);
    lineData = line.toSParameters(50.0);
    lineData.writeFile("Touchstone", "D:\\Temp\\TLine1\\test2.s2p", "RI");

    // Now directly from the RLGC values
    nFrequency = 201;
    frequencies = new double[nFrequency];
    for (int i = 0; i < nFrequency; i++) {
        frequencies[i] = fStart + fRange * i / (nFrequency - 1);
    }

    line = new NetworkPeeler(frequencies, r0, k, l, g, gd, c, totalLength, 0);
    lineData = line.toSParameters(50.0);
    lineData.writeFile("Touchstone", "D:\\Temp\\TLine1\\test3.s2p", "RI");
  }
}
