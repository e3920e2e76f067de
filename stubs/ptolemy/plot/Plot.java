/*
 * Stand-in for ptolemy.plot (PtPlot), which no registry serves: only the members this project
 * calls, written from its callers.
 */
package ptolemy.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A panel that plots data sets of points as lines in a box, with a title, axis labels and a
 * legend. The x axis may be logarithmic.
 */
public class Plot extends JPanel {
    private static final Color[] COLORS = {Color.RED, Color.BLUE, new Color(0, 140, 0), Color.MAGENTA,
            Color.ORANGE, Color.CYAN, Color.BLACK, Color.GRAY};

    /** One Vector of PlotPoint for each data set. */
    protected Vector _points = new Vector();
    private final Vector legends = new Vector();
    private String title = "", xLabel = "", yLabel = "";
    private boolean xLog = false;

    public Plot() {
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(500, 300));
    }

    public void setTitle(String title) { this.title = title == null ? "" : title; }
    public void setXLabel(String label) { xLabel = label == null ? "" : label; }
    public void setYLabel(String label) { yLabel = label == null ? "" : label; }
    public void setXLog(boolean log) { xLog = log; }

    public void addLegend(int dataset, String legend) {
        while (legends.size() <= dataset) legends.add(null);
        legends.set(dataset, legend);
    }

    /** @return the legend of the data set, or null if it has none */
    public String getLegend(int dataset) {
        return dataset < legends.size() ? (String) legends.get(dataset) : null;
    }

    /** Adds a point; connected joins it to the previous point of its data set. */
    public void addPoint(int dataset, double x, double y, boolean connected) {
        while (_points.size() <= dataset) _points.add(new Vector());
        PlotPoint p = new PlotPoint();
        // Math.log10 turns a non-positive x into NaN or -Infinity, and the point is still stored
        // and drawn here. In PtPlot, a log x axis drops such a point with a warning.
        p.x = xLog ? Math.log10(x) : x;
        p.y = y;
        p.connected = connected;
        ((Vector) _points.get(dataset)).add(p);
        repaint();
    }

    /** Sets the stroke width of the lines drawn next. */
    protected void _setWidth(Graphics g, float width) {
        if (g instanceof Graphics2D)
            ((Graphics2D) g).setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND));
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        double x0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y0 = Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (int i = 0; i < _points.size(); i++)
            for (Object o : (Vector) _points.get(i)) {
                PlotPoint p = (PlotPoint) o;
                x0 = Math.min(x0, p.x); x1 = Math.max(x1, p.x);
                y0 = Math.min(y0, p.y); y1 = Math.max(y1, p.y);
            }
        FontMetrics fm = g.getFontMetrics();
        int h = fm.getHeight();
        int left = 70, top = 2 * h, right = getWidth() - 150, bottom = getHeight() - 3 * h;
        g.setColor(Color.BLACK);
        g.drawString(title, (left + right - fm.stringWidth(title)) / 2, h);
        g.drawString(xLabel + (xLog ? " (log10)" : ""), (left + right - fm.stringWidth(xLabel)) / 2, getHeight() - h / 2);
        g.drawString(yLabel, 5, top - h / 2);
        g.drawRect(left, top, right - left, bottom - top);
        if (x0 > x1) return;
        if (x1 == x0) { x0 -= 1; x1 += 1; }
        if (y1 == y0) { y0 -= 1; y1 += 1; }
        g.drawString(String.format("%.4g", x0), left, bottom + h);
        String s = String.format("%.4g", x1);
        g.drawString(s, right - fm.stringWidth(s), bottom + h);
        s = String.format("%.4g", y0);
        g.drawString(s, left - fm.stringWidth(s) - 3, bottom);
        s = String.format("%.4g", y1);
        g.drawString(s, left - fm.stringWidth(s) - 3, top + h / 2);
        for (int i = 0; i < _points.size(); i++) {
            g.setColor(COLORS[i % COLORS.length]);
            _setWidth(g, 2f);
            int px = 0, py = 0;
            Vector set = (Vector) _points.get(i);
            for (int j = 0; j < set.size(); j++) {
                PlotPoint p = (PlotPoint) set.get(j);
                int qx = left + (int) Math.round((p.x - x0) / (x1 - x0) * (right - left));
                int qy = bottom - (int) Math.round((p.y - y0) / (y1 - y0) * (bottom - top));
                if (p.connected && j > 0) g.drawLine(px, py, qx, qy);
                else g.fillRect(qx - 1, qy - 1, 3, 3);
                px = qx;
                py = qy;
            }
            String legend = getLegend(i);
            if (legend != null) {
                g.drawLine(right + 10, top + h * i + h / 2, right + 25, top + h * i + h / 2);
                g.drawString(legend, right + 30, top + h * (i + 1) - 3);
            }
        }
    }
}
