/*
 * Passes each property change named "BOUNDS" to the chart frame's onBoundsChanged handler and
 * ignores events with any other name.
 */
package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class BoundsChangeListener implements PropertyChangeListener {

    private ChartFrame target;
    
    BoundsChangeListener(ChartFrame target) {
        this.target = target;
    }
    
    public final void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        // The match is exact and case-sensitive.
        if (property.equals("BOUNDS")) {
            target.onBoundsChanged();
        }
    }
}
