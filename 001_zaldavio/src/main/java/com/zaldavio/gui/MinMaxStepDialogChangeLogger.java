package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Prints every property change to standard output and then refreshes the dialog's change target.
 */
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
        // Both old and new values must be non-null, or toString throws and the refresh below is
        // skipped.
        sb.append(event.getOldValue().toString());
        sb.append(" to ");
        sb.append(event.getNewValue().toString());
        System.out.println(sb.toString());

        dialog.changeTarget.refresh();
    }
}
