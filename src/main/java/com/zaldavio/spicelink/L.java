/*
 * Models a two-terminal inductor read from a netlist line and turns it into a one-port or two-port
 * S-parameter block at a given frequency. Each constructed instance is registered by name in a
 * static table, and byName reads that table so other components can find an inductor once it has
 * been built. computeSParams reads the stored L parameter back, converts it to a number and picks
 * the block shape from the inherited grounded count. printSParams and computeNodes use the same
 * node and parameter fields.
 */
package com.zaldavio.spicelink;

import com.zaldavio.dsp.Complex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class L extends ComponentModel implements Device {
	/**
	 * Shared by all instances; a later inductor with the same name replaces the earlier entry.
	 */
	private static Hashtable inductors = new Hashtable();

	public static L byName(String refDes){
		// Returns null when no inductor of that name has been constructed yet.
		return (L) inductors.get(refDes);
	}
	
	public L (String s) {
		StringTokenizer st = new StringTokenizer(s);

		// Name
		name = st.nextToken();

		// Nodes
		nodes = new String[2];
		nodes[0] = st.nextToken();
		nodes[1] = st.nextToken();

		// Elements
		elements = new ComponentParameter[1];
		// The value is the fourth token; with fewer tokens nextToken throws before the registry
		// update at the end.
		String parameter = st.nextToken();
		int indexOfEqual = parameter.indexOf("=");

		// Only the text after the first '=' is kept and the key is not checked, so 'L=2p' and '2p'
		// store the same value.
		if (indexOfEqual >= 0) { // Given in key=value form
			String value = parameter.substring(indexOfEqual + 1);
			elements[0] = new ComponentParameter("NUMBER", "L", value, 2, null, true, "Inductance");
		} else {
			elements[0] = new ComponentParameter("NUMBER", "L", parameter, 2, null, true, "Inductance");
		}

		L.inductors.put(name,this);  // Save to hashtable
	}

	@Override
	public final Complex[][] computeSParams(double freq) {
		sParameters = null;

		// Pick up the inductance (in henry)
		double indValue = 0;
		String indValueStr = getElementValue("L");
		// An empty or unparsable value leaves the inductance at 0, so Z is 0 and a one-port load
		// gets S11 = -1.
		if (indValueStr.equals("")) {
			System.out.println("L value is not properly extracted.");
		} else {
			try {
				EngNumber enL = EngNumber.parse(indValueStr);
				indValue = enL.getValue();
			} catch (Exception e) {
				System.out.println("Warning: unrecognized value: " + indValueStr);
			}
		}

		// Impedance of the inductor: j*2*pi*f*L
		Complex impedance = new Complex(0, 2*Math.PI*freq*indValue);
		Complex refImpedance = new Complex(referenceImpedance);  // Reference impedance Z0

		// Generate a S-parameter block for a 1-port load.
		if (groundedCount == 1) {
			// A grounded count of exactly 1 gives a one-port reflection S11 = (Z - Z0)/(Z + Z0);
			// any other count takes the series form below.
			sParameters = new Complex[1][1];
			sParameters[0][0] = (impedance.subtract(refImpedance)).divide(impedance.add(refImpedance));

		// Or a 2-port series inductor
		} else {
			// Series element between two ports: S11 = S22 = Z/(Z + 2Z0) and S21 = S12 = 2Z0/(Z +
			// 2Z0). For 1e-9 H at 1e9 Hz, Z = j6.283, so with Z0 = 50, S21 = 100/(100 + j6.283).
			sParameters = new Complex[2][2];

			Complex impedance2Z0 = refImpedance.scale(2.0);
			Complex denom = (impedance.add(impedance2Z0));
			sParameters[0][0] = (impedance.divide(denom));
			sParameters[0][1] = (impedance2Z0.divide(denom));
			sParameters[1][0] = (impedance2Z0.divide(denom));
			sParameters[1][1] = (impedance.divide(denom));
		}

		return sParameters;
	}

	@Override
	public final void printSParams(double freq) {
		System.out.println("S-parameter block from " + name + ":");

		Complex[][] s = computeSParams(freq);

		for (int i = 0; i < s.length; i++) {
			for (int j = 0; j < s[i].length; j++) System.out.print(s[i][j].toString() + " ");
			System.out.println();
		}
	}

	@Override
	public final String computeNodes () {
		StringBuffer nodestr = new StringBuffer();

		nodestr.append(name + " ");
		for (int i = 0; i < nodes.length; i++) nodestr.append(nodes[i] + " ");
		for (int i = 0; i < elements.length; i++) nodestr.append(elements[i].format());

		return nodestr.toString();
	}

	public static void main(String[] args) {
		String description1 = "La n1 n2 1n";
		String description2 = "Lb out GND L=2p";

		// Create the components
		Device ld1 = new L(description1);
		Device ld2 = new L(description2);

		// Test the components
		System.out.println(ld1.computeNodes());
		System.out.println("  Number of nodes grounded = " + ((L) ld1).getGroundedCount());
		double frequency = 1e9;
		System.out.println("Frequency at: " + frequency);
		ld1.printSParams(frequency);

		System.out.println(ld2.computeNodes());
		System.out.println("  Number of nodes grounded = " + ((L) ld2).getGroundedCount());
		ld2.printSParams(frequency);
		System.out.println();

		System.out.println("Hashtable htInd:");
		// Hashtable key order is unspecified, so this listing may not follow creation order.
		Enumeration en = inductors.keys();
		while (en.hasMoreElements()) {
			String key = (String)en.nextElement();
			L elem = (L)inductors.get(key);
			System.out.println(key + ": " + elem.getNodeName(0) + " " + elem.getNodeName(1));
		}
	}
}
