/*
 * Shows a modal dialog that asks the user to pick two different inductors from two lists, which
 * hold the same names, and to enter their coupling as either a mutual inductance M or a
 * coefficient k. Pressing Enter in one field fills the other using k = M / sqrt(L1 * L2). OK
 * builds a result line numbered from a class-wide counter, and Cancel leaves the result null.
 * Because the constructor shows the modal dialog, it returns only once the dialog is hidden, so
 * getResult is read after construction.
 */
package com.zaldavio.apps;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 *
 *  This class is used when a specific coupling component is to be added
 *  to the network.
 *
 */
public final class CouplingDialog extends JDialog implements ActionListener
{
	/* This is the serial number used for coupling components. */
	private static int counter = 0;
	/**
	 * Inductance values in the same order as the names in both lists, so a list index is also an
	 * index into this array.
	 */
	private double[] values;
	private JButton okButton, cancelButton;
	private JTextField mText, kText;
	private JList firstList, secondList;
	/**
	 * Overwritten by every validateSelection call; they are read only right after a call that
	 * returned true.
	 */
	private int firstIndex, secondIndex;
	private String result;
	private boolean accepted = false;

	/**
	 *  Constructor.
	 *
	 *  @param frame Unused; the dialog has no owner.
	 *  @param modal Unused; the dialog is always modal.
	 *  @param indNames The names of the inductors whose
	 *  mutual inductance is to be added.
	 *  @param indValues The values of the inductance of the
	 *  inductors.
	 */
	public CouplingDialog(JFrame frame, boolean modal,
		String[] indNames, double[] indValues)
	{
		super((Frame)null, true);
		// The copy keeps later changes to the caller's array from altering the values used here.
		this.values = indValues.clone();

		// Each list needs its own model; both are filled in the same order so their indices line
		// up with values.
		DefaultListModel firstModel = new DefaultListModel();
		DefaultListModel secondModel = new DefaultListModel();

		for (int k = 0; k < indNames.length; k++)
		{
			firstModel.addElement(indNames[k]);
			secondModel.addElement(indNames[k]);
		}

		getContentPane().setLayout(new BorderLayout());
		JPanel listPanel = new JPanel(new BorderLayout());
		JPanel pairPanel = new JPanel(new GridLayout(1, 2));
		JPanel tmpPanel = new JPanel(new BorderLayout());
		this.firstList = new JList(firstModel);
		this.firstList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tmpPanel.add(new JScrollPane(this.firstList));
		tmpPanel.setBorder(new TitledBorder("First inductor"));
		pairPanel.add(tmpPanel);
		tmpPanel = new JPanel(new BorderLayout());
		this.secondList = new JList(secondModel);
		this.secondList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tmpPanel.add(new JScrollPane(this.secondList));
		tmpPanel.setBorder(new TitledBorder("Second inductor"));
		pairPanel.add(tmpPanel);
		listPanel.add(pairPanel, BorderLayout.CENTER);
		JPanel textPanel = new JPanel(new BorderLayout());
		JPanel coupPanel = new JPanel(new GridLayout(2, 2));
		coupPanel.add(new JLabel("M:", SwingConstants.RIGHT));
		this.mText = new JTextField("0.0");
		this.mText.addActionListener(this);
		coupPanel.add(this.mText);
		coupPanel.add(new JLabel("k:", SwingConstants.RIGHT));
		this.kText = new JTextField("0.0");
		this.kText.addActionListener(this);
		coupPanel.add(this.kText);
		textPanel.add(coupPanel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		this.okButton = new JButton("OK");
		this.okButton.addActionListener(this);
		buttonPanel.add(this.okButton);
		this.cancelButton = new JButton("Cancel");
		this.cancelButton.addActionListener(this);
		buttonPanel.add(this.cancelButton);
		textPanel.add(buttonPanel, BorderLayout.SOUTH);
		listPanel.add(textPanel, BorderLayout.SOUTH);
		getContentPane().add(listPanel, BorderLayout.CENTER);
		setSize(250, 200);
		// The dialog is modal, so this call blocks until actionPerformed hides it.
		this.setVisible(true);
	}

	/**
	 *  The actionPerformed method.
	 *
	 *  @param e The action event.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		Object who = e.getSource();

		if (who == this.mText)
		{
			// If the selection is invalid, pressing Enter silently does nothing.
			if (validateSelection())
			{
				double m;
				double k;
				double v1 = this.values[this.firstIndex];
				double v2 = this.values[this.secondIndex];

				try
				{
					m = Double.valueOf(this.mText.getText().trim()).doubleValue();
				}
				catch (Exception ee)
				{
					System.out.println("Bad value of M: " + ee.toString());
					return;
				}

				// For example, L1 = 4, L2 = 9 and M = 3 give sqrt(36) = 6, so k = 0.5.
				k = m/Math.sqrt(v1*v2);
				this.kText.setText(String.valueOf(k));
			}

			return;
		}

		if (who == this.kText)
		{
			if (validateSelection())
			{
				double m;
				double k;
				double v1 = this.values[this.firstIndex];
				double v2 = this.values[this.secondIndex];

				try
				{
					k = Double.valueOf(this.kText.getText().trim()).doubleValue();
				}
				catch (Exception ee)
				{
					System.out.println("Bad value of K: " + ee.toString());
					return;
				}

				// The reverse of the M field: with k = 0.5, L1 = 4 and L2 = 9, M = 0.5 * 6 = 3.0.
				m = k*Math.sqrt(v1*v2);
				this.mText.setText(String.valueOf(m));
			}

			return;
		}


		if (who == this.okButton)
		{
			if (validateSelection())
			{
				double m;
				double k;
				double v1 = this.values[this.firstIndex];
				double v2 = this.values[this.secondIndex];

				// The counter goes up before either value is parsed, so a number used by a
				// rejected attempt is not used again.
				++counter;
				// The line reads "M<n> <first name> <second name> " followed by the value, for
				// example "M1 A B 3.0".
				this.result = "M" + counter + " " + this.firstList.getSelectedValue() +
					" " + this.secondList.getSelectedValue() + " ";

				try
				{
					// The M field takes precedence; the k field is read only when M fails to
					// parse, and that value is written with a "k=" prefix, as in "M1 A B k=0.5".
					m = Double.valueOf(this.mText.getText().trim()).doubleValue();
					k = m/Math.sqrt(v1*v2);
					this.result += String.valueOf(m);
				}
				catch (Exception ee)
				{
					try
					{
						k = Double.valueOf(this.kText.getText().trim()).doubleValue();
						m = k*Math.sqrt(v1*v2);
						this.result += ("k=" + String.valueOf(k));
					}
					catch (Exception e11)
					{
						System.out.println("Both M, K values are not valid." );
						this.result = null;
						return;
					}
				}

				// A coupling with |k| >= 1 keeps the dialog open, and no result stands.
				if (Math.abs(k) >= 1.0)
				{
					this.result = null;
					return;
				}

				// Hiding the dialog ends the blocking setVisible call in the constructor, with the
				// result left in place.
				this.setVisible(false);
			}
			else
			{
				// An invalid selection leaves the dialog open and the result unchanged.
				System.out.println("Validation failed." );
			}
		}
		else
		if (who == this.cancelButton)
		{
			this.result = null;
			this.setVisible(false);
		}
	}

	/**
	 *  The validation method.
	 *
	 *  @return A boolean result describing whether it is valid.
	 */
	private boolean validateSelection()
	{
		// JList returns -1 when nothing is selected, and the check below rejects that.
		this.firstIndex = this.firstList.getSelectedIndex();
		this.secondIndex = this.secondList.getSelectedIndex();

		// Coupling an inductor with itself is rejected as well as an empty selection.
		if (this.firstIndex < 0 || this.secondIndex < 0 ||
			this.firstIndex == this.secondIndex)
		{
			return false;
		}

		return true;
	}

	/**
	 *  Get result method.
	 *
	 *  @return The result string selected.
	 */
	public final String getResult()
	{
		// Null unless OK was accepted.
		return this.result;
	}
}
