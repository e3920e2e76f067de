/*
 * Fits each segment of a real sample set with its own GPOF0 model and evaluates the piece covering
 * a query x. The constructor lets RealSampleBase build index segments, copies each segment's y
 * values into complex Z samples and fits one GPOF0 per segment. interpolate scales x, finds the
 * segment by binary search on segment start x, and evaluates that fit at the offset from the
 * segment start, keeping the real part. main plots a sample table against the fit at the same x
 * values.
 */
package com.zaldavio.math.interpolate;

import Jampack.Z;

import com.zaldavio.dsp.GPOF0;
import com.zaldavio.gui.ChartFrame;

import java.util.Vector;

import org.jfree.data.xy.XYSeries;

public class InterpolateDoubleSOE extends RealSampleBase {
    // one GPOF fit per segment
    private GPOF0[] gpofs;

    /**
     * @param xs array of 'x' coordinates
     * @param ys array of 'y' coordinates
     */
    private InterpolateDoubleSOE(double[] xs, double[] ys) {
        // The base constructor runs first; allZero, count, xs and ys read below are inherited from
        // RealSampleBase.
        super(xs, ys);

        //fit segments
        enableSmoothing(true);
        // These settings are made before buildSegments runs, since the loop below reads the
        // segments and segmentScales it produces.
        enableSegmentCap(true);
        adjustSegmentLimit(20);
        buildSegments();
        // With all-zero data gpofs stays null; interpolate checks the same flag and returns 0.0
        // before touching gpofs.
        if(allZero) return;

        // Both are static GPOF0 settings, so they hold for every instance and are set before any
        // fit below is built.
        GPOF0.setVerbose(false);
        GPOF0.setOrderLimit(3);

        // setup GPOF0 instances for each segment
        gpofs = new GPOF0[segments.length];
        // Each segment gets a fresh Vector so the fits do not share samples.
        Vector y;
        int i;
        // segments[s] holds indices into ys, not values, so each segment's samples are gathered
        // through them in order.
        for(int s= 0; s<segments.length; s++) {
            y = new Vector();
            for(i=0; i<segments[s].length; i++)
                y.add(new Z(this.ys[segments[s][i]]));
            // Fitting happens here once, so interpolate only evaluates already fitted models.
            gpofs[s] = new GPOF0(y, -1, segmentScales[s], 1);
            gpofs[s].fit();
        }
    }

    /**
     * Picks a segment and evaluates its fit at x/scale measured from that segment's first x,
     * returning the real part of the complex result.
     */
    private double interpolate(double xi) {
        if(allZero) return 0.0;
        double x = xi;
        int segment = -1;

        if(segments == null) {
            segment = -1;
        } else {
            //find correct segment
            double x2;
            // Queries left of xs[0] or right of the last x go to the first or last segment, so the
            // fit extrapolates there.
            if( (x2 = x/scale) < xs[0]) {
                segment = 0; //left of segment range
            } else if(x2 > xs[count-1]) {
                segment = segments.length-1; //right of segment range

            // return highest segment that this point could live on
            }else {
                // Binary search for the last segment whose first x is at or below x2; it relies on
                // segment start x values rising with segment index. With starts 0, 20, 40 and x2 =
                // 25: mp = 1 sets lb = 1, mp = 2 sets ub = 2, so segment 1 is used with offset 5.
                int lb = -1;
                int ub = segments.length;
                while(ub - lb > 1) {
                    int mp = (ub + lb)/2;
                    if(x2 >= xs[segments[mp][0]]) {
                        lb = mp;
                    } else {
                        ub = mp;
                    }
                }
                segment = lb;
            }
        }
        // interpolate using the correct segment
        return gpofs[segment].evaluate(x/scale - xs[segments[segment][0]]).real();

    }

    public static void main(String[] args) {
        //setup some data points
        double[] ys = {
                -1.0,
                -0.9039239022952824,
                -0.8170784211407314,
                -0.7385767149187981,
                -0.6676171462938303,
                -0.6034750961171595,
                -0.5454955638202436,
                -0.4930864787331598,
                -0.44571265402551763,
                -0.402890321529133,
                -0.3641821916336149,
                -0.32919298780790557,
                -0.29756541014756543,
                -0.2689764867286835,
                -0.24313427550946684,
                -0.2197748831002536,
                -0.19865976995847076,
                -0.179573314489944,
                -0.16232061118184818,
                -0.14672548028245147,
                -0.13262866870306303,
                -0.11988622377030095,
                -0.10836802322189587,
                -0.09795644643476187,
                -0.08854517331628882,
                -0.08003809859347188,
                -0.07234835041290566,
                -0.06539740322986021,
                -0.05911427592751333,
                -0.05343480697775792,
                -0.04830099924173013,
                -0.043660427719346195,
                -0.03946570419995252,
                -0.035673993347252395,
                -0.03224657527690433,
                -0.029148450159957952,
                -0.026347980814448738,
                -0.02381656963539773,
                -0.021528366564116053,
                -0.01946000511467906,
                -0.01759036376194685,
                -0.015900350254492532,
                -0.014372706649902672,
                -0.012991833081525378,
                -0.01174362845702136,
                -0.010615346461976682,
                -0.009595465398126373,
                -0.008673570527013752,
                -0.007840247717611626,
                -0.007086987311865175,
                -0.006406097226458327,
                -0.005790624403423195,
                -0.005234283807468586,
                -0.004731394244968012,
                -0.00427682034920893,
                -0.0038659201394728076,
                -0.003494497618434182,
                -0.003158759923816599,
                -0.0028552785967502457,
                -0.002580954571314682,
                -0.002332986527749615,
                -0.0021088422861657526,
                -0.0019062329486362532,
                -0.001723089525615123,
                -0.00155754180799815,
                -0.0014078992690737383,
                -0.0012726338013398079,
                -0.0011503641118999592,
                -0.001039841617089058,
                -0.0009399376922881779,
                -0.0008496321467275528,
                -0.0007680028055854866,
                -0.0006942160929985586,
                -0.0006275185198194417,
                -0.0005672289891977492,
                -0.0005127318414106384,
                -0.00046347056691895005,
                -0.0004189421234483841,
                -0.00037869179906333526,
                -0.0003423085687765512,
                -0.0003094208972776129,
                -0.00027969294491888777,
                -0.0002528211382155407,
                -0.00022853106983852626,
                -0.00020657469644415653,
                -0.00018672780572526516,
                -0.00016878772681821718,
                -0.00015257126068507308,
                -0.00013791280933656192,
                -0.0001246626847920104,
                -0.00011268558050780087,
                -0.00010185918966502047,
                -9.20729562066405e-05,
                -8.322694587016918e-05,
                -7.523082568708162e-05,
                -6.800294152796305e-05,
                -6.14694842735143e-05,
                -5.556373609659349e-05,
                -5.0225389158537976e-05,
                -4.539992976248485e-05,
    };

        // setup X axis values
        double[] xs = new double[ys.length];
        // Sample index is used as x, so the samples sit at x = 0, 1, 2 and so on.
        for(int i=0; i<xs.length; i++) {
            xs[i] = i;
        }

        XYSeries[] series = new XYSeries[2];
        series[0] = new XYSeries("Original Sequence");
        for(int i=0; i<ys.length; i++) {
            series[0].add(xs[i], ys[i]);
        }

        // The fit is evaluated only at the original xs, so the plot shows how closely the segment
        // fits reproduce the samples.
        InterpolateDoubleSOE soe = new InterpolateDoubleSOE(xs, ys);
        series[1] = new XYSeries("SOE fit");
        for(int i=0; i<ys.length; i++) {
            series[1].add(xs[i], soe.interpolate(xs[i]));
        }

        // Axis labels go through static ChartFrame setters, set before the frame is created.
        ChartFrame.setXAxisLabel("Time");
        ChartFrame.setYAxisLabel("Function value");

        ChartFrame cFrame = new ChartFrame(series);
        cFrame.setTitle("Testing GPOF routine");
        cFrame.setVisible(true);
    }
}
