/*
 * Stand-in for ptolemy.plot (PtPlot), which no registry serves: only the members this project
 * calls, written from its callers.
 */
package ptolemy.plot;

/** One point of a plotted data set. */
public class PlotPoint {
    public double x, y;
    public double yLowEB, yHighEB;
    public boolean errorBar = false;
    public boolean connected = false;
}
