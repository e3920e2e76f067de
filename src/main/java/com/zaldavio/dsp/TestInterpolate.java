/*
 * Checks Interpolate on one parameter read through DataItem by three runs: upsampling the full
 * data four times, and rebuilding every original sample from copies keeping only every second or
 * every fifth point. Real and imaginary parts are handled alike, each plotted in its own frame
 * against the original curve, so the dropped samples show how closely the interpolant follows the
 * data.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.ChartFrame;
import com.zaldavio.hifreq.DataItem;

import org.jfree.data.xy.XYSeries;

public class TestInterpolate {

    private static int counter = 0;

    /**
     * Keeps x[startIndex], x[startIndex+period], ...; the element count is x.length/period by
     * integer division, so length 11 with period 5 yields indices 0 and 5 and drops 10. startIndex
     * plus (count-1)·period must stay below x.length, which always holds for startIndex 0.
     */
    private static double[] decimate(double[] x, int period, int startIndex){
        int elementCount = (int) Math.floor(x.length/period);
        double[] result = new double[elementCount];
        for (int k=0; k<elementCount; k++){
            result[k] = x[startIndex + k*period];
        }
        return result;
    }
    public static void main(String[] args) {

        // read Touchstone file
        DataItem data = new DataItem();
        data.readTouchstone("D:\\temp\\LC_Ladder.s2p");
        double[] frequencyHz = data.getFrequenciesHz();
        double[] realData = data.getParameterValues(0, "Real");
        double[] imagData = data.getParameterValues(0, "Imag");

        // initialize the interpolate class instance
        Interpolate interpReal = new Interpolate( frequencyHz, realData);
        Interpolate interpImag = new Interpolate( frequencyHz, imagData);

        // expand 1: make 4 times data
        double[] expandedFreq = new double[frequencyHz.length << 2];
        double[] expandedReal = new double[frequencyHz.length << 2];
        double[] expandedImag = new double[frequencyHz.length << 2];
        // The fine step is a quarter of the first spacing only; the grid starts at the first
        // frequency and has four points per original sample, so with uniform spacing and 10 points
        // of step 1 the last fine point is f0+9.75, past the final sample f0+9.
        double expFreqStepHz = (frequencyHz[1]-frequencyHz[0])/4.0;
        for (int i=0; i<expandedFreq.length; i++) {
            expandedFreq[i] = frequencyHz[0]+i*expFreqStepHz;
            expandedReal[i]=interpReal.interpolate(expandedFreq[i], 3);
            expandedImag[i]=interpImag.interpolate(expandedFreq[i], 3);
        }


        double[] freqPeriod2 = decimate(frequencyHz, 2, 0);
        double[] realPeriod2 = decimate(realData, 2, 0);
        double[] imagPeriod2 = decimate(imagData, 2, 0);
        // Sized to the full grid so each original frequency, kept or dropped, gets a value from
        // the period-2 interpolant.
        double[] interpRealPeriod2 = new double[frequencyHz.length];// interpolated data
        double[] interpImagPeriod2 = new double[frequencyHz.length];// interpolated data
        Interpolate interpReal2 = new Interpolate(freqPeriod2, realPeriod2);
        Interpolate interpImag2 = new Interpolate(freqPeriod2, imagPeriod2);
        // populate the o data set
        for (int i=0; i<frequencyHz.length; i++) {
            // Odd-index frequencies were not in freqPeriod2, so their values test the interpolant
            // between known points.
            interpRealPeriod2[i]=interpReal2.interpolate(frequencyHz[i], 3);
            interpImagPeriod2[i]=interpImag2.interpolate(frequencyHz[i], 3);

        }

        double[] freqPeriod5 = decimate(frequencyHz, 5, 0);
        double[] realPeriod5 = decimate(realData, 5, 0);
        double[] imagPeriod5 = decimate(imagData, 5, 0);
        double[] interpRealPeriod5 = new double[frequencyHz.length];// interpolated data
        double[] interpImagPeriod5 = new double[frequencyHz.length];// interpolated data
        Interpolate interpReal3 = new Interpolate(freqPeriod5, realPeriod5);
        Interpolate interpImag3 = new Interpolate(freqPeriod5, imagPeriod5);
        // populate the o data set
        for (int i=0; i<frequencyHz.length; i++) {
            // With period 5 four of every five samples are rebuilt, a harder case than period 2.
            interpRealPeriod5[i]=interpReal3.interpolate(frequencyHz[i], 3);
            interpImagPeriod5[i]=interpImag3.interpolate(frequencyHz[i], 3);

        }


        XYSeries[] series = new XYSeries[4];
        series[0] = new XYSeries("Real (orig)");
        series[1] = new XYSeries("Interp(period=2)");
        series[2] = new XYSeries("Interp(period=5)");
        series[3] = new XYSeries("Interp(expanded 4)");

        // The first three series share the original frequency grid; the expanded series is filled
        // separately on its finer grid.
        for (int i=0; i<frequencyHz.length; i++) {
            series[0].add(frequencyHz[i], realData[i]);
            series[1].add(frequencyHz[i], interpRealPeriod2[i]);
            series[2].add(frequencyHz[i], interpRealPeriod5[i]);
        }

        for (int i=0; i<expandedFreq.length; i++) {
            series[3].add(expandedFreq[i], expandedReal[i]);
        }

        ChartFrame.setYAxisLabel("S11(real)");
        ChartFrame.setXAxisLabel("frequency (Hz)");
        final ChartFrame frame = new ChartFrame(series);
        frame.setTitle("Testing Interpolation Algorithm");
        frame.setVisible(true);

        
        XYSeries[] series1 = new XYSeries[4];
        series1[0] = new XYSeries("Imag (orig)");
        series1[1] = new XYSeries("Interp(period=2)");
        series1[2] = new XYSeries("Interp(period=5)");
        series1[3] = new XYSeries("Interp(expanded 4)");

        for (int i=0; i<frequencyHz.length; i++) {
            series1[0].add(frequencyHz[i], imagData[i]);
            series1[1].add(frequencyHz[i], interpImagPeriod2[i]);
            series1[2].add(frequencyHz[i], interpImagPeriod5[i]);
        }

        for (int i=0; i<expandedFreq.length; i++) {
            series1[3].add(expandedFreq[i], expandedImag[i]);
        }

        ChartFrame.setYAxisLabel("S11(imag)");
        ChartFrame.setXAxisLabel("frequency (Hz)");
        final ChartFrame frame1 = new ChartFrame(series1);
        frame1.setTitle("Testing Interpolation Algorithm");
        frame1.setVisible(true);

    }
}
