package com.zaldavio.spicelink;

import com.zaldavio.dsp.Complex;

import java.util.StringTokenizer;

public class R extends ComponentModel implements Device {
	public R (String s) {
		StringTokenizer st = new StringTokenizer(s);

		// Name
		name = st.nextToken();

		// Nodes
		nodes = new String[2];
		nodes[0] = st.nextToken();
		nodes[1] = st.nextToken();

		// Elements
		elements = new ComponentParameter[1];

		String parameter = st.nextToken();
		int indexOfEqual = parameter.indexOf("=");
		if (indexOfEqual >= 0) { // Given in key=value form
			String value = parameter.substring(indexOfEqual + 1);
			elements[0] = new ComponentParameter("NUMBER", "R", value, 2, null, true, "Resistance");
		} else {
			elements[0] = new ComponentParameter("NUMBER", "R", parameter, 2, null, true, "Resistance");
		}
	}

	@Override
	public final Complex[][] computeSParams(double freq) {
		sParameters = null;

		// Pick up the resistance
		double resistance = 0;
		String resistanceStr = getElementValue("R");
		if (resistanceStr.equals("")) {
			System.out.println("R value is not properly extracted.");
		} else {
			try {
				EngNumber enR = EngNumber.parse(resistanceStr);
				resistance = enR.getValue();
			} catch (Exception e) {
				System.out.println("Warning: unrecognized value: " + resistanceStr);
			}
		}

		// Generate a S-parameter block for a 1-port load.
		if (groundedCount == 1) {
			sParameters = new Complex[1][1];
			sParameters[0][0] = new Complex((resistance-referenceImpedance)/(resistance+referenceImpedance));

		// Or a 2-port resistor
		} else {
			sParameters = new Complex[2][2];
			double denom = 2*referenceImpedance+resistance;
			sParameters[0][0] = new Complex(resistance/denom);
			sParameters[0][1] = new Complex(2*referenceImpedance/denom);
			sParameters[1][0] = new Complex(2*referenceImpedance/denom);
			sParameters[1][1] = new Complex(resistance/denom);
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
		String description1 = "Ra n1 n2 30";
		String description2 = "Rt out GND R=50";

		// Create the components
		Device rd1 = new R(description1);
		Device rd2 = new R(description2);
		
		// Test the components
		System.out.println(rd1.computeNodes());
		System.out.println("  Number of nodes grounded = " + ((R) rd1).getGroundedCount());
		rd1.printSParams(0.0);

		System.out.println(rd2.computeNodes());
		System.out.println("  Number of nodes grounded = " + ((R) rd2).getGroundedCount());
		rd2.printSParams(0.0);
	}
}
