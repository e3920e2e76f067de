package com.zaldavio.spicelink;

import Jama.Matrix;

import Jampack.Inv;
import Jampack.Minus;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A group of inductors and mutual inductances modelled as one multiport, with two ports per
 * inductor.
 */
public class CoupledInd extends ComponentModel implements Device {

    // all inductors within the block
    private Vector inductors = new Vector();
    // all mutual inductances within the block
    private Vector mutuals = new Vector();

    private String[][] inductanceStrings;
    private double[][] admittanceMatrix;
    private Complex[][] complexMatrix;

    public CoupledInd(String inductorDeclaration) {
	// parse the element lines and build the admittance matrix
	parseElements(inductorDeclaration);
    }

    /**
     * Input is element lines separated by '|', e.g. "L1 a 0 1n | L2 b c 1n | M1 L1 L2 0.4n". Lines
     * starting with anything other than L or M only contribute to the name.
     */
    private void parseElements(String cmd) {
	// tokenize on the delimiter '|'
	StringTokenizer st = new StringTokenizer(cmd, "|");
        StringBuffer temp = new StringBuffer();
	inductors = new Vector();
	mutuals = new Vector();
	List indNames = new ArrayList();
	while (st.hasMoreTokens()) {
          String line = st.nextToken().trim();
	   StringTokenizer element = new StringTokenizer(line);
	   String eleName = element.nextToken();
           temp.append(eleName);
           if (st.hasMoreTokens())
            temp.append(":");

	   if (line.startsWith("L")) {
	       // extract pairs of inductors
	       // make it easy for computation purpose out of the name
	       L current = new L(line);
	       inductors.addElement(current);
	       indNames.add(eleName);
	   }
	   else if (line.startsWith("M")) {
	       M current = new M(line);
	       mutuals.addElement(current);
	   }
	}
    // the coupled inductor name joins all element names with ':'
    name = temp.toString();
	// create an array of nodes
    // first find the number of nodes from the inductors
	nodes = new String[inductors.size()*2];
	// create the inductance matrix
	inductanceStrings = new String[inductors.size()][inductors.size()];
	for (int i=0; i<inductors.size(); i++) {
	    L temp1 = (L) inductors.elementAt(i);
	    // Node order is L1 node1, L1 node2, L2 node1, ...; the admittance matrix rows follow this
	    // order.
	    nodes[2*i] = temp1.getNodeName(0);
	    nodes[2*i+1] = temp1.getNodeName(1);
	    inductanceStrings[i][i] =  temp1.getElementValue("L");
	    // temporarily set the mutual inductances to be zero
	    for (int j=0; j<inductors.size(); j++) {
		if (j != i)
		    inductanceStrings[i][j]  = "0";
	    }
	}

	// use names to get connection information
	// go through all mutual inductors to fill in the inductance matrix
	for (int k=0; k<mutuals.size(); k++) {
	    M temp2 = (M) mutuals.elementAt(k);
	    // Mutuals refer to inductors by element name; an unknown name gives -1 here and the array
	    // writes below throw.
	    int refIndex1 = indNames.indexOf(temp2.inductor1);
	    int refIndex2 = indNames.indexOf(temp2.inductor2);
	    String mutualInductance = temp2.getElementValue("M");
	    // Written symmetrically so the inductance matrix stays symmetric; a later M for the same
	    // pair overwrites an earlier one.
	    inductanceStrings[refIndex1][refIndex2] = mutualInductance;
	    inductanceStrings[refIndex2][refIndex1] = mutualInductance;
	}
	// now we have the inductanceMatrix

	// convert this to double values
	int size = inductanceStrings.length;
	double[][] inductanceMatrix = new double[size][size];
	for (int i=0; i<size; i++)
	       for (int j=0; j<size; j++)
		    inductanceMatrix[i][j] = EngNumber.parse(inductanceStrings[i][j]).getValue();

	// get Y matrix
	// take the inverse of the inductance matrix
	Matrix inverseInductance = new Matrix(inductanceMatrix).inverse();

	// an m x (2*m) matrix
	double[][] incidence = new double[size][2*size];
	// Incidence matrix: row i has +1 at column 2i and -1 at column 2i+1, linking inductor i to its
	// two nodes.
	for (int i=0; i<size; i++) {
	    for(int j=0; j<2*size; j++) {
		if (j == i*2)
		    incidence[i][j] = 1.0;
		else if (j == i*2+1)
		    incidence[i][j] = -1.0;
		else
		    incidence[i][j] = 0.0;
	    }
	}
	Matrix cMatrix = new Matrix(incidence);
	// C^T·L^-1·C gives a 2m x 2m nodal matrix; two inductors give 4x4. It is frequency independent
	// and scaled by 1/(jω) later.
	cMatrix = cMatrix.transpose().times(inverseInductance).times(cMatrix);

	admittanceMatrix = cMatrix.getArray();
    }  // end of parseElements

    @Override
    public final Complex[][] computeSParams(double freq) {

	// Jampack is switched to 0-based indexing before any put/get below.
	resetBaseIndex();

	// angular frequency
	double omega = 2.0*Math.PI* freq;
	int size = admittanceMatrix.length;
	// set up the sizes of *Matrix and complexMatrix
	// S = (Y0I-Yc)(Y0I+Yc)^-1
	// the complex Yc is Y_matrix/ (i*omega)
	complexMatrix = new Complex[size][size];
	Zmat plusMatrix = new Zmat(size, size);
	Zmat minusMatrix = new Zmat(size, size);
	for (int i=0; i<size; i++) {
	    for (int j=0; j<size; j++) {
		if (i== j) {
                // plus = I + j·Z0·Γ/ω and minus = I - j·Z0·Γ/ω, where Γ is the admittanceMatrix.
                // At freq 0, omega is 0 and these entries become infinite.
                plusMatrix.put(i, j, new Z(1.0, (referenceImpedance * admittanceMatrix[i][j]) /omega));
                minusMatrix.put(i, j, new Z(1.0,  (-1.0 * referenceImpedance * admittanceMatrix[i][j]) /omega));
		}
		else {
                plusMatrix.put(i, j, new Z(0.0,  (referenceImpedance * admittanceMatrix[i][j]) /omega));
                minusMatrix.put(i, j, new Z(0.0,  (-1.0* referenceImpedance * admittanceMatrix[i][j]) /omega));
		}
	    }
	}
	try {
        // If inversion fails (at freq 0, say), this frequency has no S and complexMatrix is NaN.
        complexMatrix = toComplexMatrix(Times.o(plusMatrix, Inv.o(minusMatrix)));
	}
	catch(Exception ex) {
	    System.out.println("Error during complex matrix inversion: " + ex.toString());
	    for (int i=0; i<size; i++)
		for (int j=0; j<size; j++) complexMatrix[i][j] = new Complex(Double.NaN, Double.NaN);
	}
	// remove the ground nodes
	// nodes named 0 or GND are grounded
	int groundCount =  getGroundedCount();
	if (groundCount == 0) {
                // no need to reduce dimensions
	    return complexMatrix;
	}
	int totalCount = nodes.length;
	// Ungrounded nodes are placed first and grounded nodes last, keeping their original order, so
	// the matrix can be split into blocks.
	int[] idMapping = new int[totalCount];
	int count = 0;
	for (int i=0; i<totalCount; i++) {
	    if (grounded[i] == false) {
		idMapping[count] = i;
		count++;
	    }
	}
	for (int i=0; i<totalCount; i++) {
	    if (grounded[i] == true) {
		idMapping[count] = i;
		count++;
	    }
	}

	// assume the node locations are [a b; c d]
	// create these
	Zmat a = new Zmat(totalCount-groundCount, totalCount-groundCount);
	Zmat b = new Zmat(totalCount-groundCount, groundCount);
	Zmat c = new Zmat(groundCount, totalCount-groundCount);
	Zmat d = new Zmat(groundCount, groundCount);
	for (int i=0; i<totalCount; i++) {
	    for(int j=0; j<totalCount; j++) {
		Z temp = new Z(complexMatrix[idMapping[i]][idMapping[j]].getReal(), complexMatrix[idMapping[i]][idMapping[j]].getImag());
		if (i < totalCount - groundCount)
		    if (j < totalCount - groundCount)
			a.put(i, j, temp);
		    else
			b.put(i, j-totalCount+groundCount, temp);
		else
		    if (j < totalCount - groundCount)
			c.put(i-totalCount+groundCount, j, temp);
		    else {
		     // d + I: add 1 to the real part of the diagonal terms of d
		     if (i == j) temp = new Z(temp.re + 1.0, temp.im);
			d.put(i-totalCount+groundCount, j-totalCount+groundCount, temp);
		       }
	    }
	}
	// a' = a - b*d^-1*c
	try {
    // Schur complement: the grounded ports are eliminated and the result is (ungrounded x
    // ungrounded).
    a = Minus.o(a, Times.o(b, Times.o(Inv.o(d),c)));
	Complex[][] result = new Complex[totalCount-groundCount][totalCount-groundCount];
	for (int i=0; i<totalCount-groundCount; i++) {
	    for (int j=0; j<totalCount-groundCount; j++) {
             Z temp = a.get(i, j);
             result[i][j] = new Complex(temp.re, temp.im);
		}
	}
	return result;
	}
	catch(Exception ex) {
	    System.out.println("Error during ground nodes removal: " + ex.toString());
	    // Callers receive null on failure; printSParams would then throw.
	    return null;
	}
    }

    @Override
    public final void printSParams(double freq) {
	System.out.println("S-parameter block from " + name + ":");
	System.out.print("corresponding to nodes {");
	for (int i=0; i<nodes.length; i++) {
	    System.out.print(nodes[i] + " ");
	}
	System.out.println("}");
	Complex[][] sMatrix = computeSParams(freq);
	for (int i=0; i<sMatrix.length; i++) {
	    for (int j=0; j<sMatrix[i].length; j++) {
		System.out.print(sMatrix[i][j].toString() + " ");
	    }
	    System.out.println();
	}
    }

    @Override
    public final String computeNodes() {
	StringBuffer netForm = new StringBuffer();
	// print the name
	netForm.append("* coupled inductors " + name +"\n");
	// print each individual inductance and mutual inductance
	for (int i=0; i<inductors.size(); i++) {
	    L temp = (L) inductors.elementAt(i);
	    netForm.append(temp.computeNodes()+"\n");
	}
	for (int i=0; i<mutuals.size(); i++) {
	    M temp = (M) mutuals.elementAt(i);
	    netForm.append(temp.computeNodes()+"\n");
	}
	return netForm.toString();
    }

    public static void main(String[] args) {
				String decl = "L1 mid_p1 0 1n | L2 mid_n1 node_outn 1n | M1 L1 L2 0.4n";
				CoupledInd temp = new CoupledInd(decl);
	System.out.println("Coupled inductor name is " + temp.name);
	System.out.println("Spanned node names are: ");
	for (int i=0; i<temp.nodes.length; i++)
	    System.out.println(temp.nodes[i]);
	System.out.println("matL =");
	for (int i=0; i<temp.inductanceStrings.length; i++) {
	    for (int j=0; j<temp.inductanceStrings[0].length; j++)
		System.out.print(temp.inductanceStrings[i][j]+", ");
	    System.out.println();
	}
	System.out.println();

	System.out.println("Yc matrix:");
	for (int i=0; i<temp.admittanceMatrix.length; i++) {
	    for (int j=0; j<temp.admittanceMatrix[0].length; j++)
		System.out.print(temp.admittanceMatrix[i][j]+", ");
	    System.out.println();
	}

	System.out.println("Frequency at: " + 1e9);
	temp.printSParams(1e9);
    }
}
