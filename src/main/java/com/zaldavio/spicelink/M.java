/*
 * Models the coupling between two inductors that have already been built, as a four-port
 * S-parameter block. The constructor looks both inductors up in the inductor registry and copies
 * their node names as ports 0 to 3. It stores one mutual inductance, given directly or derived
 * from a coupling factor and the two inductances. computeSParams turns that value into a
 * normalized reactance and fills a symmetric 4x4 matrix from four distinct values. Inductors must
 * therefore be constructed before any M that names them.
 */
package com.zaldavio.spicelink;

import com.zaldavio.dsp.Complex;

import java.util.StringTokenizer;

public class M extends ComponentModel implements Device {
	/**
	 * Inductor names as written in the netlist line; computeNodes echoes these rather than node
	 * names.
	 */
	String inductor1, inductor2;

	public M (String s) {
		StringTokenizer st = new StringTokenizer(s);

		// Name
		name = st.nextToken();

		// Nodes
		nodes = new String[4];
		inductor1 = st.nextToken();
		inductor2 = st.nextToken();
		// byName only sees inductors already constructed, so the order of lines in the netlist
		// matters.
		L refer1 = L.byName(inductor1);
		L refer2 = L.byName(inductor2);

		if (refer1 == null || refer2 == null) {
			// Without both inductors the coupling has no nodes, so no M is made.
			throw new IllegalArgumentException("Referred inductor " + inductor1 + " or " + inductor2 + " unresolved.");
		}

		// Ports 0 and 1 are the two ends of the first inductor; ports 2 and 3 are those of the
		// second.
		nodes[0] = refer1.getNodeName(0);
		nodes[1] = refer1.getNodeName(1);
		nodes[2] = refer2.getNodeName(0);
		nodes[3] = refer2.getNodeName(1);

		// Elements
		elements = new ComponentParameter[1];
		String parameter = st.nextToken();
		int indexOfEqual = parameter.indexOf("=");
		if (indexOfEqual >= 0) { // Given in key=value form
			// Splitting on '=' means a parameter such as 'M=' with no value throws on the second
			// nextToken.
			StringTokenizer stPara = new StringTokenizer(parameter, "=");

			String key = stPara.nextToken();
			String value = stPara.nextToken();

			// Keys beginning with M, in any case, give the mutual inductance directly; any other
			// key, such as a coupling factor, goes to the else branch.
			if (key.toUpperCase().startsWith("M")) {
				elements[0] = new ComponentParameter("NUMBER", "M", value, 2, null, true, "Mutual inductance");
			} else { // calculate mutual value by inductance and coupling
				try {
					// Calculate mutual inductance by the coupling
					String l1 = refer1.getElementValue("L");
					String l2 = refer2.getElementValue("L");

					// Computes m = k * sqrt(L1 * L2): for L1 = 1e-9, L2 = 4e-9 and k = 0.5,
					// sqrt(4e-18) = 2e-9 and m = 1e-9.
					double ml,m;
					ml = new EngNumber(l1).getValue();
					ml *= new EngNumber(l2).getValue();
					ml = Math.sqrt(ml);
					m = ml * new EngNumber(value).getValue();

					// The result is stored as Java decimal text such as '1.0E-9', which
					// computeSParams parses again.
					elements[0] = new ComponentParameter("NUMBER", "M", String.valueOf(m), 2, null, true, "Mutual inductance");
				} catch(Exception e) {
					// If conversion fails M is left empty, which computeSParams reports and takes as 0.
					System.out.println("Error in converting L values: " + e.toString());
					elements[0] = new ComponentParameter("NUMBER", "M", "", 2, null, true, "Mutual inductance");
				}
			}
		} else {
			// Without '=', the whole token is taken as the mutual inductance.
			elements[0] = new ComponentParameter("NUMBER", "M", parameter, 2, null, true, "Mutual inductance");
		}		
	}

	@Override
	public final Complex[][] computeSParams(double freq) {
		sParameters = null;

		// Pick up the mutual inductance
		double indValue = 0;
		String indValueStr = getElementValue("M");
		if (indValueStr.equals("")) {
			System.out.println("M value is not properly extracted.");
		} else {
			try {
				EngNumber enL = new EngNumber(indValueStr);
				indValue = enL.getValue();
			} catch (Exception e) {
				System.out.println("Warning: unrecognized value: " + indValueStr);
			}
		}

		// Normalized reactance: j*pi*f*M/Z0
		Complex xL = new Complex(0, freq*Math.PI*indValue/referenceImpedance);
		
		// Generate a S-parameter block for a 4-port mutual inductor.
		Complex a1 = new Complex(1.0);
		
		sParameters = new Complex[4][4];
		// xL is purely imaginary, so xL*xL is -x^2 and denom = 1 + x^2, which is at least 1 and
		// never zero.
		Complex denom = (a1.subtract(xL.multiply(xL)));
		// Each of the four values fills four symmetric slots, and each slot gets its own copy so
		// no two entries share a Complex object. With M = 0, xL = 0 gives a diagonal of 0, S01 =
		// S23 = 1 and cross terms of 0, so each inductor passes straight through.
		sParameters[0][0] = (xL.multiply(xL)).negate().divide(denom);
		sParameters[1][1] = new Complex(sParameters[0][0]);
		sParameters[2][2] = new Complex(sParameters[0][0]);
		sParameters[3][3] = new Complex(sParameters[0][0]);
		sParameters[0][1] = a1.divide(denom);
		sParameters[1][0] = new Complex(sParameters[0][1]);
		sParameters[2][3] = new Complex(sParameters[0][1]);
		sParameters[3][2] = new Complex(sParameters[0][1]);
		sParameters[0][2] = xL.divide(denom);
		sParameters[2][0] = new Complex(sParameters[0][2]);
		sParameters[1][3] = new Complex(sParameters[0][2]);
		sParameters[3][1] = new Complex(sParameters[0][2]);
		sParameters[0][3] = (xL.negate()).divide(denom);
		sParameters[3][0] = new Complex(sParameters[0][3]);
		sParameters[1][2] = new Complex(sParameters[0][3]);
		sParameters[2][1] = new Complex(sParameters[0][3]);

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

		// The first line lists the four node names copied from the inductors, prefixed with '*',
		// ahead of the element line itself.
		nodestr.append("* Nodes: ");
		for (int i = 0; i < nodes.length; i++) nodestr.append(nodes[i] + " ");
		nodestr.append("\n");

		nodestr.append(name + " ");
		nodestr.append(inductor1 + " " + inductor2 + " ");
		for (int i = 0; i < elements.length; i++) nodestr.append(elements[i].format());

		return nodestr.toString();
	}

	public static void main(String[] args) {
		String description1 = "La n1 n2 1n";
		String description2 = "Lb n3 n4 L=2n";
		String description3 = "M1 La Lb M=0.4n";

		// Create the components
		new L(description1);
		new L(description2);
		Device ml3 = new M(description3);
		
		// Test the components
		double frequency = 1e9;
		System.out.println("Frequency at: " + frequency);

		System.out.println(ml3.computeNodes());
		System.out.println(((ComponentModel)ml3).getName() + " has nodes ");
		for (int i = 0; i < ((ComponentModel)ml3).getNodeCount(); i++) System.out.print(((ComponentModel)ml3).getNodeName(i) + " ");
		System.out.println();
		ml3.printSParams(frequency);
	}
}
