package com.zaldavio.dsp;

import com.zaldavio.gui.ChartFrame;

import org.jfree.data.xy.XYSeries;

public class ExtrapolateToZero {
    private static int cutoffIndex = 5;
    private static boolean useCutoff = true;

    //The dt spacing of the samples
    private double step;
    //First grid index at or beyond the first abscissa.
    private int zeroIndex;
    private double[] abscissas;
    private double[] ordinates;
    private double offset;
    private boolean offsetSet = false;
    private double[] grid;
    private double[] values;
    private static int counter = 0;
    private static boolean debugFlag = false;
    private double amplitude = 0.0;

    /**
     * Marks the offset as set, so that the cosine fit in extrapolate uses it.
     */
    public final void setOffset(double offset) {
        this.offsetSet = true;
        this.offset = offset;
    }

    /** Get the reconstructed grid. */
    public final double[] getGrid() {
        return grid;
    }

    /** Get the reconstructed values. */
    public final double[] getValues() {
        return values;
    }

    /** Get the first grid index at or beyond the first abscissa. */
    public final int getZeroIndex() {
        return zeroIndex;
    }

    public final void setAmplitude(double ampl) {
        amplitude = ampl;
    }

    /** Only for testing in main(). */
    public ExtrapolateToZero() {
    }

    /**
     * Create the object extrapolator and store the data arrays.
     * @param x abscissas
     * @param y ordinates
     */

    public ExtrapolateToZero(double[] x, double[] y) {
        // If either array is null, both stay unset and extrapolate fails on abscissas.length.
        if ((x != null) && (y != null)) {
            abscissas = x.clone();
            ordinates = y.clone();
        }
        offsetSet = false;
    }

    /**
     * Carry out the extrapolation.
     * @param x0 grid spacing
     * @param cosineCase true for even data (cosine fit), false for odd data (sine fit)
     */

    public final void extrapolate(double x0, boolean cosineCase) {
        SinusoidFit model;
        step = x0;
        int nbrPoints = abscissas.length;
        // Grid nodes run from 0 up to the last abscissa, spaced by step; e.g. last abscissa 24.9
        // and step 0.055 give floor(452.7)+1 = 453 nodes. The abscissas are taken as ascending,
        // and an empty array fails here.
        int numNodes = (int) Math.floor(abscissas[nbrPoints - 1] / step) + 1;

        grid = new double[numNodes];

        for (int i = 0; i < numNodes; i++) {
            grid[i] = i * step;
        }

        zeroIndex = -1;
        boolean found = false;

        // This loop sets grid[i] to the same values as the loop above. It also records the first
        // node at or past abscissas[0]; if none qualifies, zeroIndex stays -1.
        for (int i = 0; i < numNodes; i++) {
            grid[i] = i * step;

            if (!found && (grid[i] >= abscissas[0])) {
                zeroIndex = i;
                found = true;
            }
        }

        values = new double[numNodes];

        // Even data are fitted with evaluateCos and odd data with evaluateSin. Only the cosine fit
        // receives the offset from setOffset.
        if (cosineCase) {  // the data are EVEN in time
            model = new SinusoidFit(abscissas, ordinates);
            // The amplitude is 0.0 unless setAmplitude was called before extrapolate.
            model.cosMagnitude = amplitude;
            if (offsetSet) {
                model.offset = offset;
                model.useCosine = true;
            }
            for (int i = 0; i < numNodes; i++) {
                values[i] = model.evaluateCos(grid[i]);
            }
        } else {
            // No offset is copied in the sine case, so an earlier setOffset has no effect on odd
            // data.
            model = new SinusoidFit(abscissas, ordinates);
            model.cosMagnitude = amplitude;
            for (int i = 0; i < numNodes; i++) {
                values[i] = model.evaluateSin(grid[i]);
            }
        }
    }

    /**
     * @param args ignored
     */

    public static void main(String[] args) {
        ExtrapolateToZero etz = new ExtrapolateToZero();
        XYSeries[] series = {new XYSeries("Even function"),
                             new XYSeries("Odd function"),
                             new XYSeries("Even extrapolated"),
                             new XYSeries("Odd extrapolated")
                           };

        double[] xa = new double[200];
        double[] ye = new double[200];
        double[] yo = new double[200];

        //Setup test functions

        for (int i = 0; i < 200; i++) {
            // The samples span 5.0 to 24.9, so the grid from 0 covers a gap of 5.0 with no data.
            xa[i] = (50 + i) * 0.1;
            ye[i] = Math.cos(0.04 * 2.0 * Math.PI * xa[i]);
            yo[i] = Math.sin(0.04 * 2.0 * Math.PI * xa[i]);
            series[0].add(xa[i], ye[i]);
            series[1].add(xa[i], yo[i]);
        }

        //Test the even/cosine case
        etz = new ExtrapolateToZero(xa, ye);
        etz.extrapolate(0.05500000000000001, true);
        double[] grid = etz.getGrid();
        double[] values = etz.getValues();
        int N0 = etz.getZeroIndex();
        System.out.println("N0=" + N0 + " for even case" + ", array length " + grid.length);

        for (int i = 0; i < grid.length; i++) {
            series[2].add(grid[i], values[i]);
        }

        //Test the odd/sine case
        etz = new ExtrapolateToZero(xa, yo);
        etz.extrapolate(0.05500000000000001, false);
        grid = etz.getGrid();
        values = etz.getValues();
        N0 = etz.getZeroIndex();
        System.out.println("N0=" + N0 + " for odd case" + ", array length " + grid.length);

        for (int i = 0; i < grid.length; i++) {
            series[3].add(grid[i], values[i]);
        }

        //Plot both sets of test data

        ChartFrame.setXAxisLabel("x");
        ChartFrame.setYAxisLabel("y");

        ChartFrame cf = new ChartFrame(series);
        cf.setTitle("Extrapolation Test");
        cf.setVisible(true);
    }
}
