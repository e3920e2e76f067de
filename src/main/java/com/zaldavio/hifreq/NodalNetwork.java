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
		this.portCount = 0;
		this.sMatrix = null;
		this.yMatrix = null;
		this.zMatrix = null;
		this.frequencies = null;
		this.frequencyUnit = "HZ";
		this.referenceImpedance = 50.0;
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
		this.portCount = di.portCount;

		int ndata = di.frequencies.length;
		this.frequencies = new double[ndata];
		for (int i = 0; i < ndata; i++)
			this.frequencies[i] = di.frequencies[i];

		frequencyUnit = di.getFrequencyUnit();

		// Row-major ports x ports layout: element (row, col) sits at row * ports + col, one column
		// per frequency.
		this.sMatrix = new Complex[portCount * portCount][ndata];

		for (int i = 0; i < portCount * portCount; i++)
			for (int j = 0; j < ndata; j++)
				this.sMatrix[i][j] = new Complex(di.sMatrix[i][j]);

		if (di.yMatrix != null) {
			this.yMatrix = new Complex[portCount * portCount][ndata];
			for (int i = 0; i < portCount * portCount; i++) {
				for (int j = 0; j < ndata; j++) {
					this.yMatrix[i][j] = new Complex(di.yMatrix[i][j]);
				}
			}
		} else {
			this.yMatrix = null;
		}

		if (di.zMatrix != null) {
			this.zMatrix = new Complex[portCount * portCount][ndata];
			for (int i = 0; i < portCount * portCount; i++) {
				for (int j = 0; j < ndata; j++) {
					this.zMatrix[i][j] = new Complex(di.zMatrix[i][j]);
				}
			}
		} else {
			this.zMatrix = null;
		}
		this.referenceImpedance = di.referenceImpedance;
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
	 * Reads yMatrix, so analyze must fill it first; with 2 ports each frequency gets 16 entries
	 * from a 4x4 block layout.
	 */
	private void buildYParams() {

		this.resetBaseIndex();

		// each port admittance Y becomes the block [Y -Y; -Y Y] between
		// the port and its reference side
		this.yParams = new Complex[4 * portCount * portCount][frequencies.length];
		for (int k = 0; k < this.frequencies.length; k++) {
			for (int i = 0; i < 4 * portCount * portCount; i++) {
				// Index i walks a 2*ports square in row-major order; with ports = 2, i = 6 gives
				// col 2, row 1.
				int col = i % (2 * portCount);
				int row = (i - col) / (2 * portCount);

				if (row < portCount) { // top (real host ports) rows
					if (col < portCount) {
						this.yParams[i][k] = new Complex(
								this.yMatrix[row * portCount + col][k]);
					} else // right partition - negated
					{
						int row2 = row;
						int col2 = col - portCount;
						this.yParams[i][k] = new Complex(
								this.yMatrix[row2 * portCount + col2][k].negate());
					}
				} else { // bottom (reference) rows
					if (col < portCount) { // left partition - negated
						int row2 = row - portCount;
						this.yParams[i][k] = new Complex(
								this.yMatrix[row2 * portCount + col][k].negate());
					} else { // right partition - unchanged
						int row2 = row - portCount;
						int col2 = col - portCount;
						this.yParams[i][k] = new Complex(
								this.yMatrix[row2 * portCount + col2][k]);
					}
				}
			}
		}

		this.nodeCount = portCount;
	}

	/**
	 * Every port must appear in some node list, otherwise its node_to_add entry stays 0 and it
	 * folds onto the first added node.
	 */
	private void buildNodeMatrix(Hashtable<?, ?> portsAtNode) {

		this.resetBaseIndex();

		this.nodeCount = portsAtNode.size();
		// gather ports sorted by node
		int[] node_to_add = new int[portCount];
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
			int impedanceColumn = ((Integer) node_id).intValue() - portCount - 1;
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

		this.expandedParams = new Complex[(this.portCount + this.nodeCount)
				* (this.portCount + this.nodeCount)][this.frequencies.length];

		// initialize the new matrix
		for (int k = 0; k < this.frequencies.length; k++) {
			// Entries are zeroed first because the loop below only adds into them; several ports
			// sharing a node sum into the same cell.
			for (int i = 0; i < (this.portCount + this.nodeCount)
					* (this.portCount + this.nodeCount); i++)
				expandedParams[i][k] = new Complex(0.0);
		}

		for (int k = 0; k < this.frequencies.length; k++) {
			for (int i = 0; i < 4 * portCount * portCount; i++) {
				int col = i % (2 * portCount);
				int row = (i - col) / (2 * portCount);

				// The reference side of each port lands on its node: top-right and bottom-left
				// blocks go to the node column or row, bottom-right to the node-node cell.
				if (row < portCount) { // top (real host port) rows
					if (col < portCount) {
						this.expandedParams[
								row * (this.portCount + this.nodeCount) + col][k]
								.addInPlace(this.yParams[i][k]);
					} else { // add impedance column for added node
						int row2 = row;
						int col2 = col - portCount;
						this.expandedParams[
								row2 * (this.portCount + this.nodeCount)
										+ node_to_add[col2] + this.portCount][k]
								.addInPlace(this.yParams[i][k]);

					}
				} else { // bottom (new node impedances) rows
					if (col < portCount) { // add impedance row for new node
						int row2 = row - portCount;
						this.expandedParams[(node_to_add[row2] + this.portCount)
								* (this.portCount + this.nodeCount) + col][k]
								.addInPlace(this.yParams[i][k]);
					} else { // pick up ports reference matrix
						int row2 = row - portCount;
						int col2 = col - portCount;
						this.expandedParams[(node_to_add[row2] + this.portCount)
								* (this.portCount + this.nodeCount)
								+ node_to_add[col2] + this.portCount][k].addInPlace(yParams[i][k]);
					}
				}
			}
		}

	}

	/** Converts the expanded admittance matrix (or the port admittance matrix
	 * when no node was added) to S parameters.
	 */
	private void computeSParamsFull() {

		this.resetBaseIndex();

		boolean expanded = true;
		// Only without a node map is the port admittance matrix used.
		if (this.expandedParams == null) {
			expanded = false;
		}
		int n = this.portCount + this.nodeCount;

		this.sParams = new Complex[n * n][this.frequencies.length];
		Zmat a = new Zmat(n, n);
		Zmat b = new Zmat(n, n);
		for (int k = 0; k < this.frequencies.length; k++) {
			for (int i = 0; i < n * n; i++) {
				int col = i % n;
				int row = (i - col) / n;
				Complex y = expanded ? this.expandedParams[i][k] : this.yParams[i][k];
				if (row == col) {
					// a = I + Z0*Y and b = I - Z0*Y; with Z0 = 50 and a diagonal Y of 0.02 S, a
					// gets 2 and b gets 0, giving S = 0.
					a.put(row, col, new Z(1.0 + this.referenceImpedance * y.real(), this.referenceImpedance * y.imag()));
					b.put(row, col, new Z(1.0 - this.referenceImpedance * y.real(), -this.referenceImpedance * y.imag()));
				} else {
					a.put(row, col, new Z(this.referenceImpedance * y.real(), this.referenceImpedance * y.imag()));
					b.put(row, col, new Z(-this.referenceImpedance * y.real(), -this.referenceImpedance * y.imag()));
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
		this.resetBaseIndex();

		// Y = (I + S)^-1 (I - S) / Z0, placed into yMatrix
		this.yMatrix = new Complex[this.portCount * this.portCount][this.frequencies.length];

		for (int k = 0; k < this.frequencies.length; k++) {
			Zmat a = new Zmat(portCount, portCount);
			Zmat b = new Zmat(portCount, portCount);
			for (int i = 0; i < portCount * portCount; i++) {
				int col = i % portCount;
				int row = (i - col) / portCount;
				if (row == col) {
					a.put(row, col, new Z(1.0 + this.sMatrix[i][k].real(), this.sMatrix[i][k].imag()));
					b.put(row, col, new Z(1.0 - this.sMatrix[i][k].real(), -this.sMatrix[i][k].imag()));
				} else {
					a.put(row, col, new Z(this.sMatrix[i][k].real(), this.sMatrix[i][k].imag()));
					b.put(row, col, new Z(-this.sMatrix[i][k].real(), -this.sMatrix[i][k].imag()));
				}
			}
			try {
				Zmat c = Times.o(Inv.o(a), b);
				for (int i = 0; i < portCount * portCount; i++) {
					int col = i % portCount;
					int row = (i - col) / portCount;
					this.yMatrix[i][k] = new Complex(c.get(row, col).re
							/ this.referenceImpedance, c.get(row, col).im
							/ this.referenceImpedance);
				}
			} catch (Exception e) {
				System.out.println("Error: " + e.toString());
				// A failure stops the loop, leaving later frequencies of yMatrix null.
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
		return new DataItem(this.frequencies, "S", this.sParams, this.referenceImpedance,
				this.frequencyUnit);
	}

}
