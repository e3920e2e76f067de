/*
 * Shows XY series as a JFreeChart line chart and lets the user restyle each curve and set each
 * axis's range and tick step through dialogs. The static title and labels are read inside the
 * constructor's super call, so they must be set before a frame is built, and they apply to every
 * later frame. The frame keeps one settings array per curve and hands one of them to the curve
 * dialog; onCurveAttributesChanged takes committed arrays back. The bounds dialogs point at this
 * frame, and onBoundsChanged and onBoundsResized apply their committed {min, max, step} values to
 * the x and y axes.
 */
package com.zaldavio.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * An XY line-chart window. The title and axis labels are set with the static setters before the
 * frame is built, and stay for the frames built after it. The Plot menu opens the curve-attribute
 * dialog and one bounds dialog per axis. Closing the window disposes it.
 */
public class ChartFrame extends org.jfree.chart.ChartFrame {
    private static String chartTitle = null;
    private static String xAxisLabel = "";
    private static String yAxisLabel = "";

    private final XYPlot plot;
    private final SymbolRenderer renderer = new SymbolRenderer(1, 6.0);
    private final CurveAttrDialog curveDialog = new CurveAttrDialog();
    private final Object[][] curveSettings;
    final MinMaxStepDialog xBoundsDialog = new MinMaxStepDialog();
    final MinMaxStepDialog yBoundsDialog = new MinMaxStepDialog();
    // Factor the x data were divided by; the data come already scaled.
    private double xScale = 1.0;

    public static void setChartTitle(String title) {
        chartTitle = title;
    }

    public static void setXAxisLabel(String label) {
        xAxisLabel = label;
    }

    public static void setYAxisLabel(String label) {
        yAxisLabel = label;
    }

    /** One curve for each non-null series. */
    public ChartFrame(XYSeries[] series) {
        // createChart is static because it runs before this object's fields exist; a null title
        // gives the window an empty title, while the chart factory receives the null itself.
        super(chartTitle == null ? "" : chartTitle, createChart(series));
        plot = getChartPanel().getChart().getXYPlot();
        // Shapes start hidden for all series, which matches the false in slot 6 of each initial
        // settings array.
        renderer.setBaseShapesVisible(false);
        plot.setRenderer(renderer);

        int n = plot.getDataset().getSeriesCount();
        curveSettings = new Object[n][];
        for (int i = 0; i < n; i++)
            curveSettings[i] = new Object[] {n, i, (Color) renderer.lookupSeriesPaint(i), true, 1.0f, "line",
                    false, false, 6.0, 1};
        curveDialog.addPropertyChangeListener(new CurveAttrChangeListener(this));
        // changeTarget ties each bounds dialog to this frame before its listener is added.
        xBoundsDialog.changeTarget = this;
        xBoundsDialog.addPropertyChangeListener(new BoundsChangeListener(this));
        yBoundsDialog.changeTarget = this;
        yBoundsDialog.addPropertyChangeListener(new BoundsResizeListener(this));

        JMenu menu = new JMenu("Plot");
        menu.add(new AbstractAction("Curve attributes...") {
            public void actionPerformed(ActionEvent e) {
                // With no series there is no settings array to show, so the item does nothing.
                if (curveSettings.length > 0)
                    curveDialog.showDialog("Curve attributes", curveSettings[0], getX() + 40, getY() + 40);
            }
        });
        menu.add(new AbstractAction("X axis bounds...") {
            public void actionPerformed(ActionEvent e) {
                showBounds(xBoundsDialog, "X axis bounds", (NumberAxis) plot.getDomainAxis());
            }
        });
        menu.add(new AbstractAction("Y axis bounds...") {
            public void actionPerformed(ActionEvent e) {
                showBounds(yBoundsDialog, "Y axis bounds", (NumberAxis) plot.getRangeAxis());
            }
        });
        JMenuBar bar = new JMenuBar();
        bar.add(menu);
        setJMenuBar(bar);
        pack();
    }

    private static JFreeChart createChart(XYSeries[] series) {
        XYSeriesCollection data = new XYSeriesCollection();
        for (int i = 0; i < series.length; i++)
            if (series[i] != null) data.addSeries(series[i]);
        return ChartFactory.createXYLineChart(chartTitle, xAxisLabel, yAxisLabel, data,
                PlotOrientation.VERTICAL, true, true, false);
    }

    private void showBounds(MinMaxStepDialog dialog, String title, NumberAxis axis) {
        // The dialog is seeded with the axis's current lower bound, upper bound and tick size, the
        // same {min, max, step} order that applyBounds reads back.
        dialog.showDialog(title, new Object[] {axis.getLowerBound(), axis.getUpperBound(),
                axis.getTickUnit().getSize()}, getX() + 40, getY() + 40);
    }

    public void setExitOnClose(boolean exit) {
        setDefaultCloseOperation(exit ? WindowConstants.EXIT_ON_CLOSE : WindowConstants.DISPOSE_ON_CLOSE);
    }

    public void setXScale(double scale) {
        xScale = scale;
    }

    /** A logarithmic or a linear frequency (x) axis, keeping its label. */
    public void setLogScale(boolean log) {
        String label = plot.getDomainAxis().getLabel();
        plot.setDomainAxis(log ? new LogarithmicAxis(label) : new NumberAxis(label));
    }

    void onBoundsChanged() {
        applyBounds((NumberAxis) plot.getDomainAxis(), xBoundsDialog.getAxisBounds());
    }

    void onBoundsResized() {
        applyBounds((NumberAxis) plot.getRangeAxis(), yBoundsDialog.getAxisBounds());
    }

    private static void applyBounds(NumberAxis axis, Object[] bounds) {
        // JFreeChart rejects a range whose lower bound exceeds the upper one with an
        // IllegalArgumentException, so a min and max entered the wrong way round fail here.
        axis.setRange((Double) bounds[0], (Double) bounds[1]);
        axis.setTickUnit(new NumberTickUnit((Double) bounds[2]));
    }

    void onCurveAttributesChanged() {
        Object[] s = curveDialog.getSettings();
        int i = (Integer) s[1];
        // Slot 1 picks the series; storing a clone keeps the frame's copy apart from the array the
        // dialog holds.
        curveSettings[i] = s.clone();
        renderer.setSeriesPaint(i, (Color) s[2]);
        renderer.setSeriesLinesVisible(i, (Boolean) s[3]);
        float width = (Float) s[4];
        // Maps "dash" to 6 on and 6 off and "dot" to 1 on and 3 off; any other style gives a null
        // dash array, which draws a solid line.
        float[] dash = "dash".equals(s[5]) ? new float[] {6f, 6f} : "dot".equals(s[5]) ? new float[] {1f, 3f} : null;
        renderer.setSeriesStroke(i, new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dash, 0f));
        renderer.setSeriesShapesVisible(i, (Boolean) s[6]);
        renderer.setSeriesShapesFilled(i, (Boolean) s[7]);
        renderer.setShapeSize(i, (Double) s[8]);
        // An interval below 1, such as 0, is raised to 1.
        renderer.setShapeInterval(i, Math.max(1, (Integer) s[9]));
        refresh();
    }

    void onCurveIndexChanged() {
        int i = curveDialog.getSelectedIndex();
        // A selection out of range, including -1, leaves the dialog's fields as they are.
        if (i >= 0 && i < curveSettings.length) curveDialog.setSettings(curveSettings[i], true);
    }

    /** Redraws the chart. */
    void refresh() {
        getChartPanel().getChart().fireChartChanged();
    }
}
