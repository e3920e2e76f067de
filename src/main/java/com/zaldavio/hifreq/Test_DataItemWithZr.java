/*
 * Loads an RLGC model and sets a 0.127 line length. It computes four-port S-parameters at 401
 * frequencies referenced to 50 and writes them as ref.s4p. It then renormalizes the data to four
 * complex impedances (case1.s4p), and then back to a uniform 50 through renormalizeDefault
 * (case2.s4p).
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

import java.io.File;

/**
 * Tests impedance transformation and termination functions
 * @see com.zaldavio.hifreq.RenormalizedNetwork
 */
public class  Test_DataItemWithZr {
  private String outputDir = "D:\\Temp\\Srenorm";

  /**
   * Tests impedance transformation
   * @param arguments Usually none.
   */
  public static void main(String[] arguments) {
    Test_DataItemWithZr testObject = new Test_DataItemWithZr();
    String fileName = testObject.outputDir + File.separator + "stripline2.rlc";

    // Load RLGC model
    RlgcModel rlgc = new RlgcModel();
    rlgc.readRlgcFile(fileName);

    double[] frequencies = new double[401];

    for (int k = 0; k < 401; k++) {
      // k / 400.0 is a floating-point division. k=0 gives 100 kHz and k=400 gives 10 GHz, with
      // steps of (10e9 - 100e3)/400 = 24,999,750 Hz.
      frequencies[k] = 100.0e3 + k / 400.0 * (10.e9 - 100.e3); // Hz
    }

    rlgc.setLength(0.127);
    DataItem network = rlgc.computeSParameters(frequencies, 50.0);
    network.writeFile("Touchstone",testObject.outputDir + File.separator + "ref.s4p", "RI");

    // Four entries, one for each port of the four-port data.
    Complex[] referenceImpedance = new Complex[4];
    referenceImpedance[0] = new Complex(25.0, 5.0);
    referenceImpedance[1] = new Complex(25.0, 10.0);
    referenceImpedance[2] = new Complex(35.0, 2.0);
    referenceImpedance[3] = new Complex(35.0, 3.0);

    RenormalizedNetwork terminator = new RenormalizedNetwork(network);
    terminator.renormalize(referenceImpedance);
    terminator.writeFile("Touchstone", testObject.outputDir + File.separator + "case1.s4p", "RI");

    // This runs on the already renormalized terminator, so case2 starts from the state written as
    // case1.
    terminator.renormalizeDefault(50.0);
    terminator.writeFile("Touchstone", testObject.outputDir + File.separator + "case2.s4p", "RI");

  }
}
