package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Commits the dialog's settings but leaves the dialog open.
 */
final class ApplyListener implements ActionListener {

    private GenericDialog dialog;

    ApplyListener(GenericDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The dialog is left open, so each press commits the current settings again.
     */
    public final void actionPerformed(ActionEvent e) {
        dialog.commitSettings();
    }
}
