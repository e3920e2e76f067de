/*
 * Holds the state shared by circuit components: a name, named parameters, an ordered node list and
 * a static reference impedance. Ground flags, the grounded-node count and the non-ground node
 * names are computed once, on the first call to getNodeNames or getGroundedCount, so nodes must be
 * filled before either call. Static helpers put Jampack into 0-based indexing and copy a Jampack
 * matrix into a Complex array.
 */
package com.zaldavio.spicelink;

import Jampack.Parameters;
import Jampack.Z;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;

public class ComponentModel {

    static double referenceImpedance = 50.0;

    String name;
    ComponentParameter[] elements;	// a list of name value pairs
    String[] nodes;	// a list of all nodes in order
    boolean[] grounded;
    int groundedCount = 0;
    Complex[][] sParameters;
    private String nodeNames;
    private boolean nodesComputed = false;


    public static double getReferenceImpedance() {
	return referenceImpedance;
    }

    public final int getNodeCount() {
	return nodes.length;
    }

    /**
     * Runs once because of nodesComputed, so groundedCount is not reset. For example, nodes
     * {"n1","gnd"} give grounded {false,true}, groundedCount 1 and nodeNames "n1 ".
     */
    private void computeNodes() {
       StringBuffer nodeBuffer = new StringBuffer();
   // find the number of grounded nodes
    // a node is considered to be grounded, if it is '0' or 'GND' (GND in any letter case)
    grounded = new boolean[nodes.length];
    for(int i=0; i<nodes.length; i++) {
        String node = getNodeName(i);
        if (!node.equals("0") && !node.toUpperCase().equals("GND")) {
            grounded[i] = false;
            nodeBuffer.append(node+" ");
        }
        else {
            grounded[i] = true;
            groundedCount++;
		}
    }
    nodeNames = nodeBuffer.toString();
    nodesComputed = true;
    }

    public String getNodeNames() {
     if (!nodesComputed)
      computeNodes();
     return nodeNames;
    }
    
    public final int getGroundedCount() {
        if (!nodesComputed)
         computeNodes();
       	return groundedCount;
    }

    /**
     * An out-of-range index prints a warning and returns "".
     */
    public final String getNodeName(int index) {
	   if ((index >= nodes.length) || (index < 0))
	       System.out.println("Illegal index for nodeName.");
	   else
	       return nodes[index];
       return "";
    }

    /**
     * The first parameter whose name matches wins.
     */
    public final String getElementValue(String key) {
        // return empty string if no match found
        String value = "";
        for (int i=0; i<elements.length; i++) {
            if (elements[i].getName().equals(key)) {
                value = elements[i].getValue();
                break;
            }
        }
	return value;
    }

    public final String getName() {
	return name;
    }

  public static void resetBaseIndex() {
   // switch Jampack to 0-based indexing
   try {
    if (Parameters.getBaseIndex() == 0)
     return;
    else
     Parameters.setBaseIndex(0);
   }
   catch(Exception ex) {
    System.out.println("Error: " + ex.toString());
   }
  }

  /**
   * Reads entries with indices starting at 0, so Jampack's base index should first be set to 0 by
   * resetBaseIndex.
   */
  public static com.zaldavio.dsp.Complex[][] toComplexMatrix(Zmat mat) {
   int rows, cols;
   rows = mat.nr;
   cols = mat.nc;

   com.zaldavio.dsp.Complex[][] result = new com.zaldavio.dsp.Complex[rows][cols];

   for(int i=0; i<rows; i++) {
     for(int j=0; j<cols; j++) {
      Z temp = mat.get(i, j);
      result[i][j] = new com.zaldavio.dsp.Complex(temp.re, temp.im);
     }
    }
    return result;
  }

	public static void main(String[] args) {
	    
	}

}
