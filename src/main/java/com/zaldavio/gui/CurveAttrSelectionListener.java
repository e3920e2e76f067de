/*
 * Turns a selection change in the CurveAttrDialog combo box into an index property change, fired
 * through the dialog's change support.
 */
package com.zaldavio.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class CurveAttrSelectionListener implements ItemListener {

    private CurveAttrDialog dialog;
    
    CurveAttrSelectionListener(CurveAttrDialog dialog) {
        this.dialog = dialog;
    }
    
    public final void itemStateChanged(ItemEvent e) {
        dialog.indexCombo.getSelectedIndex();
        // The two fixed strings differ, so PropertyChangeSupport always delivers this event to its
        // listeners.
        dialog.changeSupport.firePropertyChange(CurveAttrDialog.indexLabel, 
                                                "old_index",
                                                "new_index");
    }
    
}
