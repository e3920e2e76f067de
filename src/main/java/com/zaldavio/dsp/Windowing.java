package com.zaldavio.dsp;

import cern.jet.math.Bessel;

import com.zaldavio.gui.ChartFrame;
import com.zaldavio.util.MathUtil;

import org.jfree.data.xy.XYSeries;

/**
 * This class provides a variety of time-domain windowing functions often used for pre-processing
 * of signals in Digital Signal Processing (DSP) before Fourier Analysis.
 * 
 */
public class Windowing {

	/** alpha value for Gaussian window */
	static private double gaussianAlpha = 0.4;

	/** beta value for Kaiser window */
	static private double kaiserBeta = 2.0;

	/**
	 * Use a windowing function to make a signal window &nbsp;&nbsp;&nbsp;[internal method].
	 * 
	 * @param windowLength
	 *            the length of the time-domain window (either [0..L-1] or [0..L-2])
	 * @param centerFlag
	 *            indicates whether the peak is at zero or at the center [0: peak at zero, 1: peak
	 *            at center]
	 * @param windowType
	 *            [0: Gaussian, 1: Hamming, 2: Hanning, 3: Bartlett, 4: triangular, 5: Bartlett-Hann,
	 *            6:Blackman, 7: Kaiser, ... 8-11: high order Blackman windows ...]
	 * @return the window function
	 */
	private static double[] makeWindow(int windowLength, int centerFlag, int windowType) {
		// L is the length of the full, symmetric window the formulas sample; only the first
		// windowLength entries are ever filled.
		int L = windowLength;
		// for a peak at zero, the second half of a window twice as long is used
		if (centerFlag == 0) {
			// With peak at zero the array is twice the requested length, so entries from
			// windowLength to 2*windowLength-1 stay 0; callers read only the first windowLength.
			// For windowLength 200 the array holds 400.
			L = 2 * L;
		}
		double[] t = new double[L];
		switch (windowType) {
		case 0:
			for (int i = 0; i < windowLength; i++) {
				// Shifting by (L-1)/2 starts sampling at the centre of the doubled window, so
				// index 0 is the peak and values fall off towards the end. For L 400, i 0 maps to
				// n 199.5.
				double n = (centerFlag == 0) ? i + (L - 1) / 2d : i;
				double alpha = gaussianAlpha;
				// Normalised distance from centre divided by alpha; at the ends val is plus or
				// minus 1/alpha, 2.5 for alpha 0.4, giving exp(-3.125).
				double val = 2d * (n - (L - 1) / 2d) / alpha / (L - 1);
				t[i] = Math.exp(-.5d * val * val);
			}
			break;
		case 1:
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2d : i;
				// Every cosine form divides by L-1, so L of 1 (windowLength 1 with centre peak)
				// divides by zero and yields NaN.
				t[i] = 0.53836 - (0.46164) * Math.cos(2 * Math.PI * n / (L - 1));
			}
			break;
		case 2:
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2.0 : i;
				t[i] = 0.5 * (1 - Math.cos(2 * Math.PI * n / (L - 1)));
			}
			break;
		case 3:
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2.0 : i;
				double div = (L - 1) / 2.0;
				// Triangle reaching 0 at both n 0 and n L-1 and 1 at the centre.
				t[i] = (div - Math.abs(n - div)) / div;
			}
			break;
		case 4:
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2.0 : i;
				// Unlike case 3 this uses L/2 and a half-sample shift, so the end samples are
				// above zero: for L 4, n 0 gives 0.25.
				double div = L / 2.0;
				t[i] = (div - Math.abs(n - div + 0.5)) / div;
			}
			break;
		case 5:
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2.0 : i;
				t[i] = 0.62 - 0.48 * Math.abs(n / (L - 1) - 0.5) - 0.38
						* Math.cos(2 * Math.PI * n / (L - 1));
			}
			break;
		case 6:
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2.0 : i;
				double	arg1 = 0.08 * Math.cos(4 * Math.PI * n / (L - 1));
				double	arg2 =  0.5  * Math.cos(2 * Math.PI * n / (L - 1));
				double	arg3 =  0.42;
				t[i] = arg3 - arg2 + arg1;
				
			}
			break;
		case 7:
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2.0 : i;
				// arg runs from -1 to 1 across the window; 1-arg*arg stays non-negative only while
				// n lies within 0..L-1, which the index ranges keep.
				double arg = 2 * n / (L - 1) - 1;
				// Dividing by i0 of the full argument makes the centre value exactly 1.
				t[i] = Bessel.i0(Math.PI * kaiserBeta * Math.sqrt(1 - arg * arg))
						/ Bessel.i0(Math.PI * kaiserBeta);
			}
			break;
			
		case 8: 	// 4 term Nuttall window
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2.0 : i;
				double	arg1 =  0.012604 * Math.cos(6 * Math.PI * n / (L - 1));
				double	arg2 =  0.144232 * Math.cos(4 * Math.PI * n / (L - 1));
				double	arg3 =  0.487396 * Math.cos(2 * Math.PI * n / (L - 1));
				double	arg4 =  0.355768 ;
				t[i] = arg4 - arg3 + arg2 - arg1;
				
			}
			break;
			
		case 9: 	// 4 term window
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2.0 : i;
				double	arg1 =  0.011680 * Math.cos(6 * Math.PI * n / (L - 1));
				double	arg2 =  0.141280 * Math.cos(4 * Math.PI * n / (L - 1));
				double	arg3 =  0.488290 * Math.cos(2 * Math.PI * n / (L - 1));
				double	arg4 =  0.358750 ;
				t[i] = arg4 - arg3 + arg2 - arg1;
				
			}
			break;
		case 10: 	// 4 term window
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2.0 : i;
				double	arg1 =  0.0106411 * Math.cos(6 * Math.PI * n / (L - 1));
				double	arg2 =  0.1365995 * Math.cos(4 * Math.PI * n / (L - 1));
				double	arg3 =  0.4891775 * Math.cos(2 * Math.PI * n / (L - 1));
				double	arg4 =  0.3635819 ;
				t[i] = arg4 - arg3 + arg2 - arg1;
				
			}
			break;
			
		case 11: 	// 5 term window
			for (int i = 0; i < windowLength; i++) {
				double n = (centerFlag == 0) ? i + (L - 1) / 2.0 : i;
				double	arg1 =  0.032 * Math.cos(8 * Math.PI * n / (L - 1));
				double	arg2 =  0.388 * Math.cos(6 * Math.PI * n / (L - 1));
				double	arg3 =  1.29 * Math.cos(4 * Math.PI * n / (L - 1));
				double	arg4 =  1.93 * Math.cos(2 * Math.PI * n / (L - 1));
				double	arg5 =  1.0 ;
				// These coefficients sum to 1-1.93+1.29-0.388+0.032=0.004 at n 0 and 4.64 at the
				// centre, so this window is not scaled to a peak of 1.
				t[i] = arg5 - arg4 + arg3 - arg2 + arg1;
				
			}
			break;
		
		default:
			// Any unlisted type gives a rectangular window of ones.
			for (int i = 0; i < windowLength; i++)
				t[i] = 1.0;
		}

		return t;
	} // makeWindow()

	/**
	 * 
	 * Extrapolates a complex time-series using a window to pad with the data time-series.
	 * 
	 * @param x
	 *            time-series data
	 * @param componentIndex
	 *            unused
	 * @param windowType
	 *            unused; a Kaiser window is always used
	 * @return the padded time-series
	 */
	public static Complex[] extrapolate(Complex[] x, double componentIndex, int windowType) {
		// Pad to at least 20% longer than the input signal; the padded tail is
		// the last sample scaled by a window equal in size to the number of added samples.

		// Construct padded buffer
		int N = x.length;
		// For N 100 the target is 120; the padded length returned is whatever paddedLength gives
		// for that value.
		int pLen = MathUtil.paddedLength(N * 1.2);
		Complex[] y = new Complex[pLen];

		// The +1 is because the last input sample is itself replaced by window[0]; the tail covers
		// indices N-1 to pLen-1.
		int padLen = pLen - N + 1;

		// Always a Kaiser window with its peak at index 0, so the tail decays from the last
		// sample's value.
		double[] window = makeWindow(padLen, 0, 7);

		// Pad with a window-scaled copy of the last sample
		for (int i = 0; i < y.length; i++) {
			// Fails with an index error on empty input, since x[N-1] is read.
			if (i < N - 1) {
				y[i] = new Complex(x[i]);
			} else {
				// window[0] is 1 for a zero-peak Kaiser window, so y[N-1] equals x[N-1]; x[N-1] is
				// not copied first.
				y[i] = x[N - 1].scale(window[i - N + 1]);
			}
		}

		return y;

	}

	public static void main(String[] args) {
		XYSeries[] series = new XYSeries[2];
		series[0] = new XYSeries("Peak at ZERO");
		series[1] = new XYSeries("Peak at CENTER");
		int length = 200;
		int windowType = 11;
		// Only the first length entries of the zero-peak array are plotted.
		double[] windowZeroPeak = makeWindow(length, 0, windowType);
		double[] windowCenterPeak = makeWindow(length, 1, windowType);

		for (int i = 0; i < length; i++) {
			series[0].add(i, windowZeroPeak[i]);
			series[1].add(i, windowCenterPeak[i]);
		}

		ChartFrame.setChartTitle("Windowing Function");
		ChartFrame.setXAxisLabel("n");
		ChartFrame.setYAxisLabel("w[n]");
		ChartFrame cf = new ChartFrame(series);
		cf.setVisible(true);
	}

}
