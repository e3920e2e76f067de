/*
 * Builds one four-port S-parameter set from six two-port files, each measured between a different
 * pair of ports, and writes it to combined.s4p in MA form. main reads the six names, takes the
 * port pair each file covers from the default order or from the seventh argument, then folds every
 * file into a 16-row sMatrix indexed row*4+col for each frequency.
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

import java.util.Arrays;
import java.util.StringTokenizer;

/** This program takes six 2-port S-parameter file names and an optional
    port mapping (e.g. 1:2_1:3_1:4_2:3_2:4_3:4), and writes a four-port
    file named combined.s4p.
*/

public class DataItem4PortFrom2Ports extends DataItem{
    public DataItem4PortFrom2Ports(){
	super();
	portCount = 4;
    }

    public static void main(String[] args) {
	if ((args.length != 6) && (args.length != 7)){
	    System.out.println("Expecting 6 or 7 arguments");
	    System.exit(1);
	}
	String[] fileNames = new String[6];
	for (int fCount = 0; fCount < 6; fCount++){
	    fileNames[fCount] = args[fCount];
	}

	int[] fromPort = new int[6];
	int[] toPort = new int[6];
	fromPort[0] = 1; toPort[0] = 2;
	fromPort[1] = 1; toPort[1] = 3;
	fromPort[2] = 1; toPort[2] = 4;
	fromPort[3] = 2; toPort[3] = 3;
	fromPort[4] = 2; toPort[4] = 4;
	fromPort[5] = 3; toPort[5] = 4;

	// Parse port sequences
	if (args.length == 7){
	    int port1Count = 0;
	    int port2Count = 0;
	    int port3Count = 0;
	    int port4Count = 0;
	    int pairCount = 0;

	    String portNumbers = args[6];
	    StringTokenizer mainString = new StringTokenizer(portNumbers, "_");
	    StringTokenizer subStringT;
	    try {
		while (mainString.hasMoreTokens()){
		    subStringT = new StringTokenizer(mainString.nextToken(), ":");
		    int a = Integer.parseInt(subStringT.nextToken());
		    int b = Integer.parseInt(subStringT.nextToken());
		    
		    if (a == 1)
			port1Count++;
		    if (b == 1)
			port1Count++;
		    if (a == 2)
			port2Count++;
		    if (b == 2)
			port2Count++;
		    if ((a == 3))
			port3Count++;
		    if ((b == 3))
			port3Count++;

		    if (a == 4)
			port4Count++;
		    if (b == 4)
			port4Count++;

		    fromPort[pairCount] = a;
		    toPort[pairCount] = b;

		    pairCount++;
		}
		if ((port1Count != 3) || (port2Count != 3) || (port3Count != 3) || (port4Count != 3)){
		    System.out.println("The port numbers are inconsistent!");
		    System.exit(1);
		}

	    }
	    catch (Exception e){
		System.out.println("Error in parsing mapping sequences: " + e.toString());
		System.exit(1);
	    }
			
	}
	DataItem4PortFrom2Ports outData = new DataItem4PortFrom2Ports();

	if (fileNames.length != 6){
	    System.out.println("Wrong number of files");
	}
	// Pair k gives S(a,a), S(a,b), S(b,a) and S(b,b). Every port is in three pairs, so its
	// reflection is the average of three measurements. Frequencies and Z0 come from the first file.
	for (int k = 0; k < 6; k++){
	    DataItem pair = new DataItem(fileNames[k]);
	    if (k == 0){
		// The output takes its frequency count from this first file, so each later file must hold
		// at least as many points or reading s[..][f] fails.
		outData.frequencies = pair.getFrequencies().clone();
		outData.frequencyUnit = pair.getFrequencyUnitLabel();
		outData.referenceImpedance = pair.getReferenceImpedance();
		outData.sMatrix = new Complex[16][outData.frequencies.length];
		for (int i = 0; i < 16; i++) Arrays.fill(outData.sMatrix[i], new Complex());
	    }
	    // Ports become zero-based: pair "2:4" gives a=1 and b=3, so S(a,b) lands in row 1*4+3 = 7.
	    int a = fromPort[k] - 1, b = toPort[k] - 1;
	    Complex[][] s = pair.getSParameters();
	    for (int f = 0; f < outData.frequencies.length; f++){
		outData.sMatrix[a*4+a][f] = outData.sMatrix[a*4+a][f].add(s[0][f].scale(1.0/3.0));
		outData.sMatrix[a*4+b][f] = s[1][f];
		outData.sMatrix[b*4+a][f] = s[2][f];
		outData.sMatrix[b*4+b][f] = outData.sMatrix[b*4+b][f].add(s[3][f].scale(1.0/3.0));
	    }
	}


	outData.writeFile("S4P", "combined.s4p", "MA");
    }
}
