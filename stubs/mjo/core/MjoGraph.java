/*
 * Stand-in for the mjo.core plotting library, which no registry serves: only the members this
 * project calls, on JFreeChart.
 */
package mjo.core;

import mjo.core.data.MjoXYSeries2;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartFrame;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeriesCollection;

/** A window with an XY line chart. */
public class MjoGraph extends ChartFrame {

    private MjoGraph(String title, XYSeriesCollection data, String xLabel, String yLabel) {
        super(title, ChartFactory.createXYLineChart(title, xLabel, yLabel, data, PlotOrientation.VERTICAL,
                true, true, false));
    }

    /** @return a frame charting the non-null series; the caller packs and shows it */
    public static MjoGraph launchNewFrame(String title, String xLabel, String yLabel, MjoXYSeries2[] series) {
        XYSeriesCollection data = new XYSeriesCollection();
        for (int i = 0; i < series.length; i++)
            if (series[i] != null) data.addSeries(series[i]);
        return new MjoGraph(title, data, xLabel, yLabel);
    }
}
