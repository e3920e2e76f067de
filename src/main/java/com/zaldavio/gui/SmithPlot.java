package com.zaldavio.gui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.PlotChangeEvent;
import org.jfree.chart.event.RendererChangeEvent;
import org.jfree.chart.event.RendererChangeListener;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.PlotState;
import org.jfree.chart.plot.ValueAxisPlot;
import org.jfree.chart.plot.Zoomable;
import org.jfree.data.Range;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;
import org.jfree.text.TextUtilities;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ObjectUtilities;
import org.jfree.util.PaintUtilities;

/**
 * 
 * Plot that draws its data on a Smith chart.
 * 
 */
public final class SmithPlot extends Plot implements Serializable, Cloneable,
        RendererChangeListener, ValueAxisPlot, Zoomable {

    /** The default dashed grid stroke. */
    private static Stroke defaultStroke = new BasicStroke(0.5f,
            BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f,
            new float[] {2.0f, 2.0f}, 0.0f);

    /** The default red paint*/
    private static Paint redPaint = Color.red;
    
    /** The default blue paint*/
    private static Paint bluePaint = Color.blue;
    
    /** Primary grid switch */
    private static boolean primaryGridVisible = true;

    /** Fill enabled switch */
    private static boolean fillEnabled = false;

    /** The default grid paint. */
    private static Paint defaultPaint = Color.gray;

    /**
     * Localization resources.
     */
    private static ResourceBundle resourceBundle = ResourceBundle
            .getBundle("org.jfree.chart.plot.LocalizationBundle");

    /** The dataset (<code>null</code> permitted). */
    private XYDataset dataset;

    /** The polar grid renderer. */
    private PolarGridRenderer renderer;

    /** A visibility flag. */
    private boolean visible;

    /** The plot font. */
    private Font font;

    /** The text paint. */
    private transient Paint textPaint;

    /** Angular grid visible? */
    private boolean primaryEnabled;

    /** The stroke for the angular grid. */
    private transient Stroke primaryStroke;

    /** The paint for the angular grid. */
    private transient Paint primaryPaint;

    /** Radial grid visible? */
    private boolean secondaryEnabled;

    /** The stroke for the radial grid. */
    private transient Stroke secondaryStroke;

    /** The paint for the radial grid. */
    private transient Paint secondaryPaint;

    /**
     * Text annotations, drawn in a box at the lower right of the data area.
     */
    private List annotations;

    /**
     * Creates a new smith plot.
     */
    public SmithPlot() {
        this(null, null);
    }

    /**
     * Creates a new <code>SmithPlot</code> instance. The arguments are
     * ignored; the plot starts without dataset and renderer.
     * 
     * @param dataset
     *            the dataset (<code>null</code> permitted).
     * @param renderer
     *            the renderer (<code>null</code> permitted).
     */
    private SmithPlot(XYDataset dataset, PolarGridRenderer renderer) {
        super();
        this.visible = true;
        this.font = new Font("SansSerif", Font.PLAIN, 12);
        this.textPaint = Color.black;
        this.annotations = new ArrayList();
        // The dataset and renderer fields are forced to null, so the listener registrations below
        // never run from this constructor.
        this.dataset = null;
        if (this.dataset != null) {
            this.dataset.addChangeListener(this);
        }
        this.renderer = null;
        if (this.renderer != null) {
            this.renderer.setPlot(this);
            this.renderer.addChangeListener(this);
        }
        this.primaryEnabled = true;
        this.primaryStroke = defaultStroke;
        this.primaryPaint = defaultPaint;
        this.secondaryEnabled = true;
        this.secondaryStroke = defaultStroke;
        this.secondaryPaint = defaultPaint;
    }

    /**
     * Static and always false, so the mirrored secondary grid is never drawn.
     */
    public static boolean isSecondaryGridVisible() {
        return false;
    }

    public static boolean isPrimaryGridVisible() {
        return primaryGridVisible;
    }

    public static Paint getBluePaint() {
        return bluePaint;
    }

    public static Paint getRedPaint() {
        return redPaint;
    }

    /**
     * Adds an annotation to the plot.
     * 
     * @param annotation
     *            the annotation (<code>null</code> not permitted).
     */
    public final void addAnnotation(String annotation) {
        // Null is rejected so that the cast to String in drawAnnotations never meets a null entry.
        if (annotation == null) {
            throw new IllegalArgumentException("Null 'text' argument.");
        }
        this.annotations.add(annotation);
        notifyListeners(new PlotChangeEvent(this));
    }

    /**
     * Returns a short string describing the type of plot.
     * 
     * @return The plot type.
     */
    public final String getPlotType() {
        return resourceBundle.getString("Smith_Plot");
    }

    /**
     * Returns the dataset for the plot.
     * 
     * @return The dataset (possibly <code>null</code>).
     */
    public final XYDataset getDataset() {
        return this.dataset;
    }

    /**
     * Sets the dataset used for the plot and sends a
     * {@link org.jfree.data.general.DatasetChangeEvent} to all registered
     * listeners.
     * 
     * @param dataset
     *            the dataset (<code>null</code> permitted).
     */
    public final void setDataset(XYDataset dataset) {

        // if there is an existing dataset, remove the plot from the list of
        // change listeners...
        XYDataset existing = this.dataset;
        if (existing != null) {
            existing.removeChangeListener(this);
        }

        // set the new dataset, and register the plot as a change listener...
        this.dataset = dataset;
        if (dataset != null) {
            // The plot joins the dataset's group before listening, so later change events belong
            // to that group.
            setDatasetGroup(dataset.getGroup());
            dataset.addChangeListener(this);
        }

        // send a dataset change event to self...
        DatasetChangeEvent event = new DatasetChangeEvent(this, dataset);
        // The event goes through datasetChanged, which forwards it to a parent plot if there is
        // one.
        datasetChanged(event);

    }

    /**
     * Sets the renderer and sends a {@link PlotChangeEvent} to all registered
     * listeners.
     * 
     * @param renderer
     *            the renderer (<code>null</code> permitted).
     */
    public final void setRenderer(PolarGridRenderer renderer) {
        // The plot stops listening to the old renderer and listens to the new one, so a change
        // of its properties repaints the plot.
        if (this.renderer != null) {
            this.renderer.removeChangeListener(this);
        }
        this.renderer = renderer;
        if (this.renderer != null) {
            this.renderer.setPlot(this);
            this.renderer.addChangeListener(this);
        }
        notifyListeners(new PlotChangeEvent(this)); // repaint
    }

    /**
     * Returns the plot font.
     * 
     * @return The font.
     */
    public final Font getFont() {
        return this.font;
    }

    /**
     * Returns the stroke for the primary grid lines.
     * 
     * @return The stroke (possibly <code>null</code>).
     */
    public final Stroke getPrimaryStroke() {
        return this.primaryStroke;
    }

    /**
     * Sets the paint for the primary grid lines.
     * 
     * @param paint
     *            the paint.
     */
    public final void setPrimaryPaint(Paint paint) {
        this.primaryPaint = paint;
        notifyListeners(new PlotChangeEvent(this));
    }

    /**
     * Returns the paint for the secondary grid lines.
     * 
     * @return The paint (possibly <code>null</code>).
     */
    public final Paint getSecondaryPaint() {
        return this.secondaryPaint;
    }

    /**
     * Sets the paint for the secondary grid lines.
     * 
     * @param paint
     *            the paint.
     */
    public final void setSecondaryPaint(Paint paint) {
        this.secondaryPaint = paint;
        notifyListeners(new PlotChangeEvent(this));
    }

    /**
     * Draws the plot on a Java 2D graphics device (such as the screen or a
     * printer).
     * 
     * @param g2
     *            the graphics device.
     * @param area
     *            the area within which the plot should be drawn.
     * @param anchor
     *            the anchor point for the plot (<code>null</code> permitted).
     * @param parentState
     *            the state from the parent plot, if there is one.
     * @param info
     *            collects chart drawing information.
     */
    public final void draw(Graphics2D g2, Rectangle2D area, Point2D anchor,
            PlotState parentState, PlotRenderingInfo info) {

        // Areas 10 pixels or less in either direction are skipped entirely, without setting plot
        // or data areas.
        boolean tooSmall = area.getWidth() <= 10 || area.getHeight() <= 10;
        if (tooSmall){
            return;
        } 

        if (info != null) {
            info.setPlotArea(area);
        }

        // adjust for insets...
        RectangleInsets insets = getInsets();
        // The insets trim the passed rectangle in place, so the caller's area shrinks and the data
        // area is the same object.
        insets.trim(area);

        Rectangle2D dataArea = area;

        // store the data area...
        if (info != null) {
            info.setDataArea(dataArea);
        }

        drawBackground(g2, dataArea);

        // Grids and series are drawn only with a renderer; without one only the background,
        // outline and annotations appear.
        if (this.renderer != null) {
            Shape savedClip = g2.getClip();
            Composite originalComposite = g2.getComposite();
            // Clipping and composite are restored after drawing the series, so they do not leak
            // into the outline or annotations.
            g2.clip(dataArea);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    getForegroundAlpha()));
            
            if (this.primaryEnabled) {
                // A grid is drawn only when both its stroke and its paint are set.
                if (this.primaryStroke != null && this.primaryPaint != null) {
                    this.renderer.drawAngularGrid(g2, this, dataArea);
                }
            }

            if (this.secondaryEnabled) {
                if (this.secondaryStroke != null && this.secondaryPaint != null) {
                    this.renderer.drawRadialGrid(g2, this, dataArea);
                }
            }
            
            // draw the data
            drawSeries(g2, dataArea, info);
            g2.setClip(savedClip);
            g2.setComposite(originalComposite);
        }

        drawOutline(g2, dataArea);

        drawAnnotations(g2, dataArea);
    }

    /**
     * Draws the annotations as lines of text in a box anchored at the lower right corner of the
     * data area.
     */
    private void drawAnnotations(Graphics2D g2, Rectangle2D dataArea) {
        if (annotations.isEmpty()) {
            return;
        }
        g2.setColor(Color.black);
        Iterator iterator = annotations.iterator();

        // Padding in pixels: left and right of the text, and once in total across the box's
        // height.
        final int INTERLINE = 7;
        double maxStringLength = 0;
        double totalStringHeight = 0;
        while (iterator.hasNext()) {
            String annotation = (String) iterator.next();
            Rectangle2D rect = TextUtilities.getTextBounds(annotation, g2, g2
                    .getFontMetrics());
            maxStringLength = Math.max(maxStringLength, rect.getWidth());
            totalStringHeight += rect.getHeight();
        }
        // For example, a widest line of 80 and three lines of 12 each give a box of 94 by 43.
        double boxXLen = maxStringLength + 2 * INTERLINE;
        double boxYLen = totalStringHeight + INTERLINE;
        double boxTopX = dataArea.getMaxX() - boxXLen;
        double boxTopY = dataArea.getMaxY() - boxYLen;
        g2.drawRect((int) boxTopX, (int) boxTopY, (int) boxXLen, (int) boxYLen);
        iterator = annotations.iterator();
        double curY = boxTopY;
        while (iterator.hasNext()) {
            String annotation = (String) iterator.next();
            Rectangle2D rect = TextUtilities.getTextBounds(annotation, g2, g2
                    .getFontMetrics());
            // Each line's baseline sits below its top, so the line height is added before drawing.
            curY += rect.getHeight();
            g2.drawString(annotation, (int) (boxTopX + INTERLINE), (int) curY);
        }
    }

    /**
     * Draw the plot on the Java graphics device.
     * 
     * The actual drawing is delegated to the renderer.
     * 
     * @param g2
     *            the graphics device.
     * @param dataArea
     *            the plot area (in Java2D space).
     * @param info
     *            an optional object for collection dimension information.
     */
    private void drawSeries(Graphics2D g2, Rectangle2D dataArea,
            PlotRenderingInfo info) {
        // drawSeries is only called when a renderer exists, so the renderer here is not null.
        if (!DatasetUtilities.isEmptyOrNull(this.dataset)) {
            int seriesCount = this.dataset.getSeriesCount();
            for (int series = 0; series < seriesCount; series++) {
                this.renderer.drawSeries(g2, dataArea, this, this.dataset,
                        series);
            }
        }
        else {
            // An empty or missing dataset shows the no-data message instead of series.
            drawNoDataMessage(g2, dataArea);
        }
    }

    /**
     * Does nothing; this plot does not zoom.
     * 
     * @param factor
     *            the zoom factor.
     */
    public final void zoom(double factor) {
    }

    /**
     * Returns the range required for the specified axis, in conjunction with
     * the specified plot state information.
     * 
     * @param axis
     *            the axis for which the range is required (<code>null</code>
     *            not permitted).
     * @return The range for the axis (possibly <code>null</code>).
     */
    public final Range getDataRange(ValueAxis axis) {
        Range result = null;
        if (this.dataset != null) {
            result = DatasetUtilities.findRangeBounds(this.dataset);
            // Combining with null returns the found bounds, which may be null.
            result = Range.combine(null, result);
        }
        return result;
    }

    /**
     * Receives notification of a change to the plot's dataset.
     * 
     * @param event
     *            information about the change event.
     */
    public final void datasetChanged(DatasetChangeEvent event) {
        // pass the event on to the parent plot, if there is one...
        if (getParent() != null) {
            getParent().datasetChanged(event);
        }
        else {
            super.datasetChanged(event);
        }
    }

    /**
     * Receives notification of a change to the plot's renderer.
     * 
     * @param event
     *            information about the event that triggered the change.
     */
    public final void rendererChanged(RendererChangeEvent event) {
        notifyListeners(new PlotChangeEvent(this));
    }

    /**
     * Returns a collection of legend items for the plot.
     * 
     * @return The legend items (never <code>null</code>).
     */
    public final LegendItemCollection getLegendItems() {
        LegendItemCollection collection = new LegendItemCollection();
        if (this.dataset != null && this.renderer != null) {
            int seriesCount = this.dataset.getSeriesCount();
            for (int series = 0; series < seriesCount; series++) {
                collection.add(this.renderer.createLegendItem(series));
            }
        }
        return collection;
    }

    /**
     * Tests this <code>SmithPlot</code> for equality with another object.
     * 
     * @param obj
     *            the object (<code>null</code> permitted).
     * @return <code>true</code> or <code>false</code>.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SmithPlot)) {
            return false;
        }
        SmithPlot that = (SmithPlot) obj;
        if (!ObjectUtilities.equal(this.renderer, that.renderer)) {
            return false;
        }
        if (this.primaryEnabled != that.primaryEnabled) {
            return false;
        }
        if (this.visible != that.visible) {
            return false;
        }
        if (!this.font.equals(that.font)) {
            return false;
        }
        if (!PaintUtilities.equal(this.textPaint, that.textPaint)) {
            return false;
        }
        if (!ObjectUtilities.equal(this.primaryStroke, that.primaryStroke)) {
            return false;
        }
        if (!PaintUtilities.equal(this.primaryPaint, that.primaryPaint)) {
            return false;
        }
        if (this.secondaryEnabled != that.secondaryEnabled) {
            return false;
        }
        if (!ObjectUtilities.equal(this.secondaryStroke, that.secondaryStroke)) {
            return false;
        }
        if (!PaintUtilities.equal(this.secondaryPaint, that.secondaryPaint)) {
            return false;
        }
        if (!this.annotations.equals(that.annotations)) {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * Returns a clone of the plot.
     * 
     * @return A clone.
     * 
     * @throws CloneNotSupportedException
     *             if the plot or its renderer cannot be cloned.
     */
    public final Object clone() throws CloneNotSupportedException {

        // The shallow clone shares the dataset with the original; the clone is also registered as
        // its listener.
        SmithPlot clone = (SmithPlot) super.clone();

        if (clone.dataset != null) {
            clone.dataset.addChangeListener(clone);
        }
        if (renderer != null) {
            // The renderer is copied so that the clone does not share it with the original.
            clone.renderer = (PolarGridRenderer) ObjectUtilities
                    .clone(renderer);
        }
        // A new list so that annotations added to one plot do not show on the other.
        clone.annotations = new ArrayList(annotations);
        return clone;
    }

    public final void zoomDomainAxes(double factor, PlotRenderingInfo info,
            Point2D source) {
    }

    public final void zoomDomainAxes(double factor, PlotRenderingInfo info,
            Point2D source, boolean useAnchor) {
    }

    public final void zoomDomainAxes(double lowerPercent, double upperPercent,
            PlotRenderingInfo info, Point2D source) {
    }

    public final void zoomRangeAxes(double factor, PlotRenderingInfo info,
            Point2D source) {
    }

    public final void zoomRangeAxes(double factor, PlotRenderingInfo info,
            Point2D source, boolean useAnchor) {
    }

    public final void zoomRangeAxes(double lowerPercent, double upperPercent,
            PlotRenderingInfo info, Point2D source) {
    }

    public final boolean isDomainZoomable() {
        return false;
    }

    /**
     * Reports range zoom as possible, though the range zoom methods change nothing.
     */
    public final boolean isRangeZoomable() {
        return true;
    }

    /**
     * Always return horizontal.
     */
    public final PlotOrientation getOrientation() {
        return PlotOrientation.HORIZONTAL;
    }

    /**
     * Translate real coordinate to pixel position
     * 
     * @param x
     *            the real x-axis coordinate
     * @param y
     *            the real y-axis coordinate
     * @param area
     *            the drawing area
     * @return the pixel position
     */
    public static Point toPoint(double x, double y, Rectangle2D area) {
        // Maps unit coordinates onto the area: the origin is the centre and 1 is the radius less
        // 20 pixels padding.
        double padding = 20;

        double xMin = area.getMinX();
        double xMax = area.getMaxX();
        double yMin = area.getMinY();
        double yMax = area.getMaxY();
        // For a 400 by 300 area, ratio is min(180, 130) = 130, so x = 1 lands 130 pixels right of
        // centre.
        double ratio = Math.min(((xMax - xMin) - 2 * padding) / 2,
                ((yMax - yMin) - 2 * padding) / 2);

        // y is negated because screen y grows downwards; adding 0.5 before the int cast rounds
        // non-negative values to the nearest pixel.
        return new Point((int) (0.5 + ratio * x + (xMin + xMax) / 2),
                (int) (0.5 + ratio * (0 - y) + (yMin + yMax) / 2));
    }

    /**
     * Convert real coordinate to pixel position
     * 
     * @param xAxis
     *            true if converting x-axis, false if converting y-axis
     * @param coord
     *            the real coordinate
     * @param area
     *            the drawing area
     * @return the pixel position
     */
    public static int toPixel(boolean xAxis, double coord, Rectangle2D area) {
        // Uses the same scale and centre as toPoint, for one axis at a time.
        double padding = 20;

        double xMin = area.getMinX();
        double xMax = area.getMaxX();
        double yMin = area.getMinY();
        double yMax = area.getMaxY();
        double ratio = Math.min(((xMax - xMin) - 2 * padding) / 2,
                ((yMax - yMin) - 2 * padding) / 2);

        if (xAxis) {
            return (int) (0.5 + ratio * coord + (xMin + xMax) / 2);
        }
        else {
            // The y coordinate is negated so that positive values go up on screen.
            return (int) (0.5 + ratio * (0 - coord) + (yMin + yMax) / 2);
        }
    }
}
