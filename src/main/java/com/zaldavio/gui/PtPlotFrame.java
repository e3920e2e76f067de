/*
 * Copies XY series into a PtPlot-based PlotDataExporter inside a window whose File menu writes the
 * plotted data to a chosen file. Title, labels, log x axis and close behaviour come from static
 * fields that only the constructor reads, so they must be set first, and they persist for later
 * frames.
 */
package com.zaldavio.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;

import org.jfree.data.xy.XYSeries;

/**
 * A plot window on PtPlot: a PlotDataExporter whose data can be written to a text file from the
 * File menu. Title, labels, log scale and exit-on-close are set with the static setters before the
 * frame is built.
 */
public class PtPlotFrame extends JFrame {
    private static String figureTitle = "";
    private static String xAxisLabel = "";
    private static String yAxisLabel = "";
    private static boolean logScale = false;
    private static boolean exitOnClose = false;

    private final PlotDataExporter plot = new PlotDataExporter();

    public static void setFigureTitle(String title) {
        figureTitle = title;
    }

    public static void setXAxisLabel(String label) {
        xAxisLabel = label;
    }

    public static void setYAxisLabel(String label) {
        yAxisLabel = label;
    }

    public static void setLogScale(boolean log) {
        logScale = log;
    }

    public static void setExitOnClose(boolean exit) {
        exitOnClose = exit;
    }

    /** One connected data set for each non-null series. */
    public PtPlotFrame(XYSeries[] series) {
        super(figureTitle);
        // Closing either ends the program or disposes only this window, as fixed when the frame is
        // built.
        setDefaultCloseOperation(exitOnClose ? WindowConstants.EXIT_ON_CLOSE : WindowConstants.DISPOSE_ON_CLOSE);
        plot.setTitle(figureTitle);
        plot.setXLabel(xAxisLabel);
        plot.setYLabel(yAxisLabel);
        plot.setXLog(logScale);
        for (int i = 0; i < series.length; i++) {
            if (series[i] == null) continue;
            // The data set number is the series' index in the array, so a null entry leaves its
            // number unused; the legend shows the series key.
            plot.addLegend(i, series[i].getKey().toString());
            for (int j = 0; j < series[i].getItemCount(); j++)
                plot.addPoint(i, series[i].getX(j).doubleValue(), series[i].getY(j).doubleValue(), j > 0);
        }
        JMenu file = new JMenu("File");
        file.add(new AbstractAction("Export data...") {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                // Cancelling the chooser writes nothing.
                if (chooser.showSaveDialog(PtPlotFrame.this) == JFileChooser.APPROVE_OPTION)
                    plot.exportData(chooser.getSelectedFile().getPath());
            }
        });
        JMenuBar bar = new JMenuBar();
        bar.add(file);
        setJMenuBar(bar);
        getContentPane().add(plot);
        pack();
    }
}
