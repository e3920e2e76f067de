/*
 * On any action event, sets the GenericDialog result to confirmed and closes the dialog; unlike
 * the apply handler, it commits no settings.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class GenericDialogDefaultListener implements ActionListener {

    private GenericDialog dialog;
    
    GenericDialogDefaultListener(GenericDialog dialog) {
        this.dialog = dialog;
    }
    
    public final void actionPerformed(ActionEvent e) {
        dialog.result = GenericDialog.CONFIRM_RESULT;
        dialog.closeDialog();
    }
}
