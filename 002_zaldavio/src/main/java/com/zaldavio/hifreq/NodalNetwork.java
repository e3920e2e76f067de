package com.zaldavio.hifreq;

import Jampack.Inv;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

// networks built on a ground-referenced node basis
// converts S parameters to port admittances, expands them onto added nodes
// and converts the result back to S parameters

public final class NodalNetwork extends DataItem {

	/**
	 * Port-admittance form of data, laid out as a 2*ports square: each port's Y in the top-left
	 * block, -Y off the diagonal blocks, Y again bottom-right.
	 */
	private Complex[][] yParams;
	/**
	 * Admittance matrix of size (ports + nodeCount) squared, row-major; with 2 ports and 1 added
	 * node it is 3x3, so 9 rows per frequency.
	 */
	private Complex[][] expandedParams;
	private Complex[][] sParams;
	private int nodeCount;

	private String hashComment = "";
	private String bangComment = "";

	/** Creates a new, empty NodalNetwork.
	 */
	public NodalNetwork() {
		super();
		this.ports = 0;
		this.data = null;
		this.altData = null;
		this.extraData = null;
		this.freqs = null;
		this.format = "HZ";
		this.refImpedance = 50.0;
		this.yParams = null;
		this.expandedParams = null;
		this.sParams = null;
		this.nodeCount = 0;
	}

	/** Constructs a NodalNetwork from a DataItem.
	 * @param <tt>di</tt>- a DataItem to be copied into a NodalNetwork
	 */
	public NodalNetwork(DataItem di) {

		super();
		this.ports = di.ports;

		int ndata = di.freqs.length;
		this.freqs = new double[ndata];
		for (int i = 0; i < ndata; i++)
			this.freqs[i] = di.freqs[i];

		format = di.getFormat();

		// Row-major ports x ports layout: element (row, col) sits at row * ports + col, one column
		// per frequency.
		this.data = new Complex[ports * ports][ndata];

		for (int i = 0; i < ports * ports; i++)
			for (int j = 0; j < ndata; j++)
				this.data[i][j] = new Complex(di.data[i][j]);

		if (di.altData != null) {
			this.altData = new Complex[ports * ports][ndata];
			for (int i = 0; i < ports * ports; i++) {
				for (int j = 0; j < ndata; j++) {
					this.altData[i][j] = new Complex(di.altData[i][j]);
				}
			}
		} else {
			this.altData = null;
		}

		if (di.extraData != null) {
			this.extraData = new Complex[ports * ports][ndata];
			for (int i = 0; i < ports * ports; i++) {
				for (int j = 0; j < ndata; j++) {
					this.extraData[i][j] = new Complex(di.extraData[i][j]);
				}
			}
		} else {
			this.extraData = null;
		}
		this.refImpedance = di.refImpedance;
		this.yParams = null;
		this.expandedParams = null;
		this.sParams = null;
		this.nodeCount = 0;
	}

	/** Appends the name of the original data file to both comment headers
	 * ("#" and "!" prefixed).
	 * @param file - a String showing the name of the original data file.
	 */
	public final void appendOriginalFile(String file) {

		this.hashComment += "# original file: " + file
				+ System.getProperty("line.separator");
		this.bangComment += "! original file: " + file
				+ System.getProperty("line.separator");
	}

	/**
	 * Reads altData, so analyze must fill it first; with 2 ports each frequency gets 16 entries
	 * from a 4x4 block layout.
	 */
	private void buildYParams() {

		this.computeInterface();

		// each port admittance Y becomes the block [Y -Y; -Y Y] between
		// the port and its reference side
		this.yParams = new Complex[4 * ports * ports][freqs.length];
		for (int k = 0; k < this.freqs.length; k++) {
			for (int i = 0; i < 4 * ports * ports; i++) {
				// Index i walks a 2*ports square in row-major order; with ports = 2, i = 6 gives
				// col 2, row 1.
				int col = i % (2 * ports);
				int row = (i - col) / (2 * ports);

				if (row < ports) { // top (real host ports) rows
					if (col < ports) {
						this.yParams[i][k] = new Complex(
								this.altData[row * ports + col][k]);
					} else // right partition - negated
					{
						int row2 = row;
						int col2 = col - ports;
						this.yParams[i][k] = new Complex(
								this.altData[row2 * ports + col2][k].negate());
					}
				} else { // bottom (reference) rows
					if (col < ports) { // left partition - negated
						int row2 = row - ports;
						this.yParams[i][k] = new Complex(
								this.altData[row2 * ports + col][k].negate());
					} else { // right partition - unchanged
						int row2 = row - ports;
						int col2 = col - ports;
						this.yParams[i][k] = new Complex(
								this.altData[row2 * ports + col2][k]);
					}
				}
			}
		}

		this.nodeCount = ports;
	}

	/**
	 * Every port must appear in some node list, otherwise its node_to_add entry stays 0 and it
	 * folds onto the first added node.
	 */
	private void buildNodeMatrix(Hashtable<?, ?> portsAtNode) {

		this.computeInterface();

		this.nodeCount = portsAtNode.size();
		// gather ports sorted by node
		int[] node_to_add = new int[ports];
		// Sorting keeps the comment headers in node order; the cast to Integer below requires
		// every key to be an Integer.
		Vector nodeIds = new Vector(portsAtNode.keySet());
		Collections.sort(nodeIds);
		for (int i = 0; i < nodeIds.size(); i++) {

			Object node_id = nodeIds.elementAt(i);
			this.hashComment += "# added Node " + node_id + " ref-ed by:";
			this.bangComment += "! added Node " + node_id + " ref-ed by:";

			// Node numbers are expected to follow the ports, starting at ports + 1; with 2 ports
			// node 3 maps to column 0 and node 4 to column 1.
			int impedanceColumn = ((Integer) node_id).intValue() - ports - 1;
			ArrayList<?> pts = (ArrayList<?>) portsAtNode.get(node_id);
			for (int j = 0; j < pts.size(); j++) {
				Integer pt = (Integer) pts.get(j);
				// Port numbers in the lists are 1-based.
				int port = pt.intValue() - 1;
				this.hashComment += " " + (port + 1);
				this.bangComment += " " + (port + 1);
				node_to_add[port] = impedanceColumn;
			}

			this.hashComment += System.getProperty("line.separator");
			this.bangComment += System.getProperty("line.separator");

		}

		this.expandedParams = new Complex[(this.ports + this.nodeCount)
				* (this.ports + this.nodeCount)][this.freqs.length];

		// initialize the new matrix
		for (int k = 0; k < this.freqs.length; k++) {
			// Entries are zeroed first because the loop below only adds into them; several ports
			// sharing a node sum into the same cell.
			for (int i = 0; i < (this.ports + this.nodeCount)
					* (this.ports + this.nodeCount); i++)
				expandedParams[i][k] = new Complex(0.0);
		}

		for (int k = 0; k < this.freqs.length; k++) {
			for (int i = 0; i < 4 * ports * ports; i++) {
				int col = i % (2 * ports);
				int row = (i - col) / (2 * ports);

				// The reference side of each port lands on its node: top-right and bottom-left
				// blocks go to the node column or row, bottom-right to the node-node cell.
				if (row < ports) { // top (real host port) rows
					if (col < ports) {
						this.expandedParams[
								row * (this.ports + this.nodeCount) + col][k]
								.addInPlace(this.yParams[i][k]);
					} else { // add impedance column for added node
						int row2 = row;
						int col2 = col - ports;
						this.expandedParams[
								row2 * (this.ports + this.nodeCount)
										+ node_to_add[col2] + this.ports][k]
								.addInPlace(this.yParams[i][k]);

					}
				} else { // bottom (new node impedances) rows
					if (col < ports) { // add impedance row for new node
						int row2 = row - ports;
						this.expandedParams[(node_to_add[row2] + this.ports)
								* (this.ports + this.nodeCount) + col][k]
								.addInPlace(this.yParams[i][k]);
					} else { // pick up ports reference matrix
						int row2 = row - ports;
						int col2 = col - ports;
						this.expandedParams[(node_to_add[row2] + this.ports)
								* (this.ports + this.nodeCount)
								+ node_to_add[col2] + this.ports][k].addInPlace(yParams[i][k]);
					}
				}
			}
		}

	}

	/** Converts the expanded admittance matrix (or the port admittance matrix
	 * when no node was added) to S parameters.
	 */
	private void computeSParamsFull() {

		this.computeInterface();

		boolean expanded = true;
		// When nodeCount equals ports the expanded matrix is not used; this also holds when the
		// map happens to list exactly ports nodes, so n becomes 2 * ports and yParams supplies all
		// 4 * ports * ports entries.
		if (this.nodeCount == this.ports) {
			expanded = false;
		}
		int n = this.ports + this.nodeCount;

		this.sParams = new Complex[n * n][this.freqs.length];
		Zmat a = new Zmat(n, n);
		Zmat b = new Zmat(n, n);
		new Zmat(n, n);
		for (int k = 0; k < this.freqs.length; k++) {
			for (int i = 0; i < n * n; i++) {
				int col = i % n;
				int row = (i - col) / n;
				Complex y = expanded ? this.expandedParams[i][k] : this.yParams[i][k];
				if (row == col) {
					// a = I + Z0*Y and b = I - Z0*Y; with Z0 = 50 and a diagonal Y of 0.02 S, a
					// gets 2 and b gets 0, giving S = 0.
					a.put(row, col, new Z(1.0 + this.refImpedance * y.real(), this.refImpedance * y.imag()));
					b.put(row, col, new Z(1.0 - this.refImpedance * y.real(), -this.refImpedance * y.imag()));
				} else {
					a.put(row, col, new Z(this.refImpedance * y.real(), this.refImpedance * y.imag()));
					b.put(row, col, new Z(-this.refImpedance * y.real(), -this.refImpedance * y.imag()));
				}
			}
			try {
				// S = (I + Z0 Y)^-1 (I - Z0 Y)
				Zmat c = Times.o(Inv.o(a), b);
				for (int i = 0; i < n * n; i++) {
					int col = i % n;
					int row = (i - col) / n;
					this.sParams[i][k] = new Complex(c.get(row, col).re, c.get(row, col).im);
				}
			} catch (Exception e) {
				// On a failed inversion the frequency is reported and its sParams column stays
				// null.
				System.out.println("Error during YR->SR conversion: " + e.toString());
			}
		}
	}

	/** Converts the S parameters to port admittances, expands them onto the
	 * nodes given by the port-to-node map and converts the result back to
	 * S parameters.
	 * @param portsAtNode - maps each added node number to the list of port numbers referencing it.
	 */
	public final void analyze(Hashtable<?, ?> portsAtNode) {

		// Requires data to hold S parameters with ports squared rows.
		this.computeInterface();

		// Y = (I + S)^-1 (I - S) / Z0, placed into altData
		this.altData = new Complex[this.ports * this.ports][this.freqs.length];

		for (int k = 0; k < this.freqs.length; k++) {
			Zmat a = new Zmat(ports, ports);
			Zmat b = new Zmat(ports, ports);
			for (int i = 0; i < ports * ports; i++) {
				int col = i % ports;
				int row = (i - col) / ports;
				if (row == col) {
					a.put(row, col, new Z(1.0 + this.data[i][k].real(), this.data[i][k].imag()));
					b.put(row, col, new Z(1.0 - this.data[i][k].real(), -this.data[i][k].imag()));
				} else {
					a.put(row, col, new Z(this.data[i][k].real(), this.data[i][k].imag()));
					b.put(row, col, new Z(-this.data[i][k].real(), -this.data[i][k].imag()));
				}
			}
			try {
				Zmat c = Times.o(Inv.o(a), b);
				for (int i = 0; i < ports * ports; i++) {
					int col = i % ports;
					int row = (i - col) / ports;
					this.altData[i][k] = new Complex(c.get(row, col).re
							/ this.refImpedance, c.get(row, col).im
							/ this.refImpedance);
				}
			} catch (Exception e) {
				System.out.println("Error: " + e.toString());
				// A failure stops the loop, leaving later frequencies of altData null.
				break;
			}
		}

		// split each port admittance into port and reference parts
		this.buildYParams();

		// use the port-to-node map to build expanded admittance matrix
		this.buildNodeMatrix(portsAtNode);

		// transfer into S-params
		this.computeSParamsFull();

	}

	/** Exports the S (scattering parameter) from the NodalNetwork
	 */
	public final DataItem toNetwork() {
		return new DataItem(this.freqs, "S", this.sParams, this.refImpedance,
				this.format);
	}

}
