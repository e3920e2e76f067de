package com.zaldavio.dsp;

import com.zaldavio.gui.ChartFrame;
import com.zaldavio.hifreq.DataItem;

import org.jfree.data.xy.XYSeries;

public class TestInterpolate {

    private static int counter = 0;

    private static double[] decimate(double[] x, int period, int startIndex){
        // Integer division already truncates, so the floor has no effect; startIndex +
        // (elementCount-1)*period must stay inside x, which holds for startIndex 0.
        int elementCount = (int) Math.floor(x.length/period);
        double[] result = new double[elementCount];
        for (int k=0; k<elementCount; k++){
            result[k] = x[startIndex + k*period];
        }
        return result;
    }
    public static void main(String[] args) {

        TestInterpolate test = new TestInterpolate();

        // read Touchstone file
        DataItem data = new DataItem();
        data.readTouchstone("D:\\temp\\LC_Ladder.s2p");
        double[] frequencyGHz = data.getFrequenciesHz();
        double[] dl = data.getParameterValues(0, "Real");
        double[] sn = data.getParameterValues(0, "Imag");

        // initialize the interpolate class instance
        Interpolate interpReal = new Interpolate( frequencyGHz, dl);
        Interpolate interpImag = new Interpolate( frequencyGHz, sn);

        // expand 1: make 4 times data
        double[] timeX2 = new double[frequencyGHz.length << 2];
        double[] oDl2 = new double[frequencyGHz.length << 2];
        double[] oSn2 = new double[frequencyGHz.length << 2];
        double expFreqStepGHz = (frequencyGHz[1]-frequencyGHz[0])/(double) 4.0;
        for (int i=0; i<timeX2.length; i++) {
            timeX2[i] = frequencyGHz[0]+i*expFreqStepGHz;
            // Every expanded point is interpolated from the full-resolution data, so this series
            // checks smoothness between the original samples.
            oDl2[i]=interpReal.interpolate(timeX2[i], 3);
            oSn2[i]=interpImag.interpolate(timeX2[i], 3);
        }


        // Keeping every second point and interpolating back onto the full grid shows the error
        // against the left-out samples.
        double[] someTimeX = decimate(frequencyGHz, 2, 0);
        double[] someData = decimate(dl, 2, 0);
        double[] someData2 = decimate(sn, 2, 0);
        double[] oOy = new double[frequencyGHz.length];// interpolated data
        double[] oOy2 = new double[frequencyGHz.length];// interpolated data
        Interpolate interpReal2 = new Interpolate(someTimeX, someData);
        Interpolate interpImag2 = new Interpolate(someTimeX, someData2);
        // populate the o data set
        for (int i=0; i<frequencyGHz.length; i++) {
            // Original frequencies beyond the last kept sample are outside the decimated range.
            oOy[i]=interpReal2.interpolate(frequencyGHz[i], 3);
            oOy2[i]=interpImag2.interpolate(frequencyGHz[i], 3);

        }

        // Keeping every fifth point gives a coarser reconstruction test than period 2 on the same
        // grid.
        double[] oOx2 = decimate(frequencyGHz, 5, 0);
        double[] someData3 = decimate(dl, 5, 0);
        double[] someData4 = decimate(sn, 5, 0);
        double[] oOy3 = new double[frequencyGHz.length];// interpolated data
        double[] oSn3 = new double[frequencyGHz.length];// interpolated data
        Interpolate interpReal3 = new Interpolate(oOx2, someData3);
        Interpolate interpImag3 = new Interpolate(oOx2, someData4);
        // populate the o data set
        for (int i=0; i<frequencyGHz.length; i++) {
            oOy3[i]=interpReal3.interpolate(frequencyGHz[i], 3);
            oSn3[i]=interpImag3.interpolate(frequencyGHz[i], 3);

        }


        XYSeries[] series = new XYSeries[4];
        series[0] = new XYSeries("Real (orig)");
        series[1] = new XYSeries("Interp(period=2)");
        series[2] = new XYSeries("Interp(period=5)");
        series[3] = new XYSeries("Interp(expanded 4)");

        for (int i=0; i<frequencyGHz.length; i++) {
            series[0].add(frequencyGHz[i], dl[i]);
            series[1].add(frequencyGHz[i], oOy[i]);
            series[2].add(frequencyGHz[i], oOy3[i]);
        }

        for (int i=0; i<timeX2.length; i++) {
            series[3].add(timeX2[i], oDl2[i]);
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

        for (int i=0; i<frequencyGHz.length; i++) {
            series1[0].add(frequencyGHz[i], sn[i]);
            series1[1].add(frequencyGHz[i], oOy2[i]);
            series1[2].add(frequencyGHz[i], oSn3[i]);
        }

        for (int i=0; i<timeX2.length; i++) {
            series1[3].add(timeX2[i], oSn2[i]);
        }

        ChartFrame.setYAxisLabel("S11(imag)");
        ChartFrame.setXAxisLabel("frequency (Hz)");
        final ChartFrame frame1 = new ChartFrame(series1);
        frame1.setTitle("Testing Interpolation Algorithm");
        frame1.setVisible(true);

    }
}
