/*
 * On any action event, commits the MinMaxStepDialog's settings but leaves the dialog open, unlike
 * the apply handler, which also closes it.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MinMaxStepDialogRefreshListener implements ActionListener {

    private MinMaxStepDialog dialog;

    MinMaxStepDialogRefreshListener(MinMaxStepDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.commitSettings();
    }

}
