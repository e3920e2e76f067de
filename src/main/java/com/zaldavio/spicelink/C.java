package com.zaldavio.spicelink;

import com.zaldavio.dsp.Complex;

import java.util.StringTokenizer;

public class C extends ComponentModel implements Device {

    /* Format: C<name> <node1> <node2> <value> or C<name> <node1> <node2> C=<value> */
    /* <value> is a real number and represents the capacitance in Farads*/
    public C(String cmd) {
	// Tokens are whitespace-separated, so a missing node or value token makes nextToken throw
	// NoSuchElementException.
	StringTokenizer st = new StringTokenizer(cmd);
	name = st.nextToken();
	nodes = new String[2];
	nodes[0] = st.nextToken();
	nodes[1] = st.nextToken();
	// initializing the array of parameters
	elements = new ComponentParameter[1];
	// next token should be the capacitance value
	String caps = st.nextToken();
        // Accepts both "2p" and "C=2p"; with '=', only the text after it is kept as the value.
        int equalPosition = caps.indexOf("=");
        if (equalPosition >= 0)
            elements[0] = new ComponentParameter("NUMBER", "C",
                                                 caps.substring(equalPosition + 1), 2, null, true, "Capacitance");
        else
	   elements[0] = new ComponentParameter("NUMBER", "C", caps, 2,  null, true, "Capacitance");
    }

    @Override
    public final Complex[][] computeSParams(double freq) {
	// The previous matrix is dropped first so the field always holds the result of the latest
	// call.
	sParameters = null;
	// assume a closed form of S parameter matrix possible
	// Y = [i*wC, -iwC; -iwC, iwC]
	String capVal = getElementValue("C");
	// If the value is empty or cannot be parsed, c stays 0, so Ycap is 0 and the capacitor is
	// modelled as an open circuit.
	double c = 0.0;
	if (capVal.equals(""))
	    System.out.println("L value is not properly extracted.");
	else
	    try {
             c = EngNumber.parse(capVal).getValue();
	    }
	    catch(Exception ex) {
        System.out.println("Warning: unrecognized value: " + capVal);
	    }
	// Admittance of the capacitor, jωC; e.g. 1p at 1e9 Hz gives about 0.00628j S.
	Complex Ycap = new Complex(0.0, 2.0 * Math.PI * freq * c);
	// With the default 50 ohm reference this is 0.02 S.
	Complex Y0 = new Complex(1.0 / referenceImpedance); // reference admittance
	// With exactly one grounded node the device is a one-port; with none or both grounded the
	// two-port form below is used.
	if (getGroundedCount() == 1) {
	 // use the model with one node grounded
	    sParameters = new Complex[1][1];
	    // S11 = (Y0-Ycap)/(Y0+Ycap)
	    sParameters[0][0] = Y0.subtract(Ycap).divide(Y0.add(Ycap));
	    return sParameters;
	}
	else {
	    sParameters = new Complex[2][2];
	    // Shared denominator Y0 + 2·Ycap for all four entries; the matrix is symmetric.
	    Complex temp = Y0.add(Ycap.multiply(2.0));
	    sParameters[0][0] = Y0.divide(temp);
	    sParameters[0][1] = Ycap.multiply(2.0).divide(temp);
	    sParameters[1][0] = Ycap.multiply(2.0).divide(temp);
	    sParameters[1][1] = Y0.divide(temp);
	    return sParameters;
	}
    }

    @Override
    public final void printSParams(double freq) {
	System.out.println("S-parameter block from " + name + ":");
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
	netForm.append(name + " ");
	// print the nodes
	for (int i=0; i< nodes.length; i++) {
	    netForm.append(nodes[i] + " ");
	}
	for (int j=0; j<elements.length; j++) {
	    netForm.append(elements[j].format());
	}
	return netForm.toString();
    }

    /**
     * "Ca n1 n2 1p" has no grounded node and prints a 2x2 block; "Cb out GND C=2p" has one and
     * prints 1x1.
     */
    public static void main(String[] args) {
	String a = "Ca n1 n2 1p";
	String b = "Cb out GND C=2p";
	Device c = new C(a);
	Device d = new C(b);
	System.out.println(c.computeNodes());
	System.out.println("  Number of nodes grounded = " + ((C)c).getGroundedCount() );
	System.out.println("Frequency at: " + 1e9);
	c.printSParams(1e9);
	System.out.println(d.computeNodes());
	System.out.println("  Number of nodes grounded = " + ((C)d).getGroundedCount() );
	d.printSParams(1e9);
    }
}
