/*
 * Builds several two-port models over 401 frequencies from 100 MHz to 10 GHz and writes each one.
 * The models are a lumped pair from TwoPortNetwork and lossless, lossy and RLGC lines from
 * NetworkPeeler. A copy of the lossy line is then wrapped on both ports by cascading, written,
 * flipped, written and flipped back. The wrappers are then removed with deembed calls in the
 * reverse of their cascade order, so t2_d.s2p can be compared with t2_a.s2p.
 */
package com.zaldavio.hifreq;

import com.zaldavio.util.ArrayUtil;

import java.io.File;

/**
 * Tests various cascade and deembed functions
 * @see com.zaldavio.hifreq.TwoPortNetwork
 */
public class  Test_DataItem2Port {
  /**
   * Tests various cascade/deembed functions
   * @param arguments Usually none.
   */
  public static void main(String[] arguments) {
    String outputDir = "D:\\workArea\\simu_methods\\tests\\hifreq";
    double[] testFrequencies = ArrayUtil.linspace(1.0e8, 10.e9, 401);

    double capacitance = 2.2e-12;
    double inductance = 1.2e-9;
    double resistance1 = 0.55;
    double resistance2 = 10.2;

    // The boolean picks the lumped form: true here with the inductance, false below with the
    // capacitance.
    TwoPortNetwork networkLR_a = new TwoPortNetwork(testFrequencies, inductance, resistance1,
                                                   true);
    networkLR_a.writeFile("S2P", outputDir + File.separator + "lumpedLR_a.s2p", "RI");

    TwoPortNetwork networkCR_a = new TwoPortNetwork(testFrequencies, capacitance, resistance2,
                                                   false);
    networkCR_a.writeFile("S2P", outputDir + File.separator + "lumpedCR_a.s2p", "RI");

    // The resistance and gamma variables are reused for each new model, so each call gets the
    // values assigned just before it.
    resistance1 = 47.0;
    TwoPortNetwork t1_a = NetworkPeeler.losslessLine(testFrequencies, resistance1, 1.3e-9);
    t1_a.writeFile("S2P", outputDir + File.separator + "t1_a.s2p", "RI");

    resistance1 = 55.0;
    double gamma = 4.0;
    resistance2 = 25000.0;
    double g = 10.0;
    double frequency = 1.0e9;
    double loss = 0.052;
    double length = 0.015;
    TwoPortNetwork t2_a = NetworkPeeler.lossyLine(testFrequencies, resistance1, gamma, resistance2,
                             g, frequency, loss, length);
    t2_a.writeFile("S2P", outputDir + File.separator + "t2_a.s2p", "RI");

    resistance1 = 10.0;
    gamma = 0.005;
    inductance = 2.5e-07;
    g = 0.0;
    capacitance = 1.5e-11;
    TwoPortNetwork t3_a = NetworkPeeler.rlgcLine(testFrequencies, resistance1, gamma,
                             inductance, g, capacitance, 1e-10, 0.03);
    t3_a.writeFile("S2P", outputDir + File.separator + "t3_a.s2p", "RI");

    // Cascade
    TwoPortNetwork combinedA = new TwoPortNetwork(t2_a);
    
    // Port 1 gets t1, then LR, then CR, so CR ends up outermost.
    combinedA.cascadeAtPort1(t1_a);
    combinedA.cascadeAtPort1(networkLR_a);
    combinedA.cascadeAtPort1(networkCR_a);
    
    // Port 2 gets t3, t1, LR, then CR, again leaving CR outermost.
    combinedA.cascadeAtPort2(t3_a);
    combinedA.cascadeAtPort2(t1_a);
    combinedA.cascadeAtPort2(networkLR_a);
    combinedA.cascadeAtPort2(networkCR_a);
    
    combinedA.writeFile("S2P", outputDir + File.separator + "combined_a.s2p", "RI");
    // Flipping twice restores the original orientation, so the port-1 and port-2 deembeds below
    // remove the same networks that were cascaded on each side.
    combinedA.flipPorts();
    
    combinedA.writeFile("S2P", outputDir + File.separator + "combined_f.s2p", "RI");
    combinedA.flipPorts();
        
    // Deembed
    combinedA.deembedAtPort1(networkCR_a);
    combinedA.deembedAtPort2(networkCR_a);
    
    combinedA.deembedAtPort1(networkLR_a); 
    combinedA.deembedAtPort2(networkLR_a);
    
    combinedA.deembedAtPort1(t1_a); 
    combinedA.deembedAtPort2(t1_a);    
    
    combinedA.deembedAtPort2(t3_a);   

    combinedA.writeFile("S2P", outputDir + File.separator + "t2_d.s2p", "RI");
  }
}
