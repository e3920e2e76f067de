/*
 * On any action event, commits the MinMaxStepDialog's settings and then closes the dialog, in that
 * order.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MinMaxStepDialogApplyListener implements ActionListener {

    private MinMaxStepDialog dialog;

    MinMaxStepDialogApplyListener(MinMaxStepDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.commitSettings();
        dialog.closeDialog();
    }

}
