/*
 * Prints each CurveAttrDialog property change to standard output, then lets the dialog react. The
 * all-attributes name makes it print its settings, and the index name calls its onIndexChanged.
 */
package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CurveAttrChangeLogger implements PropertyChangeListener {

    private CurveAttrDialog dialog;
    
    CurveAttrChangeLogger(CurveAttrDialog dialog) {
        this.dialog = dialog;
    }
    
    public final void propertyChange(PropertyChangeEvent event) {
        String property = event.getPropertyName();
        StringBuilder sb = new StringBuilder();
        sb.append("Property ");
        sb.append(property);
        sb.append(" changed from ");
        // toString is called on both the old and new values, so both must be non-null, unlike
        // MinMaxStepDialogChangeLogger, which appends them directly.
        sb.append(event.getOldValue().toString());
        sb.append(" to ");
        sb.append(event.getNewValue().toString());
        System.out.println(sb.toString());
        if(property.equals(CurveAttrDialog.allLabel))
        {
            dialog.printSettings();
        }
        else if(property.equals(CurveAttrDialog.indexLabel))
        {
            dialog.onIndexChanged();
        }
    }
}
