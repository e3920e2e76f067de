package com.zaldavio.gui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.junit.Test;

public class ChartFrameTest {

    private static XYSeries line(String key, double slope) {
        XYSeries s = new XYSeries(key);
        for (int i = 0; i <= 10; i++) s.add(i, slope * i);
        return s;
    }

    @Test
    public void framesShowTheNonNullSeriesAndApplyAxisBounds() {
        ChartFrame.setChartTitle("Figure 1");
        ChartFrame.setXAxisLabel("Frequency (GHz)");
        ChartFrame.setYAxisLabel("dB(S)");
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
            frame.xBoundsDialog.addPropertyChangeListener(new MinMaxStepDialogChangeLogger(frame.xBoundsDialog));
            ByteArrayOutputStream printed = new ByteArrayOutputStream();
            PrintStream out = System.out;
            System.setOut(new PrintStream(printed, true));
            try {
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
            assertEquals(8.0, x.getUpperBound(), 0);
        } finally {
            frame.dispose();
            second.dispose();
        }
    }

    @Test
    public void exportDataWritesThePlottedPoints() throws Exception {
        PlotDataExporter plot = new PlotDataExporter();
        plot.addLegend(0, "S11");
        plot.addPoint(0, 1.0, 2.0, false);
        plot.addPoint(0, 3.0, -4.5, true);
        File file = File.createTempFile("export", ".txt");
        file.deleteOnExit();
        plot.exportData(file.getPath());
        assertEquals("[BEGIN S11X Y Ylow Yhigh]\n1.0 2.0\n3.0 -4.5\n[END S11]\n\n",
                new String(Files.readAllBytes(file.toPath())).replace(System.lineSeparator(), "\n"));
    }
}
