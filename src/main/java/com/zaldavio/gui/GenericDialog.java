package com.zaldavio.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * This class can be customized for a general dialog from which some data-object is passed to
 * the dialog and from a combination of user interfaces, the data may be changed, then
 * passed out of the dialog as changed by listeners.
 */
public class GenericDialog extends JDialog {
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	// contents
	private JButton okButton, cancelButton, applyButton;
	
	/**
	 * settings and defaultSettings are static, so all instances share them.
	 */
	private static Object[] settings = new Object[0];
	private static Object[] defaultSettings = new Object[0];
	int result;
	private static int initialValue = 0;
	
	// possible return value
	public static int CONFIRM_RESULT = 1;
	
	/** Constructor */
	public GenericDialog() {
		okButton = new JButton("OK");
		okButton.addActionListener(new GenericDialogApplyListener(this));
		
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new GenericDialogDefaultListener(this));
		
		applyButton = new JButton("Apply");
		applyButton.addActionListener(new ApplyListener(this));
		
		JPanel panel;
		panel = new JPanel(new FlowLayout());
		panel.add(okButton);
		panel.add(cancelButton);
		panel.add(applyButton);
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(panel, BorderLayout.SOUTH);
	}
	
	/**
	 * Registers a listener that is notified with the property "ALL" whenever the
	 * settings are committed.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
	
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
	
	// copies the settings and notifies the listeners.
	final void commitSettings() {
		// Both arrays start empty, so unless they are replaced this copies nothing and just
		// notifies.
		for (int i = 0; i < this.defaultSettings.length; i++)
			this.settings[i] = this.defaultSettings[i];	
		result = 0;
		// Listeners get property "ALL" with placeholder values and no data.
		changeSupport.firePropertyChange("ALL", "old", "new");
	}
	
	final void closeDialog() {
		this.setVisible(false);
	}
	
	/** Class for Generic Dialog Test */
	public static void main(String[] args) {
		Object[] settings = new Object[1];
		settings[0] = "Hello";
		
		GenericDialog dialog = new GenericDialog();
		dialog.addPropertyChangeListener(new PropertyChangeLogger());
		// run dialog from here
		dialog.setTitle("Custom Dialog");
		dialog.setSize(300, 300);
        dialog.setLocation(200, 200);
        dialog.result = CONFIRM_RESULT;
        // Through the instance this assigns the shared static array.
        dialog.settings = (Object[]) settings.clone();
        // Any other count than 4 reaches this branch; result stays CONFIRM_RESULT and the dialog is
        // still shown below.
        if (dialog.settings.length != 4) {
    		System.out.println("Expecting 4" + " settings, get "
    				+ dialog.settings.length + " instead.");
    		dialog.result =CONFIRM_RESULT;
    		dialog.setVisible(false);
    	}
        dialog.setModal(true);
        // Blocks until a listener hides the dialog, since it is modal.
        dialog.setVisible(true);
        int result = dialog.result;
		// print out the return value
		System.out.println("result ID: " + result);
	}
} // GenericDialog
