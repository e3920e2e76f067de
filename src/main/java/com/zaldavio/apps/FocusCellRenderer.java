package com.zaldavio.apps;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 *  This cell renderer is used for LRN/network port selection.
 *  LRN ports are sometimes treated as a single node. This
 *  implies that certain ports can be disabled/enabled when
 *  the user manipulates such a list.
 */
final class FocusCellRenderer extends DefaultListCellRenderer
{
   /**
    * Reset to true for every cell; only an index found in the excluded list turns it off, so each
    * call starts from a clean state.
    */
   private boolean enabled = true;
   private JList list;
   private Vector excludedIndices;

   
   public FocusCellRenderer(LrnDialog dialog)
   {
	   excludedIndices = null;
   }
   
   public final void setExcludedIndices(Vector excluded)
   {
	   // A copy is stored, so later changes to the caller's vector show only after this is called
	   // again; a null argument throws here.
	   excludedIndices = (Vector)excluded.clone();
   }
   
   public final Component getListCellRendererComponent(JList list,
	  Object value,
	  int index,
	  boolean isSelected,
	  boolean cellHasFocus)
   {
           this.list = list;
	   this.enabled = true;
	   if (excludedIndices != null && excludedIndices.size() > 0)
	   {
		   for (int k = 0; k < excludedIndices.size(); k++)
		   {
			   if (((Integer)excludedIndices.elementAt(k)).intValue() == index)
			   {
				   enabled = false;
			   }
		   }
	   }
	   
	  this.setComponentOrientation(list.getComponentOrientation());

	  // A disabled (excluded) cell never gets selection colours, even when it is selected.
	  if (isSelected && this.enabled)
	  {
		  // When the list is not the focused component of the active window, a selected cell is
		  // drawn with the plain label background instead of the selection colours.
		  if(! hasAnyListFocusIgnoringTablesOrTrees())
		  {
			  /* list component does not have focus or so */
			 setBackground(UIManager.getColor("Label.background"));
			 setForeground(list.getForeground());
		  }
		  else
		  {
			 setBackground(list.getSelectionBackground());
			 setForeground(list.getSelectionForeground());
		  }
	  } 
	  else
	  {
		 setBackground(list.getBackground());
		 setForeground(list.getForeground());
	  }
	  if (value instanceof Icon)
	  {
		 setIcon((Icon)value);
		 setText("");
	  }
	  else
	  {
		 setIcon(null);
		 setText((value == null) ? "" : value.toString());
	  }
	  // Always set the .enable property.
	  this.setEnabled(this.enabled);    
	  this.setFont(list.getFont());

		setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

	  return this;
   }
   
   /* This method checks whether the rendered list owns the focus in the active window */
   private boolean hasAnyListFocusIgnoringTablesOrTrees()
   {
	  KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
	  Component focusOwner = manager.getPermanentFocusOwner();

	  /* No focus owner at all: keep the normal selection colours */
	  if(focusOwner == null)
		 return true;

	  // The list's own window is compared with the manager's active window; both must match along
	  // with the focus owner.
	  Window activeWindow = SwingUtilities.getWindowAncestor(this.list);
	  Window focusWindow = manager.getActiveWindow();

	  if(focusWindow != null)
	  {
		 if(focusOwner.equals(this.list) && focusWindow.equals(activeWindow)
			)
			return true;
	  }

	  return false;
   }       
}
