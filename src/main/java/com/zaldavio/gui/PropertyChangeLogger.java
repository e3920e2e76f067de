package com.zaldavio.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Prints each property change to standard output; a null old or new value prints as null.
 */
final class PropertyChangeLogger implements PropertyChangeListener {

    public final void propertyChange(PropertyChangeEvent event) {
        String property = event.getPropertyName();
        StringBuilder sb = new StringBuilder();
        sb.append("Property ");
        sb.append(property);
        sb.append(" changed from ");
        sb.append(event.getOldValue());
        sb.append(" to ");
        sb.append(event.getNewValue());
        System.out.println(sb.toString());
    }
}
