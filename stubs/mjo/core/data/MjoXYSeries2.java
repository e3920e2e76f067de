/*
 * Stand-in for the mjo.core plotting library, which no registry serves: only the members this
 * project calls, on JFreeChart.
 */
package mjo.core.data;

import org.jfree.data.xy.XYSeries;

/** An XY data series. */
public class MjoXYSeries2 extends XYSeries {
    public MjoXYSeries2(Comparable key) {
        super(key);
    }
}
