package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.StringUtil;

/** This program generates a two port data from a 1-port.

    Usage:  s1_file {RI,MA,DB} s2p_file
    "s1_file" is the 1-port S-parameter file.
*/

public class DataItem2PortFrom1Port{
    public static void main(String[] args) {
	String inFileName = "";
	String outFileName = "";
	String type = "MA";

	if ((args == null) || (args.length == 0)){
	    System.out.println("This program takes at least one parameters: ");
	    System.out.println("  <fileName> {RI,MA,DB} <outFileName>");
	    System.exit(1);
	}
	    
	if (args.length > 0){
	    inFileName = args[0];
	    // The default output name is the input without its extension plus ".s2p", so "dut.s1p"
	    // becomes "dut.s2p" and "dut" becomes "dut.s2p".
	    outFileName = StringUtil.removeExtension(inFileName)+ ".s2p";
	}
	if (args.length >= 2){
	    type = args[1];
	}
	if (args.length >= 3){
	    outFileName = args[2];
	}
	
	DataItem inData = new DataItem();
	inData.readDataFile(inFileName, type);
	if (inData.getPortCount() != 1){
	    System.out.println("This is not a one-port data file");
	    System.exit(1);
	}

	Complex[][] onePortMatrix = inData.getSParameters();
	int freqCount = onePortMatrix[0].length;
	// Flat storage holds port-count squared rows, one column per frequency; for two ports row 0 is
	// S11 and rows 1 to 3 are S12, S21 and S22.
	Complex[][] sMatrix = new Complex[4][freqCount];
	for (int count = 0; count < freqCount; count++){
	    sMatrix[0][count] = new Complex(onePortMatrix[0][count]);
	    // Only S11 is taken from the input; S12, S21 and S22 are left at the value of the
	    // no-argument Complex constructor.
	    sMatrix[1][count] = new Complex();
	    sMatrix[2][count] = new Complex();
	    sMatrix[3][count] = new Complex();
	}

	DataItem outData = new DataItem(inData.getFrequencies(),
				   inData.getParameterType(),
				   sMatrix,
				   inData.getReferenceImpedance(),
				   inData.getFrequencyUnitLabel());
	outData.writeFile("S2P", outFileName, "MA");
    }
}
