/*
 * Routes CurveAttrDialog property changes to the chart frame. The all-attributes name calls
 * onCurveAttributesChanged, the index name calls onCurveIndexChanged, and any other name does
 * nothing.
 */
package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CurveAttrChangeListener implements PropertyChangeListener {

    private ChartFrame target;
    
    CurveAttrChangeListener(ChartFrame target) {
        this.target = target;
    }
    
    public final void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        if(property.equals(CurveAttrDialog.allLabel))
        {
            target.onCurveAttributesChanged();
        }
        else if(property.equals(CurveAttrDialog.indexLabel))
        {
            target.onCurveIndexChanged();
        }
    }

}
