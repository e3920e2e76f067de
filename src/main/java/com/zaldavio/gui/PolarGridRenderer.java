/*
 * Draws a Smith-chart style grid and the data series of a SmithPlot. drawRadialGrid draws full
 * circles for the rings values and drawAngularGrid draws arcs for the spokes values, red for the
 * primary set and blue, mirrored left to right, for the secondary set. drawSeries maps each item
 * through SmithPlot.toPoint, marks some points with a shape from a ten-entry table and joins all
 * points with a polyline. Paints and strokes come from the JFreeChart renderer lookups, which can
 * draw on the plot's drawing supplier once setPlot has been called.
 */
package com.zaldavio.gui;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.LegendItem;
import org.jfree.chart.plot.DrawingSupplier;
import org.jfree.chart.renderer.AbstractRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.util.BooleanList;
import org.jfree.util.ShapeUtilities;

/**
 * 
 * The PolarGridRenderer is responsible for drawing the grid for the polar
 * chart.
 */
public final class PolarGridRenderer extends AbstractRenderer {

    /**
     * Set through setPlot and read only by getDrawingSupplier and createLegendItem; the drawing
     * methods take their plot as an argument.
     */
    private SmithPlot plot;
    private BooleanList itemVisibility;
    /**
     * Values of the primary circles, each also written as that circle's label.
     */
    double[] rings = { 0, 0.5, 1, 2};
    /**
     * Values of the primary arcs; 0 draws the horizontal axis instead of an arc.
     */
    double[] spokes = { -1, -0.5, 0, 0.5, 1 };
    /**
     * Secondary counterparts of rings and spokes, drawn mirrored about the vertical centre line.
     */
    double[] negRings = { 0, 0.5, 1, 2};
    double[] negSpokes = { -1, -0.5, 0, 0.5, 1 };
    /**
     * Overwritten from SmithPlot's static visibility flags at the start of each grid draw, so
     * setting these fields directly has no lasting effect.
     */
    boolean showPrimaryGrid = true;
    boolean showSecondaryGrid = true;
    private int defaultInterval;
    private double defaultSize;
    /**
     * Per-series marker tables of ten entries, indexed by series % length, so series 10 reuses the
     * settings of series 0.
     */
    private int[] shapeIntervals = new int[10];
    private Shape[] shapes = new Shape[10];
    private double[] shapeSizes = new double[10];
    private boolean linesVisible[] = new boolean[10];
    private boolean shapesVisible[] = new boolean[10];
    private boolean shapesFilled[] = new boolean[10];

    /**
     * Default constructor.
     */
    public PolarGridRenderer() {
        itemVisibility = new BooleanList();
        defaultInterval = 1;
        defaultSize = 6.0;
        // Every series starts with interval 1 (a marker on every point), size 6, lines and markers
        // shown, markers filled.
        for (int i = 0; i < 10; i++) {
            shapeIntervals[i] = defaultInterval;
            shapeSizes[i] = defaultSize;
            linesVisible[i] = true;
            shapesVisible[i] = true;
            shapesFilled[i] = true;
        }

        // initShapes replaces shapeSizes with a new array, so the sizes filled in by the loop
        // above do not survive.
        initShapes(6.0);
    }

    /**
     * Sets the plot for this renderer.
     * 
     * @param plot
     *            the plot.
     */
    public final void setPlot(SmithPlot plot) {
        this.plot = plot;
    }

    /**
     * Returns null until setPlot has been called; AbstractRenderer's lookup methods may use this
     * supplier to fill in series paints and strokes.
     */
    public final DrawingSupplier getDrawingSupplier() {
        DrawingSupplier result = null;
        SmithPlot currentPlot = plot;
        if (currentPlot != null) {
            result = currentPlot.getDrawingSupplier();
        }
        return result;
    }

    public final void drawSeries(Graphics2D g2, Rectangle2D dataArea,
            SmithPlot plot, XYDataset dataset, int seriesIdx) {
        g2.setPaint(lookupSeriesPaint(seriesIdx));
        g2.setStroke(lookupSeriesStroke(seriesIdx));
        int x, y;
        Polygon polygon = new Polygon();

        int n = dataset.getItemCount(seriesIdx);
        int[] xpoints = new int[n];
        int[] ypoints = new int[n];
        for (int idx = 0; idx < n; idx++) {
            double r = dataset.getXValue(seriesIdx, idx);
            double i = dataset.getYValue(seriesIdx, idx);
            Point point = SmithPlot.toPoint(r, i, dataArea);
            // Casting truncates toward zero, so a point at 10.9 lands on pixel 10.
            x = (int) point.getX();
            y = (int) point.getY();
            xpoints[idx] = x;
            ypoints[idx] = y;
            polygon.addPoint(x, y);
            // Every per-series table is looked up modulo its length, as in SymbolRenderer.
            if (shapesVisible[seriesIdx % shapesVisible.length]
                    && idx
                            % shapeIntervals[seriesIdx
                                    % shapeIntervals.length] == 0) {
                // Shapes are centred on the origin, so translating by (x, y) centres the marker on
                // the point; with interval 3 only items 0, 3, 6 and so on are marked, and an
                // interval of 0 would throw on the modulo.
                Shape shape = ShapeUtilities.createTranslatedShape(
                        shapes[seriesIdx % shapes.length], x, y);
                if (shapesFilled[seriesIdx % shapesFilled.length]) {
                    g2.fill(shape);
                } else {
                    g2.draw(shape);
                }
            }
        }

        // Drawn after the loop, so the line lies over the markers.
        if (linesVisible[seriesIdx % linesVisible.length]) {
            g2.drawPolyline(xpoints, ypoints, n);
        }
    }

    /**
     * For a value s the primary arc lies on the circle with centre (1, 1/s) and radius 1/|s|, the
     * secondary one on centre (-1, -1/s) with the same radius; only the part between theta and
     * theta2 is drawn, and each arc is labelled at one of its ends.
     */
    public final void drawAngularGrid(Graphics2D g2, SmithPlot plot,
            Rectangle2D dataArea) {
        g2.setFont(plot.getFont());
        g2.setStroke(plot.getPrimaryStroke());
        int x, y;
        showPrimaryGrid = SmithPlot.isPrimaryGridVisible();
        showSecondaryGrid = SmithPlot.isSecondaryGridVisible();

        if (showPrimaryGrid) {
            g2.setPaint(SmithPlot.getRedPaint());
            for (int a = 0; a < spokes.length; a++) {
                String label = String.valueOf(spokes[a]);
                // A zero value has no finite circle, so the line from x = 1 to x = -1 at y = 0 is
                // drawn instead, labelled 4 pixels left of its x = -1 end.
                if (spokes[a] == 0) {
                    x = SmithPlot.toPixel(true, 1, dataArea);
                    y = SmithPlot.toPixel(false, 0, dataArea);
                    int x2 = SmithPlot.toPixel(true, -1, dataArea);
                    int y2 = SmithPlot.toPixel(false, 0, dataArea);
                    g2.drawLine(x, y, x2, y2);
                    x = x2 - g2.getFontMetrics().stringWidth(label)
                            - 4;
                    g2.drawString(label, x,
                            SmithPlot.toPixel(false, 0, dataArea));
                } else {
                    double theta;
                    double theta2;
                    // phi is the centre's y value and gamma the radius; for s = 1 both are 1.
                    double phi = 1.0 / spokes[a];
                    double gamma = 1.0 / Math.abs(spokes[a]);
                    if (spokes[a] > 0) {
                        // For s = 1, theta = pi/2 + 2·atan(1) = pi (180 degrees) and theta2 = 270
                        // degrees, a 90-degree arc; its start point xp = 1 + cos(pi) = 0, yp = 1 +
                        // sin(pi) = 1 lies on the unit circle, and the label ends there, 2 pixels
                        // above it.
                        theta = Math.PI / 2 + 2 * Math.atan(1.0 / spokes[a]);
                        theta2 = 3 * Math.PI / 2;
                        double xp = 1.0 + Math.cos(theta) / spokes[a];
                        double yp = 1.0 / spokes[a] + Math.sin(theta)
                                / spokes[a];
                        x = SmithPlot.toPixel(true, xp, dataArea);
                        y = SmithPlot.toPixel(false, yp, dataArea);
                        g2.drawString(label, x
                                - g2.getFontMetrics().stringWidth(label), y - 2);
                    } else {
                        // For s = -1, theta = 90 degrees and theta2 = 270 - 2·atan(1) = 180
                        // degrees; the label goes at the end point xp = 1 + cos(pi) = 0, yp = -1,
                        // moved down by one font height so it sits below the point.
                        theta = Math.PI / 2;
                        theta2 = 3 * Math.PI / 2
                                - 2 * Math.atan(-1.0 / spokes[a]);
                        double xp = 1.0 - Math.cos(theta2) / spokes[a];
                        double yp = 1.0 / spokes[a] - Math.sin(theta2)
                                / spokes[a];
                        x = SmithPlot.toPixel(true, xp, dataArea);
                        y = SmithPlot.toPixel(false, yp, dataArea);
                        g2.drawString(label, x
                                - g2.getFontMetrics().stringWidth(label), 
                                y + g2.getFontMetrics().getHeight() -2);
                    }

                    // The bounding box spans centre ± radius on both axes, with its corner taken
                    // at y = phi + gamma and its height as the pixel distance to phi - gamma;
                    // angles are rounded by toDegrees because drawArc takes whole degrees.
                    x = SmithPlot.toPixel(true, 1.0 - gamma, dataArea);
                    y = SmithPlot.toPixel(false, phi + gamma, dataArea);
                    g2.drawArc(x, y, SmithPlot.toPixel(true, 1.0 + gamma,
                            dataArea) - x, SmithPlot.toPixel(false, phi
                            - gamma, dataArea)
                            - y, toDegrees(theta),
                            toDegrees(theta2 - theta));
                }
            }
        }

        if (showSecondaryGrid) {
            g2.setPaint(SmithPlot.getBluePaint());

            for (int a = 0; a < negSpokes.length; a++) {
                String label = String.valueOf(negSpokes[a]);
                // Unlike the primary zero line, this label is placed 4 pixels left of the x = 1
                // end.
                if (negSpokes[a] == 0) {
                    g2.drawLine(SmithPlot.toPixel(true, 1, dataArea),
                            SmithPlot.toPixel(false, 0, dataArea),
                            SmithPlot.toPixel(true, -1, dataArea),
                            SmithPlot.toPixel(false, 0, dataArea));
                    x = SmithPlot.toPixel(true, 1, dataArea)
                            - g2.getFontMetrics().stringWidth(label) - 4;
                    y = SmithPlot.toPixel(false, 0, dataArea);
                    g2.drawString(label, x, SmithPlot.toPixel(false, 0, dataArea));
                } else {
                    double theta, theta2;
                    // The centre is the primary one mirrored: (-1, -1/s) instead of (1, 1/s).
                    double phi = -1.0 / negSpokes[a];
                    double gamma = 1.0 / Math.abs(negSpokes[a]);
                    if (negSpokes[a] > 0) {
                        // For s = 1, theta = 3pi/2 - 2·atan(-1) = 360 degrees and theta2 = 450
                        // degrees, a 90-degree arc whose start point xp = -1 + 1 = 0, yp = -1
                        // carries the label.
                        theta = 3 * Math.PI / 2 - 2
                                * Math.atan(-1.0 / negSpokes[a]);
                        theta2 = 5 * Math.PI / 2;

                        double xp = -1.0 + Math.cos(theta) / negSpokes[a];
                        double yp = -1.0 / negSpokes[a] + Math.sin(theta)
                                / negSpokes[a];

                        x = SmithPlot.toPixel(true, xp, dataArea);
                        y = SmithPlot.toPixel(false, yp, dataArea);
                        g2.drawString(label, x
                                - g2.getFontMetrics().stringWidth(label), y - 2);
                    } else {
                        // For s = -1, theta = -90 degrees and theta2 = pi/2 + 2·atan(-1) = 0,
                        // again 90 degrees; the label sits below the end point xp = 0, yp = 1.
                        theta = -Math.PI / 2;
                        theta2 = Math.PI / 2 + 2 * Math.atan(1.0 / negSpokes[a]);
                        double xp = -1.0 - Math.cos(theta2) / negSpokes[a];
                        double yp = -1.0 / negSpokes[a] - Math.sin(theta2)
                                / negSpokes[a];

                        x = SmithPlot.toPixel(true, xp, dataArea);
                        y = SmithPlot.toPixel(false, yp, dataArea);
                        g2.drawString(label, x
                                - g2.getFontMetrics().stringWidth(label),
                                y + g2.getFontMetrics().getHeight() - 2);
                    }

                    x = SmithPlot.toPixel(true, -1.0 - gamma, dataArea);
                    y = SmithPlot.toPixel(false, phi + gamma, dataArea);
                    g2.drawArc(x, y, SmithPlot.toPixel(true, -1.0 + gamma,
                            dataArea) - x, SmithPlot.toPixel(false, phi
                            - gamma, dataArea)
                            - y, toDegrees(theta),
                            toDegrees(theta2 - theta));
                }
            }
        }
    }

    /**
     * Draws one full circle per value s, centred at (s/(1+s), 0) with radius 1/(1+s); the
     * secondary circles use centre (-s/(1+s), 0).
     */
    public final void drawRadialGrid(Graphics2D g2, SmithPlot plot,
            Rectangle2D dataArea) {
        g2.setPaint(plot.getSecondaryPaint());
        double r, i, radius;
        int x, y;
        showPrimaryGrid = SmithPlot.isPrimaryGridVisible();
        showSecondaryGrid = SmithPlot.isSecondaryGridVisible();

        if (showPrimaryGrid) {
            g2.setPaint(SmithPlot.getRedPaint());
            for (int n = 0; n < rings.length; n++) {
                // For s = 0.5 the centre is 0.333 and the radius 0.667, so the circle runs from
                // -0.333 to 1.0; s = 0 gives the unit circle and s = 2 runs from 0.333 to 1.0, so
                // every circle touches x = 1.
                r = rings[n] / (1.0 + rings[n]);
                i = 0.0;
                radius = 1.0 / (1.0 + rings[n]);

                // The box runs from centre - radius to centre + radius, and 0 to 360 degrees draws
                // the whole circle.
                x = SmithPlot.toPixel(true, r - radius, dataArea);
                y = SmithPlot.toPixel(false, i + radius, dataArea);
                g2.drawArc(x, y,
                        SmithPlot.toPixel(true, r + radius, dataArea) - x,
                        SmithPlot.toPixel(false, i - radius, dataArea) - y, 0,
                        360);
                // Label the rings with their resistance values.
                x = SmithPlot.toPixel(true,
                        (rings[n] - 1.0) / (1.0 + rings[n]), dataArea) + 2;
                y = SmithPlot.toPixel(false, 0.0, dataArea) - 2;

                // The x position (s - 1)/(1 + s) is the circle's left edge, -0.333 for s = 0.5;
                // the text starts 2 pixels right of it and 2 pixels above the axis.
                g2.drawString(String.valueOf(rings[n]), x, y);
            }
        }

        if (showSecondaryGrid) {
            g2.setPaint(SmithPlot.getBluePaint());
            for (int n = 0; n < negRings.length; n++) {
                // Mirrored circle: for s = 0.5 the centre is -0.333 and it spans -1.0 to 0.333, so
                // every secondary circle touches x = -1.
                r = -negRings[n] / (1.0 + negRings[n]);
                i = 0.0;
                radius = 1.0 / (1.0 + negRings[n]);

                x = SmithPlot.toPixel(true, r - radius, dataArea);
                y = SmithPlot.toPixel(false, i + radius, dataArea);
                g2.drawArc(x, y,
                        SmithPlot.toPixel(true, r + radius, dataArea) - x,
                        SmithPlot.toPixel(false, i - radius, dataArea) - y, 0,
                        360);

                String label = String.valueOf(negRings[n]);
                // (1 - s)/(1 + s) is the mirrored circle's right edge, 0.333 for s = 0.5; the
                // label ends 4 pixels left of it.
                x = SmithPlot.toPixel(true,
                        (1.0 - negRings[n]) / (1 + negRings[n]), dataArea);
                y = SmithPlot.toPixel(false, 0.0, dataArea);
                g2.drawString(label, x - g2.getFontMetrics().stringWidth(label)
                        - 4, y - 2);
            }
        }
    }

    /**
     * Builds ten origin-centred markers, in order: square, circle, up triangle, diamond, flat
     * rectangle, down triangle, flat ellipse, right triangle, tall rectangle, left triangle.
     */
    private void initShapes(double size) {
        shapes = new Shape[10];
        shapeSizes = new double[10];
        for (int i = 0; i < 10; i++) {
            shapeSizes[i] = 6;
        }

        // With size 6, delta is 3, so the square spans -3..3 and triangle 2 has corners (0,-3),
        // (3,3), (-3,3).
        double delta = size / 2.0;
        double xpoints[] = null;
        double ypoints[] = null;
        shapes[0] = new Rectangle2D.Double(-delta, -delta, size, size);

        shapes[1] = new Ellipse2D.Double(-delta, -delta, size, size);

        xpoints = new double[] { 0.0, delta, -delta };
        ypoints = new double[] { -delta, delta, delta };
        // Polygon takes int vertices, so odd sizes lose half a pixel: size 5 gives delta 2.5,
        // which becomes 2 and -2.
        shapes[2] = new Polygon(toIntArray(xpoints), toIntArray(ypoints), 3);

        xpoints = new double[] { 0.0, delta, 0.0, -delta };
        ypoints = new double[] { -delta, 0.0, delta, 0.0 };
        shapes[3] = new Polygon(toIntArray(xpoints), toIntArray(ypoints), 4);

        shapes[4] = new Rectangle2D.Double(-delta, -delta / 2.0, size, size / 2);

        xpoints = new double[] { -delta, delta, 0.0 };
        ypoints = new double[] { -delta, -delta, delta };
        shapes[5] = new Polygon(toIntArray(xpoints), toIntArray(ypoints), 3);

        shapes[6] = new Ellipse2D.Double(-delta, -delta / 2, size, size / 2);

        xpoints = new double[] { -delta, delta, -delta };
        ypoints = new double[] { -delta, 0.0, delta };
        shapes[7] = new Polygon(toIntArray(xpoints), toIntArray(ypoints), 3);

        shapes[8] = new Rectangle2D.Double(-delta / 2, -delta, size / 2, size);

        xpoints = new double[] { -delta, delta, delta };
        ypoints = new double[] { 0.0, -delta, delta };
        shapes[9] = new Polygon(toIntArray(xpoints), toIntArray(ypoints), 3);
    }

    /**
     * Truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
     */
    private static int[] toIntArray(double... values) {
        int result[] = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (int) values[i];
        }
        return result;
    }

    /**
     * Rounds to the nearest degree: 3pi/2 gives 270 and 0.9273 radians gives 53.
     */
    static int toDegrees(double theta) {
        return (int) Math.round(theta / Math.PI * 180.0);
    }

    /**
     * Returns a legend item for the series. This method can be called by the
     * plot to obtain information about the series represented by the legend
     * item.
     * 
     * @param series
     *            the series number (zero-based index).
     * 
     * @return The legend item.
     */
    public final LegendItem createLegendItem(int series) {
        // Returns null if no plot is set or the plot has no dataset; the shape comes from the same
        // table as the series markers, so legend and plot show the same marker.
        LegendItem result = null;
        XYDataset dataset;
        SmithPlot currentPlot = plot;
        if (currentPlot != null) {
            dataset = currentPlot.getDataset();
            if (dataset != null) {
                String label = dataset.getSeriesKey(series).toString();
                String description = label;
                Shape shape = shapes[series % shapes.length];
                Paint paint = lookupSeriesPaint(series);
                Stroke stroke = lookupSeriesOutlineStroke(series);
                result = new LegendItem(label, description, null, null, shape,
                        paint, stroke, paint);
                result.setDataset(dataset);
            }
        }
        return result;
    }

    /**
     * Tests this instance for equality with an arbitrary object. This method
     * returns true if and only if:
     * <ul>
     * <li><code>obj</code> is not null;</li>
     * <li><code>obj</code> is an instance of
     * <code>PolarGridRenderer</code>;</li>
     * <li>both renderers have the same attribute values.</li>
     * </ul>
     * 
     * @param obj
     *            the object (<code>null</code> permitted).
     * 
     * @return A boolean.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof PolarGridRenderer)) {
            return false;
        }
        PolarGridRenderer that = (PolarGridRenderer) obj;
        // Beyond the type check, only itemVisibility is compared here; everything else is left to
        // AbstractRenderer.equals.
        if (!this.itemVisibility.equals(that.itemVisibility)) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * Returns an independent copy of the renderer.
     * 
     * @return The cloned renderer.
     * 
     * @throws CloneNotSupportedException
     *             if the renderer cannot be cloned.
     */
    public final Object clone() throws CloneNotSupportedException {
        PolarGridRenderer clone = (PolarGridRenderer) super.clone();
        // itemVisibility gets its own copy, so changing it in the clone leaves this renderer
        // unchanged.
        clone.itemVisibility = (BooleanList) this.itemVisibility.clone();
        return clone;
    }

}
