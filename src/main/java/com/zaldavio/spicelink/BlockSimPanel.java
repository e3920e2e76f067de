/*
 * Provides a Swing panel for assembling a subcircuit from library parts and turning it into an
 * S-parameter block. Library entries ("R 50", "C 100p", "L 0.22u" or "name N=ports") are instanced
 * into the elements list, and each instance's pins go to the unconnected list as "R1:1"-style
 * strings. Pins are then grouped into named nets, stored as "name=R1:2,S1:3" in either the exposed
 * (port) list or the internal list. Generate converts the groups into SymbolicElement nodes and
 * builds a ".subckt" header from the exposed names. It then has Subckt compute S-parameters over
 * the frequency sweep and stores the result in the block table. The list models and per-type
 * counters are the shared state, so instances must be added and nodes grouped before Generate.
 */
package com.zaldavio.spicelink;

import com.zaldavio.hifreq.DataItem;
import com.zaldavio.util.ListUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * A subcircuit generator with an element library.
 * The S-parameters of a generated subcircuit are stored in the block table under its name.
 * The GUI has four panels
 * 	- component library: add, sort, delete, add instance to sub-circuit
 *  - sub-circuit assemble: delete elements 
 *  - nodes: unconnected component nodes are grouped as exposed nodes (ports) or internal nodes
 * 	- Output settings
 */

public class BlockSimPanel extends JPanel implements ActionListener
{
	/**
	 * Generated and supplied blocks keyed by name; generateBlock rejects names already present and
	 * hands this same table to DataItemAdapter.
	 */
	private Hashtable blocks = new Hashtable();
	/**
	 * Result of the most recent Generate, overwritten each time.
	 */
	private DataItem block;

	private JTextField resistorField, capacitorField, inductorField; 
	private JTextField nodeNameField, subcktNameField; 
	private JTextField startFreqField, endFreqField, freqStepField, pointsField; 
	private JButton addResistorButton, addCapacitorButton, addInductorButton;
	private JButton deleteLibButton, sortLibButton;
	private JButton addInstanceButton, deleteElementsButton, deleteAllButton;
	private JButton assignNodesButton, tieGndButton, sortNcButton;
	private JButton deleteExposedButton, deleteInternalButton;
	private JButton generateButton;
	
	private JList libList, elementsList, unconnectedList, exposedList, internalList;
	/**
	 * Entry formats: lib "R 50" or "Block1 N=4"; elements "R3 50" or "S1 Block1 N=4"; unconnected
	 * "R3:2"; exposed and internal "net=R3:2,S1:4".
	 */
	private DefaultListModel libModel, elementsModel, unconnectedModel, exposedModel, internalModel;

	/**
	 * Decides whether assignConnectNodes files the new group under internal or exposed nodes.
	 */
	private JRadioButton internalRadio, exposedRadio;

	//components count
	private int resistorCount = 0, capacitorCount = 0, inductorCount = 0, sourceCount = 0, nodeCount = 0; 
	/**
	 * Never reset, not even by Delete All, so NC names keep counting up across Generates and
	 * clears.
	 */
	private int ncCount = 0; // NC nets made so far, so each Generate names new ones
	/**
	 * When set, generateBlock prints the subckt header and every element line.
	 */
	private boolean verbose = true;

	public BlockSimPanel()
	{
		setLayout( new BorderLayout());
		JPanel cp;

		//Construct Component Library Panel
			JPanel clPanel; //Component Library Panel
			clPanel = new JPanel( new BorderLayout());
			cp = new JPanel( new GridLayout( 3, 3)); //componentsPanel
			resistorField = new JTextField( "50");
			addResistorButton = new JButton( "Add R");
			addResistorButton.addActionListener( this);
			cp.add( resistorField); cp.add( addResistorButton);
			capacitorField = new JTextField( "100p");
			addCapacitorButton = new JButton( "Add C");
			addCapacitorButton.addActionListener( this);
			cp.add( capacitorField); cp.add( addCapacitorButton);
			inductorField = new JTextField( "0.22u");
			addInductorButton = new JButton( "Add L");
			addInductorButton.addActionListener( this);
			cp.add( inductorField); cp.add( addInductorButton);
			clPanel.add( cp, BorderLayout.NORTH);
			libModel = new DefaultListModel();
			libList = new JList( libModel);
			clPanel.add( new JScrollPane( libList), BorderLayout.CENTER); 
			JPanel delSortPanel = new JPanel( new GridLayout(3, 1));
			sortLibButton = new JButton( "Sort");
			sortLibButton.addActionListener( this);
			delSortPanel.add( sortLibButton); 
			deleteLibButton = new JButton( "Delete");
			deleteLibButton.addActionListener( this);
			delSortPanel.add( deleteLibButton);
			addInstanceButton = new JButton( "Add Instance to Subckt");
			addInstanceButton.addActionListener( this);
			delSortPanel.add( addInstanceButton); 
			clPanel.add( delSortPanel, BorderLayout.SOUTH);
			clPanel.setBorder( new TitledBorder( "Componet Library"));
			add( clPanel, BorderLayout.WEST);
		
		//Construct Elements in Subckt Panel 
		    JPanel centerPanel = new JPanel( new GridLayout(2, 2));
			JPanel eisPanel = new JPanel( new BorderLayout()); //Elements in S.C. Panel
			elementsModel = new DefaultListModel();
			elementsList = new JList( elementsModel);
			eisPanel.add( new JScrollPane( elementsList), BorderLayout.CENTER);
			deleteElementsButton = new JButton( "Delete");
			deleteElementsButton.addActionListener( this);
			JPanel delElementsPanel = new JPanel( new GridLayout( 2, 1));
			delElementsPanel.add( deleteElementsButton);
			deleteAllButton = new JButton( "Delete All");
			deleteAllButton.addActionListener( this);
			delElementsPanel.add( deleteAllButton); 
			eisPanel.add( delElementsPanel, BorderLayout.SOUTH);
			eisPanel.setBorder( new TitledBorder( "Elements in the sub-ckt"));
			centerPanel.add( eisPanel);
		
		//Construct unassigned nodes Panel
			JPanel unPanel = new JPanel( new BorderLayout()); //unassigned Panel
			unconnectedModel = new DefaultListModel();
			unconnectedList = new JList( unconnectedModel);
			unPanel.add( new JScrollPane( unconnectedList), BorderLayout.CENTER);
			cp = new JPanel( new GridLayout(5, 1));
				JPanel nodeNamePanel = new JPanel( new BorderLayout());
				nodeNamePanel.add( new JLabel( "Node Name:"), BorderLayout.WEST);
				nodeNameField = new JTextField( "");
				nodeNamePanel.add( nodeNameField, BorderLayout.CENTER);
			cp.add( nodeNamePanel);
				JPanel etPanel = new JPanel( new GridLayout( 1, 2));
				internalRadio = new JRadioButton( "internal", true);
				etPanel.add( internalRadio);
				exposedRadio = new JRadioButton( "exposed", false);
				etPanel.add( exposedRadio);
				ButtonGroup ieGroup = new ButtonGroup();
				ieGroup.add( internalRadio);
				ieGroup.add( exposedRadio);
			cp.add( etPanel);
			sortNcButton = new JButton( "Sort NC Nodes");
			sortNcButton.addActionListener( this);
			cp.add( sortNcButton);
			tieGndButton = new JButton( "Tied to GND");
			tieGndButton.addActionListener( this);
			cp.add( tieGndButton);
			assignNodesButton = new JButton( "Assign/Connect/Merge");
			assignNodesButton.addActionListener( this);
			cp.add( assignNodesButton);	 			
			unPanel.add( cp, BorderLayout.SOUTH);
			unPanel.setBorder( new TitledBorder( "Unconnected component nodes"));
			centerPanel.add( unPanel);
		
		//Construct external nodes panel
			JPanel extPanel = new JPanel( new GridLayout( 2, 1)); 
			JPanel exposedPanel = new JPanel( new BorderLayout()); //exposedJPanel
			exposedModel = new DefaultListModel();
			exposedList = new JList( exposedModel);
			exposedPanel.add( new JScrollPane( exposedList), BorderLayout.CENTER);
			deleteExposedButton = new JButton( "Delete");
			deleteExposedButton.addActionListener( this);
			exposedPanel.add( deleteExposedButton, BorderLayout.SOUTH);
			exposedPanel.setBorder( new TitledBorder( "Exposed nodes (ports)"));
			extPanel.add( exposedPanel);	
			
		//Construct internal nodes Panel
			JPanel inPanel = new JPanel( new BorderLayout()); //internalJPanel
			internalModel = new DefaultListModel();
			internalList = new JList( internalModel);
			inPanel.add( new JScrollPane( internalList), BorderLayout.CENTER);
			deleteInternalButton = new JButton( "Delete");
			deleteInternalButton.addActionListener( this);
			inPanel.add( deleteInternalButton, BorderLayout.SOUTH);
			inPanel.setBorder( new TitledBorder( "Internal nodes"));
			extPanel.add( inPanel);	
			centerPanel.add( extPanel);
			
		//Construct subckt Panel
			JPanel suPanel = new JPanel( new BorderLayout()); 
			JPanel outputSettingsPanel = new JPanel( new GridLayout(6, 1));
				JPanel subcktNamePanel = new JPanel( new BorderLayout());
				subcktNamePanel.add( new JLabel( "Sub-ckt Name:"), BorderLayout.WEST);
				subcktNameField = new JTextField( "");
				subcktNamePanel.add( subcktNameField, BorderLayout.CENTER);
			outputSettingsPanel.add( subcktNamePanel);
				JPanel startFreqPanel = new JPanel( new BorderLayout());
				startFreqPanel.add( new JLabel("  f_start (Hz):"), BorderLayout.WEST); 
				startFreqField = new JTextField("1.0E6");
				startFreqPanel.add( startFreqField, BorderLayout.CENTER);
			outputSettingsPanel.add( startFreqPanel);
				JPanel endFreqPanel = new JPanel( new BorderLayout());
				endFreqPanel.add( new JLabel("  f_end (Hz):"), BorderLayout.WEST); 
				endFreqField = new JTextField("10.0E9");
				endFreqPanel.add( endFreqField, BorderLayout.CENTER);
			outputSettingsPanel.add( endFreqPanel);
				JPanel freqStepPanel = new JPanel( new BorderLayout());
				freqStepPanel.add( new JLabel("  f_step (Hz):"), BorderLayout.WEST); 
				// Consistent with the defaults above: (10.0E9 - 1.0E6) / (801 - 1) = 9.999E9 / 800
				// = 1.249875E7.
				freqStepField = new JTextField("1.249875E7");
				// Pressing Enter here recomputes N_pts from the step; pressing Enter in
				// pointsField recomputes the step from N_pts.
				freqStepField.addActionListener( this);
				freqStepPanel.add( freqStepField, BorderLayout.CENTER);
			outputSettingsPanel.add( freqStepPanel);
				JPanel pointsPanel = new JPanel( new BorderLayout());
				pointsPanel.add( new JLabel("  N_pts:"), BorderLayout.WEST); 
				pointsField = new JTextField("801");
				pointsField.addActionListener( this);
				pointsPanel.add( pointsField, BorderLayout.CENTER);
		    outputSettingsPanel.add( pointsPanel);
			generateButton = new JButton( "Generate");
			generateButton.addActionListener( this);
			outputSettingsPanel.add( generateButton);
			outputSettingsPanel.setBorder( new TitledBorder( "Output settings"));
		    suPanel.add( outputSettingsPanel, BorderLayout.SOUTH); 
		    centerPanel.add( suPanel);
		    add( centerPanel, BorderLayout.CENTER); 

		    resistorCount = 0; capacitorCount = 0; inductorCount = 0; sourceCount = 0; nodeCount = 0;
	}//BlockSimPanel

	/**
	 * Fills the library with every block as "name N=ports", sorted by name. This format is what
	 * addInstanceToSubckt parses. The public constructor starts with an empty block table.
	 */
	private BlockSimPanel( Hashtable blocks)
	{
		// Runs the public constructor first so the list models exist before they are filled.
		this();
		// The caller's table is kept by reference, so later puts into it (as main does) reach
		// generateBlock's collision check.
		this.blocks = blocks;
		Vector vec = new Vector( blocks.keySet());
		// Sorting the raw key vector requires every key to be a String, which the cast below also
		// assumes.
		Collections.sort( vec);
		Iterator it = vec.iterator();
		libModel.removeAllElements();
		while( it.hasNext())
		{
			String key = (String)it.next();
			DataItem block = (DataItem)blocks.get( key);
			// For example, key "Block1" with a port count of 4 becomes "Block1 N=4".
			libModel.addElement( key + " N=" + block.getPortCount());
		}
	}//BlockSimPanel

	/**
	 * Dispatches on the identity of the event source; each button or field maps to exactly one
	 * branch.
	 */
	public void actionPerformed( ActionEvent ae)
	{
		Object source = ae.getSource();

		if( source==addResistorButton)
		{
			System.out.println( "Add a resistor " + resistorField.getText().trim());
			String value = "R " + resistorField.getText().trim();
			// The exact-text check keeps the library free of duplicates: adding 50 twice leaves
			// one "R 50", but "50" and "50.0" are distinct entries.
			if( !libModel.contains( value)) libModel.addElement( value);
		}
		else if( source==addCapacitorButton)
		{
			System.out.println( "Add a capacitor " + capacitorField.getText().trim());
			String value = "C " + capacitorField.getText().trim();
			if( !libModel.contains( value)) libModel.addElement( value);
		}
		else if( source==addInductorButton)
		{
			System.out.println( "Add an inductor " + inductorField.getText().trim());
			String value = "L " + inductorField.getText().trim(); 
			if( !libModel.contains( value)) libModel.addElement( value);
		}
		else if( source==sortLibButton)
		{
			System.out.println( "Sort list of lib components");
			ListUtil.sort( libModel);
		}
		else if( source==deleteLibButton)
		{
			System.out.println( "Delete selected lib components");
			deleteLibComponents();
		}
		else if( source==addInstanceButton)
		{
			System.out.println( "Add an instance of the selected lib-comp to the sub-ckt");
			addInstanceToSubckt(); 
		}
		else if( source==deleteElementsButton)
		{
			System.out.println( "Delete selected elements");
			deleteSelectedElements();
		}
		else if( source==deleteAllButton)
		{
			System.out.println( "Delete all elements");
			// Clears every list and the element counters so instances restart at R1, C1, L1 and
			// S1; nodeCount and ncCount keep counting.
			elementsModel.removeAllElements();
			unconnectedModel.removeAllElements();
			exposedModel.removeAllElements();
			internalModel.removeAllElements();
			resistorCount = 0; capacitorCount = 0; inductorCount = 0; sourceCount = 0; 
		}
		else if( source==sortNcButton)
		{
			System.out.println( "Sort NC nodes");
			ListUtil.sort( unconnectedModel); 
		}
		else if( source==assignNodesButton)
		{
			System.out.println( "Assign/connect selected nodes");
			assignConnectNodes();
		}
		else if( source==tieGndButton)
		{
			System.out.println( "Tie the selected nodes to GND");
		    tieNodesToGnd();
		}
		else if( source==deleteExposedButton)
		{
			System.out.println( "Delete selected external nodes");
			deleteExternalNodes(); 			
		}
		else if( source==deleteInternalButton)
		{
			System.out.println( "Delete selected internal nodes");
			deleteInternalNodes(); 
		}
		else if( source==generateButton)
		{
			System.out.println( "Generate a new data block");
			generateBlock(); 
		}

		//Enter pressed in freqStepField or pointsField
		else if( source==freqStepField)
		{
			System.out.println( "Setting frequency step");
			try{
				double fStart = Double.valueOf( startFreqField.getText().trim()).doubleValue();
				double fEnd = Double.valueOf( endFreqField.getText().trim()).doubleValue();
				if( fStart>=fEnd) 
				{
					System.out.println( "freq upper bound should be larger than the lower bound.");
					return; 
				}
				
				double fStep = Double.valueOf( freqStepField.getText().trim()).doubleValue();
				// A negative step, or one wider than the whole span, is ignored and leaves N_pts
				// unchanged.
				if( fStep>(fEnd-fStart)||fStep<0) return;
				// Adding 0.5 before truncation rounds to the nearest count: 9.999E9 / 1.249875E7 =
				// 800, so 800.5 truncates to 800, plus 1 gives 801 points.
				int n = 1+(int)((fEnd-fStart)/fStep+0.5); 
				pointsField.setText( Integer.valueOf( n).toString());  
			}catch( Exception ex) {System.out.println( "Error: " + ex.toString()); return; }
		}
		else if( source==pointsField)
		{
			System.out.println( "Setting number of frequency points");
			try{
				double fStart = Double.valueOf( startFreqField.getText().trim()).doubleValue();
				double fEnd = Double.valueOf( endFreqField.getText().trim()).doubleValue();
				if( fStart>=fEnd) 
				{
					System.out.println( "freq upper bound should be larger than the lower bound.");
					return; 
				}
				
				// Parsed as an int but held as a double so the step below divides in floating
				// point.
				double dn = Integer.valueOf( pointsField.getText().trim()).intValue();				
				if( dn<2)
				{
					System.out.println( "At least 2 points are needed.");
					return; 
				}
				// With 801 points the span is split into 800 intervals: 9.999E9 / 800 = 1.249875E7
				// Hz.
				double fStep = (fEnd-fStart)/(dn-1); 
				freqStepField.setText( Double.valueOf( fStep).toString());  
			}catch( Exception ex) {System.out.println( "Error: " + ex.toString()); return; }
		}
	} //actionPerformed

	/**
	 * Removes only the library entries; instances already placed in the subckt remain.
	 */
	private void deleteLibComponents()
	{
		Object[] objs = libList.getSelectedValues();
		for( int i=0; i<objs.length; i++)
		{
			libModel.removeElement( objs[i]);
		}
	}//deleteLibComponents

	/**
	 * Each selected library entry becomes one new instance, numbered by a per-type counter, and
	 * all of its pins join the unconnected list.
	 */
	private void addInstanceToSubckt()
	{
		Object[] objs = libList.getSelectedValues();
		for( int i=0; i<objs.length; i++)
		{
			String val = (String)objs[i];
			// A passive part reads "R value" (C, L alike) and has no "N=", which every block entry
			// has; substring(2) drops the letter and its space.
			if( val.startsWith("R") && val.indexOf("N=") < 0)
			{
				resistorCount++;
				// For example, the third "R 50" instance becomes element "R3 50" with pins R3:1
				// and R3:2.
				elementsModel.addElement( "R" + resistorCount + " " + val.substring(2));
				unconnectedModel.addElement( "R" + resistorCount + ":1");
				unconnectedModel.addElement( "R" + resistorCount + ":2");
			}
			else if( val.startsWith("C") && val.indexOf("N=") < 0)
			{
				capacitorCount++;
				elementsModel.addElement( "C" + capacitorCount + " " + val.substring(2));
				unconnectedModel.addElement( "C" + capacitorCount + ":1");
				unconnectedModel.addElement( "C" + capacitorCount + ":2");
			}
			else if( val.startsWith("L") && val.indexOf("N=") < 0)
			{
				inductorCount++;
				elementsModel.addElement( "L" + inductorCount + " " + val.substring(2));
				unconnectedModel.addElement( "L" + inductorCount + ":1");
				unconnectedModel.addElement( "L" + inductorCount + ":2");
			}
			else
			{
				// Block instances get the S prefix and their own counter, independent of R, C and
				// L.
				sourceCount++;
				// Any other entry is a block entry, "name N=ports".
				int pos = val.indexOf(" "); 
				// For example, "Block1 N=4" becomes "S1 Block1 N=4" with pins S1:1 through S1:4.
				elementsModel.addElement( "S" + sourceCount + " " + val.substring( 0, pos) + " " + val.substring( pos+1));
				//skip " N=" after the block name
				int n = Integer.valueOf( val.substring( pos+3)).intValue();
				for( int j=0; j<n; j++)
				{
					unconnectedModel.addElement( "S" + sourceCount + ":" + (j+1));
				}
			}
		}
	}//addInstanceToSubckt
	
	/**
	 * Treats the first token of each selected element as its instance name and removes every pin
	 * of that instance from the unconnected, exposed and internal lists.
	 */
	private void deleteSelectedElements()
	{
		Object[] objs = elementsList.getSelectedValues();
		Vector xVec = new Vector();
		for( int i=0; i<objs.length; i++)
		{
			String val = (String)objs[i];
			StringTokenizer st = new StringTokenizer( val);
			String xName = st.nextToken();
			// Matches are gathered first and removed afterwards, because removing inside the index
			// loop would shift entries and skip the next one.
			xVec.removeAllElements();
			int j;
			for( j=0; j<unconnectedModel.size(); j++)
			{
				// The ":" in the prefix keeps "R1" from matching R10:1 or R11:2.
				if( ((String)unconnectedModel.elementAt(j)).startsWith( xName+":")) xVec.addElement( unconnectedModel.elementAt(j));
			}
			for( j=0; j<xVec.size(); j++)
			{
				unconnectedModel.removeElement( xVec.elementAt(j));
			}

			//remove its node info if any
			xVec.removeAllElements();
			for( j=0; j<exposedModel.size(); j++)
			{
				String expNodes = (String)exposedModel.elementAt(j);
				String s = removeInstanceNodes( xName, expNodes); //for example xName="R1", expNodes="VPP=R1:2,R5:1,R2:1"
				if( s.equals( "")) //VPP has no ports then, it shall be deleted
				{
					xVec.addElement( expNodes);
				}
				else if( !s.equals( expNodes))
				{
					// A group that still has other pins is rewritten in place, keeping its
					// position in the list.
					exposedModel.set( j, s);
				}
			}
			for( j=0; j<xVec.size(); j++)
			{
				exposedModel.removeElement( xVec.elementAt( j)); //delete nodes from exposedModel
			}
			
			xVec.removeAllElements();
			for( j=0; j<internalModel.size(); j++)
			{
				String intNodes = (String)internalModel.elementAt(j);
				String s = removeInstanceNodes( xName, intNodes);
				if( s.equals( "")) //NC1 has no ports then, it shall be deleted
				{
					xVec.addElement( intNodes);
				}
				else if( !s.equals( intNodes))
				{
					internalModel.set( j, s);
				}

			}
			for( j=0; j<xVec.size(); j++)
			{
				internalModel.removeElement( xVec.elementAt( j));
			}
			
			//delete itself from elementsList
			elementsModel.removeElement( objs[ i]); //keep it as the last statement
		}
	}//deleteSelectedElements  

	
	/**
	 * Joins the selected pins with commas, takes them off the unconnected list and adds them to
	 * the named group in whichever list the radio buttons choose.
	 */
	private void assignConnectNodes()
	{
		Object[] unconnectedNodes = unconnectedList.getSelectedValues();
		String eName = nodeNameField.getText().trim();
		// A user name beginning with NC is prefixed, e.g. "NC5" becomes "_NC5", so it cannot
		// collide with the NC nets generateBlock creates.
		if( eName.startsWith( "NC")) eName = "_" + eName;  
		// A blank name is replaced with node1, node2 and so on; nodeCount is not reset by Delete
		// All.
		if( eName.equals( "")) eName = "node" + (++nodeCount);
		StringBuffer nodeNames = new StringBuffer();
		for( int i=0; i<unconnectedNodes.length; i++)
		{
			nodeNames.append( unconnectedNodes[i]);
			if( i<unconnectedNodes.length-1) nodeNames.append( ",");
			unconnectedModel.removeElement( unconnectedNodes[ i]);
		}
		if( internalRadio.isSelected())
		{
			// addNodesToGroup returns -1 when it creates a new group, so the name field is cleared
			// only when pins were merged into an existing group.
			if( addNodesToGroup( internalModel, eName, nodeNames.toString()) >= 0) nodeNameField.setText( "");
		}
		else
		{
			if( addNodesToGroup( exposedModel, eName, nodeNames.toString()) >= 0) nodeNameField.setText( "");
		}
		
	}
	
	/**
	 * Works like assignConnectNodes, but always uses the internal group "gnd", whatever the radio
	 * buttons and name field say.
	 */
	private void tieNodesToGnd()
	{
		Object[] unconnectedNodes = unconnectedList.getSelectedValues();
		String eName = "gnd";
		StringBuffer nodeNames = new StringBuffer();
		for( int i=0; i<unconnectedNodes.length; i++)
		{
			nodeNames.append( unconnectedNodes[i]);
			if( i<unconnectedNodes.length-1) nodeNames.append( ",");
			unconnectedModel.removeElement( unconnectedNodes[ i]);
		}
		addNodesToGroup( internalModel, eName, nodeNames.toString());
	}

	/**
	 * Appends the pins to the group whose entry starts with "groupName=", or adds a new entry;
	 * returns that group's index when merged, otherwise -1. For example, with ["gnd=R1:2"], adding
	 * "C1:1" to gnd gives "gnd=R1:2,C1:1" and returns 0.
	 */
	private static int addNodesToGroup( DefaultListModel groupModel, String groupName, String nodeNames)
	{
		int pos = -1;
		String node = "";
		if( groupModel==null) groupModel = new DefaultListModel();
		int sz = groupModel.getSize();
		// An empty model takes the new group directly and reports -1, as any newly created group
		// does.
		if( sz==0)
		{
			groupModel.addElement( groupName + "=" + nodeNames);
			return -1;
		}
		for( int i=0; i<sz; i++)
		{
			node = (String)groupModel.getElementAt( i);
			// Including "=" in the prefix keeps "gnd" from matching a group named "gnd2".
			if( node.startsWith( groupName+"="))
			{
				node = node + "," + nodeNames;
				pos = i;
				break;
			}
		}
		
		if( pos>=0) 
			groupModel.setElementAt( node, pos);
		else
			groupModel.addElement( groupName + "=" + nodeNames);
		return pos;
	}

	/**
	 * Dissolves each selected port group and appends its pins back to the unconnected list,
	 * unsorted.
	 */
	private void deleteExternalNodes()
	{
		Object[] objs = exposedList.getSelectedValues();
		for( int i=0; i<objs.length; i++)
		{
			String[] nodes = splitNodeList( (String)objs[i]);			
			for( int j=0; j<nodes.length; j++ )
			{
				unconnectedModel.addElement( nodes[j]);
			}
			exposedModel.removeElement( objs[i]);
		}
	}
	
	/**
	 * Same as deleteExternalNodes, but for internal groups, including gnd and generated NC nets.
	 */
	private void deleteInternalNodes()
	{
		Object[] objs = internalList.getSelectedValues();
		for( int i=0; i<objs.length; i++)
		{
			String[] nodes = splitNodeList( (String)objs[i]);			
			for( int j=0; j<nodes.length; j++ )
			{
				unconnectedModel.addElement( nodes[j]);
			}
			internalModel.removeElement( objs[i]);
		}
	}

	//nodeGroup="VPP=R1:2,R5:1" ==> {"R1:2", "R5:1"}
	private static String[] splitNodeList( String nodeGroup )
	{
		int pos = nodeGroup.indexOf("=");
		// Only the text after the first "=" is split; StringTokenizer skips empty pieces between
		// consecutive commas.
		StringTokenizer st = new StringTokenizer( nodeGroup.substring( pos+1), ",");
		int sz = st.countTokens();
		String[] nodesInGroup = new String[ sz];
		for( int i=0; i<sz; i++) nodesInGroup[i] = st.nextToken();
		return nodesInGroup;
	}
	
	//nodeGroup="VPP=R1:2,R5:1,R2:1" && xName="R1" ==> "VPP=R5:1,R2:1"
	private static String removeInstanceNodes( String xName, String nodeGroup)
	{
		int pos = nodeGroup.indexOf("=");
		String groupName = nodeGroup.substring( 0, pos);
		StringBuffer nodeNames = new StringBuffer();
		StringTokenizer st = new StringTokenizer( nodeGroup.substring( pos+1), ",");
		int sz = st.countTokens();
		for( int i=0; i<sz; i++)
		{
			String s = st.nextToken();
			if( !s.startsWith( xName+":"))
			{
				nodeNames.append( s);
				if( i<sz-1) nodeNames.append( ",");
			}
			
		}
		// An empty result tells deleteSelectedElements to drop the whole group rather than keep
		// "name=" with no pins.
		if( nodeNames.toString().equals( "")) return "";
		else return groupName + "=" + nodeNames.toString();
	}

	/**
	 * Builds one SymbolicElement per element line, attaches every grouped pin to its element under
	 * the group's net name, and passes the header and element lines to Subckt. Subckt's
	 * S-parameters over the sweep are then stored in the block table under the chosen name.
	 */
	private void generateBlock()
	{
		String bName = subcktNameField.getText().trim();
		if( bName.equals( ""))
		{
			System.out.println( "Need to specify a name for the new S-block.");
			return; 
		}
		// Names must be unique because a successful Generate puts the result into this same table.
		if( blocks.keySet().contains( bName))
		{
			System.out.println( "The name for the new S-block colides with existing name.");
			return;  
		}
		// The block table is handed over through a static field before elements are built, so
		// that Subckt resolves block references through DataItemAdapter.
		DataItemAdapter.dataItems = blocks;
		int n_ele = elementsModel.size();
		// Index i of se matches row i of the elements list; the type argument is the instance name
		// (e.g. "R3" or "S1") and the value is the second token (the part value or block name),
		// while a trailing "N=..." token is not read.
		SymbolicElement[] se = new SymbolicElement[ n_ele];
		for( int i=0; i<n_ele; i++)
		{
			String tmp = (String)elementsModel.getElementAt( i);
			StringTokenizer st = new StringTokenizer( tmp);
			String type = st.nextToken();
			String value = st.nextToken();
			se[i] = new SymbolicElement( type, value);
		}
		StringBuffer _buf = new StringBuffer();
		
		String subcktName = subcktNameField.getText().trim();
		if( subcktName.equals("")) subcktName = "newBlock";
		// Port names are appended in exposed-list order, so the order of that list sets the port
		// order of the header.
		_buf.append( ".subckt "+subcktName+" ");
		for( int i=0; i<exposedModel.size(); i++)
		{
			String nodeGroup = (String)exposedModel.elementAt( i);
			int pos = nodeGroup.indexOf("=");
			String pinName = nodeGroup.substring( 0, pos);
			_buf.append( pinName + " ");
			StringTokenizer st = new StringTokenizer( nodeGroup.substring( pos+1), ",");
			while( st.hasMoreTokens())
			{
				String tmp = st.nextToken();
				pos = tmp.indexOf(":");
				String eleName = tmp.substring( 0, pos);
				String pinNumStr = tmp.substring( pos+1);
				// A linear search by instance name; a pin whose name matches no element is passed
				// over without effect.
				for( int j=0; j<n_ele; j++)
				{
					SymbolicElement ele = se[j];
					if( ele.name.equals( eleName)) 
					{
						se[j].addNode( Integer.valueOf( pinNumStr), pinName);
						break;
					}
				}
			}
		}
		// The header holds only the subckt name and its port names; element lines are passed to
		// Subckt separately.
		String netlist = _buf.toString();
		if( verbose) System.out.println( netlist);
		// Every pin still unconnected becomes its own internal net NC1, NC2 and so on, numbered on
		// from earlier Generates. This is why user node names may not start with NC. These entries
		// are added to the model itself, so they stay visible after generating.
		for( int j=0; j<unconnectedModel.size(); j++) 
			internalModel.addElement( "NC"+(++ncCount)+"="+unconnectedModel.getElementAt(j));
		unconnectedModel.removeAllElements();
		// Assigns internal nets (user groups, gnd and the NC nets just added) the same way as
		// ports, using the group name as the net name.
		for( int i=0; i<internalModel.size(); i++)
		{
			String nodeGroup = (String)internalModel.getElementAt( i);
			int pos = nodeGroup.indexOf("=");
			String netName = nodeGroup.substring( 0, pos);
			StringTokenizer st = new StringTokenizer( nodeGroup.substring( pos+1), ",");
			while( st.hasMoreTokens())
			{
				String tmp = st.nextToken();
				pos = tmp.indexOf(":");
				String eleName = tmp.substring( 0, pos);
				String pinNumStr = tmp.substring( pos+1);
				for( int j=0; j<n_ele; j++)
				{
					SymbolicElement ele = se[j];
					if( ele.name.equals( eleName)) 
					{
						se[j].addNode( Integer.valueOf(pinNumStr), netName);
						break;
					}
				}
			}
		}
		String[] eleDecs = new String[ n_ele];
		for( int i=0; i<n_ele; i++)
		{
			// Each element's line is built from the nodes attached above, so it must follow both
			// assignment loops.
			eleDecs[i] = se[i].describe();
			if( verbose) System.out.println( eleDecs[i]);
		}
		
		// Subckt is constructed before the frequency fields are checked.
		Subckt sc = new Subckt( netlist, eleDecs);
		double f_low = Double.valueOf( startFreqField.getText().trim()).doubleValue();
		double f_high = Double.valueOf( endFreqField.getText().trim()).doubleValue();
		// This check runs after leftover pins have already moved into NC groups, so an invalid
		// range still leaves the unconnected list emptied.
		if( f_low>=f_high)
		{
			System.out.println( "freq upper bound should be larger than the lower bound.");
			return; 
		}
		double fStep = Double.valueOf( freqStepField.getText().trim()).doubleValue();
		// Uses the same rounding as the Enter handler, e.g. the defaults give 801 points.
		int n_pts = 1+(int)((f_high-f_low)/fStep+0.5);
		double[] freqs = new double[ n_pts];
		// Points are f_low + i*fStep, so the last one lands on or near f_high, depending on
		// rounding.
		for( int i=0; i<n_pts; i++) freqs[i] = f_low +i*fStep;
		block = sc.sParameters( freqs);
		// Once stored, the name is rejected by the uniqueness check on any later Generate.
		blocks.put( bName, block);
	}
	
	/**
	 * Demonstration entry point: opens the panel in a frame over a table of three sample DataItem
	 * entries.
	 */
	public static void main( String[] args)
	{
		DataItem p1 = new DataItem( 4);
		DataItem p2 = new DataItem( 6);
		DataItem p3 = new DataItem( 2);
		Hashtable dataBase = new Hashtable();
		dataBase.put( "Block1", p1);
		dataBase.put( "Block2", p2);
		dataBase.put( "Block3", p3);


    	JFrame jf = new JFrame( "Testing BlockSimPanel");
    	jf.setSize( 800, 500);
    	jf.getContentPane().setLayout( new BorderLayout());

    	BlockSimPanel bsim = new BlockSimPanel( dataBase);
    	jf.getContentPane().add( bsim);
    	jf.setVisible( true);
    	
    	// After the frame is shown, adds a fourth entry to both the shared table and the library
    	// list in the "name N=ports" form that addInstanceToSubckt parses, then re-sorts the
    	// library.
    	DataItem p4 = new DataItem( 3);
    	String k4 = "AddedBlock";
    	bsim.blocks.put( k4, p4); 
    	bsim.libModel.addElement( k4 + " N=" + p4.getPortCount());
    	ListUtil.sort( bsim.libModel);
	}
}//class BlockSimPanel
