/*
 * Converts 2N-port S-parameters between single-ended and mixed mode by a similarity transform
 * applied at each frequency. The pair layout lives in static fields set by main or configurePairs.
 * buildConversionMatrices turns that layout into voltageMatrix and halfMatrix, and it must run
 * after the pairs are set and before either conversion, which read those matrices. The conversions
 * rewrite sMatrix in place, using the flattened index row*size+col. In batch mode the same pairs
 * and direction apply to every file in a directory.
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

import java.io.File;
import java.util.StringTokenizer;

/** This program converts 2N-port S-parameters between single ended and
    mixed mode for N differential pairs, where each differential signal is
    the difference of two port voltages.

        Command line arguments:
	 <filename> <list_of_port_pairs> {m,n} <output_file>
	 {m,n}: m for conversion from normal to mixed mode, and n for reverse conversion.
	 Batch mode: -all <dir_name> <list_of_port_pairs> {m,n}
*/

public class DataItemMixedMode extends DataItem{
    /**
     * Static, so every instance and every batch file shares one pair layout; the matrix size used
     * by the conversions is twice this value, not the file's own port count.
     */
    private static int pairCount = 2;
    // Without a pair list the pairs are "1,3,2,4": vd1 = v1 - v3, vd2 = v2 - v4.
    private static int[] positivePorts = {0, 1};
    private static int[] negativePorts = {2, 3};

    /**
     * Stays null until buildConversionMatrices runs; the conversions fail if called before it.
     */
    private static double[][] voltageMatrix = null;
    private static double[][] halfMatrix;    

    /**
     * Starts empty, with 50 ohm reference and HZ units; ports, frequencies and matrices stay unset
     * until data is read in.
     */
    public DataItemMixedMode(){
	super();
	portCount = 0;

	sMatrix = null;
	yMatrix = null;
	zMatrix = null;
	frequencies = null;
	frequencyUnit = "HZ";
	
	referenceImpedance = 50;
    }

    /**
     * Deep-copies each complex entry, so converting this object leaves other's matrices untouched;
     * Y and Z are copied only when other has them. other must hold portCount*portCount rows of
     * S-parameters.
     */
    public DataItemMixedMode(DataItem other){
	portCount = other.portCount;
	int pointCount = other.frequencies.length;
	frequencies = new double[pointCount];
	for (int count = 0; count < pointCount; count++){
	    frequencies[count] = other.frequencies[count];
	}
	frequencyUnit = other.getFrequencyUnit();

	sMatrix = new Complex[portCount * portCount][pointCount];
	for (int count = 0; count < portCount * portCount; count++){
	    for (int fCount = 0; fCount < pointCount; fCount++){
		sMatrix[count][fCount] = new Complex(other.sMatrix[count][fCount]);
	    }
	}

	if (other.yMatrix != null){
	    yMatrix = new Complex[portCount * portCount][pointCount];
	    for (int count = 0; count < portCount * portCount; count++){
		for (int fCount = 0; fCount < pointCount; fCount++){
		    yMatrix[count][fCount] = new Complex(other.yMatrix[count][fCount]);
		}
	    }
	}
	else {
	    yMatrix = null;
	}

	if (other.zMatrix != null){
	    zMatrix = new Complex[portCount * portCount][pointCount];
	    for (int count = 0; count < portCount * portCount; count++){
		for (int fCount = 0; fCount < pointCount; fCount++){
		    zMatrix[count][fCount] = new Complex(other.zMatrix[count][fCount]);
		}
	    }
	}
	else {
	    zMatrix = null;
	}

	referenceImpedance = other.referenceImpedance;
    }

    public static void main(String[] args) {
	String inFileName = "input.s4p";
	String outFileName = "output.s4p";
	char action = 'm';
	int batchMode = 0;
	String batchDirName = ".";

	if (args.length == 0){
	    System.out.println("This program allows arguments: ");
	    System.out.println("   <in_file> <comma_separated_indices> {m,n} <out_file> ");
	    System.out.println("where");
	    System.out.println("<in_file> is the input file name");
	    System.out.println("<out_file> is the output file name");
	    System.out.println("<comma_separated_indices> specify the port indices for"
			       + "diff pairs ");
	    System.out.println("    e.g., 1,3,2,4 for 4-port means vd1=v1-v3, vd2=v2-v4");
	    System.out.println("{m,n}: conversion mode.");
	    System.out.println("    m used for generating mixed mode, n used for mixed-to-normal conversion");

	    System.out.println("Alternative arguments for batch mode");
	    System.out.println("   -all <dir_name> <comma_separated_indices> {m,n}");
	    System.out.println("where");
	    System.out.println("<dir_name> is the name of the directory containing similar 2N port S-parameter files");

	    System.out.println("The resultant files will have the names modified by \"_mx\"");
	    System.exit(0);

	}

	// Batch mode shifts the arguments by one: directory, pair list, then action, with no output
	// name.
	if (args[0].equals("-all")){
	    batchMode = 1;
	    batchDirName = args[1];
	    System.out.println("Batch processing files in " + batchDirName);

	    if (args.length >= 3){
		// User provide port locations for diffs
		String diffInput = args[2];
		try{
		    if ((diffInput == null) || (diffInput.length() == 0)){
			System.out.println("Zero number of indices. Use, e.g., \"1,3,2,4\"");
			System.exit(1);
		    }
		    StringTokenizer st = new StringTokenizer(diffInput, ",");
		    // Tokens are taken two at a time and an odd trailing one is ignored: "1,3,2" gives
		    // pairCount 1 with vd1 = v1 - v3. Each index is one-based on input and stored
		    // zero-based.
		    pairCount = st.countTokens() / 2;
		    positivePorts = new int[pairCount];
		    negativePorts = new int[pairCount];
		    
		    System.out.println("User has specified that");
		    for (int count = 0; count < pairCount; count++){
			positivePorts[count] = Integer.parseInt(String.valueOf(st.nextToken())) - 1;
			negativePorts[count] = Integer.parseInt(String.valueOf(st.nextToken())) - 1;
			System.out.println("    Vd[" + (1+count) + "] = v" + (1+positivePorts[count]) + "- v" + (1+negativePorts[count]));
		    }
		    
		} catch (Exception e){
		    System.out.println("Error in parsing indices: " + e.toString());
		    System.exit(1);
		}
	    }
	    if (args.length >= 4){
		action = args[3].charAt(0); 
		if ((action != 'm') && (action != 'n')){
		    System.out.println("Illegal action acronym. Use 'm' or 'n'");
		    System.exit(1);
		}
	    }
	}

	if (batchMode == 0){
	    if (args.length > 0){
		inFileName = args[0];
	    }
	    if (args.length >= 2){
		// User provide port locations for diffs
		String diffInput = args[1];
		try{
		    if ((diffInput == null) || (diffInput.length() == 0)){
			System.out.println("Zero number of indices. Use, e.g., \"1,3,2,4\"");
			System.exit(1);
		    }
		    StringTokenizer st = new StringTokenizer(diffInput, ",");
		    pairCount = st.countTokens() / 2;
		    positivePorts = new int[pairCount];
		    negativePorts = new int[pairCount];
		    
		    System.out.println("User has specified that");
		    for (int count = 0; count < pairCount; count++){
			positivePorts[count] = Integer.parseInt(String.valueOf(st.nextToken())) - 1;
			negativePorts[count] = Integer.parseInt(String.valueOf(st.nextToken())) - 1;
			System.out.println("    Vd[" + (1+count) + "] = v" + (1+positivePorts[count]) + "- v" + (1+negativePorts[count]));
		    }
		    
		} catch (Exception e){
		    System.out.println("Error in parsing indices: " + e.toString());
		    System.exit(1);
		}
	    }
	    if (args.length >= 3){
		action = args[2].charAt(0); 
		if ((action != 'm') && (action != 'n')){
		    System.out.println("Illegal action acronym. Use 'm' or 'n'");
		    System.exit(1);
		}
	    }
	    if (args.length >= 4){
		outFileName = args[3];
	    }
	    DataItemMixedMode inData = new DataItemMixedMode();
	    // The character after the last dot picks the reader: s or t in either case means
	    // Touchstone, anything else CITI.
	    if ((inFileName.charAt(1 + inFileName.lastIndexOf('.')) == 's') ||
		(inFileName.charAt(1 + inFileName.lastIndexOf('.')) == 'S') ||
		(inFileName.charAt(1 + inFileName.lastIndexOf('.')) == 't') ||
		(inFileName.charAt(1 + inFileName.lastIndexOf('.')) == 'T'))
		
		inData.readTouchstone(inFileName);
	    else
		inData.readCitiFile(inFileName);
	    
	    // Must follow the pair parsing above, since the matrices are sized and filled from
	    // pairCount and the port arrays.
	    buildConversionMatrices();
	    if (action == 'm') {
		inData.convertToMixedMode();
	    }
	    else {
		inData.convertToSingleEnded();
	    }
	    inData.writeFile("Touch", outFileName, "MA");
	    return;
	}

	//Batch processing
	File dirReader = new File(batchDirName);
	// Every entry the directory lists is read and converted, whatever its extension.
	String[] fileNames = dirReader.list();
	for (int count = 0; count < fileNames.length; count++){
	    String fullFileName = batchDirName + File.separator + fileNames[count];

	    DataItemMixedMode inData = new DataItemMixedMode();
	    if ((fullFileName.charAt(1 + fullFileName.lastIndexOf('.')) == 's') ||
		(fullFileName.charAt(1 + fullFileName.lastIndexOf('.')) == 'S') ||
		(fullFileName.charAt(1 + fullFileName.lastIndexOf('.')) == 't') ||
		(fullFileName.charAt(1 + fullFileName.lastIndexOf('.')) == 'T'))
		
		inData.readTouchstone(fullFileName);
	    else
		inData.readCitiFile(fullFileName);
	    
	    buildConversionMatrices();
	    if (action == 'm') {
		inData.convertToMixedMode();
	    }
	    else {
		inData.convertToSingleEnded();
	    }

	    int insertPosition = fullFileName.lastIndexOf(".");
	    // The suffix goes before the extension: "dir/a.s4p" becomes "dir/a_mx.s4p".
	    String mixedFileName = fullFileName.substring(0, insertPosition) + "_mx." + fullFileName.substring(insertPosition + 1);
	    inData.writeFile("Touch", mixedFileName, "MA");
	}
    }

    /**
     * Rows 0..N-1 of voltageMatrix give differential voltages (v+ minus v-) and rows N..2N-1
     * common ones (v+ plus v-). With the default pairs (0,2),(1,3), row 0 is [1,0,-1,0] and row 2
     * is [1,0,1,0]. halfMatrix is voltageMatrix transposed and halved, which is its inverse when
     * each port appears in exactly one pair, because the rows are then orthogonal with squared
     * length 2. For example, row 0 times column 0 of halfMatrix is 1*0.5 + (-1)*(-0.5) = 1.
     */
    private static void buildConversionMatrices()
    {
	int portCount = pairCount * 2;
	voltageMatrix = new double[portCount][portCount];	
	halfMatrix = new double[portCount][portCount];
	for (int rcount = 0; rcount < portCount; rcount++){
	    for (int ccount = 0; ccount < portCount; ccount++){
		voltageMatrix[rcount][ccount] = 0;
		halfMatrix[rcount][ccount] = 0;
	    }
	}

	for (int count = 0; count < pairCount; count++){
	    voltageMatrix[count][positivePorts[count]] = 1;
	    voltageMatrix[pairCount + count][positivePorts[count]] = 1;
	    
	    voltageMatrix[count][negativePorts[count]] = -1;
	    voltageMatrix[pairCount + count][negativePorts[count]] = 1;

	    // Build halfMatrix
	    halfMatrix[positivePorts[count]][count] = 0.5;
	    halfMatrix[positivePorts[count]][pairCount + count] = 0.5;
	    
	    halfMatrix[negativePorts[count]][count] = -0.5;
	    halfMatrix[negativePorts[count]][pairCount + count] = 0.5;
	}
    }

    /**
     * The conversion is the same in form as convertToSingleEnded with the two matrices in the
     * opposite order. The file's port count must equal pairCount*2, or the flattened indexing
     * reads the wrong rows or runs past sMatrix.
     */
    private void convertToMixedMode(){
	/** Perform S=A S A(-1) with A = voltageMatrix, A(-1) = halfMatrix
	 */
	System.out.println("Perform normal>>mixed mode conversion");

	int matrixSize = pairCount * 2;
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
		    sMatrix2[rCount][cCount] = new Complex(sMatrix[(rCount * matrixSize) + cCount][fCount]);
		}
	    }

	    for (int rcount = 0; rcount < matrixSize; rcount++){
		for (int ccount = 0; ccount < matrixSize; ccount++){
		    temp = new Complex(0.0);
		    for (int rcount2 = 0; rcount2 < matrixSize; rcount2++){
			for (int ccount2 = 0; ccount2 < matrixSize; ccount2++){
			    temp2 = new Complex(voltageMatrix[rcount][ccount2]);
			    temp3 = new Complex(halfMatrix[rcount2][ccount]);

			    // Summing over ccount2 and rcount2 gives (voltageMatrix S
			    // halfMatrix)[rcount][ccount].
			    temp = temp.add(temp2.multiply(sMatrix2[ccount2][rcount2]).multiply(temp3));
			}
		    }
		    // Results go into a separate array so that entries of sMatrix2 still needed for later
		    // sums stay intact until the whole product is done.
		    temporaryMatrix[rcount][ccount] = new Complex(temp);
		}
	    }
	    
	    // Copy complex array into sParameters
	    for (int rCount = 0; rCount < matrixSize; rCount++){
		for (int cCount = 0; cCount < matrixSize; cCount++){
		    sMatrix[(rCount * matrixSize) + cCount][fCount] = new Complex(temporaryMatrix[rCount][cCount]);
		}
	    }

	}
    }

    /**
     * Despite the names, colCount indexes the result row and rowCount the result column.
     */
    private void convertToSingleEnded(){
	/** Perform S=A(-1) S A with A = voltageMatrix, A(-1) = halfMatrix
	 */
	System.out.println("Perform mixed>>normal mode conversion");

	int matrixSize = pairCount * 2;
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
		    sMatrix2[rCount][cCount] = new Complex(sMatrix[(rCount * matrixSize) + cCount][fCount]);
		}
	    }

	    for (int colCount = 0; colCount < matrixSize; colCount++){
		for (int rowCount = 0; rowCount < matrixSize; rowCount++){
		    temp = new Complex(0.0);
		    for (int colCount2 = 0; colCount2 < matrixSize; colCount2++){
			for (int rowCount2 = 0; rowCount2 < matrixSize; rowCount2++){
			    temp2 = new Complex(halfMatrix[colCount][rowCount2]);
			    temp3 = new Complex(voltageMatrix[colCount2][rowCount]);

			    // Summing over rowCount2 and colCount2 gives (halfMatrix S
			    // voltageMatrix)[colCount][rowCount].
			    temp = temp.add(temp2.multiply(sMatrix2[rowCount2][colCount2]).multiply(temp3));
			}
		    }
		    temporaryMatrix[colCount][rowCount] = new Complex(temp);
		}
	    }
	    
	    // Copy complex array into sParameters
	    for (int rCount = 0; rCount < matrixSize; rCount++){
		for (int cCount = 0; cCount < matrixSize; cCount++){
		    sMatrix[(rCount * matrixSize) + cCount][fCount] = new Complex(temporaryMatrix[rCount][cCount]);
		}
	    }
	}
    }

    /**
     * Lets a caller that already holds loaded data choose the pairs and direction in one step. It
     * parses the pairs as main does, rebuilds the matrices, then converts this object in place.
     * Because the pair fields are static, it also changes the layout seen by every other instance.
     * A parse error exits the whole process.
     */
    public final void configurePairs(boolean toDiff, String indexString){
	/** Read index string and configure the relationship of the ports */
	try {
	    StringTokenizer st = new StringTokenizer(indexString, ",");
	    pairCount = st.countTokens() / 2;
	    positivePorts = new int[pairCount];
	    negativePorts = new int[pairCount];
	    
	    System.out.println("User has specified that");
	    for (int count = 0; count < pairCount; count++){
		positivePorts[count] = Integer.parseInt(String.valueOf(st.nextToken())) - 1;
		negativePorts[count] = Integer.parseInt(String.valueOf(st.nextToken())) - 1;
		System.out.println("    Vd[" + (1+count) + "] = v" + (1+positivePorts[count]) + "- v" + (1+negativePorts[count]));
	    }
	    
	} catch (Exception e){
	    System.out.println("Error in parsing indices: " + e.toString());
	    System.exit(1);
	}

	// Rebuilt here so that the matrices match the pairs just parsed, not those from an earlier
	// call.
	buildConversionMatrices();
	if (toDiff) {
	    convertToMixedMode();
	}
	else {
	    convertToSingleEnded();
	}
    }
}
