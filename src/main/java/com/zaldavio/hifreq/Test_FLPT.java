package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.dsp.Zop;
import com.zaldavio.util.ArrayUtil;

/**
 * Tests FreeLunchPowerTransfer class
 * @see com.zaldavio.hifreq.FreeLunchPowerTransfer
 */
public class Test_FLPT {


  /**
   * Runs a few iterations of FreeLunchPowerTransfer
   * @param arguments Usually none.
   */
  public static void main(String[] arguments) {
    Zop.setFormat("%8.3e");

    int nIterations;
    double[] f = ArrayUtil.linspace(100.e6, 10.e9, 201);//Hz

    // Source impedance
    double real = -0.6e-10;
    double imaginary = -6.e-9;
    Complex zs = new Complex(real, imaginary);

    Complex z0 = new Complex(50.0);
    // The source is modelled as a line from zs to the 50-ohm z0.
    TwoPortNetwork source = NetworkPeeler.peel(f, zs, z0);

    // Test unit: single line
    double loss = 0.0;
    double delay = 1.5e-9; //s
    // The final true argument is the same flag used for the LR network above, here with delay and
    // loss values.
    TwoPortNetwork network = new TwoPortNetwork(f, delay, loss, true);

    FreeLunchPowerTransfer flpt = new FreeLunchPowerTransfer(source);
    flpt.connectNetwork(network);

    nIterations = 10;

    for (int k = 0; k < nIterations; k++) {
      System.out.println("\n\nIteration " + (k + 1));
      flpt.iterateLeft();
    }
  }
}
