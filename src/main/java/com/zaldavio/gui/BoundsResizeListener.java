/*
 * Passes each property change named "BOUNDS" to the chart frame's onBoundsResized handler and
 * ignores every other name.
 */
package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class BoundsResizeListener implements PropertyChangeListener {

    private ChartFrame target;
    
    BoundsResizeListener(ChartFrame target) {
        this.target = target;
    }
    
    public final void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        // This is the same property name BoundsChangeListener checks, but here it calls the resize
        // handler.
        if (property.equals("BOUNDS")) {
            target.onBoundsResized();
        }
    }

}
