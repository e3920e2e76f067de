package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;
import com.zaldavio.gui.PolarGridRenderer;
import com.zaldavio.gui.SmithPlot;

import javax.swing.JFrame;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A window showing S11 of a Touchstone or CITI file on a Smith chart. Closing it ends the program.
 */
public class S11plot extends JFrame {

    public S11plot(String fileName) {
        super("S11 of " + fileName);
        DataItem data = new DataItem(fileName);
        // Auto-sorting is off, so points stay in the order they are added and the trace follows
        // the data order instead of being sorted by real part.
        XYSeries s11 = new XYSeries("S11", false);
        Complex[] values = data.getSRow(0);
        // Each value becomes one point, with the real part on x and the imaginary part on y.
        for (int k = 0; k < values.length; k++) s11.add(values[k].real(), values[k].imag());
        SmithPlot plot = new SmithPlot();
        plot.setRenderer(new PolarGridRenderer());
        plot.setDataset(new XYSeriesCollection(s11));
        // no properties item: the plot type's text is not in JFreeChart's resource bundle
        getContentPane().add(new ChartPanel(new JFreeChart(plot), false, true, true, true, true));
        addWindowListener(new ExitOnCloseListener(this));
        pack();
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.out.println("Usage: S11plot <data_file>");
            System.exit(1);
        }
        new S11plot(args[0]).setVisible(true);
    }
}
