/*
 * For each listed Touchstone file and for parameters 0 and 1, charts over the upper half of the
 * frequency indices the relative step of the imaginary values beside twenty times the relative
 * frequency step.
 */
package com.zaldavio.dsp;

import com.zaldavio.gui.ChartFrame;
import com.zaldavio.hifreq.DataItem;

import org.jfree.data.xy.XYSeries;

public class Test_Vconverge {

    private static void plotRelativeChange(String touchstoneFile, int parameter){

        DataItem data = new DataItem();
        data.readTouchstone(touchstoneFile);
        double[] frequencies = data.getFrequencies();
        double[] imag = data.getParameterValues(parameter, "Imag");

        XYSeries[] series = new XYSeries[2];
        series[0] = new XYSeries("|dV/V|");
        series[1] = new XYSeries("|df/f|");

        double fJP;

        // k stops at length-2 because k+1 is read; for 100 points k runs 50 to 98.
        for (int k=frequencies.length/2; k<frequencies.length-1; k++){

            fJP = frequencies[k+1];
            double vJP = imag[k+1];
            double vJ = imag[k];
            // Divides by the current value, so a zero imag[k] gives an infinite or NaN point.
            series[0].add( k, Math.abs((vJP-vJ)/vJ));
            // Divides by the next frequency, not the current one.
            series[1].add( k, 20*Math.abs((fJP-frequencies[k])/fJP));
        }


        // The title carries the file name and parameter index so the eight frames, two per file,
        // can be told apart.
        ChartFrame.setChartTitle(touchstoneFile+": "+parameter);
        ChartFrame.setXAxisLabel("k: "+ (frequencies.length/2)+ " to "+(frequencies.length-1));
        ChartFrame.setYAxisLabel("|dV/V| vs. df/f");
        final ChartFrame frame = new ChartFrame(series);
        frame.setVisible(true);
    }

    public static void main(String[] args) {

        String[] touchstoneFileList = new String[]{
            "D:\\Temp\\2P2N.S1", "D:\\Temp\\Board1.s2p",
            "D:\\Temp\\LC_Ladder.s2p", "D:\\workArea\\CTD\\pkg\\pkg323_2.s4p"
        };

        for (int k=0; k<touchstoneFileList.length; k++) {
            Test_Vconverge.plotRelativeChange(touchstoneFileList[k], 0);
            Test_Vconverge.plotRelativeChange(touchstoneFileList[k], 1);
        }
    }
}
