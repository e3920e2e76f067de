package com.zaldavio.gui;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.util.ShapeUtilities;

/**
 * Renderer to draw XY symbols
 * @see XYLineAndShapeRenderer
 */
public class SymbolRenderer extends XYLineAndShapeRenderer {
    /**
     * Per-series settings are held in ten slots; every accessor indexes them with series % 10, so
     * series 3 and 13 share an interval, size and shape.
     */
    private int[] shapeIntervals = new int[10];
    private Shape[] shapes = new Shape[10];
    private double[] shapeSizes = new double[10];

    /**
     * Copied into every slot by the constructor; nothing here reads them again afterwards.
     */
    private int defaultInterval;
    private double defaultSize;

    /**
     * Returns the interval size for the specified series. This is the
     * number of samples between successive points where shapes are
     * plotted.
     *
     * @param series the series index.
     * @return The interval size.
     */
    public final int getShapeInterval(int series) {
        // A negative series index gives a negative remainder in Java and throws
        // ArrayIndexOutOfBoundsException.
        return this.shapeIntervals[series % 10];
    }

    /**
     * Sets the interval size for the specified series.
     *
     * @param series The series in question.
     * @param interval The new interval size.
     */
    public final void setShapeInterval(int series, int interval) {
        // An interval of 0 makes the item % interval test in drawSecondaryPass throw
        // ArithmeticException, so callers must pass at least 1.
        this.shapeIntervals[series % 10] = interval;
    }

    /**
     * Returns the shape size for the specified series.
     *
     * @param series the series index
     * @return The size.
     */
    public final double getShapeSize(int series) {
        return this.shapeSizes[series % 10];
    }

    /**
     * Sets the shape size for the specified series.
     * 
     * @param series the series index
     * @param size the new series size.
     */
    public final void setShapeSize(int series, double size) {
        // The new size is stored first because each case below reads it back from shapeSizes
        // rather than from the parameter.
        this.shapeSizes[series % 10] = size;

        double delta;
        int[] xpoints;
        int[] ypoints;
        // Each case rebuilds only its own slot's shape, centred on the origin so drawSecondaryPass
        // can translate it to the data point.
        switch(series % 10) {
        case 0:
            delta = this.shapeSizes[0] / 2.0;
            this.shapes[0] = new Rectangle2D.Double(-delta, -delta, this.shapeSizes[0], this.shapeSizes[0]);
            return;
        case 1:
            delta = this.shapeSizes[1] / 2.0;
            this.shapes[1] = new Ellipse2D.Double(-delta, -delta, this.shapeSizes[1], this.shapeSizes[1]);
            return;
        case 2:
            delta = this.shapeSizes[2] / 2.0;
            // Polygon vertices are truncated to int, so odd sizes lose half a pixel: size 7 gives
            // delta 3.5 and vertices at plus or minus 3.
            xpoints = toIntArray(0.0, delta, -delta);
            ypoints = toIntArray(-delta, delta, delta);
            this.shapes[2] = new Polygon(xpoints, ypoints, 3);
            return;
        case 3:
            delta = this.shapeSizes[3] / 2.0;
            xpoints = toIntArray(0.0, delta, 0.0, -delta);
            ypoints = toIntArray(-delta, 0.0, delta, 0.0);
            this.shapes[3] = new Polygon(xpoints, ypoints, 4);
            return;
        case 4:
            delta = this.shapeSizes[4] / 2.0;
            // A half-height rectangle: size 10 gives a 10 by 5 box from (-5, -2.5).
            this.shapes[4] = new Rectangle2D.Double(-delta, -delta / 2, this.shapeSizes[4], this.shapeSizes[4] / 2);
            return;
        case 5:
            delta = this.shapeSizes[5] / 2.0;
            xpoints = toIntArray(-delta, delta, 0.0);
            ypoints = toIntArray(-delta, -delta, delta);
            this.shapes[5] = new Polygon(xpoints, ypoints, 3);
            return;
        case 6:
            delta = this.shapeSizes[6] / 2.0;
            // No return here, so setting series 6 also rebuilds shape 7 from the size already
            // stored for slot 7.
            this.shapes[6] = new Ellipse2D.Double(-delta, -delta / 2, this.shapeSizes[6], this.shapeSizes[6] / 2);
            // falls through: shape 7 is rebuilt as well
        case 7:
            delta = this.shapeSizes[7] / 2.0;
            xpoints = toIntArray(-delta, delta, -delta);
            ypoints = toIntArray(-delta, 0.0, delta);
            this.shapes[7] = new Polygon(xpoints, ypoints, 3);
            return;
        case 8:
            delta = this.shapeSizes[8] / 2.0;
            // A half-width rectangle, the upright counterpart of case 4.
            this.shapes[8] = new Rectangle2D.Double(-delta / 2, -delta, this.shapeSizes[8] / 2, this.shapeSizes[8]);
            return;
        case 9:
            delta = this.shapeSizes[9] / 2.0;
            xpoints = toIntArray(-delta, delta, delta);
            ypoints = toIntArray(0.0, -delta, delta);
            this.shapes[9] = new Polygon(xpoints, ypoints, 3);
        default:
            return;
        }
    }

    /**
     * Package-private; the interval applies to every series slot, and the size drives both
     * shapeSizes and the initial shapes.
     */
    SymbolRenderer(int interval, double size) {
        defaultInterval = interval;
        defaultSize = size;
        for (int i = 0; i < 10; i++) {
            shapeIntervals[i] = defaultInterval;
            shapeSizes[i] = defaultSize;
        }
        // The order does not matter: initShapes reallocates shapeSizes and refills it with the
        // same size.
        initShapes(size);
    }

    /**
     * Draws the visual representation of a single data item.
     * 
     * @param g2  the graphics device.
     * @param plot  the plot (can be used to obtain standard color 
     *              information, etc).
     * @param dataset  the dataset.
     * @param pass  the pass index.
     * @param series  the series index.
     * @param item  the item index.
     * @param domainAxis  the domain (horizontal) axis.
     * @param dataArea  the area within which the data is being drawn.
     * @param rangeAxis  the range (vertical) axis.
     * @param crosshairState  crosshair information for the plot.
     * @param entities  the entity collection (<code>null</code> permitted).
     */
    protected void drawSecondaryPass(Graphics2D g2, XYPlot plot, XYDataset dataset, int pass, int series, int item, ValueAxis domainAxis, Rectangle2D dataArea, ValueAxis rangeAxis, CrosshairState crosshairState, EntityCollection entities) {
        Shape entityArea = null;
        // Only every interval-th item gets a symbol; with interval 3, items 0, 3, 6 are marked.
        // Lines and labels are not thinned by this test.
        boolean drawShape = item % shapeIntervals[series % shapeIntervals.length] == 0;
        double xValue = dataset.getXValue(series, item);
        double yValue = dataset.getYValue(series, item);
        // Items with a NaN x or y draw nothing and add no entity or crosshair update.
        if ((!Double.isNaN(yValue)) && (!Double.isNaN(xValue))) {
            PlotOrientation orientation = plot.getOrientation();
            RectangleEdge domainAxisLocation = plot.getDomainAxisEdge();
            RectangleEdge rangeAxisLocation = plot.getRangeAxisEdge();
            double transX = domainAxis.valueToJava2D(xValue, dataArea, domainAxisLocation);
            double transY = rangeAxis.valueToJava2D(yValue, dataArea, rangeAxisLocation);
            if (drawShape && getItemShapeVisible(series, item)) {
                // The shape is taken from this renderer's own table, not from the superclass's
                // series shape settings.
                Shape shape = this.shapes[series % this.shapes.length];
                if (orientation == PlotOrientation.HORIZONTAL) {
                    // In a horizontal plot the range value runs along the screen x axis, so the
                    // translated coordinates are swapped.
                    shape = ShapeUtilities.createTranslatedShape(shape, transY, transX);
                } else if (orientation == PlotOrientation.VERTICAL) {
                    shape = ShapeUtilities.createTranslatedShape(shape, transX, transY);
                }
                // Set before the clip test, so a shape outside the data area still becomes the
                // entity's hotspot.
                entityArea = shape;
                if (shape.intersects(dataArea)) {
                    if (getItemShapeFilled(series, item)) {
                        if (super.getUseFillPaint()) {
                            g2.setPaint(getItemFillPaint(series, item));
                        }
                        else {
                            g2.setPaint(getItemPaint(series, item));
                        }
                        g2.fill(shape);
                    }
                    if (super.getDrawOutlines()) {
                        if (getUseOutlinePaint()) {
                            g2.setPaint(getItemOutlinePaint(series, item));
                        }
                        else {
                            g2.setPaint(getItemPaint(series, item));
                        }
                        g2.setStroke(getItemOutlineStroke(series, item));
                        g2.draw(shape);
                    }
                }
            }
            if (isItemLabelVisible(series, item)) {
                // Both branches make identical calls; the final argument reports whether the value
                // is negative for label positioning.
                if (yValue >= 0.0D) {
                    if (orientation == PlotOrientation.HORIZONTAL) {
                        drawItemLabel(g2, orientation, dataset, series, item, transY, transX, yValue < 0.0);
                    } else {
                        drawItemLabel(g2, orientation, dataset, series, item, transX, transY, yValue < 0.0);
                    }
                }
                else if (orientation == PlotOrientation.HORIZONTAL) {
                    drawItemLabel(g2, orientation, dataset, series, item, transY, transX, yValue < 0.0);
                } else {
                    drawItemLabel(g2, orientation, dataset, series, item, transX, transY, yValue < 0.0);
                }
            }

            // Crosshair and entity updates run for every non-NaN item, whether or not its symbol
            // was drawn.
            updateCrosshairValues(crosshairState, xValue, yValue, transX, transY, plot.getOrientation());
            if (entities != null) {
                addEntity(entities, entityArea, dataset, series, item, transX, transY);
            }
            return;
        }
    }

    /**
     * Replaces both arrays outright, so any sizes set earlier through setShapeSize are discarded.
     */
    private void initShapes(double size) {
        shapes = new Shape[10];

        shapeSizes = new double[10];
        for(int i = 0; i < 10; i++) {
            shapeSizes[i] = size;
        }

        double delta = size / 2;
        double xpoints[] = null;
        double ypoints[] = null;
        shapes[0] = new Rectangle2D.Double(-delta, -delta, size, size);

        shapes[1] = new Ellipse2D.Double(-delta, -delta, size, size);

        xpoints = new double[] { 0.0, delta, -delta };
        ypoints = new double[] { -delta, delta, delta };
        shapes[2] = new Polygon(toIntArray(xpoints), toIntArray(ypoints), 3);

        xpoints = new double[] { 0.0, delta, 0.0, -delta };
        ypoints = new double[] { -delta, 0.0, delta, 0.0 };
        shapes[3] = new Polygon(toIntArray(xpoints), toIntArray(ypoints), 4);

        shapes[4] = new Rectangle2D.Double(-delta, -delta / 2, size, size / 2);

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
     * Casts truncate toward zero, so -3.5 becomes -3 and 3.5 becomes 3, keeping shapes symmetric
     * about the origin.
     */
    private static int[] toIntArray(double... values) {
        int result[] = new int[values.length];
        for(int i = 0; i < values.length; i++) {
            result[i] = (int)values[i];
        }
        return result;
    }
}
