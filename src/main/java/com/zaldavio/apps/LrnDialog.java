/*
 * Shows a modal dialog for grouping the ports of a network into numbered reference nodes, then
 * passes the groups to a NodalNetwork for analysis. Ports appear in the left list as 1-based "Port
 * n" labels. The 0-based indices of grouped ports are kept in boundPorts, which the renderer
 * receives so it can draw those rows disabled. Each group is stored in bindings under an Integer
 * label that counts up from portCount + 1 and is offered in the node combo. Choosing a label lists
 * its ports on the right. OK is enabled only when every port belongs to a group, and the
 * constructor blocks until the dialog is hidden.
 */
package com.zaldavio.apps;

import com.zaldavio.hifreq.DataItem;
import com.zaldavio.hifreq.NodalNetwork;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 *  A dialog used for grouping ports of the original network/LRN into
 *  distinct nodes, i.e. defining a LRN element. A dedicated cell
 *  renderer is used for disabling unused ports.
 *
 *  It is also possible to visualize groups of LRNs and changing original
 *  definitions.
 *
 */
public final class LrnDialog extends JDialog implements ActionListener, ItemListener
{
   /**
    * Integer indices (0-based) of ports already placed in a group; the constructor replaces this
    * with a new Vector.
    */
   private Vector boundPorts = new Vector();
   private FocusCellRenderer renderer = new FocusCellRenderer(this);
   private String fileName = "";
   private int portCount = 0;
   /**
    * Starts at portCount, so with 4 ports the first group is labelled 5, then 6, and so on; it
    * always holds the highest label in use.
    */
   private int lrnCount = 0;
   private JButton distinctNodesButton, bindButton, removeButton,
	   cancelButton, okButton;
   private DefaultListModel originalModel, sharingModel;
   private JList originalList, sharingList;
   private JComboBox nodeCombo;
   /**
    * Maps each Integer label to an ArrayList of 1-based Integer port numbers.
    */
   private Hashtable bindings = null;
   private DataItem network;
   
   /**
    * Set only when OK is pressed.
    */
   NodalNetwork calculator;

   public LrnDialog(JFrame frame, boolean modal, DataItem parent)
   {
      super(frame, true);

      setSize(600, 350);
      getContentPane().setLayout(new BorderLayout());
      JPanel topPanel = new JPanel(new GridLayout(1, 2));
      JPanel portsPanel = new JPanel(new BorderLayout());
      this.distinctNodesButton = new JButton("Distinct Ref. Nodes");
      this.distinctNodesButton.addActionListener(this);
      portsPanel.add(this.distinctNodesButton, BorderLayout.NORTH);
      this.originalModel = new DefaultListModel();
      this.originalList = new JList(this.originalModel);
      this.originalList.setCellRenderer(renderer);
      // The renderer keeps a clone, so it must be given boundPorts again after every change; the
      // same call follows each change below.
      this.renderer.setExcludedIndices(this.boundPorts);
      portsPanel.add(new JScrollPane(this.originalList),
	      BorderLayout.CENTER);
      this.bindButton = new JButton("Binding/Add LRN");
      this.bindButton.addActionListener(this);
      portsPanel.add(this.bindButton, BorderLayout.SOUTH);
      portsPanel.setBorder(new TitledBorder("Original Ports"));
      topPanel.add(portsPanel);
      JPanel sharingPanel = new JPanel(new BorderLayout());
      JPanel comboPanel = new JPanel(new BorderLayout());
      comboPanel.add(new JLabel("Node #"), BorderLayout.WEST);
      this.nodeCombo = new JComboBox();
      this.nodeCombo.addItemListener(this);
      comboPanel.add(this.nodeCombo, BorderLayout.CENTER);
      sharingPanel.add(comboPanel, BorderLayout.NORTH);
      this.sharingModel = new DefaultListModel();
      this.sharingList = new JList(this.sharingModel);
      sharingPanel.add(new JScrollPane(this.sharingList),
	      BorderLayout.CENTER);
      this.removeButton = new JButton("Remove Binding");
      this.removeButton.addActionListener(this);
      sharingPanel.add(this.removeButton, BorderLayout.SOUTH);
      topPanel.add(sharingPanel);
      sharingPanel.setBorder(new TitledBorder("Ref. Node Sharing"));
      getContentPane().add(topPanel, BorderLayout.CENTER);
      JPanel bottomPanel = new JPanel(new FlowLayout());
      this.cancelButton = new JButton("Cancel");
      this.cancelButton.addActionListener(this);
      bottomPanel.add(this.cancelButton);
      this.okButton = new JButton("OK");
      this.okButton.addActionListener(this);
      // Stays disabled until every port is bound.
      this.okButton.setEnabled(false);
      bottomPanel.add(this.okButton);
      getContentPane().add(bottomPanel, BorderLayout.SOUTH);
      pack();
      this.bindings = new Hashtable();

      this.network = new DataItem(parent);
      this.portCount = this.network.getPortCount();
      System.out.println("LRNDialog: There are " + this.portCount +
	      " ports.");


      this.boundPorts = new Vector();
      this.renderer.setExcludedIndices(this.boundPorts);

      this.originalModel.removeAllElements();
      for (int k = 0; k < this.portCount; k++)
      {
	 // parsePortNumber depends on this "Port n" format when groups are edited later.
	 this.originalModel.addElement("Port " + new
		 Integer(k+ 1));
      }

      this.lrnCount = this.portCount;
      // Modal, so this blocks until Cancel or OK hides the dialog.
      this.setVisible(true);
   }

   private boolean isBound(int k)
   {
      if (this.boundPorts.contains(new Integer(k)))
	 return true;

      return false;
   }

   private void bindSelected()
   {
      // Selected rows are 0-based; rows already bound are skipped and the rest are stored 1-based.
      int[] indices = this.originalList.getSelectedIndices();
      ArrayList ports = new ArrayList();

      for (int k = 0; k < indices.length; k++)
      {
	 if (!this.isBound(indices[k]))
	 {
	    ports.add(new Integer(indices[k] + 1));
	 }
      }

      // If nothing is selected, or every selected row is already bound, no label is created and
      // lrnCount stays the same.
      if (ports.size() > 0)
      {
	 this.lrnCount++;
	 Integer label = new Integer(this.lrnCount);
	 this.bindings.put(label, ports);
	 this.nodeCombo.addItem(label);
	 this.nodeCombo.setSelectedItem(label);

	 // boundPorts changes only in this second loop, so isBound gives the same answers here as in
	 // the first loop.
	 this.sharingModel.removeAllElements();
	 for (int k = 0; k < indices.length; k++)
	 {
	    if (!this.isBound(indices[k]))
	    {
	       this.sharingModel.addElement("Port " + new
                  Integer(indices[k]+1));
	       this.boundPorts.addElement(new Integer(indices[k]));
	    }
	 }
      }
      
      this.renderer.setExcludedIndices(this.boundPorts);
      this.originalList.repaint();

      int sum = 0;
      Object key;

		// The increment clause runs after the body has assigned key, so sum ends as the total
		// number of ports over all groups.
		for (Iterator it = this.bindings.keySet().iterator(); it.hasNext(); sum +=
				((ArrayList) this.bindings.get(key)).size()) {
			key = it.next();
		}

      // For example, 3 ports in groups of 2 and 1 give a sum of 3, which enables OK; nothing in
      // this method disables it.
      if (sum == this.portCount)
      {
	 this.okButton.setEnabled(true);
      }
      
   }

   public final void itemStateChanged(ItemEvent e)
   {
      Object who = e.getSource();

      if (who == this.nodeCombo)
      {
	 // The list is cleared first, so a null or empty group leaves it empty.
	 this.sharingModel.removeAllElements();
	 Object item = this.nodeCombo.getSelectedItem();

	 if (item == null)
	    return;

	 ArrayList portList = (ArrayList)this.bindings.get(item);

	 if (portList == null || portList.size() <= 0)
	    return;

	 for (int k = 0; k < portList.size(); k++)
	 {
	    this.sharingModel.addElement("Port " + portList.get(k));
	 }
      }
   }

   private static int parsePortNumber(Object obj)
   {
       // Turns "Port 3" into 3; any text not in the "Port n" form throws.
       StringTokenizer st = new StringTokenizer((String)obj);
       // skip "Port"
       st.nextToken();
       String s = st.nextToken();
       int n = Integer.valueOf(s).intValue();
       return n;
   }

   public final void actionPerformed(ActionEvent e)
   {
      Object who = e.getSource();

      if (who == this.distinctNodesButton)
      {
	 if (this.portCount == 0)
	    return;

	 // Selecting one port at a time puts each unbound port in a group of its own. For example, 3
	 // free ports with lrnCount at 3 get labels 4, 5 and 6, and OK is enabled after the last.
	 for (int k = 0; k < this.portCount; k++)
	 {
	    this.originalList.setSelectedIndex(k);
	    bindSelected();
	 }

	 return;
      }
      else
      if (who == this.bindButton)
      {
	 bindSelected();
      }
      else
      if (who == this.removeButton)
      {
	 Object item = this.nodeCombo.getSelectedItem();
	 if (item == null)
	    return;
	 ArrayList portList = (ArrayList)this.bindings.get(item);
	 Object[] toRemove = this.sharingList.getSelectedValues();

	 // A group can be removed entirely only if it carries the newest label, which keeps labels
	 // contiguous from portCount + 1.
	 if (toRemove.length == this.sharingModel.getSize())
	 {
	    if (((Integer)item).intValue() != this.lrnCount)
	    {
	       System.out.println("Not allowed to entirely remove a previously defined LRN!");
	       return;
	    }

	    // Remove selected entries.
	    for (int j = 0; j < toRemove.length; j++)
	    {
	       int value = parsePortNumber(toRemove[j]);
	       // Converts back to 0-based for boundPorts. An Integer argument makes the ArrayList call
	       // below resolve to remove(Object), not remove(int).
	       this.boundPorts.removeElement(new Integer(value - 1));
	       portList.remove(new Integer(value));
	    }

	    this.sharingModel.removeAllElements();
	    this.bindings.remove(item);
	    this.nodeCombo.removeItem(item);
	    // Lowering the counter lets the next bind reuse the label that was just freed.
	    this.lrnCount--;
	 }
	 else
	 {
	    // Remove selected entries.
	    for (int j = 0; j < toRemove.length; j++)
	    {
	       int value = parsePortNumber(toRemove[j]);
	       this.boundPorts.removeElement(new Integer(value - 1));
	       portList.remove(new Integer(value));
	    }

	    // Refresh the sharing list.
	    for (int j = 0; j < toRemove.length; j++)
	    {
		// The values returned by getSelectedValues are the model's own strings, so removeElement
		// finds each of them.
		this.sharingModel.removeElement(toRemove[j]);
	    }

	    this.bindings.put(item, portList);
	 }

	 // Re-sends the edited boundPorts to the renderer, which holds its own clone.
	 this.renderer.setExcludedIndices(this.boundPorts);
         this.originalList.repaint();
	 // OK only while every port is bound
	 this.okButton.setEnabled(this.boundPorts.size() == this.portCount);

      }
      else
      if (who == this.cancelButton)
      {
	 this.setVisible(false);
      }
      else
      if (who == this.okButton)
      {
	 // Sends the grouping to the calculator, keyed by label with 1-based port lists.
	 this.calculator = new NodalNetwork(this.network);
	 this.calculator.appendOriginalFile(this.fileName);
	 this.calculator.analyze(this.bindings);
         System.out.println("LRN calculation completed.");
         this.setVisible(false);
      }
   }
}
