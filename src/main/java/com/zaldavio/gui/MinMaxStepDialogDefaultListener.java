/*
 * On any action event, sets the MinMaxStepDialog result to confirmed and closes the dialog without
 * committing settings.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MinMaxStepDialogDefaultListener implements ActionListener {

    private MinMaxStepDialog dialog;

    MinMaxStepDialogDefaultListener(MinMaxStepDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.result = MinMaxStepDialog.CONFIRM_RESULT;
        dialog.closeDialog();
    }

}
