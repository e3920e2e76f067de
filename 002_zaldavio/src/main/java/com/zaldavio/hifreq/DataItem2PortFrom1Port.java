package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

public class DataItem2PortFrom1Port {

			/**
			 * Creates S2P from S1P.
			 */
			public static void main (String [] args) {
				int kk;
				String fName = "";
				String fName2 = "";
				String format = "MA";
				DataItem s1p, s2p;
				
				
				if ((args == null) || (args.length == 0)) {
					System.out.println("This program takes at least one parameters: ");
					System.out.println("  <fileName> {RI,MA,DB} <outFileName>");
					System.exit(1);
				}
				
				if (args.length > 0) {
					fName = args[0];
					// Takes everything before the first dot, so "a.b.s1p" gives "a.s2p"; a name
					// without a dot makes indexOf return -1 and substring throws.
					fName2 = fName.substring(0, fName.indexOf("."));
					fName2 = fName2 + ".s2p";
				}
				if (args.length >= 2) {
					format = args[1];
				}
				if (args.length >= 3) {
					fName2 = args[2];
				}
				
				s1p = new DataItem();
				s1p.read(fName, format);
				
				if (s1p.getNumPorts() != 1) {
					System.out.println("This is not a one-port data file");
					System.exit(1);
				}
				
				Complex [][] s1pData = s1p.getData();
				final int numPoints = s1pData[0].length;
				// Four rows hold S11, S12, S21, S22 in that order; only S11 comes from the input,
				// the rest stay zero.
				Complex [][] s2pData = new Complex[4][numPoints];
				
				
				// Move S1P data to S2P
				for (kk=0; kk < numPoints; kk++) {
					s2pData[0][kk] = new Complex(s1pData[0][kk]);
					s2pData[1][kk] = new Complex();
					s2pData[2][kk] = new Complex();
					s2pData[3][kk] = new Complex();
				}
				
				
				// Create S2P
				s2p = new DataItem(s1p.getFrequencies(), s1p.getComments(), 
						s2pData, 
						s1p.getReferenceImpedance(), s1p.getUnits());
				
				// The output is always written in MA form, whatever format was used to read the
				// input.
				s2p.write("S2P", fName2, "MA");
				
			}

		}
