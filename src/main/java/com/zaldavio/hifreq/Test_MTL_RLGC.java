package com.zaldavio.hifreq;

/**
 * Tests S-parameter generation from an RLGC model
 * @see com.zaldavio.hifreq.RlgcModel
 */
public class Test_MTL_RLGC {

  /**
   * main routine for standalone test
   * @param argv : String - not used
   */
  public static void main(String argv[]) {

    String fileName = "D:\\Temp\\RLGC\\stripline2.rlc";
    RlgcModel rlgc = new RlgcModel();
    rlgc.readRlgcFile(fileName);

    double[] frequencies = new double[401];

    for (int k = 0; k < 401; k++) {
      // 401 points from 100 kHz to 10 GHz, the same grid as Test_DataItemWithZr.
      frequencies[k] = 100.0e3 + k / 400.0 * (10.e9 - 100.e3); // Hz
    }

    // Line length 0.127 m; S-parameters referenced to 50 ohms.
    rlgc.setLength(0.127);
    DataItem network = rlgc.computeSParameters(frequencies, 50.0);
    network.writeFile("Touchstone", "D:\\temp\\RLGC\\stripline2.s4p", "RI");

  }
}
