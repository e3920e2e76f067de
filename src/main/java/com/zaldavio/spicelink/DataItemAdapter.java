package com.zaldavio.spicelink;

import com.zaldavio.dsp.Complex;
import com.zaldavio.hifreq.DataItem;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Adapter that exposes a registered S-parameter data item as a circuit component.
 */

public class DataItemAdapter extends ComponentModel implements Device {
    /**
     * Key into the shared dataItems table; it is also emitted as the parameter value.
     */
    private String dataItemName;
    /**
     * Static, so one table is shared by every adapter and must be set before computeSParams is
     * called.
     */
    static Hashtable dataItems;


    /**
     * S-parameter components are represented in one line.
     *    <Name> <node1> <node2> ... <noden> <dataItemName>
     */
    public DataItemAdapter(String cmd) {
	// Everything between the first and last token is a node, so any port count is accepted; fewer
	// than two tokens make the array size negative.
	StringTokenizer st = new StringTokenizer(cmd);
	int count = st.countTokens();

	// first token is the component name
	name = st.nextToken();
	nodes = new String[count-2];
	// the following tokens can be read according to the count
	for (int i=0; i<count-2; i++) {
	    nodes[i] = st.nextToken();
	}
	// the last token is the S-parameter name as registered by the client program
	dataItemName = st.nextToken();
	// initializing the parameter set
	elements = new ComponentParameter[1];
	elements[0] = new ComponentParameter("ADAPTER", "DataItem", dataItemName, 2,  null, true, "S-parameters");
    }

    public static void setDataItems(Hashtable dataItems_) {
	dataItems = dataItems_;
    }


    @Override
    public final Complex[][] computeSParams(double freq) {
    // just looking up the table
    sParameters = ((DataItem)dataItems.get(dataItemName)).getSParameters(freq);
    return sParameters;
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
	for (int i=0; i<nodes.length; i++) {
	    netForm.append(nodes[i] + " ");
	}
	for(int i=0; i<elements.length; i++) {
	    netForm.append(elements[i].format());
	}
	return netForm.toString();
    }


    public static void main(String[] args) {

    }
}
