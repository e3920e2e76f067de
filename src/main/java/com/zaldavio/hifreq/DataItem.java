package com.zaldavio.hifreq;

import Jampack.Inv;
import Jampack.Parameters;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;
import com.zaldavio.dsp.GPOF0;
import com.zaldavio.math.interpolate.BoundedInterpolator;
import com.zaldavio.util.MathUtil;
import com.zaldavio.util.PrintfFormat;
import com.zaldavio.util.StringFormatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds one network as S data. sMatrix has portCount*portCount rows, one per matrix element in
 * row-major order, so element (i,j) is row (i-1)*portCount+(j-1). Each row holds one value per
 * entry of frequencies. Y and Z are filled only while reading or by the conversion methods, so
 * after S changes they keep the values of their last fill.
 */
public class DataItem
{
	//-----------define constants
	private static int columnsPerLine = 4;
	/**
	 * columnsPerLine is static, so changing it affects every instance, including the change made
	 * by writeFile.
	 */
	public static void setColumnsPerLine(int value) {columnsPerLine = value;}
	/**
	 * Starts with no data. sMatrix and frequencies stay null until a reader fills them, and most
	 * methods index them. The reference impedance defaults to 50 ohms.
	 */
	public DataItem()
	{
		portCount = 0;
		sMatrix = null;
		yMatrix = null;
		zMatrix = null;
		frequencies = null;
		referenceImpedance = 50.0;
		gpofModels = null;
		table = new Hashtable();
	}
	/** An empty item with the given number of ports and no data yet. */
	public DataItem(int ports)
	{
		this();
		portCount = ports;
	}
	/**
	 * inputParams holds one row per matrix element in row-major order, and every row is as long as
	 * inputParams[0]. The data ends up stored as S whatever inputType is: Y goes through Z to S,
	 * and Z goes to S with inputZ0. For that reason frequencies and referenceImpedance are set
	 * before either conversion uses them.
	 */
	public DataItem(double [] inputFreq, String inputType, Complex [][] inputParams,
	double inputZ0, String frequencyUnitLabel)
	{
		//make a copy of the frequencies
		frequencies = new double[inputFreq.length];
		for (int i=0; i<inputFreq.length; i++)
		{
			frequencies[i] = inputFreq[i];
		}

		//keep a copy of the ref impedance
		referenceImpedance = inputZ0;
		parameterType = inputType;
		frequencyUnit = frequencyUnitLabel;

		// Each input row is one parameter over all frequencies, so 4 rows give 2 ports.
		portCount = (int)Math.sqrt(inputParams.length);

		//depending upon input data type, convert lookup complex params to S
		if (inputType.equalsIgnoreCase("S"))
		{
			// Each element is copied, so later changes to inputParams do not reach this item.
			sMatrix = new Complex[inputParams.length][];
			for (int mat = 0; mat < inputParams.length; mat++)
			{
				sMatrix[mat] = new Complex[inputParams[0].length];
				for (int i = 0; i < inputParams[0].length; i++)
				{
					sMatrix[mat][i] = new Complex(inputParams[mat][i]);
				}
			}
		}
		else if (inputType.equalsIgnoreCase("Y"))
		{
			yMatrix = new Complex[inputParams.length][];
			for (int mat = 0; mat < inputParams.length; mat++)
			{
				yMatrix[mat] = new Complex[inputParams[0].length];
				for (int i = 0; i < inputParams[0].length; i++)
				{
					yMatrix[mat][i] = new Complex(inputParams[mat][i]);
				}
			}
			//convert y to z, then z to S
			convertYToZ();
		}
		else if (inputType.equalsIgnoreCase("Z"))
		{
			zMatrix = new Complex[inputParams.length][];
			for (int mat = 0; mat < inputParams.length; mat++)
			{
				zMatrix[mat] = new Complex[inputParams[0].length];
				for (int i = 0; i < inputParams[0].length; i++)
				{
					zMatrix[mat][i] = new Complex(inputParams[mat][i]);
				}
			}
			//convert z to S (uses reference impedance)
			convertZToS();
		}

		//internal data type is S
		parameterType = "S";

		//no GPOF models unless we obtain them
		gpofModels = null;

		table = new Hashtable();

		//init the resamplers
		buildResamplers();
	}

	/**
	 * Copies frequencies and every S element of other into new arrays, so later edits to one item
	 * do not reach the other. Y, Z and GPOF models are not copied, and the resamplers are rebuilt
	 * from the copied data.
	 */
	public DataItem(DataItem other)
	{
		//make a copy of the frequencies
		frequencies = new double[other.frequencies.length];
		for (int i=0; i<other.frequencies.length; i++)
		{
			frequencies[i] = other.frequencies[i];
		}

		//keep a copy of the ref impedance
		referenceImpedance = other.referenceImpedance;
		// The source holds its data as S, whatever type label it carries.
		parameterType = "S";
		frequencyUnit = other.frequencyUnit;

		// The port count follows the S row count of the source.
		portCount = (int)Math.sqrt(other.sMatrix.length);

		//depending upon input data type, convert lookup complex params to S
		if (parameterType.equalsIgnoreCase("S"))
		{
			sMatrix = new Complex[other.sMatrix.length][];
			for (int mat = 0; mat < other.sMatrix.length; mat++)
			{
				sMatrix[mat] = new Complex[other.sMatrix[0].length];
				for (int i = 0; i < other.sMatrix[0].length; i++)
				{
					sMatrix[mat][i] = new Complex(other.sMatrix[mat][i]);
				}
			}
		}
		else if (parameterType.equalsIgnoreCase("Y"))
		{
			yMatrix = new Complex[other.sMatrix.length][];
			for (int mat = 0; mat < other.sMatrix.length; mat++)
			{
				yMatrix[mat] = new Complex[other.sMatrix[0].length];
				for (int i = 0; i < other.sMatrix[0].length; i++)
				{
					yMatrix[mat][i] = new Complex(other.sMatrix[mat][i]);
				}
			}
			//convert y to z, then z to S
			convertYToZ();
		}
		else if (parameterType.equalsIgnoreCase("Z"))
		{
			zMatrix = new Complex[other.sMatrix.length][];
			for (int mat = 0; mat < other.sMatrix.length; mat++)
			{
				zMatrix[mat] = new Complex[other.sMatrix[0].length];
				for (int i = 0; i < other.sMatrix[0].length; i++)
				{
					zMatrix[mat][i] = new Complex(other.sMatrix[mat][i]);
				}
			}
			//convert z to S (uses reference impedance)
			convertZToS();
		}

		//internal data type is S
		parameterType = "S";

		//no GPOF models unless we obtain them
		gpofModels = null;

		table = new Hashtable();

		//init the resamplers
		buildResamplers();

	}

	/**
	 * Reads Touchstone or CITI data, chosen by the extension, then builds the resamplers from the
	 * frequencies and S rows just parsed.
	 */
	public DataItem(String inputFile)
	{
		this();

		int periodIndex = inputFile.lastIndexOf('.');

		// The character after the last '.' decides the format, for example ".s2p" reads as
		// Touchstone. With no dot, the first character of the name is tested instead.
		if (inputFile.toLowerCase().charAt(periodIndex+1) == 's' ||
		  inputFile.toLowerCase().charAt(periodIndex+1) == 't')
		{
			readTouchstone(inputFile);
		}
		else
		{
			readCitiFile(inputFile);
		}
		buildResamplers();


	}
	/**
	 * indices lists the old port number, counted from 1, for each new port. The S rows are rebuilt
	 * in the new order and the resamplers rebuilt from them, so interpolation follows the new
	 * order too.
	 */
	public final void reorderPorts(int [] indices)
	{
		// A length mismatch is reported on stdout and the data is left unchanged.
		if (indices.length != portCount)
		{
			System.out.println("Error in portIndexReordering: indices don't match!");
			return;
		}
		int [] cloneIndices = indices.clone();
		// Sorting a copy checks that indices is a permutation of 1..portCount without changing the
		// caller's array. A mismatch is only printed, and reordering still proceeds.
		Arrays.sort(cloneIndices);
		for (int ii=0; ii<portCount; ii++)
		{
			if (cloneIndices[ii] != ii+1)
			{
				System.out.println("index["+ii+"]="+cloneIndices[ii]);
				System.out.println("Error in portIndexReordering: inconsistent indices.");
			}
		}
		// The clone copies only the outer array, but every row of sMatrix is replaced with a new
		// array below, so the old rows stay intact while they are read.
		Complex [][] oldS = sMatrix.clone();
		int numPoints = sMatrix[0].length;
		sMatrix = new Complex[portCount*portCount][numPoints];
		System.out.println("Port reindexing");
		for (int jj=0; jj<numPoints; jj++)
		{
			for (int ii=0; ii<portCount; ii++)
			{
				for (int kk=0; kk<portCount; kk++)
				{
					// The new element (ii,kk) takes old element (indices[ii],indices[kk]), with
					// indices counted from 1. For example, indices {2,1} on a 2-port swaps the
					// ports, so the new S11 is the old S22 and the new S12 is the old S21.
					sMatrix[ii*portCount+kk][jj] =
					  new Complex(oldS[(indices[ii]-1)*portCount+(indices[kk]-1)][jj]);
				}//kk over ports
			}//ii over ports
		}//jj over frequencies
		buildResamplers();
	}//end port reindexing function
	/**
	 * Converts to the Jampack complex type used by the matrix routines. fromZ converts the other
	 * way.
	 */
	public Z toZ(Complex inputC)
	{
		return new Z(inputC.real(),inputC.imag());
	}//end toZ method
	public Complex fromZ(Z inputZ)
	{
		return new Complex(inputZ.re,inputZ.im);
	}//end fromZ() method
	public final void storeValue(int index, double data)
	{
		table.put(0,data);
	}//end storeValue()
	public final void cloneIndices(int [] indices)
	{
		int [] cloneArray = indices.clone();
	}
	/**
	 * The last frequency is taken as the maximum, and frequencies are divided by 1e9, 1e6 or 1e3
	 * by its size. For example, 2.4e9 Hz becomes 2.4 GHz. The label changes only for the prefixes
	 * listed in each branch.
	 */
	public final void normalizeFrequencyUnit()
	{
		// The frequencies are taken to be ascending, so the last one is the largest.
		double maxF = frequencies[frequencies.length-1];
		double factor = 1.0;
		double log10Max = Math.log10(maxF);
		if (log10Max > 6.0)
		{
			factor = unitScales[3];
			if (frequencyUnit.startsWith("H"))
			{
				frequencyUnit = "GHz";
			}
			else if (frequencyUnit.startsWith("K"))
			{
				frequencyUnit = "THz";
			}
		}
		else if (log10Max > 3.0)
		{
			factor = unitScales[2];
			if (frequencyUnit.startsWith("H"))
			{
				frequencyUnit = "MHz";
			}
			else if (frequencyUnit.startsWith("K"))
			{
				frequencyUnit = "GHz";
			}
			else if (frequencyUnit.startsWith("M"))
			{
				frequencyUnit = "THz";
			}
		}
		else if (log10Max > 1.0)
		{
			factor = unitScales[1];
			if (frequencyUnit.startsWith("H"))
			{
				frequencyUnit = "KHz";
			}
			else if (frequencyUnit.startsWith("K"))
			{
				frequencyUnit = "MHz";
			}
			else if (frequencyUnit.startsWith("M"))
			{
				frequencyUnit = "GHz";
			}
			else if (frequencyUnit.startsWith("G"))
			{
				frequencyUnit = "THz";
			}
		}
		for (int ii=0; ii<frequencies.length; ii++)
		{
			frequencies[ii] /= factor;
		}
	}
	/**
	 * Returns the live array, not a copy, so changes made by the caller change this item.
	 */
	public final Complex[][] getSMatrix()
	{
		return sMatrix;
	}
	public final Complex[] getSRow(int row)
	{
		return sMatrix[row];
	}
	/**
	 * Ports are numbered from 1 and rows are stored row-major: this is S(fromPort, toPort), the
	 * element its callers ask for as S(i,j).
	 */
	public final Complex[] getSResponse(int fromPort, int toPort)
	{
		return sMatrix[(fromPort-1)*portCount+toPort-1];
	}
	public final Complex[][] getY()
	{
		return yMatrix;
	}
	public final Complex[][] getZ()
	{
		return zMatrix;
	}
	public final String getFrequencyUnit()
	{
		return frequencyUnit;
	}
	/**
	 * Returns a new array in Hz, and the stored frequencies stay in frequencyUnit. For example,
	 * 2.4 with unit GHz gives 2.4e9.
	 */
	public final double[] getFrequenciesHz()
	{
		double [] frequenciesInHz = new double[frequencies.length];
		for (int ii=0; ii<frequenciesInHz.length; ii++)
		{
			frequenciesInHz[ii] = frequencies[ii]*getUnitScale();
		}
		return frequenciesInHz;
	}//end getFrequenciesHz()
	public final double getFrequencyScale()
	{
		return getUnitScale();
	}

	/** Resamples the current data, through interpolators rebuilt from it, onto its own grid. */
	public final void resampleToOwnFrequencies()
	{
		buildResamplers();
		resample(frequencies);
	}//end resampleToOwnFrequencies()

	/**
	 * The grid starts at zero, in the current frequency unit. For example, 3 points with step 1
	 * give 0, 1, 2.
	 */
	public final void resampleLinear(int numPoints, double deltaFreq)
	{
		double [] newFrequencies = new double[numPoints];
		for (int ii=0; ii<numPoints; ii++)
		{
			newFrequencies[ii] = ii*deltaFreq;
		}
		resample(newFrequencies);
	}//end resampleLinear()

	/**
	 * The resamplers keep the data they were last built from and are not rebuilt here:
	 * resampleToOwnFrequencies rebuilds them first, but repeated resampleLinear calls interpolate
	 * that earlier data. They take frequencies in Hz.
	 */
	private void resample(double [] newFrequencies)
	{
		for (int ii=0; ii<sMatrix.length; ii++)
		{
			sMatrix[ii] = new Complex[newFrequencies.length];
			for (int jj=0; jj<newFrequencies.length; jj++)
			{
				// Grid values are in frequencyUnit and are turned into Hz for the interpolators.
				// With unit GHz, 2.4 is evaluated at 2.4e9.
				sMatrix[ii][jj] = resamplers[ii].evaluate(newFrequencies[jj]*getUnitScale());
			}
		}
		// The grid is cloned, so the caller's array is not shared with this item.
		frequencies = newFrequencies.clone();
	}//end resample(newFrequencies)

	/**
	 * The unit scale is passed to each interpolator together with the unscaled frequencies, one
	 * interpolator per S row.
	 */
	private void buildResamplers()
	{
		double scale = getUnitScale();
		System.out.println("Building resamplers with frequency unit: "+frequencyUnit+", scale: "+scale);
		// There is one interpolator per S row, indexed like sMatrix, so this array must be rebuilt
		// whenever the row count changes, as in reducePorts.
		resamplers = new BoundedInterpolator[sMatrix.length];
		for (int ii=0; ii<sMatrix.length; ii++)
		{
			resamplers[ii] = new BoundedInterpolator(frequencies, sMatrix[ii], scale);
		}

	}//end buildResamplers()

 	/**
 	 * paramIndex / (number of parameters) selects S (0), Y (1) or Z (2), and the remainder selects
 	 * the element. For example, with a 2-port, index 6 is Y element 2. Y or Z must already be
 	 * computed; any other type returns zeros.
 	 */
 	public final double [] getParameterValues(int paramIndex, String format)
	{
		//number of points to plot along x axis is the same as the number of frequencies
		int numMatrixPoints = sMatrix.length;
		// One value per frequency. Every entry stays zero unless a branch below fills it.
		double [] xData = new double[frequencies.length];

		int parameterType = paramIndex/numMatrixPoints;
		int matrixIndex = paramIndex % numMatrixPoints;

		if (parameterType == 0)
		{
			if (format.equalsIgnoreCase("Real"))
			{
				for (int pointer = 0; pointer < frequencies.length ; pointer++)
				{
					xData[pointer] = sMatrix[matrixIndex][pointer].real();
				}
			}
			else if (format.equalsIgnoreCase("Imag"))
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = sMatrix[matrixIndex][pointer].imag();
				}
			}
			else if (format.equalsIgnoreCase("dB"))
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					// dB is 20*log10 of the magnitude. Phase is returned in degrees, and an
					// unknown format gives the magnitude.
					xData[pointer] = 20.0*MathUtil.log10(sMatrix[matrixIndex][pointer].abs());
				}
			}
			else if (format.equalsIgnoreCase("Phase"))
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = 180.0*sMatrix[matrixIndex][pointer].arg()/Math.PI;
				}
			}
			else
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = sMatrix[matrixIndex][pointer].abs();
				}
			}
			//return the cell content
			return xData;
		}
		else if (parameterType == 1)
		{
			if (format.equalsIgnoreCase("Real"))
			{
				for (int pointer = 0; pointer < frequencies.length ; pointer++)
				{
					xData[pointer] = yMatrix[matrixIndex][pointer].real();
				}
			}
			else if (format.equalsIgnoreCase("Imag"))
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = yMatrix[matrixIndex][pointer].imag();
				}
			}
			else if (format.equalsIgnoreCase("dB"))
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = 20.0*MathUtil.log10(yMatrix[matrixIndex][pointer].abs());
				}
			}
			else if (format.equalsIgnoreCase("Phase"))
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = 180.0*yMatrix[matrixIndex][pointer].arg()/Math.PI;
				}
			}
			else
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = yMatrix[matrixIndex][pointer].abs();
				}
			}
			//return the cell content
			return xData;
		}
		else if (parameterType == 2)
		{
			if (format.equalsIgnoreCase("Real"))
			{
				for (int pointer = 0; pointer < frequencies.length ; pointer++)
				{
					xData[pointer] = zMatrix[matrixIndex][pointer].real();
				}
			}
			else if (format.equalsIgnoreCase("Imag"))
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = zMatrix[matrixIndex][pointer].imag();
				}
			}
			else if (format.equalsIgnoreCase("dB"))
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = 20.0*MathUtil.log10(zMatrix[matrixIndex][pointer].abs());
				}
			}
			else if (format.equalsIgnoreCase("Phase"))
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = 180.0*zMatrix[matrixIndex][pointer].arg()/Math.PI;
				}
			}
			else
			{
				for (int pointer = 0; pointer < frequencies.length; pointer++)
				{
					xData[pointer] = zMatrix[matrixIndex][pointer].abs();
				}
			}
			//return the cell content
			return xData;
		}//end Z param data
		else
		{
			//return the cell content
			return xData;
		}
	}
	/**
	 * Any failure to set the base index is only printed, and the caller goes on with whatever base
	 * index is then in force.
	 */
	static void resetBaseIndex()
	{
		try
		{
			// Jampack indexing is switched to 0-based globally, because every get and put below
			// uses rows and columns from 0.
			if (Parameters.getBaseIndex() == 0) return;
			Parameters.setBaseIndex(0);
		}
		catch (Exception e)
		{
			System.out.println("Error: "+e.toString());
		}
	}
	//private methods
	private void convertYToZ()
	{
		//change base index
		resetBaseIndex();

		//make a 2D array of complex z vectors
		zMatrix = new Complex[portCount*portCount][frequencies.length];

		// At each frequency Z is the inverse of Y, and the result is then carried on to S. Y must
		// therefore be filled and portCount set before this runs.
		for (int jj=0; jj<frequencies.length; jj++)
		{
			//make a Zmat object and invert it at each point
			Zmat currentYMat = new Zmat(portCount, portCount);
			for (int ii=0; ii<portCount*portCount; ii++)
			{
				// Parameters are stored row-major, with ii = row*portCount + col. Both branches
				// give ii/portCount; for example, ii=3 in a 2-port is row 1, column 1.
				int row = ((ii%portCount)==0) ? ii/portCount : (ii-(ii%portCount))/portCount;
				int col = ii%portCount;
				Z thisZ = new Z(yMatrix[ii][jj].real(), yMatrix[ii][jj].imag());
				currentYMat.put(row,col,thisZ);
			}//ii over port matrix

			try
			{
				// Any exception from the inversion is caught below, and only this frequency is
				// affected.
				Zmat invYMat1 = Inv.o(currentYMat);

				for (int ii=0; ii<portCount*portCount; ii++)
				{
					//increment row when column==0
					int col = ((ii%portCount) != 0) ? ii%portCount : 0;
					int row = (ii-col)/portCount;

					//the CITI files for S11, S12, S21, S22 look like this:
					//S[1,1]  = Z(0,0) = ii=0
					//S[1,2]  = Z(0,1) = ii=1
					//S[2,1]  = Z(1,0) = ii=2
					//S[2,2]  = Z(1,1) = ii=3
					zMatrix[ii][jj] = new Complex(invYMat1.get(row,col).re, invYMat1.get(row,col).im);
				}//ii over S-param vector
			}//end try/catch whole matrix inversion & fill out of Z vector
			catch (Exception e)
			{
				System.out.println("Error: "+e.toString());
				// Where Y cannot be inverted, Z does not exist: this point is NaN and the others
				// go on.
				for (int ii=0; ii<portCount*portCount; ii++) zMatrix[ii][jj] = new Complex(Double.NaN, Double.NaN);
			}
		}//end jj over frequencies

		//now convert z to S
		convertZToS();
	}//end convertYToZ()

	/**
	 * At each point this computes S = (Z/z0 + I)^-1 (Z/z0 - I), with z0 = referenceImpedance, so Z
	 * must be filled and portCount set first.
	 */
	private void convertZToS()
	{
		//change base index
		resetBaseIndex();

		//make a 2D array of complex s vectors
		sMatrix = new Complex[portCount*portCount][frequencies.length];

		// The old S rows were already dropped above, so a point that fails ends as NaN rather than
		// keeping its earlier value.
		for (int jj=0; jj<frequencies.length; jj++)
		{
			//make a Zmat object and invert it at each point
			Zmat currentZMat1 = new Zmat(portCount, portCount);
			Zmat currentZMat2 = new Zmat(portCount, portCount);
			for (int ii=0; ii<portCount*portCount; ii++)
			{
				int col = ii%portCount;
				int row = (ii-col)/portCount;
				int diagonalIndex = (col==row) ? 1 : 0;
				if (diagonalIndex == 1)
				{
					// Diagonal entries get +1 in the first matrix and -1 in the second.
					// Off-diagonal entries are the same normalised value in both.
					Z zPlusOne = new Z(1.0+(zMatrix[ii][jj].real()/referenceImpedance),zMatrix[ii][jj].imag()/referenceImpedance);
					currentZMat1.put(row,col,zPlusOne);

					Z zMinusOne = new Z(-1.0+(zMatrix[ii][jj].real()/referenceImpedance),zMatrix[ii][jj].imag()/referenceImpedance);
					currentZMat2.put(row,col,zMinusOne);
				}
				else
				{
					Z vec1IJ = new Z((zMatrix[ii][jj].real()/referenceImpedance), zMatrix[ii][jj].imag()/referenceImpedance);
					currentZMat1.put(row,col,vec1IJ);
					currentZMat2.put(row,col,vec1IJ);
				}
			}//ii over port matrix
			try
			{
				Zmat invZMat = Inv.o(currentZMat1);
				// The inverse comes first and is then multiplied by the second matrix. For a
				// 1-port with Z=100 and z0=50, Z/z0 is 2 and S is (2-1)/(2+1) = 1/3.
				Zmat S = Times.o(invZMat, currentZMat2);

				for (int ii=0; ii<portCount*portCount; ii++)
				{
					int col = ii%portCount;
					int row = (ii-col)/portCount;

					//the CITI files for S11, S12, S21, S22 look like this:
					//S[1,1]  = Z(0,0) = ii=0
					//S[1,2]  = Z(0,1) = ii=1
					//S[2,1]  = Z(1,0) = ii=2
					//S[2,2]  = Z(1,1) = ii=3
					sMatrix[ii][jj] = new Complex(S.get(row,col).re, S.get(row,col).im);
				}//ii over S-param vector
			}//end try/catch whole matrix inversion & fill out of S vector
			catch (Exception e)
			{
				System.out.println("Error: "+e.toString());
				// no S at this point: NaN, and the others go on
				for (int ii=0; ii<portCount*portCount; ii++) sMatrix[ii][jj] = new Complex(Double.NaN, Double.NaN);
			}
		}//end jj over frequencies
	}//end convertZToS()
	/**
	 * At each point this computes Z = z0 (I - S)^-1 (I + S) from the current S data.
	 */
	public final void convertSToZ()
	{
		//change base index
		resetBaseIndex();

		//make a 2D array of complex s vectors
		zMatrix = new Complex[portCount*portCount][frequencies.length];

		for (int jj=0; jj<frequencies.length; jj++)
		{
			//make a Zmat object and invert it at each point
			Zmat currentZMat1 = new Zmat(portCount, portCount);
			Zmat currentZMat2 = new Zmat(portCount, portCount);
			for (int ii=0; ii<portCount*portCount; ii++)
			{
				int col = ii%portCount;
				int row = (ii-col)/portCount;
				int diagonalIndex = (col==row) ? 1 : 0;
				if (diagonalIndex == 1)
				{
					// The diagonal of the right factor is 1+S and the diagonal of the left factor
					// is 1-S. Off-diagonal entries are S and -S respectively.
					Z onePlusS = new Z(1.0+sMatrix[ii][jj].real(),sMatrix[ii][jj].imag());
					currentZMat2.put(row,col,onePlusS);

					Z oneMinusS = new Z(1.0-sMatrix[ii][jj].real(),-sMatrix[ii][jj].imag());
					currentZMat1.put(row,col,oneMinusS);
				}
				else
				{
					Z vec1IJ = new Z(sMatrix[ii][jj].real(), sMatrix[ii][jj].imag());
					currentZMat2.put(row,col,vec1IJ);
					currentZMat1.put(row,col,new Z(-sMatrix[ii][jj].real(), -sMatrix[ii][jj].imag()));
				}
			}//ii over port matrix
			try
			{
				Zmat invZMat1 = Inv.o(currentZMat1);
				// For a 1-port with S=1/3, (1-1/3)^-1 (1+1/3) = 2, and multiplying by z0=50 gives
				// back 100 ohms.
				Zmat Z = Times.o(invZMat1, currentZMat2);

				for (int ii=0; ii<portCount*portCount; ii++)
				{
					int col = ii%portCount;
					int row = (ii-col)/portCount;

					//the CITI files for S11, S12, S21, S22 look like this:
					//S[1,1]  = Z(0,0) = ii=0
					//S[1,2]  = Z(0,1) = ii=1
					//S[2,1]  = Z(1,0) = ii=2
					//S[2,2]  = Z(1,1) = ii=3
					zMatrix[ii][jj] = new Complex(referenceImpedance*Z.get(row,col).re,referenceImpedance*Z.get(row,col).im);
				}//ii over S-param vector
			}//end try/catch whole matrix inversion & fill out of S vector
			catch (Exception e)
			{
				System.out.println("Error: "+e.toString());
				// no Z at this point: NaN, and the others go on
				for (int ii=0; ii<portCount*portCount; ii++) zMatrix[ii][jj] = new Complex(Double.NaN, Double.NaN);
			}
		}//end jj over frequencies
	}//end convertSToZ()
 	/**
 	 * Z is rebuilt from S first, so the Y result always reflects the current S data, and Y is the
 	 * inverse of Z at each point.
 	 */
 	public final void convertZToY()
	{
		//make Z from S
		convertSToZ();

		//change base index
		resetBaseIndex();

		//make a 2D array of complex y vectors
		yMatrix = new Complex[portCount*portCount][frequencies.length];

		for (int jj=0; jj<frequencies.length; jj++)
		{
			//make a Zmat object and invert it at each point
			Zmat currentZMat = new Zmat(portCount, portCount);
			for (int ii=0; ii<portCount*portCount; ii++)
			{
				int row = ((ii%portCount)==0) ? ii/portCount : (ii-(ii%portCount))/portCount;
				int col = ii%portCount;
				Z thisZ = new Z(zMatrix[ii][jj].real(), zMatrix[ii][jj].imag());
				currentZMat.put(row,col,thisZ);
			}//ii over port matrix

			try
			{
				Zmat invZmat = Inv.o(currentZMat);

				for (int ii=0; ii<portCount*portCount; ii++)
				{
					//increment row when column==0
					int col = ((ii%portCount) != 0) ? ii%portCount : 0;
					int row = (ii-col)/portCount;

					//the CITI files for S11, S12, S21, S22 look like this:
					//S[1,1]  = Z(0,0) = ii=0
					//S[1,2]  = Z(0,1) = ii=1
					//S[2,1]  = Z(1,0) = ii=2
					//S[2,2]  = Z(1,1) = ii=3
					yMatrix[ii][jj] = new Complex(invZmat.get(row,col).re, invZmat.get(row,col).im);
				}//ii over S-param vector
			}//end try/catch whole matrix inversion & fill out of Y vector
			catch (Exception e)
			{
				System.out.println("Error: "+e.toString());
				// no Y at this point: NaN, and the others go on
				for (int ii=0; ii<portCount*portCount; ii++) yMatrix[ii][jj] = new Complex(Double.NaN, Double.NaN);
			}
		}//end jj over frequencies
	}//end convertZToY()
	/**
	 * This parses the same layout as readTouchstone but has no options line: the units default to
	 * Hz, S and 50 ohms, and the caller supplies the value format. Lines starting with '.' are
	 * skipped as well.
	 */
	public final void readDataFile(String inputFile, String dataFormat)
	{
		String pendingLine = "";
		Vector dataLines = new Vector();

		//defaults
		frequencyUnit = "Hz";
		parameterType = "S";
		referenceImpedance = 50.0;

		//number of data frequency points
		int numberFrequencies = 0;

		//number of tokens on the first data line
		int numberBlocksPerLine = 0;
		int totalTokensPerFrequency = 0;


		try
		{
			BufferedReader fileReader = new BufferedReader(new FileReader(inputFile));
			String thisLocalLine;
			while ((thisLocalLine = fileReader.readLine()) !=null)
			{
				if (!thisLocalLine.startsWith("!") &&
				   !thisLocalLine.startsWith(".") &&
				   !thisLocalLine.trim().equals(""))
				{
						if (thisLocalLine.indexOf("!") >= 0)
						{
							thisLocalLine = thisLocalLine.substring(0, thisLocalLine.indexOf("!"));
						}
						StringTokenizer lineParser = new StringTokenizer(thisLocalLine);
						// The record grouping here works as in readTouchstone. The first data line
						// fixes numberBlocksPerLine, the token count that later marks the start of
						// a record.
						if (numberFrequencies == 0)
						{
							if (numberBlocksPerLine == 0 && totalTokensPerFrequency == 0)
							{
								//numberBlocksPerLine must not be modified after it is initialized
								numberBlocksPerLine = lineParser.countTokens();
								totalTokensPerFrequency = lineParser.countTokens();
								pendingLine = thisLocalLine;
								//increment the number of points
								numberFrequencies += 1;
							}
						}
						else if (numberFrequencies == 1)
						{
							if (lineParser.countTokens() < numberBlocksPerLine)
							{
								//Concatenate the old line with the current line
								totalTokensPerFrequency += lineParser.countTokens();
								pendingLine = pendingLine+" "+thisLocalLine;
							}
							else
							{
								//keep new line as it is
								dataLines.addElement(pendingLine);
								pendingLine = thisLocalLine;
								//increment the number of points
								numberFrequencies += 1;
							}

						}
						else
						{
							if (lineParser.countTokens() == numberBlocksPerLine)
							{
								//keep new line as it is

								dataLines.addElement(pendingLine);
								pendingLine = thisLocalLine;
								//increment the number of points
								numberFrequencies += 1;
							}
							else
							{
								//Concatenate the old line with the current line
								pendingLine = pendingLine+" "+thisLocalLine;
							}
						}//end if else over whether this is the first or second line
						if (thisLocalLine.startsWith("!Noise")|| thisLocalLine.startsWith("!noise"))
						{
							break;
						}
				 }//end if the line starts with a comment
			}//end read through the whole file
			fileReader.close();
			dataLines.addElement(pendingLine);
		}//end try
		catch (Exception fileReadException)
		{
			// a file that cannot be read leaves the item empty
			System.out.println("ERROR in reading the input file "+fileReadException.toString());
			return;
		}//end catch if we can't read the file

		//allocate the parameter matrix for each frequency point
		portCount = (int)Math.sqrt((totalTokensPerFrequency-1)/2);
		frequencies = new double[numberFrequencies];
		if (parameterType.equals("S"))
		{
			sMatrix = new Complex[portCount*portCount][numberFrequencies];
		}
		else if (parameterType.equals("Y"))
		{
			yMatrix = new Complex[portCount*portCount][numberFrequencies];
		}
		else if (parameterType.equals("Z"))
		{
			zMatrix = new Complex[portCount*portCount][numberFrequencies];
		}

		String thisFileLine;
		double [] params = new double[totalTokensPerFrequency-1];
		Complex thisCurrentPoint = new Complex(0.0,0.0);
		try
		{
			for (int ii=0; ii<dataLines.size(); ii++)
			{
				thisFileLine = (String)dataLines.elementAt(ii);
				StringTokenizer pointParser = new StringTokenizer(thisFileLine);
				frequencies[ii] = Double.valueOf(pointParser.nextToken().trim()).doubleValue();

				for (int vv=0; vv<totalTokensPerFrequency-1; vv++)
				{
					params[vv] = Double.valueOf(pointParser.nextToken().trim()).doubleValue();
				}//vv over each reading in the line
            for (int jj=0; jj<portCount*portCount; jj++)
				{
					//convert the value pair to a complex point
					if (dataFormat.equals("MA"))
					{
						thisCurrentPoint = new Complex(params[jj*2]*Math.cos(Math.PI/180.0*params[jj*2+1]),
						  params[jj*2]*Math.sin(Math.PI/180.0*params[jj*2+1]));
					}
					else if (dataFormat.equals("DB"))
					{
						double tempMag = Math.pow(10.0,params[jj*2]/20.0);
						thisCurrentPoint = new Complex(tempMag*Math.cos(Math.PI/180.0*params[jj*2+1]),
						  tempMag*Math.sin(Math.PI/180.0*params[jj*2+1]));
					}
					else if (dataFormat.equals("RI"))
					{
						thisCurrentPoint = new Complex(params[jj*2], params[jj*2+1]);
					}

					//store current frequency and data
					if (parameterType.equals("S"))
					{
						// Pairs are stored in line order here, without the 2-port reordering that
						// readTouchstone applies.
						sMatrix[jj][ii]=new Complex(thisCurrentPoint);
					}
					else if (parameterType.equals("Z"))
					{
						zMatrix[jj][ii]=new Complex(thisCurrentPoint);
					}
					else if (parameterType.equals("Y"))
					{
						yMatrix[jj][ii]=new Complex(thisCurrentPoint);
					}
				}//end jj() over port parameters
			}//end ii() over the frequencies
			// The resamplers are built only after every point is parsed.
			buildResamplers();
		}//end try
		catch (Exception dataEx)
		{
			System.out.println("error: "+dataEx.toString());
		}//end catch
	}//end readDataFile()

	/**
	 * Reads a Touchstone file. It takes an options line starting with '#', '!' comments, and data
	 * records made of a frequency followed by value pairs, which may wrap over several lines. Y
	 * and Z data end up converted to S. A read or parse error is printed, and parsing stops at
	 * that point.
	 */
	public final void readTouchstone(String inputFile)
	{
		String pendingLine = "";
		Vector dataLines = new Vector();

		//number of data frequency points
		int numberFrequencies = 0;

		//number of tokens on the first data line
		int numberBlocksPerLine = 0;
		int totalTokensPerFrequency = 0;

		//default data format (in case its not specified in the file options header line
		dataFormat="RI";

		try
		{
			BufferedReader fileReader = new BufferedReader(new FileReader(inputFile));
			String thisLocalLine;
			while ((thisLocalLine = fileReader.readLine()) !=null)
			{
				// Whole-line comments and blank lines are dropped before any token counting.
				if (!thisLocalLine.startsWith("!") && !thisLocalLine.trim().equals(""))
				{

					//parse the units line
					if (thisLocalLine.startsWith("#"))
					{
						// The options line is read by position as "# unit type format R z0". A
						// missing token throws and ends the read.
						StringTokenizer optionsLineParser = new StringTokenizer(thisLocalLine);
						//skip over the "#" token
						optionsLineParser.nextToken();
						// The unit is upper-cased, for example GHZ. getUnitScale matches it by its
						// first letter only.
						frequencyUnit = optionsLineParser.nextToken().toUpperCase();
						parameterType = (optionsLineParser.nextToken().trim()).toUpperCase();
						dataFormat = (optionsLineParser.nextToken().trim()).toUpperCase();
						//skip over the "R" token
						optionsLineParser.nextToken();
						//next token is the reference impedance
						referenceImpedance = Double.valueOf(optionsLineParser.nextToken().trim()).doubleValue();
						// The options line is never counted as a data line.
						continue;
					}//end if the line starts with #
					else if (thisLocalLine.indexOf("!") >= 0)
					{
						// A trailing comment is stripped before tokens are counted, so it does not
						// change the record size.
						thisLocalLine = thisLocalLine.substring(0, thisLocalLine.indexOf("!"));
					}
					StringTokenizer lineParser = new StringTokenizer(thisLocalLine);
					// The first data line fixes numberBlocksPerLine. Later, a line with that many
					// tokens starts a new record.
					if (numberFrequencies == 0)
					{
						if (numberBlocksPerLine == 0 && totalTokensPerFrequency == 0)
						{
							//numberBlocksPerLine must not be modified after it is initialized
							numberBlocksPerLine = lineParser.countTokens();
							totalTokensPerFrequency = lineParser.countTokens();
							pendingLine = thisLocalLine;
							//increment the number of points
							numberFrequencies += 1;
						}
					}
					else if (numberFrequencies == 1)
					{
						// Until the second record starts, shorter lines continue the first record,
						// and their tokens add to totalTokensPerFrequency, which sizes every
						// record. For example, a 4-port record of 9+8+8+8 tokens gives 33.
						if (lineParser.countTokens() < numberBlocksPerLine)
						{
							//Concatenate the old line with the current line
							totalTokensPerFrequency += lineParser.countTokens();
							pendingLine = pendingLine+" "+thisLocalLine;
						}
						else
						{
							//keep new line as it is
							dataLines.addElement(pendingLine);
							pendingLine = thisLocalLine;
							//increment the number of points
							numberFrequencies += 1;
						}

					}
					else
					{
						// After the second record, a line with exactly the first line's token
						// count starts a new frequency point. Any other line is appended to the
						// pending record.
						if (lineParser.countTokens() == numberBlocksPerLine)
						{
							//keep new line as it is

							dataLines.addElement(pendingLine);
							pendingLine = thisLocalLine;
							//increment the number of points
							numberFrequencies += 1;
						}
						else
						{
							//Concatenate the old line with the current line
							pendingLine = pendingLine+" "+thisLocalLine;
						}
					}//end if else over whether this is the first or second line
					if (thisLocalLine.startsWith("!Noise")|| thisLocalLine.startsWith("!noise"))
					{
						break;
					}
				}//end if the line didn't start with !!!
			}//end read through the whole file
			fileReader.close();
			// The last pending record is flushed here because no following line closes it.
			dataLines.addElement(pendingLine);
		}//end try
		catch (Exception fileReadException)
		{
			// a file that cannot be read leaves the item empty
			System.out.println("ERROR in reading the input file "+fileReadException.toString());
			return;
		}//end catch if we can't read the file

		//allocate the parameter matrix for each frequency point
		portCount = (int)Math.sqrt((totalTokensPerFrequency-1)/2);
		frequencies = new double[numberFrequencies];
		if (parameterType.equals("S"))
		{
			sMatrix = new Complex[portCount*portCount][numberFrequencies];
		}
		else if (parameterType.equals("Y"))
		{
			yMatrix = new Complex[portCount*portCount][numberFrequencies];
		}
		else if (parameterType.equals("Z"))
		{
			zMatrix = new Complex[portCount*portCount][numberFrequencies];
		}


		String thisFileLine;
		// One slot per number after the frequency. The same array is reused for every record.
		double [] params = new double[totalTokensPerFrequency-1];
		Complex thisCurrentPoint = new Complex(0.0,0.0);
		try
		{
			for (int ii=0; ii<dataLines.size(); ii++)
			{
				thisFileLine = (String)dataLines.elementAt(ii);
				StringTokenizer pointParser = new StringTokenizer(thisFileLine);
				// The first token of each record is its frequency, in the unit from the options
				// line.
				frequencies[ii] = Double.valueOf(pointParser.nextToken().trim()).doubleValue();

				for (int vv=0; vv<totalTokensPerFrequency-1; vv++)
				{
					params[vv] = Double.valueOf(pointParser.nextToken().trim()).doubleValue();
				}//vv over each reading in the line
            for (int jj=0; jj<portCount*portCount; jj++)
				{
					//convert the value pair to a complex point
					if (dataFormat.equals("MA"))
					{
						// MA pairs are magnitude and angle in degrees.
						thisCurrentPoint = new Complex(params[jj*2]*Math.cos(Math.PI/180.0*params[jj*2+1]),
						  params[jj*2]*Math.sin(Math.PI/180.0*params[jj*2+1]));
					}
					else if (dataFormat.equals("DB"))
					{
						// DB pairs give the magnitude as 10^(dB/20). For example, -6 dB becomes
						// about 0.501.
						double tempMag = Math.pow(10.0,params[jj*2]/20.0);
						thisCurrentPoint = new Complex(tempMag*Math.cos(Math.PI/180.0*params[jj*2+1]),
						  tempMag*Math.sin(Math.PI/180.0*params[jj*2+1]));
					}
					else if (dataFormat.equals("RI"))
					{
						thisCurrentPoint = new Complex(params[jj*2], params[jj*2+1]);
					}

					//store current frequency and data
					if (parameterType.equals("S"))
					{
						sMatrix[touchstoneIndex(jj)][ii]=new Complex(thisCurrentPoint);
					}
					// Z and Y values in the file are normalised to R: back to ohm and siemens
					else if (parameterType.equals("Z"))
					{
						zMatrix[touchstoneIndex(jj)][ii]=thisCurrentPoint.scale(referenceImpedance);
					}
					else if (parameterType.equals("Y"))
					{
						yMatrix[touchstoneIndex(jj)][ii]=thisCurrentPoint.scale(1.0/referenceImpedance);
					}
				}//end jj() over port parameters
			}//end ii() over the frequencies
			//Y and Z data are held as S, as the other constructors do
			if (parameterType.equals("Y"))
			{
				convertYToZ();
			}
			else if (parameterType.equals("Z"))
			{
				convertZToS();
			}
			// From here parameterType labels the stored S data, whatever type the file held.
			parameterType = "S";
			// The resamplers are built only after all points are parsed, because they capture the
			// frequencies and S rows as they stand.
			buildResamplers();
		}//end try
		catch (Exception dataEx)
		{
			System.out.println("error: "+dataEx.toString());
		}//end catch
	}//end readTouchstone()

	/**
	 * A Touchstone line holds the rows in turn, but a 2-port line holds N11 N21 N12 N22: the stored
	 * index of the line's pair p.
	 */
	private int touchstoneIndex(int p)
	{
		return (portCount == 2 && (p == 1 || p == 2)) ? 3-p : p;
	}

	/**
	 * Reads S data from a CITI file. DATA lines name the columns in order, and a VAR_LIST or
	 * SEG_LIST section gives the frequencies. Each BEGIN...END block after that holds one column's
	 * values, one line per frequency. Only columns named S or S[...] are stored. A parse error is
	 * printed, and the data read up to that point is kept.
	 */
	public final void readCitiFile(String inputFile)
	{
		String thisLocalLine = "";

		//number of frequency points from the VAR line
		int numberOfDataPoints = 0;

		//Scratch variables used in the parsing
		int sDataCount=0;
		int startingDataIndex=0;

		//Flags about what to parse
		boolean [] cartesianFlags = null;
		// CITI frequencies are read as Hz.
		frequencyUnit="HZ";
		String lastString = "";
		Vector dataNames = new Vector();
		Vector dataTypes = new Vector();
		boolean lookingForSegments=false;
		boolean lookingForDataPoints=false;
		boolean lookingForDataBlock = false;
		// endCounter counts END lines since the last list end, so it is the file position of the
		// data block being read.
		int endCounter=0;
		int freqPointCounter=0;

		try
		{
			BufferedReader fileReader = new BufferedReader(new FileReader(inputFile));
			while ((thisLocalLine = fileReader.readLine()) !=null)
			{
				//ignore the hash header info
				if (thisLocalLine.startsWith("#"))
				{
					continue;
				}
				// The trailing space keeps VAR_LIST_BEGIN and VAR_LIST_END from matching here. For
				// example, "VAR FREQ MAG 201" gives 201 points.
				if (thisLocalLine.toUpperCase().startsWith("VAR "))
				{
					StringTokenizer varLineParser = new StringTokenizer(thisLocalLine);
					while (varLineParser.hasMoreTokens())
					{
						lastString = varLineParser.nextToken();
					}
					// The point count is taken from the last token on the VAR line.
					numberOfDataPoints = Integer.valueOf(lastString.trim()).intValue();
					continue;
				}
				if (thisLocalLine.toUpperCase().startsWith("DATA"))
				{
					// A DATA line is read as "DATA name type", for example "DATA S[1,1] RI".
					StringTokenizer dataParser = new StringTokenizer(thisLocalLine);
					//skip over the DATA token
					dataParser.nextToken();
					//add the data
					dataNames.addElement(dataParser.nextToken().trim());
					//add the data type
					dataTypes.addElement(dataParser.nextToken().trim());
					continue;
				}
				if (thisLocalLine.toUpperCase().startsWith("VAR_LIST_BEGIN"))
				{
					sDataCount = 0;
					// 5000 is a sentinel above any real column position, so the first S column
					// found replaces it.
					startingDataIndex = 5000;
					for (int ii=0; ii<dataNames.size(); ii++)
					{
						if ((((String)dataNames.elementAt(ii)).startsWith("S[") ||
							(((String)dataNames.elementAt(ii)).equals("S"))))
						{
							// The S columns are taken as one run starting at startingDataIndex,
							// because types and blocks are mapped by position from there.
							if (ii<startingDataIndex)
							{
								startingDataIndex=ii;
							}
							sDataCount++;
						}
					}
					// The port count comes from the number of S DATA columns. For example, four
					// S[i,j] lines give 2 ports.
					portCount = (int)Math.sqrt(sDataCount);
					cartesianFlags = new boolean[sDataCount];
					frequencies = new double[numberOfDataPoints];
					sMatrix = new Complex[sDataCount][numberOfDataPoints];
					for (int ii=startingDataIndex; ii < startingDataIndex+sDataCount; ii++)
					{
						String thisType = (String)dataTypes.elementAt(ii);
						// MA and DB types are polar and need conversion. Any other type is read as
						// real,imag.
						if (thisType.toUpperCase().startsWith("MA") || thisType.toUpperCase().startsWith("DB"))
						{
							cartesianFlags[ii-startingDataIndex] = false;
						}
						else
						{
							cartesianFlags[ii-startingDataIndex] = true;
						}
					}
					// In a VAR_LIST each following line is one frequency, and freqPointCounter
					// indexes it.
					lookingForSegments = false;
					lookingForDataPoints = true;
					lookingForDataBlock = false;
					freqPointCounter=0;
					continue;
				}//end if "VAR LIST BEGIN"
				if (thisLocalLine.toUpperCase().startsWith("VAR_LIST_END"))
				{
					// Reset here, so END lines are counted from the data blocks that follow the
					// list.
					endCounter=0;
					continue;
				}//end if "VAR_LIST_END"
				if (thisLocalLine.toUpperCase().startsWith("SEG_LIST_BEGIN"))
				{
					sDataCount=0;
					startingDataIndex = 5000;
					for (int jj=0; jj<dataNames.size(); jj++)
					{
						if ((((String)dataNames.elementAt(jj)).toUpperCase().startsWith("S[") ||
							(((String)dataNames.elementAt(jj)).toUpperCase().equals("S"))))
						{
							if (jj<startingDataIndex)
							{
								startingDataIndex=jj;
							}
							sDataCount++;
						}
					}
					portCount = (int)Math.sqrt(sDataCount);
					cartesianFlags = new boolean[sDataCount];
					frequencies = new double[numberOfDataPoints];
					sMatrix = new Complex[sDataCount][numberOfDataPoints];
					for (int jj=startingDataIndex; jj < startingDataIndex+sDataCount; jj++)
					{
						String thisType = (String)dataTypes.elementAt(jj);
						if (thisType.toUpperCase().startsWith("MA") || thisType.toUpperCase().startsWith("DB"))
						{
							cartesianFlags[jj-startingDataIndex] = false;
						}
						else
						{
							cartesianFlags[jj-startingDataIndex] = true;
						}
					}
					// In a SEG_LIST the following line gives the start and stop frequencies, and
					// the points are spread between them.
					lookingForSegments=true;
					lookingForDataPoints=false;
					lookingForDataBlock=false;
					freqPointCounter=0;
					continue;
				}//end if SEG_LIST_BEGIN
				if (thisLocalLine.toUpperCase().startsWith("SEG_LIST_END"))
				{
					endCounter=0;
					continue;
				}//end if "SEG_LIST_END"
				// Each BEGIN opens one column's block and restarts the frequency index at 0.
				if (thisLocalLine.toUpperCase().startsWith("BEGIN"))
				{
					lookingForSegments=false;
					lookingForDataPoints=false;
					lookingForDataBlock=true;
					freqPointCounter =0;
					continue;
				}//end if "BEGIN"
				if (thisLocalLine.toUpperCase().startsWith("END"))
				{
					endCounter++;
					// Each END closes one data block in file order. Reading stops once the blocks
					// up to the last S column have been counted, for example at the fourth END
					// when there are four S columns starting at position 0.
					if (endCounter-startingDataIndex == sDataCount)
					{
						break;
					}//these are the first N "END" lines for the p data
					continue;
				}//end if "END"
				// Lines outside any section are skipped, such as the CITIFILE and NAME lines
				// before the first section.
				if (!lookingForSegments && !lookingForDataPoints && !lookingForDataBlock)
				{
					continue;
				}

				//parse segment list
				if (lookingForSegments)
				{
					StringTokenizer segmentParser = new StringTokenizer(thisLocalLine);
					//skip over the first token
					segmentParser.nextToken();
					// Only the start and stop tokens are read. The point count used is the one
					// from the VAR line.
					double startFreq = Double.valueOf(segmentParser.nextToken().trim()).doubleValue();
					double endFreq = Double.valueOf(segmentParser.nextToken().trim()).doubleValue();
					for (int ii=0; ii<numberOfDataPoints;ii++)
					{
						// The points are spaced linearly between the segment start and end. For
						// example, 1 to 3 with 3 points gives 1, 2, 3.
						frequencies[ii] = startFreq+ii*(endFreq-startFreq)/(numberOfDataPoints-1);
					}
				}//end if segments

				//looking for a number of data point frequencies
				if (lookingForDataPoints)
				{
					// Each line is one frequency in Hz, stored at the current counter.
					double freq = Double.valueOf(thisLocalLine.trim()).doubleValue();
					frequencies[freqPointCounter] = freq;
				}//end if looking for datapoints

				//looking for the data block
				if (lookingForDataBlock)
				{
					// Data lines in a block are comma separated, real part first.
					StringTokenizer dataParser = new StringTokenizer(thisLocalLine,",");
					double real = Double.valueOf(dataParser.nextToken().trim()).doubleValue();
					double imag = Double.valueOf(dataParser.nextToken().trim()).doubleValue();

					//look up the data type for this column
					if (endCounter >= startingDataIndex)
					{
						// endCounter is the number of blocks already closed, so the current block
						// belongs to column endCounter - startingDataIndex. Blocks before the
						// first S column are skipped.
						if (cartesianFlags[endCounter-startingDataIndex])
						{
							sMatrix[endCounter-startingDataIndex][freqPointCounter]=new Complex(real,imag);
						}
						else
						{
							// MA (MAG) and DB columns hold magnitude (linear or in dB) and angle in
							// degrees, so they are converted to real and imaginary parts. All other
							// types are taken as real,imag pairs.
							if (((String)dataTypes.elementAt(endCounter)).toUpperCase().startsWith("DB"))
								real = Math.pow(10.0, real/20.0);
							sMatrix[endCounter-startingDataIndex][freqPointCounter]=
							new Complex(real*Math.cos(imag*Math.PI/180.0), real*Math.sin(imag*Math.PI/180.0));
						}
					}
				}//end if looking for data block
				// The counter advances on every non-keyword line and is reset at VAR_LIST_BEGIN,
				// SEG_LIST_BEGIN and each BEGIN, so it indexes frequency points within the current
				// section.
				freqPointCounter++; //runs over all data points of frequency and PVAL
			}//end read through the whole file
			fileReader.close();
		}//end try
		catch (Exception fileReadException)
		{
			System.out.println("ERROR in parsing the input file "+fileReadException.toString());
		}//end catch if we can't read the file
	}//end parse the CITI file

	/**
	 * The prefix is matched case-insensitively, and any unknown unit scales by 1.
	 */
	private double getUnitScale()
	{
		if (frequencyUnit.toUpperCase().startsWith("K"))
		{
			return unitScales[1];
		}
		else if (frequencyUnit.toUpperCase().startsWith("M"))
		{
			return unitScales[2];
		}
		else if (frequencyUnit.toUpperCase().startsWith("G"))
		{
			return unitScales[3];
		}
		else if (frequencyUnit.toUpperCase().startsWith("T"))
		{
			return unitScales[4];
		}
		else
		{
			return unitScales[0];
		}
	}
	/**
	 * MA and DB give magnitude (linear or dB) with the angle in degrees from getPhase. Any other
	 * format gives the real part, paired with the imaginary part.
	 */
	private double getMagnitude(int p, int freqIndex, String type, String format)
	{
		if (type.equalsIgnoreCase("Y"))
		{
			if (format.equalsIgnoreCase("MA"))
			{
				return yMatrix[p][freqIndex].abs();
			}
			else if (format.equalsIgnoreCase("DB"))
			{
				return 20.0*MathUtil.log10(yMatrix[p][freqIndex].abs());
			}
			else
			{
				return yMatrix[p][freqIndex].real();
			}
		}
		else if (type.equalsIgnoreCase("Z"))
		{
			if (format.equalsIgnoreCase("MA"))
			{
				return zMatrix[p][freqIndex].abs();
			}
			else if (format.equalsIgnoreCase("DB"))
			{
				return 20.0*MathUtil.log10(zMatrix[p][freqIndex].abs());
			}
			else
			{
				return zMatrix[p][freqIndex].real();
			}
		}
		else
		{
			if (format.equalsIgnoreCase("MA"))
			{
				return sMatrix[p][freqIndex].abs();
			}
			else if (format.equalsIgnoreCase("DB"))
			{
				return 20.0*MathUtil.log10(sMatrix[p][freqIndex].abs());
			}
			else
			{
				return sMatrix[p][freqIndex].real();
			}
		}
	}
	/**
	 * Pairs with getMagnitude: it gives degrees for MA and DB, and the imaginary part otherwise.
	 * Any type other than Y or Z reads S.
	 */
	private double getPhase(int p, int freqIndex, String type, String format)
	{
		if (type.equalsIgnoreCase("Y"))
		{
			if (format.equalsIgnoreCase("MA"))
			{
				return 180.0*yMatrix[p][freqIndex].arg()/Math.PI;
			}
			else if (format.equalsIgnoreCase("DB"))
			{
				return 180.0*yMatrix[p][freqIndex].arg()/Math.PI;
			}
			else
			{
				return yMatrix[p][freqIndex].imag();
			}
		}
		else if (type.equalsIgnoreCase("Z"))
		{
			if (format.equalsIgnoreCase("MA"))
			{
				return 180.0*zMatrix[p][freqIndex].arg()/Math.PI;
			}
			else if (format.equalsIgnoreCase("DB"))
			{
				return 180.0*zMatrix[p][freqIndex].arg()/Math.PI;
			}
			else
			{
				return zMatrix[p][freqIndex].imag();
			}
		}
		else
		{
			if (format.equalsIgnoreCase("MA"))
			{
				return 180.0*sMatrix[p][freqIndex].arg()/Math.PI;
			}
			else if (format.equalsIgnoreCase("DB"))
			{
				return 180.0*sMatrix[p][freqIndex].arg()/Math.PI;
			}
			else
			{
				return sMatrix[p][freqIndex].imag();
			}
		}
	}
	/**
	 * Writes the S data as a CITI file when typeChosen starts with CITI, and as Touchstone
	 * otherwise. format (RI, MA or DB) chooses the value pairs and is also written into the
	 * header. Errors while writing are only printed.
	 */
	public final void writeFile(String typeChosen, String fileName, String format)
	{
		//string format strings
		String freqFormatString = new String("%"+10+"f");
		String dataFormatString = new String("%"+(12)+"."+(7)+"f");
		String emptyString = new String("%"+(12)+"s");

		//formatter objects
		PrintfFormat freqFormatter = new PrintfFormat(freqFormatString);
		PrintfFormat dataFormatter = new PrintfFormat(dataFormatString);

		String paramString = "S";
		// One- and three-port files put a full row per line, and the static setting stays changed
		// for later writes.
		if (portCount == 1 || portCount == 3)
		{
			columnsPerLine = portCount;
		}

		try
		{
			PrintWriter pw = new PrintWriter(new FileWriter(fileName));
			if (typeChosen.toUpperCase().startsWith("CITI"))
			{
				pw.println("CITIFILE A.01.00");
				pw.println("#NA generated by Acme Suite");
				pw.println("NAME "+paramString+"DATA");
				// The last token of the VAR line is the point count, which readCitiFile reads
				// back.
				pw.println("VAR FREQ MAG "+frequencies.length);
				for (int ii=0; ii<sMatrix.length; ii++)
				{
					// ii = (toPort-1)*portCount + (fromPort-1). For example, ii=1 in a 2-port is
					// labelled S[1,2].
					int fromPort = 1+(ii%portCount);
					int toPort = 1+(ii-fromPort+1)/portCount;
					// DATA lines follow sMatrix row order, and one BEGIN...END block per row is
					// written below in the same order. That matches how readCitiFile maps blocks
					// to columns by position.
					pw.println("DATA "+paramString+"["+toPort+","+fromPort+"] "+format);
				}
				pw.println("VAR_LIST_BEGIN");
				for (int k=0; k<frequencies.length; k++)
				{
					// CITI frequencies are written in Hz, while Touchstone frequencies keep the
					// file's unit and label.
					pw.println(freqFormatter.format(frequencies[k]*getUnitScale()));
				}
				pw.println("VAR_LIST_END");
				for (int p=0; p<sMatrix.length; p++)
				{
					pw.println("BEGIN");
					for (int k=0; k<frequencies.length; k++)
					{
						pw.println(
						  dataFormatter.format(getMagnitude(p,k,paramString,format))+", "+
						  dataFormatter.format(getPhase(p,k,paramString,format))
						  );
					}
					pw.println("END");
				}
			}//end if this is a CITI file
			else
			{
				// The embedded newline leaves a blank line after each header line, and
				// readTouchstone skips blank lines.
				pw.println("! Touchstone file generated by Acme Suite\n");
				// The frequencies below are written unscaled in frequencyUnit, so the label
				// written here has to match them.
				pw.println("# "+frequencyUnit+" "+paramString+" "+format+" R "+referenceImpedance+"\n");
				for (int k=0; k<frequencies.length; k++)
				{
					pw.print(freqFormatter.format(frequencies[k]));
					pw.print(" ");
					for (int p=0; p<sMatrix.length; p++)
					{
						// touchstoneIndex is its own inverse, so a 2-port is written in N11 N21
						// N12 N22 order, the order readTouchstone expects.
						pw.print(dataFormatter.format(getMagnitude(touchstoneIndex(p),k,paramString,format)));
						pw.print(" ");
						pw.print(dataFormatter.format(getPhase(touchstoneIndex(p),k,paramString,format)));
						// A line break follows every columnsPerLine pairs, and continuation lines
						// are indented by a 12-wide blank field.
						if (sMatrix.length == 1 || (p > 0 && ((p+1)%columnsPerLine)==0))
						{
							// With columnsPerLine 4, a 2-port breaks after p=3, and a 4-port
							// breaks after p=3, 7, 11 and 15. A 1-port breaks after p=0 only
							// through the sMatrix.length test, since the p > 0 test excludes it.
							pw.println();
							if (p<sMatrix.length-1)
							{
								pw.print(StringFormatter.sprintf(emptyString," "));
							}
						}//end if we've filled out the columns of this line
						else
						{
							pw.print(" ");
						}//end if we're not at the end of this line
					}//end p()
					// When the last pair already ended its line, this leaves a blank line between
					// records, which the readers skip.
					pw.println();
				}//end k()
			}//end if Touchstone
			pw.close();
		}//end try
		catch (Exception e)
		{
			System.out.println("Error: "+e.toString());
		}
	}//end writeFile() method

	/**
	 * Labels follow the CITI DATA naming in writeFile. For example, with label "S", row 1 of a
	 * 2-port is "S(1,2)".
	 */
	public final String[] getParameterNames(String paramLabel)
	{
		String [] paramLabels = new String[sMatrix.length];
		for (int ii=0; ii<sMatrix.length; ii++)
		{
			int fromPort = 1+(ii%portCount);
			int toPort = 1+(ii-fromPort+1)/portCount;
			paramLabels[ii] = paramLabel+"("+toPort+","+fromPort+")";
		}
		return paramLabels;
	}//end getParameterNames(String)
	public final double getReferenceImpedance() {return referenceImpedance;}
	public final String getParameterType() {return parameterType;}
	public final String getFrequencyUnitLabel() {return frequencyUnit;}

	//Setters
	public final void setParameterType(String paramChoice) {parameterType = paramChoice;}

 	//member variables
	double[] frequencies; //frequencies in units of frequencyUnit
	private Hashtable table; //values stored by storeValue()
	/**
	 * The order is Hz, kHz, MHz, GHz, THz, and the indices used in getUnitScale and
	 * normalizeFrequencyUnit depend on it.
	 */
	private double [] unitScales = {1.0, 1.0E3, 1.0E6, 1.0E9, 1.0E12};
	double referenceImpedance = 50.0;
 	Complex [][] sMatrix = null;  //this refers to the S matrix
 	Complex [][] yMatrix;
 	Complex [][] zMatrix;

	private BoundedInterpolator [] resamplers;

	//internal data type for parameters is S
	private String parameterType = "S";
	// value format of the file read: RI, MA or DB
	private String dataFormat = "RI";
	String frequencyUnit = "HZ";
	int portCount = 0;
	private GPOF0 [] gpofModels;
	private boolean modified = false;

	public final double [] getFrequencies() {return frequencies;}
	public final double [] getScaledFrequencies()
	{
		double [] scaledFreqs = new double[frequencies.length];

		for (int ii=0; ii<frequencies.length; ii++)
		{
			scaledFreqs[ii] = frequencies[ii]*getUnitScale();
		}
		return scaledFreqs;
	}
	public final int getPortCount() {return portCount;}
	public final Complex [][] getSParameters()
	{
		return sMatrix;
	}
	/** One GPOF fit per S row, over the frequencies in Hz; refitted on every call, since S may have changed. */
	public final GPOF0 [] getGpofModels()
	{
		// The step is the spacing of the first two points in Hz, so at least two frequencies are
		// needed. For example, 1.00 and 1.01 GHz give a step of 1e7.
		double step = (frequencies[1]-frequencies[0])*getUnitScale();
		gpofModels = new GPOF0[sMatrix.length];
		for (int ii=0; ii<sMatrix.length; ii++)
		{
			Vector samples = new Vector();
			for (int k=0; k<sMatrix[ii].length; k++) samples.add(toZ(sMatrix[ii][k]));
			gpofModels[ii] = new GPOF0(samples, -1, step, 1);
			gpofModels[ii].fit();
		}
		return gpofModels;
	}
	/**
	 * Frequencies are taken as ascending: the first is the minimum and the last is the maximum.
	 */
	public final double getMinFrequency() {return frequencies[0]*getUnitScale();}
	public final double getMaxFrequency() {return frequencies[frequencies.length-1]*getUnitScale();}
	public final String getDataFormat() {return dataFormat;}

	/**
	 * Keeps the listed ports (1-based, in the order given) and leaves the others open: the listed
	 * rows and columns of Z, converted back to S.
	 */
	public final void reducePorts(int [] indices)
	{
		// Z is built from the current S while portCount still holds the old value.
		convertSToZ();
		int k = indices.length;
		Complex [][] reduced = new Complex[k*k][];
		// New element (ii,jj) is old Z(indices[ii], indices[jj]). For example, keeping ports {1,3}
		// of a 3-port takes Z rows 0, 2, 6 and 8.
		for (int ii=0; ii<k; ii++)
			for (int jj=0; jj<k; jj++)
				reduced[ii*k+jj] = zMatrix[(indices[ii]-1)*portCount+indices[jj]-1].clone();
		// portCount must be k before convertZToS, which sizes S by it. Y is dropped because it
		// describes the old set of ports.
		portCount = k;
		zMatrix = reduced;
		yMatrix = null;
		convertZToS();
		// The row count changed, so the interpolators are rebuilt.
		buildResamplers();
	}

	/** @return a copy of this item renormalized from its real reference impedance to newZ on every port */
	public final DataItem renormalize(double newZ)
	{
		RenormalizedNetwork r = new RenormalizedNetwork(this);
		Complex [] zs = new Complex[portCount];
		// Every port slot holds the same Complex instance.
		Arrays.fill(zs, new Complex(newZ));
		r.renormalize(zs);
		r.referenceImpedance = newZ;
		((DataItem)r).buildResamplers();
		return r;
	}

	/** @return the S matrix at freqHz (in Hz), interpolated; element [i][j] is S(i+1,j+1) */
	public final Complex [][] getSParameters(double freqHz)
	{
		// The resamplers are built on first use when none exist yet.
		if (resamplers == null) buildResamplers();
		Complex [][] s = new Complex[portCount][portCount];
		// Row ii goes to [ii/portCount][ii%portCount]. In a 2-port, row 2 is S(2,1) and lands at
		// [1][0].
		for (int ii=0; ii<sMatrix.length; ii++)
			s[ii/portCount][ii%portCount] = resamplers[ii].evaluate(freqHz);
		return s;
	}
	/**
	 * Returns the live Z array from the last fill, which is null if none has happened yet.
	 */
	public final Complex [][] getZParameters() {return zMatrix;}
}
