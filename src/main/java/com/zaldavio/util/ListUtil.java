package com.zaldavio.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;

/**
 * Helpers for Swing list models.
 */
public final class ListUtil {

    /** Sorts the (String) entries of the model in place, in ascending order. */
    public static void sort(DefaultListModel model) {
        List entries = new ArrayList();
        for (int i = 0; i < model.getSize(); i++) entries.add(model.getElementAt(i));
        // Entries must be mutually Comparable; mixed types throw ClassCastException.
        Collections.sort(entries);
        // The model is cleared and refilled, so its listeners see removals followed by additions.
        model.clear();
        for (int i = 0; i < entries.size(); i++) model.addElement(entries.get(i));
    }
}
