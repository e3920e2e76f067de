/*
 * On any action event, commits the GenericDialog's settings and then closes the dialog, in that
 * order.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GenericDialogApplyListener implements ActionListener {

    private GenericDialog dialog;

    GenericDialogApplyListener(GenericDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.commitSettings();
        dialog.closeDialog();
    }
}
