/*
 * Prints each MinMaxStepDialog property change to standard output, then refreshes the dialog's
 * change target.
 */
package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class MinMaxStepDialogChangeLogger implements PropertyChangeListener {

    private MinMaxStepDialog dialog;

    MinMaxStepDialogChangeLogger(MinMaxStepDialog dialog) {
        this.dialog = dialog;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        String property = event.getPropertyName();
        StringBuilder sb = new StringBuilder();
        sb.append("Property ");
        sb.append(property);
        sb.append(" changed from ");
        // A null old or new value prints as null.
        sb.append(event.getOldValue());
        sb.append(" to ");
        sb.append(event.getNewValue());
        System.out.println(sb.toString());

        // The property name is not checked, so every event refreshes the target once the log line
        // has been printed.
        dialog.changeTarget.refresh();
    }
}
