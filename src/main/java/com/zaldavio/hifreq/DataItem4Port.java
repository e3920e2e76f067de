package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

/** This program reads a four-port data file and converts it:

      m: average the equivalent elements of the matrix (in the port order
         given by the permutation), then compute A S A(-1).
      n: compute A(-1) S A.

%The transformation matrix used here is 

%   |   1   0  -1   0 |
%   |   0   1   0  -1 |
%   |   1   0   1   0 |
%   |   0   1   0   1 |
 
% Reverse matrix is shown below:
 
%   |   1/2  0  1/2  0 |
%   |   0  1/2  0  1/2 |
%   |  -1/2  0  1/2  0 |
%   |   0 -1/2  0  1/2 |

*/

public class DataItem4Port extends DataItem{
    /**
     * A from the class comment: the first two rows form port differences (1-3, 2-4), the last two
     * form port sums (1+3, 2+4).
     */
    private double[][] leftMatrix = {
	{1, 0, -1, 0},
	{0, 1, 0, -1},
	{1, 0,  1, 0},
	{0, 1,  0, 1}
    };
    
    /**
     * Inverse of leftMatrix; leftMatrix times this matrix is the 4x4 identity, so the m and n
     * conversions undo each other.
     */
    private double[][] rightMatrix = {
	{0.5, 0, 0.5, 0},
	{0, 0.5, 0, 0.5},
	{-0.5, 0, 0.5, 0},
	{0, -0.5, 0, 0.5}
    };
    
    
    /**
     * Zero-based port order used only by the averaging step; static, so it is shared by every
     * instance and overwritten by the command line.
     */
    private static int[] permutation = {0, 1, 2, 3};

    public DataItem4Port(){
	super();
	portCount = 4;
    }

    public static void main(String[] args) {
	String inFileName = "input.s4p";
	String outFileName = "output.s4p";
	char action = 'm';
	if (args.length == 0){
	    System.out.println("To use this program: ");
	    System.out.println("   java com.zaldavio.hifreq.DataItem4Port ");
	    System.out.println("        <in_file> {1234,1324...} {m,n} <out_file> ");
	    System.exit(1);
	}

	if (args.length > 0){
	    inFileName = args[0];
	}
	if (args.length >= 2){
	    // User provide the permutation
	    String permutationString = args[1];
	    try{
		if (permutationString.length() != 4){
		    System.out.println("illegal permutation indices. Use, e.g., \"1324\"");
		    System.exit(1);
		}
		for (int count = 0; count < 4; count++){
		    // Each character is one port digit, made zero-based: "1324" gives {0, 2, 1, 3}. Digits
		    // outside 1 to 4 are stored without a check and fail later as an index error.
		    permutation[count] = Integer.parseInt(String.valueOf(permutationString.charAt(count))) - 1;
		}
	    } catch (Exception e){
		System.out.println("Error in parsing indices: " + e.toString());
		System.exit(1);
	    }
	}
	
	if (args.length >= 3){
	    action = args[2].charAt(0); 
	    // An unknown action only prints a warning and continues; any value other than 'm' then
	    // takes the 'n' branch.
	    if ((action != 'm') && (action != 'n')){
		System.out.println("Illegal action acronym. Use 'm' or 'n'");
	    }
	}
	if (args.length >= 4){
	    outFileName = args[3];
	}
	if (args.length >= 5){
	    try{
		int digit = Integer.valueOf(args[4]).intValue();
		DataItem.setColumnsPerLine(digit); 
	    }catch (Exception e){
		System.out.println("Invalid number per line value: " + e.toString());
	    }
	}

	DataItem4Port inData = new DataItem4Port();
	// The character after the last dot selects the reader: s or t (either case) means Touchstone,
	// anything else CITI. A name ending in a dot throws, and a name with no dot tests its first
	// character.
	if ((inFileName.charAt(1 + inFileName.lastIndexOf('.')) == 's') ||
	    (inFileName.charAt(1 + inFileName.lastIndexOf('.')) == 'S') ||
	    (inFileName.charAt(1 + inFileName.lastIndexOf('.')) == 't') ||
	    (inFileName.charAt(1 + inFileName.lastIndexOf('.')) == 'T'))
	    
	    inData.readTouchstone(inFileName);
	else
	    inData.readCitiFile(inFileName);

	// Order matters for 'm': the matrix is symmetrized by averaging before A S A(-1) is applied.
	if (action == 'm') {
	    inData.averageEquivalentElements();
	    inData.applyMatrixM();
	}
	else {
	    inData.applyMatrixN();
	}
	inData.writeFile("S4P", outFileName, "MA");
    }


    private static Complex average(Complex a, Complex b, Complex c, Complex d)
    {
	/** average of four complex numbers */
	Complex sum = new Complex();
	Complex four = new Complex(4.0);

	// Sum of the four values divided by four, for example 1, 2, 3 and 6 give 3.
	return sum.add(a).add(b).add(c).add(d).divide(four);
    }

    private void averageEquivalentElements()
    {
	Complex[][] sMatrix2 = new Complex [4][4];
	Complex[][] averagedMatrix = new Complex [4][4];

	/** replace equivalent elements by their average */
	for (int fCount = 0; fCount < frequencies.length; fCount++) {
	    for (int count = 0; count < 4; count++){
		for (int count2 = 0; count2 < 4; count2++){
		    // Element (row, column) is stored at flat index row*4 + column, so (2,3) is at 11.
		    sMatrix2[count][count2] = new Complex(sMatrix[(count << 2) + count2][fCount]);
		}
	    }
	
	    //    11  12  13  14 
	    //    21  22  23  24
	    //    31  32  33  34
	    //    41  42  43  44
	    /** average of four elements, Z(1,1), Z(2,2), Z(3,3), and Z(4,4) */
	    Complex average = average(sMatrix2[permutation[0]][permutation[0]], 
				      sMatrix2[permutation[1]][permutation[1]], 
				      sMatrix2[permutation[2]][permutation[2]], 
				      sMatrix2[permutation[3]][permutation[3]]);
	    averagedMatrix[0][0] = new Complex(average);
	    averagedMatrix[1][1] = new Complex(average);
	    averagedMatrix[2][2] = new Complex(average);
	    averagedMatrix[3][3] = new Complex(average);
	
	    /** 
	     * average of Z(1, 2), Z(2, 1), Z(3, 4) and Z(4, 3)
	     */
	    average = average(sMatrix2[permutation[0]][permutation[1]], 
			      sMatrix2[permutation[1]][permutation[0]], 
			      sMatrix2[permutation[2]][permutation[3]], 
			      sMatrix2[permutation[3]][permutation[2]]);
	    averagedMatrix[0][1] = new Complex(average); 
	    averagedMatrix[1][0] = new Complex(average); 
	    averagedMatrix[2][3] = new Complex(average); 
	    averagedMatrix[3][2] = new Complex(average); 

	    /**
	     * average of Z(1, 3), Z(3, 1), Z(2, 4) and Z(4, 2)
	     */
	    average = average(sMatrix2[permutation[0]][permutation[2]], 
			      sMatrix2[permutation[2]][permutation[0]], 
			      sMatrix2[permutation[1]][permutation[3]], 
			      sMatrix2[permutation[3]][permutation[1]]);
	    averagedMatrix[0][2] = new Complex(average);
	    averagedMatrix[2][0] = new Complex(average); 
	    averagedMatrix[1][3] = new Complex(average); 
	    averagedMatrix[3][1] = new Complex(average);

	    /**
	     * average of Z(1, 4), Z(4, 1), Z(2, 3) and Z(3, 2)
	     */
	    average = average(sMatrix2[permutation[0]][permutation[3]], 
			      sMatrix2[permutation[3]][permutation[0]], 
			      sMatrix2[permutation[1]][permutation[2]], 
			      sMatrix2[permutation[2]][permutation[1]]);

	    averagedMatrix[0][3] = new Complex(average); 
	    averagedMatrix[3][0] = new Complex(average); 
	    averagedMatrix[1][2] = new Complex(average); 
	    averagedMatrix[2][1] = new Complex(average);

	    // The averaged pattern replaces the original data in place for this frequency.
	    for (int count = 0; count < 4; count++){
		for (int count2 = 0; count2 < 4; count2++){
		    sMatrix[(count << 2) + count2][fCount] = new Complex(averagedMatrix[count][count2]);
		}
	    }
	}
    }

    private void applyMatrixM(){
	/** Perform S=A S A(-1)
	    With A = 
	    |   1   0  -1   0 |     
	    |   0   1   0  -1 |     
	    |   1   0   1   0 |     
	    |   0   1   0   1 |     
	*/
	int matrixSize = 4;
	Complex[][] sMatrix2 = new Complex[matrixSize][matrixSize];
	Complex[][] temporaryMatrix = new Complex[matrixSize][matrixSize];

	Complex temp;
	Complex temp2;
	Complex temp3;

	temp = new Complex();
	temp2 = new Complex();
	temp3 = new Complex();
	
	for (int fCount = 0; fCount < frequencies.length; fCount++) {
	    // Copy sParameters into sMatrix2 complex array
	    for (int rCount = 0; rCount < matrixSize; rCount++){
		for (int cCount = 0; cCount < matrixSize; cCount++){
		    sMatrix2[rCount][cCount] = new Complex(sMatrix[(rCount << 2) + cCount][fCount]);
		}
	    }

	    // Entry (colCount, rowCount) of the result is the sum over k, l of A[colCount][l] *
	    // S[l][k] * A(-1)[k][rowCount], which is A S A(-1) with colCount acting as the row index.
	    for (int colCount = 0; colCount < matrixSize; colCount++){
		for (int rowCount = 0; rowCount < matrixSize; rowCount++){
		    temp = new Complex(0.0);
		    for (int colCount2 = 0; colCount2 < matrixSize; colCount2++){
			for (int rowCount2 = 0; rowCount2 < matrixSize; rowCount2++){
			    // A real coefficient is wrapped as a Complex so it can multiply the complex entry.
			    temp2 = new Complex(leftMatrix[colCount][rowCount2]);
			    temp3 = new Complex(rightMatrix[colCount2][rowCount]);

			    temp = temp.add(temp2.multiply(sMatrix2[rowCount2][colCount2]).multiply(temp3));
			}
		    }
		    // Results go into a separate array so that entries still needed from sMatrix2 are not
		    // overwritten during the sum.
		    temporaryMatrix[colCount][rowCount] = new Complex(temp);
		}
	    }
	    
	    // Copy complex array into sParameters
	    for (int rCount = 0; rCount < matrixSize; rCount++){
		for (int cCount = 0; cCount < matrixSize; cCount++){
		    sMatrix[(rCount << 2) + cCount][fCount] = new Complex(temporaryMatrix[rCount][cCount]);
		}
	    }

	}
    }


    private void applyMatrixN(){
	/** Perform S=A(-1) S A, 
	    With A = 
	    |   1   0  -1   0 |     
	    |   0   1   0  -1 |     
	    |   1   0   1   0 |     
	    |   0   1   0   1 |     
	*/
	int matrixSize = 4;
	Complex[][] sMatrix2 = new Complex[matrixSize][matrixSize];
	Complex[][] temporaryMatrix = new Complex[matrixSize][matrixSize];

	Complex temp;
	Complex temp2;
	Complex temp3;

	temp = new Complex();
	temp2 = new Complex();
	temp3 = new Complex();
	
	for (int fCount = 0; fCount < frequencies.length; fCount++) {
	    // Copy sParameters into sMatrix2 complex array
	    for (int rCount = 0; rCount < matrixSize; rCount++){
		for (int cCount = 0; cCount < matrixSize; cCount++){
		    sMatrix2[rCount][cCount] = new Complex(sMatrix[(rCount << 2) + cCount][fCount]);
		}
	    }

	    for (int colCount = 0; colCount < matrixSize; colCount++){
		for (int rowCount = 0; rowCount < matrixSize; rowCount++){
		    temp = new Complex(0.0);
		    for (int colCount2 = 0; colCount2 < matrixSize; colCount2++){
			for (int rowCount2 = 0; rowCount2 < matrixSize; rowCount2++){
			    // Same sum as applyMatrixM with the two matrices swapped, giving A(-1) S A.
			    temp2 = new Complex(rightMatrix[colCount][rowCount2]);
			    temp3 = new Complex(leftMatrix[colCount2][rowCount]);

			    temp = temp.add(temp2.multiply(sMatrix2[rowCount2][colCount2]).multiply(temp3));
			}
		    }
		    temporaryMatrix[colCount][rowCount] = new Complex(temp);
		}
	    }
	    
	    // Copy complex array into sParameters
	    for (int rCount = 0; rCount < matrixSize; rCount++){
		for (int cCount = 0; cCount < matrixSize; cCount++){
		    sMatrix[(rCount << 2) + cCount][fCount] = new Complex(temporaryMatrix[rCount][cCount]);
		}
	    }
	}
    }
}
