package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

/**
	 * DataItem4Port extends DataItem for 4-port data sets. It can average
	 * the S-parameters over a chosen port order and convert between
	 * single-ended and mixed-mode form.
	 * 
	 * @see DataItem
	 * 
	 */
	public class DataItem4Port extends DataItem {
	
		/**
		 * Static and changed in place by main, so a new permutation affects every instance for the
		 * rest of the run.
		 */
		private static int [] portOrder = new int [] {0, 1, 2, 3}; 
		
		public DataItem4Port() {
			super();
			portCount = 4;
		}


	public static void main(String[] args) {
		String fileName1 = "input.s4p";
		String fileName2 = "output.s4p";
		String inString;
		char method = 'm';
		
		if (args.length == 0) {
			System.out.println("To use this program: ");
			System.out.println("   java com.zaldavio.hifreq.DataItem4Port ");
			System.out.println("        <in_file> {1234,1324...} {m,n} <out_file> ");
			System.exit(1);
		}
		
		if (args.length > 0) {
			fileName1 = args[0];
		}
		if (args.length >= 2) {
			inString = args[1];
			if (inString.length() != 4) {
				System.out.println("illegal permutation indices. Use, e.g., \"1324\"");
				System.exit(1);
			}
			
			try {
				for (int iDx = 0; iDx < 4; iDx++) {
					// Each digit is 1-based on the command line, so "1324" becomes {0, 2, 1, 3};
					// digits outside 1..4 are not rejected here.
					portOrder[iDx] = Integer.parseInt(String.valueOf(inString.charAt(iDx)))-1 ;
				}
			} catch (Exception e) {
				System.out.println("Error in parsing indices: " + e.toString());
				System.exit(1);
			}
		}
		
		if (args.length >= 3) {
			method = args[2].charAt(0);
			// An unknown letter is reported but the run goes on, and anything other than 'm' takes
			// the applyMatrixN path.
			if ((method != 'm') && (method != 'n')) {
				System.out.println("Illegal action acronym. Use 'm' or 'n'");
			}
		}
		
		if (args.length >= 4) {
			fileName2 = args[3];
		}
		
		if (args.length >= 5) {
			try {
				DataItem.setPointsPerLine(Integer.valueOf(args[4]).intValue());
			} catch (Exception e) {
				System.out.println("Invalid number per line value: " + e.toString());
			}
		}


		
		
		DataItem4Port s4p = new DataItem4Port();
		
		// Only the character right after the first dot is checked, so "x.s4p" and "x.txt" both go
		// to readTouchstone; a name ending in a dot makes charAt throw.
		if ((fileName1.charAt(1 + fileName1.indexOf('.')) == 's') 
				|| (fileName1.charAt(1 + fileName1.indexOf('.')) == 'S') 
				|| (fileName1.charAt(1 + fileName1.indexOf('.')) == 't')
				|| (fileName1.charAt(1 + fileName1.indexOf('.')) == 'T')
				) {
			s4p.readTouchstone(fileName1);
		} else {
			s4p.readGeneric(fileName1);
		}
		
		// The 'm' path averages before the mixed-mode transform; the 'n' path only applies the
		// inverse transform, without averaging.
		if (method == 'm') {
			s4p.permutePorts();
			s4p.applyMatrixM();
		} else {
			s4p.applyMatrixN();
		}
		
		s4p.write ("S4P", fileName2, "MA");
	}
	
	/**
	 * Returns (c1 + c2 + c3 + c4) / 4; the inputs are left unchanged.
	 */
	private static Complex averageOfFour(Complex c1, Complex c2, Complex c3, Complex c4) {
		Complex average = new Complex();
		Complex four = new Complex(4.0);
		
		average = (average.add(c1)).add(c2).add(c3).add(c4);
		average = average.divide(four);
		return average;
	}
	
	
	/**
	 * Makes the matrix symmetric and uniform under the chosen port order: one average for all
	 * diagonal terms and one each for the three port-pair groups. Each average also folds in Sij
	 * and Sji.
	 */
	private void permutePorts() {
		Complex four = new Complex(4.0, 0.0);
		Complex [][] inData = new Complex[4][4];
		Complex [][] outData = new Complex[4][4];
		Complex tmp;
		int fDx, mDx, nDx;
		
		for (fDx = 0; fDx < frequencies.length; fDx++) {
			
			// Split the row into 4x4
			for (mDx = 0; mDx < 4; mDx++) {
				for (nDx = 0; nDx < 4; nDx++) {
					// Row mDx*4 + nDx of data holds S(mDx+1)(nDx+1), so for example row 6 is S23.
					inData[mDx][nDx] = new Complex(data[(mDx<<2) + nDx][fDx]);
				}
			}
			
			// get Sii
			tmp = averageOfFour(inData[portOrder[0]][portOrder[0]], 
					inData[portOrder[1]][portOrder[1]], 
					inData[portOrder[2]][portOrder[2]], 
					inData[portOrder[3]][portOrder[3]]);
			
			outData[0][0] = new Complex(tmp);
			outData[1][1] = new Complex(tmp);
			outData[2][2] = new Complex(tmp);
			outData[3][3] = new Complex(tmp);
			
			// get S12
			tmp = averageOfFour(inData[portOrder[0]][portOrder[1]], 
					inData[portOrder[1]][portOrder[0]], 
					inData[portOrder[2]][portOrder[3]], 
					inData[portOrder[3]][portOrder[2]]);
			outData[0][1] = new Complex(tmp);
			outData[1][0] = new Complex(tmp);
			outData[2][3] = new Complex(tmp);
			outData[3][2] = new Complex(tmp);
			
			// get S13
			tmp = averageOfFour(inData[portOrder[0]][portOrder[2]], 
					inData[portOrder[2]][portOrder[0]], 
					inData[portOrder[1]][portOrder[3]], 
					inData[portOrder[3]][portOrder[1]]);
			outData[0][2] = new Complex(tmp);
			outData[2][0] = new Complex(tmp);
			outData[1][3] = new Complex(tmp);
			outData[3][1] = new Complex(tmp);
			
			// get S14
			tmp = averageOfFour(inData[portOrder[0]][portOrder[3]], 
					inData[portOrder[3]][portOrder[0]], 
					inData[portOrder[1]][portOrder[2]], 
					inData[portOrder[2]][portOrder[1]]);
			outData[0][3] = new Complex(tmp);
			outData[3][0] = new Complex(tmp);
			outData[1][2] = new Complex(tmp);
			outData[2][1] = new Complex(tmp);
			
			
			// Puts everything back in one row
			for (mDx = 0; mDx < 4; mDx++) {
				for (nDx = 0; nDx < 4; nDx++) {
					data[(mDx<<2) + nDx][fDx] = new Complex(outData[mDx][nDx]);
				}
			}
			
		}
		
		
	}
	
	/**
	 * Computes M * S * N at each frequency. With these two matrices N is the inverse of M, so this
	 * is a similarity transform from single-ended to mixed-mode form.
	 */
	private void applyMatrixM() {
		Complex [][] inData = new Complex[4][4];
		Complex [][] outData = new Complex[4][4];
		Complex tmp = new Complex();
		Complex tmp2 = new Complex();
		Complex tmp3 = new Complex();
		int fDx, mDx, nDx, inDx, imDx;
		
		for (fDx = 0; fDx < frequencies.length; fDx++) {
			
			// Split the row into 4x4
			for (mDx = 0; mDx < 4; mDx++) {
				for (nDx = 0; nDx < 4; nDx++) {
					inData[mDx][nDx] = new Complex(data[(mDx<<2) + nDx][fDx]);
				}
			}
			
			// Perform matrix multiplication
			for (mDx = 0; mDx < 4; mDx++) {
				for (nDx = 0; nDx < 4; nDx++) {
					tmp = new Complex(0.0);
					for (inDx = 0; inDx < 4; inDx++) {
						for (imDx = 0; imDx < 4; imDx++) {
							// Copies are taken so that multiply cannot change the shared matrix
							// entries.
							tmp2 = new Complex(mixedModeMatrixM[mDx][imDx]);
							tmp3 = new Complex(mixedModeMatrixN[inDx][nDx]);
							tmp = tmp.add(tmp2.multiply(inData[imDx][inDx]).multiply(tmp3));
						}
					}
					outData[mDx][nDx] = new Complex(tmp);
				}
			}
			
			// Return to vector format
			for (mDx = 0; mDx < 4; mDx++) {
				for (nDx = 0; nDx < 4; nDx++) {
					data[(mDx<<2) + nDx][fDx] = new Complex(outData[mDx][nDx]);
				}
			}
		}
		
	}
	
	/**
	 * Computes N * S * M, the reverse of applyMatrixM, so applying both in turn gives back the
	 * original data.
	 */
	private void applyMatrixN() {
		Complex [][] inData = new Complex[4][4];
		Complex [][] outData = new Complex[4][4];
		Complex tmp = new Complex();
		Complex tmp2 = new Complex();
		Complex tmp3 = new Complex();
		int fDx, mDx, nDx, inDx, imDx;
		
		for (fDx = 0; fDx < frequencies.length; fDx++) {
			
			// Split the row into 4x4
			for (mDx = 0; mDx < 4; mDx++) {
				for (nDx = 0; nDx < 4; nDx++) {
					inData[mDx][nDx] = new Complex(data[(mDx<<2) + nDx][fDx]);
				}
			}
			
			// Perform matrix multiplication
			for (mDx = 0; mDx < 4; mDx++) {
				for (nDx = 0; nDx < 4; nDx++) {
					tmp = new Complex(0.0);
					for (inDx = 0; inDx < 4; inDx++) {
						for (imDx = 0; imDx < 4; imDx++) {
							tmp2 = new Complex(mixedModeMatrixN[mDx][imDx]);
							tmp3 = new Complex(mixedModeMatrixM[inDx][nDx]);
							tmp = tmp.add(tmp2.multiply(inData[imDx][inDx]).multiply(tmp3));
						}
					}
					outData[mDx][nDx] = new Complex(tmp);
				}
			}
			
			// Return to vector format
			for (mDx = 0; mDx < 4; mDx++) {
				for (nDx = 0; nDx < 4; nDx++) {
					data[(mDx<<2) + nDx][fDx] = new Complex(outData[mDx][nDx]);
				}
			}
		}
		
	}
	
	/**
	 * Rows 0 and 1 form differences of ports 1-3 and 2-4; rows 2 and 3 form their sums.
	 */
	private double [][] mixedModeMatrixM =
		new double [][] {
				{  1.0, 0.0, -1.0, 0.0},
				{  0.0, 1.0, 0.0, -1.0},
				{  1.0, 0.0, 1.0, 0.0},
				{  0.0, 1.0, 0.0, 1.0},
			};
	
	/**
	 * Equal to the inverse of mixedModeMatrixM; the two must be changed together.
	 */
	private double [][] mixedModeMatrixN =
		new double [][] {
				{  0.5, 0.0, 0.5, 0.0},
				{  0.0, 0.5, 0.0, 0.5},
				{  -0.5, 0.0, 0.5, 0.0},
				{  0.0, -0.5, 0.0, 0.5},
			};
}
