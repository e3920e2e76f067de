package com.zaldavio.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jfree.data.xy.XYSeries;

/**
 * A dialog for the bounds of one axis: minimum, maximum and tick step. Committing fires the
 * property "BOUNDS"; the listeners then read getAxisBounds.
 */
public class MinMaxStepDialog extends JDialog {
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	JTextField minField = new JTextField(10);
	JTextField maxField = new JTextField(10);
	JTextField stepField = new JTextField(10);
	// {Double min, Double max, Double step}
	private Object[] settings = {0.0, 1.0, 0.1};
	int result;
	// possible return value
	public static int CONFIRM_RESULT = 1;
	// the frame whose axis these bounds are for
	ChartFrame changeTarget;

	/**
	 * Fields take the centre and buttons the south; OK, Cancel and Apply each get their own
	 * listener, which is handed this dialog.
	 */
	public MinMaxStepDialog() {
		JPanel fields = new JPanel(new GridLayout(3, 2));
		fields.add(new JLabel("min: "));
		fields.add(minField);
		fields.add(new JLabel("max: "));
		fields.add(maxField);
		fields.add(new JLabel("step: "));
		fields.add(stepField);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new MinMaxStepDialogApplyListener(this));
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new MinMaxStepDialogDefaultListener(this));
		JButton applyButton = new JButton("Apply");
		applyButton.addActionListener(new MinMaxStepDialogRefreshListener(this));
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(okButton);
		buttons.add(cancelButton);
		buttons.add(applyButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/** Shows the given {min, max, step} and waits until the dialog is closed. */
	public final int showDialog(String title, Object[] bounds, int x, int y) {
		setTitle(title);
		setLocation(x, y);
		// bounds needs at least three non-null entries; each is shown by toString, so 0.5 appears
		// as "0.5".
		minField.setText(bounds[0].toString());
		maxField.setText(bounds[1].toString());
		stepField.setText(bounds[2].toString());
		// commitSettings sets result to 0; otherwise this value is returned.
		result = CONFIRM_RESULT;
		setModal(true);
		setVisible(true);
		return result;
	}

	// reads the fields and notifies the listeners.
	void commitSettings() {
		// A field that is not a number throws NumberFormatException before settings is replaced,
		// so the last committed bounds stay and nothing fires. Min, max and step are not checked
		// against each other.
		settings = new Object[] {Double.valueOf(minField.getText().trim()),
				Double.valueOf(maxField.getText().trim()), Double.valueOf(stepField.getText().trim())};
		result = 0;
		changeSupport.firePropertyChange("BOUNDS", "old", "new");
	}

	void closeDialog() {
		setVisible(false);
	}

	/** @return the committed {Double min, Double max, Double step} */
	Object[] getAxisBounds() {
		// The copy keeps callers from replacing entries; the Double entries themselves are
		// immutable.
		return settings.clone();
	}

	/** Class for MinMaxStep Dialog Test */
	public static void main(String[] args) {
		// Eleven points, from (0, 0) to (10, 10).
		XYSeries line = new XYSeries("y = x");
		for (int i = 0; i <= 10; i++) line.add(i, i);
		ChartFrame frame = new ChartFrame(new XYSeries[] {line});
		frame.setVisible(true);
		MinMaxStepDialog dialog = frame.xBoundsDialog;
		dialog.addPropertyChangeListener(new MinMaxStepDialogChangeLogger(dialog));
		int result = dialog.showDialog("X axis bounds", new Object[] {0.0, 10.0, 1.0}, 200, 200);
		System.out.println("result ID: " + result);
	}
}
