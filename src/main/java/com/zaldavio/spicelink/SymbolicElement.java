package com.zaldavio.spicelink;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

/**
 * SymbolicElements have names and nodes with labels that are external to this element.
 */
public class SymbolicElement
{
	String name; // designator
	/**
	 * Written after the nodes with no separator added, so describe() always ends with it.
	 */
	private String trailer; // text appended after the nodes, e.g. a value or block name.
	// The node map is a TreeMap, indexed by port position, with String labels.
	private TreeMap nodes;

	public final String getName(){  return name; } public SymbolicElement()
	{
		name = "";
		trailer = "";
		nodes = new TreeMap();
	}

	public SymbolicElement(String eName, String tailString)
	{
		name = eName; trailer = tailString;
		nodes = new TreeMap();
	}

	/**
	 * The node at a position that is already in use is replaced.
	 */
	public final void addNode(Integer portPos, String nodeName)
	{
		nodes.put(portPos, nodeName);
	}


	/**
	 * Creates a single-line description for a netlist.
	 */
	public final String describe()
	{
		StringBuffer sb = new StringBuffer(name + " ");
		Set k = nodes.keySet();
		for(Iterator it = k.iterator(); it.hasNext();)
		{
			Integer position = (Integer)it.next();
			String nodeName = (String)nodes.get(position);

			sb.append(nodeName + " ");
		}
		sb.append(trailer);
		return sb.toString();
	}

	// Test the node implementation.
	public static void main(String[] args)
	{
		SymbolicElement comp = new SymbolicElement("S1", "Block1");
		// Added out of order on purpose; the output reads "S1 node2 node3 node4 node1 Block1".
		comp.addNode(Integer.valueOf("2"), "node3");
		comp.addNode(Integer.valueOf("4"), "node1");
		comp.addNode(Integer.valueOf("1"), "node2");
		comp.addNode(Integer.valueOf("3"), "node4");

		System.out.println(comp.describe());

		SymbolicElement comp2 = new SymbolicElement("C1", "100p");
		comp2.addNode(Integer.valueOf("2"), "node6");
		comp2.addNode(Integer.valueOf("1"), "node2");
		System.out.println(comp2.describe());
	}

}
