/*
 * Drives ChartFrame and its helper classes directly. Frames are built from XYSeries arrays, and
 * the bounds and curve dialogs are operated by setting their text fields and calling
 * commitSettings or actionPerformed. The effect is then read back from the JFreeChart plot. Logger
 * output is captured by swapping System.out, and each capture restores the original stream in a
 * finally block. A SmithPlot is also rendered, and PlotDataExporter points are exported to a
 * temporary file. Every frame is disposed in a finally block.
 */
package com.zaldavio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.Test;

public class ChartFrameTest {

    /**
     * Eleven points, x = 0..10, on the line y = slope·x.
     */
    private static XYSeries line(String key, double slope) {
        XYSeries s = new XYSeries(key);
        for (int i = 0; i <= 10; i++) s.add(i, slope * i);
        return s;
    }

    @Test
    public void framesShowTheNonNullSeriesAndApplyAxisBounds() {
        // These setters are static and are called before any frame exists; the second frame also
        // shows "dB(S)", so both frames pick up the same settings.
        ChartFrame.setChartTitle("Figure 1");
        ChartFrame.setXAxisLabel("Frequency (GHz)");
        ChartFrame.setYAxisLabel("dB(S)");
        // The null entry is dropped, so the dataset holds 2 series and "b" moves to index 1.
        ChartFrame frame = new ChartFrame(new XYSeries[] {line("a", 1), null, line("b", 2)});
        ChartFrame second = new ChartFrame(new XYSeries[] {line("c", 3)});
        try {
            XYPlot plot = frame.getChartPanel().getChart().getXYPlot();
            assertEquals(2, plot.getDataset().getSeriesCount());
            assertEquals("b", plot.getDataset().getSeriesKey(1));
            assertEquals("Figure 1", frame.getChartPanel().getChart().getTitle().getText());
            assertEquals("dB(S)", second.getChartPanel().getChart().getXYPlot().getRangeAxis().getLabel());
            assertEquals("Frequency (GHz)", plot.getDomainAxis().getLabel());

            frame.xBoundsDialog.minField.setText("2");
            frame.xBoundsDialog.maxField.setText("8");
            frame.xBoundsDialog.stepField.setText("0.5");
            // The logger writes one line per property change, which the captured output below is
            // compared against.
            frame.xBoundsDialog.addPropertyChangeListener(new MinMaxStepDialogChangeLogger(frame.xBoundsDialog));
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            PrintStream out = System.out;
            // Autoflush ensures each println reaches the buffer before System.out is restored.
            System.setOut(new PrintStream(printed, true));
            try {
                // Commit reads the three fields into the domain axis: lower bound 2, upper bound
                // 8, tick 0.5.
                frame.xBoundsDialog.commitSettings();
            } finally {
                System.setOut(out);
            }
            assertEquals("Property BOUNDS changed from old to new", printed.toString().trim());
            NumberAxis x = (NumberAxis) plot.getDomainAxis();
            assertEquals(2.0, x.getLowerBound(), 0);
            assertEquals(8.0, x.getUpperBound(), 0);
            assertEquals(0.5, x.getTickUnit().getSize(), 0);

            frame.yBoundsDialog.minField.setText("-5");
            frame.yBoundsDialog.maxField.setText("25");
            frame.yBoundsDialog.stepField.setText("5");
            frame.yBoundsDialog.commitSettings();
            assertEquals(-5.0, plot.getRangeAxis().getLowerBound(), 0);
            assertEquals(25.0, plot.getRangeAxis().getUpperBound(), 0);
            // Committing the y dialog leaves the x axis bounds as they were.
            assertEquals(8.0, x.getUpperBound(), 0);
        } finally {
            frame.dispose();
            second.dispose();
        }
    }

    /** Prints what the loggers print for a property set for the first time and for one cleared. */
    private static String logged(java.beans.PropertyChangeListener logger) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            // The first event has a null old value and the second a null new value; the expected
            // text shows each printed as "null".
            logger.propertyChange(new PropertyChangeEvent("src", "ALL", null, "new"));
            logger.propertyChange(new PropertyChangeEvent("src", "ALL", "old", null));
        } finally {
            System.setOut(out);
        }
        // Normalising line separators lets the expected strings use "\n" on any platform.
        return printed.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    public void dialogsLogNullValuesAndRefuseAWidthThatIsNoNumber() throws Exception {
        String lines = "Property ALL changed from null to new\nProperty ALL changed from old to null\n";
        assertEquals(lines, logged(new PropertyChangeLogger()));
        ChartFrame frame = new ChartFrame(new XYSeries[] {line("a", 1)});
        try {
            assertEquals(lines, logged(new MinMaxStepDialogChangeLogger(frame.xBoundsDialog)));

            // curveDialog is private, so it is read through reflection; widthField and applyButton
            // are reached the same way below.
            Field f = ChartFrame.class.getDeclaredField("curveDialog");
            f.setAccessible(true);
            CurveAttrDialog dialog = (CurveAttrDialog) f.get(frame);
            // Gives the index combo an entry for series 0 before the settings are loaded.
            dialog.indexCombo.addItem(0);
            dialog.setSettings(new Object[] {1, 0, Color.RED, true, 1.0f, "line", false, false, 6.0, 1}, true);
            f = CurveAttrDialog.class.getDeclaredField("widthField");
            f.setAccessible(true);
            JTextField width = (JTextField) f.get(dialog);
            f = CurveAttrDialog.class.getDeclaredField("applyButton");
            f.setAccessible(true);
            // The event's source is the apply button itself, so actionPerformed takes the apply
            // path.
            ActionEvent apply = new ActionEvent(f.get(dialog), ActionEvent.ACTION_PERFORMED, "Apply");
            XYPlot plot = frame.getChartPanel().getChart().getXYPlot();
            // The stroke object is kept so that reference identity can show that nothing was
            // replaced.
            Object stroke = plot.getRenderer().getSeriesStroke(0);
            width.setText("wide");
            dialog.actionPerformed(apply);   // reported, nothing applied
            assertTrue(stroke == plot.getRenderer().getSeriesStroke(0));
            width.setText("3");
            dialog.actionPerformed(apply);
            // A numeric width is applied as a BasicStroke of width 3.0.
            assertEquals(3.0f, ((java.awt.BasicStroke) plot.getRenderer().getSeriesStroke(0)).getLineWidth(), 0);
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void smithChartDrawsElevenSeriesAndRepaintsOnARendererChange() {
        XYSeriesCollection data = new XYSeriesCollection();
        for (int k = 0; k < 11; k++) {
            // Autosort is off, so each series keeps its two points in insertion order.
            XYSeries s = new XYSeries("S" + k, false);
            s.add(0.05 * k, 0.1);
            s.add(-0.05 * k, -0.1);
            data.addSeries(s);
        }
        SmithPlot plot = new SmithPlot();
        PolarGridRenderer renderer = new PolarGridRenderer();
        plot.setRenderer(renderer);
        plot.setDataset(data);
        // Drawing once into a 300×300 image exercises the Smith grid rendering path; the check is
        // that this completes without an exception.
        new JFreeChart(plot).createBufferedImage(300, 300);
        int[] changes = {0};
        // A one-element array serves as a counter the lambda can change.
        plot.addChangeListener(e -> changes[0]++);
        renderer.setSeriesPaint(0, Color.RED);
        // A single paint change on the renderer fires exactly one plot change event.
        assertEquals(1, changes[0]);
    }

    @Test
    public void exportDataWritesThePlottedPoints() throws Exception {
        PlotDataExporter plot = new PlotDataExporter();
        plot.addLegend(0, "S11");
        plot.addPoint(0, 1.0, 2.0, false);
        plot.addPoint(0, 3.0, -4.5, true);
        plot.addPoint(1, 5.0, 6.0, false);   // a data set without a legend gets no section markers
        File file = File.createTempFile("export", ".txt");
        file.deleteOnExit();
        plot.exportData(file.getPath());
        // The legend's data set is wrapped in BEGIN/END markers, with a column header on the BEGIN
        // line; each data set ends with a blank line.
        assertEquals("[BEGIN S11 X Y Ylow Yhigh]\n1.0 2.0\n3.0 -4.5\n[END S11]\n\n5.0 6.0\n\n",
                new String(Files.readAllBytes(file.toPath())).replace(System.lineSeparator(), "\n"));
    }
}
