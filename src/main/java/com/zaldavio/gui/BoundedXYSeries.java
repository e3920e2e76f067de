package com.zaldavio.gui;

import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYSeries;

/**
 * An XYSeries that drops its oldest item whenever adding an item pushes the
 * item count above the maximum item count.
 */
public final class BoundedXYSeries extends XYSeries {

    /**
     * Constructs a series, initially empty.
     * 
     * @param key
     *            the series name (<code>null</code> not permitted).
     */
    public BoundedXYSeries(String key) {
        this(key, true);
    }

    /**
     * Constructs a series, initially empty. Items are always sorted.
     * 
     * @param key
     *            the series name (<code>null</code> not permitted).
     * @param autoSort
     *            ignored.
     */
    private BoundedXYSeries(String key, boolean autoSort) {
        // Always passes true for auto-sort, so items are kept sorted whatever the caller wants.
        super(key, true);
    }

    /**
     * Adds an item to the series and, if the <code>notify</code> flag is set,
     * triggers a {@link org.jfree.data.general.SeriesChangeEvent}.
     * 
     * @param item
     *            the item (<code>null</code> not permitted).
     * @param notify
     *            notify listeners?
     */
    public final void add(XYDataItem item, boolean notify) {
        if (item == null) {
            throw new IllegalArgumentException(
                    "XYSeries.add(...): null item not allowed.");
        }
        // Appends straight to the backing list, without the duplicate-x handling of the
        // superclass.
        this.data.add(item);
        // At most one item is dropped per add, so the count stays at most the maximum plus nothing
        // once full; with a maximum of 100, the 101st add drops the first item.
        if (this.getItemCount() > super.getMaximumItemCount()) {
            this.data.remove(0);
        }
        if (notify) {
            this.fireSeriesChanged();
        }
    }
}
