package com.zaldavio.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * CurveAttrDialog is a UI support class to change curve attributes. Listeners are
 * notified through property change events when settings are applied.
 * 
 */
public class CurveAttrDialog extends JDialog implements ActionListener {
    private CurveAttrDialog settingsDialog;
    PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    // contents
    private JButton okButton, cancelButton, applyButton;
    // 1. for indexCombo
	static String indexLabel = "INDEX";
	
	
	static String allLabel = "ALL";
	// number of settings included in the array
	static int settingCount = 10;
	// only commit settings until confirm
	private Object[] settings = new Object[settingCount];
	/**
	 * pendingSettings is the array getSettings and printSettings read; settings only receives a
	 * copy.
	 */
	private Object[] pendingSettings = new Object[settingCount];
    private int itemCount; // number of curves
    JComboBox indexCombo;
    // 2. color button and label
    private JButton colorButton;
    private Color color = Color.BLUE;
    private JLabel colorLabel;
    private ColorPanel colorSwatch;
    // 3. line checkbox
    private JCheckBox showLineCheck;
    // 4. line width
    private JTextField widthField;
    // 5. combo box for style
    private JComboBox styleCombo;
    // 6. symbol checkbox
    private JCheckBox showSymbolCheck;
    // 7. filled symbol checkbox
    private JCheckBox fillSymbolCheck;
    // 8. symbol size
    private JTextField sizeField;
    // 9. symbol density
    private JTextField densityField;

    private String title;
    private int result;
    // possible return value
    public static int OK_RESULT = 0;

    private static int CANCEL_RESULT = 1;
 
    /** Constructor */
    public CurveAttrDialog() {
        okButton = new JButton("OK");
        okButton.addActionListener(this);

        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);

        applyButton = new JButton("Apply");
        applyButton.addActionListener(this);

        JPanel panel = new JPanel(new FlowLayout());
        panel.add(okButton);
        panel.add(cancelButton);
        panel.add(applyButton);

        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(panel, BorderLayout.SOUTH);

        JPanel panel1 = new JPanel(new BorderLayout());
        JPanel panel2 = new JPanel(new FlowLayout());
        panel2.add(new JLabel("curve index: "));
        indexCombo = new JComboBox();
        panel2.add(indexCombo);
        panel1.add(panel2, BorderLayout.NORTH);
        //
        JPanel panel3 = new JPanel(new BorderLayout());

        // Panel for selecting color
        JPanel panel4 = new JPanel(new BorderLayout(10, 10));
        colorLabel = new JLabel("<html>" + "Red: "
                + String.valueOf(color.getRed()) + "<br>" + "Green: "
                + String.valueOf(color.getGreen()) + "<br>" + "Blue: "
                + String.valueOf(color.getBlue()) + "</html>",
                SwingConstants.CENTER);
        panel4.add(colorLabel, BorderLayout.NORTH);
        colorSwatch = new ColorPanel(color);
        panel4.add(colorSwatch, BorderLayout.CENTER);
        colorButton = new JButton("Choose");
        colorButton.addActionListener(this);
        panel4.add(colorButton, BorderLayout.SOUTH);
        panel4.setBorder(new TitledBorder("Set Color"));
        panel3.add(panel4, BorderLayout.WEST);

        // Panel for line properties: on, width, style
        JPanel panel5 = new JPanel(new GridLayout(1, 2));
        JPanel panel6 = new JPanel(new GridLayout(5, 1));
        //
        showLineCheck = new JCheckBox("show");
        panel6.add(showLineCheck);

        JPanel panel7 = new JPanel(new BorderLayout());
        panel7.add(new JLabel("width: "), BorderLayout.WEST);
        //use a default width entry
        widthField = new JTextField("1.0");
        panel7.add(widthField, BorderLayout.CENTER);
        panel6.add(panel7);

        JPanel panel8 = new JPanel(new BorderLayout());
        panel8.add(new JLabel("style: "), BorderLayout.WEST);
        styleCombo = new JComboBox();
        styleCombo.addItem("line");
        styleCombo.addItem("dash");
        styleCombo.addItem("dot");
        panel8.add(styleCombo, BorderLayout.CENTER);
        panel6.add(panel8);
        //
        panel6.add(new JLabel(""));
        panel6.add(new JLabel(""));
        //
        panel6.setBorder(new TitledBorder("Line Property"));
        panel5.add(panel6);

        // Panel for symbol properties: on, fill, size, density
        JPanel panel9 = new JPanel(new GridLayout(5, 1));
        //
        showSymbolCheck = new JCheckBox("show", false);
        panel9.add(showSymbolCheck);
        //
        fillSymbolCheck = new JCheckBox("fill", false);
        panel9.add(fillSymbolCheck);
        //
        JPanel panel10 = new JPanel(new BorderLayout());
        panel10.add(new JLabel("size: "), BorderLayout.WEST);
        // use default size
        sizeField = new JTextField("6.0");
        panel10.add(sizeField, BorderLayout.CENTER);
        panel9.add(panel10);
        //
        panel9.add(new JLabel("density, 1 in every"));
        JPanel panel11 = new JPanel(new GridLayout(1, 2));
        //use default density
        densityField = new JTextField("1");
        panel11.add(densityField);
        panel11.add(new JLabel(" points"));
        panel9.add(panel11);
        //
        panel9.setBorder(new TitledBorder("Symbol Property"));
        panel5.add(panel9);
        panel3.add(panel5, BorderLayout.CENTER);
        panel1.add(panel3, BorderLayout.CENTER);
        getContentPane().add(panel1);

        pack();

    } // constructor of Curve Attribute Dialog
    
	// Event response method
	@Override
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		// A width, size or density that is not a number is reported and nothing is applied; the
		// dialog stays open.
		if (source == okButton || source == applyButton) {
			try {
				applySettings(); // firePropertyChange method also called inside.
				if (source == okButton) this.setVisible(false);
			} catch (NumberFormatException e) {
				System.out.println("Width, size and density must be numbers: " + e.getMessage());
			}
		} else if (source == cancelButton) {
			// Cancel leaves pendingSettings as last applied, so listeners are not notified.
			result = this.CANCEL_RESULT;
			this.setVisible(false);
		} else if (source == colorButton) {// choose background color
			// show a JColorChooser, and keep the current color if it is cancelled
			Color chosen = JColorChooser.showDialog(this, "Choose Background Color",
					color);
			// A null return means the chooser was cancelled; the label is still refreshed with the
			// kept colour.
			if (chosen != null) {
				color = chosen;
			}
			updateColorLabel();
		}
	}

	/** Updates color label and color swatch. */
	private void updateColorLabel() {
		colorLabel.setText("<html>" + "Red: "
				+ String.valueOf(color.getRed()) + "<br>" + "Green: "
				+ String.valueOf(color.getGreen()) + "<br>" + "Blue: "
				+ String.valueOf(color.getBlue()) + "</html>");
		colorSwatch.color = color; // update color for in color Panel
		colorSwatch.repaint();
	}

	private void applySettings() {
		// The order and types here must match what showDialog and setSettings cast: Integer,
		// Integer, Color, Boolean, Float, String, Boolean, Boolean, Double, Integer.
		itemCount = indexCombo.getItemCount();
		// 0. number of valid curves
		pendingSettings[0] = itemCount;
		// 1. selected item index
		pendingSettings[1] = indexCombo.getSelectedIndex();
		// 2. set Curve color
		pendingSettings[2] = color;
		// 3. show curve
		pendingSettings[3] = showLineCheck.isSelected();
		// 4. set curve width
		pendingSettings[4] = Float.valueOf(widthField.getText().trim())
				.floatValue();
		// 5. set curve style
		pendingSettings[5] = (String) styleCombo.getSelectedItem();
		// 6. show symbol of curve
		pendingSettings[6] = showSymbolCheck.isSelected();
		// 7. fill symbol
		pendingSettings[7] = fillSymbolCheck.isSelected();
		// 8. set symbol size
		pendingSettings[8] = Double.valueOf(sizeField.getText().trim())
				.doubleValue();
		// 9. set density
		pendingSettings[9] = Integer.valueOf(densityField.getText().trim())
				.intValue();
		for (int i = 0; i < pendingSettings.length; i++)
			settings[i] = pendingSettings[i];
		result = OK_RESULT;
		// Old and new values differ, so PropertyChangeSupport always fires; listeners must read
		// getSettings for the data.
		changeSupport.firePropertyChange(allLabel, "old", "new");
	} // applySettings()

	/**
	 * Registers a listener that is notified with the property "ALL" whenever the
	 * settings are applied.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	// sets the title, the current settings, and shows the dialog.
	public final int showDialog(String title, Object[] settings, int x, int y) {
		// present the settings on the dialog and make it visible
		this.title = title;
		setTitle(this.title);
        setLocation(200, 200);
		result = this.CANCEL_RESULT;
		// The array is cloned so applied settings do not write into the caller's array.
		this.settings = ((Object[]) settings.clone());
		// Any other length skips loading and hides the dialog, but it is then still shown modally
		// below.
		if (this.settings.length == this.settingCount) { // REQUESTED SIZE
			// load the given settings
			itemCount = (Integer) (this.settings[0]);
			indexCombo.removeAllItems();
			for (int i = 0; i < itemCount; i++)
				indexCombo.addItem(i);
			// A new selection listener is added on every call, so repeated calls notify several
			// listeners per change.
			indexCombo.addItemListener(new CurveAttrSelectionListener(this));
			int index = (Integer) (this.settings[1]);
			// The index must be below itemCount or JComboBox throws IllegalArgumentException.
			indexCombo.setSelectedIndex(index);
			this.color = (Color) this.settings[2];
			updateColorLabel();
			this.showLineCheck
					.setSelected((Boolean) (this.settings[3]));
			// Entries must have the exact boxed types; a Double width here throws
			// ClassCastException.
			this.widthField.setText(((Float) this.settings[4]).toString());
			this.styleCombo
					.setSelectedItem((String) (this.settings[5]));
			this.showSymbolCheck.setSelected((Boolean) (this.settings[6]));
			this.fillSymbolCheck.setSelected((Boolean) (this.settings[7]));
			this.sizeField
					.setText(((Double) this.settings[8]).toString());
			this.densityField.setText(((Integer) this.settings[9])
					.toString());
		} else {
			System.out.println("Expecting " + settingCount + " settings, get "
					+ this.settings.length + " instead.");
			result = this.CANCEL_RESULT;
			this.setVisible(false);
		}

		setModal(true);
		// Modal: this call blocks until OK or Cancel hides the dialog, then result is read.
		setVisible(true);

		// the user makes changes and takes actions then returns the result
		return result;
	}

	final Object[] getSettings() {
		return pendingSettings;
	}

	final int getSelectedIndex() {
		return indexCombo.getSelectedIndex();
	}

	/**
	 * reserveColor is not read; colour is always overwritten from settings.
	 */
	final void setSettings(Object[] settings, boolean reserveColor) {
		// load the given settings
		this.color = (Color) settings[2];
		updateColorLabel();
		showLineCheck.setSelected((Boolean) (settings[3]));
		widthField.setText(((Float) (settings[4])).toString());
		styleCombo.setSelectedItem(settings[5]);
		showSymbolCheck.setSelected((Boolean) (settings[6]));
		fillSymbolCheck.setSelected((Boolean) (settings[7]));
		sizeField.setText(((Double) (settings[8])).toString());
		densityField.setText(((Integer) (settings[9])).toString());
	}

	/** Class for Curve Attribute Test */
	public static void main(String[] args) {
		CurveAttrDialog dialog = new CurveAttrDialog();
		Object[] settings = new Object[dialog.settingCount];
		settings[0] = 5; // total number of curves
		settings[1] = 1; // index of current item
		settings[2] = Color.CYAN; // color
		settings[3] = true; // Line on
		settings[4] = 1.5f; // line width
		settings[5] = "line"; // line style
		settings[6] = true; // symbol on
		settings[7] = false; // symbol fill or not
		settings[8] = 6.0; // symbol size
		settings[9] = 1; // symbol density
		//
		dialog.settingsDialog = new CurveAttrDialog(); // default settings
		// register as a listener of the dialog's property changes
		dialog.settingsDialog
				.addPropertyChangeListener(new CurveAttrChangeLogger(dialog));
		// run dialog from here
		int result = dialog.settingsDialog.showDialog(
				"Curve Setting Dialog", settings, 200, 200);
		// OK_RESULT is set only by applySettings, so Apply followed by closing the window also
		// reports it.
		if (result == OK_RESULT)
			dialog.printSettings();
		// print out the return value
		System.out.println("result ID: " + result);
	}

	/**
	 * Accesses the dialog's settings and prints out all settings
	 */
	final void printSettings() {
		System.out.println("Response to property change.");
		// Reads the dialog instance stored in settingsDialog, which only main assigns; otherwise
		// this throws NullPointerException.
		Object[] n = settingsDialog.pendingSettings;
		if (n == null)
			return;
		if (n.length != settingCount) {
			System.out
					.println("Number of objects should be " + settingCount);
			return;
		}

		System.out.println("***** Current settings are ****");
		System.out.println("  Nc = " + ((Integer) n[0]).intValue());
		System.out.println("  index = " + ((Integer) n[1]).intValue());
		System.out.println("  color = " + ((Color) n[2]).toString());
		// line properties
		System.out.println("  line On = " + ((Boolean) n[3]).booleanValue());
		System.out.println("  line width = " + ((Float) n[4]).toString());
		System.out.println("  line style = " + ((String) n[5]));
		// symbol properties
		System.out.println("  symbol on = " + ((Boolean) n[6]).booleanValue());
		System.out.println("  symbol fill = "
				+ ((Boolean) n[7]).booleanValue());
		System.out.println("  symbol size = " + ((Double) n[8]).toString());
		System.out.println("  symbol density = "
				+ ((Integer) n[9]).toString());

	} // printSettings()
	
	final void onIndexChanged() {
		System.out.println("Index is changed to "
				+ settingsDialog.indexCombo.getSelectedIndex());
	}

} // class CurveAttrDialog
