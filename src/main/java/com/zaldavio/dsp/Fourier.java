package com.zaldavio.dsp;

import com.zaldavio.fft.JavaFFT;
import com.zaldavio.gui.ChartFrame;
import com.zaldavio.util.MathUtil;

import org.jfree.data.xy.XYSeries;

/** Class providing forward and inverse Fourier transforms. */
public class Fourier {

    /** Spacing of the frequencies given to the second constructor. */
    private double freqSpacing;

    /** The time step used by the forward transform, OR the time step of the inverse transform's output. */
    private double timeStep;

    //Original data: arrays of times and corresponding values of a function
    private double[] times;   
    private double[] values;

    /** Spacing of the times given to the first constructor. */
    private double sampleInterval;
    /** Frequencies given to the second constructor. */
    private double[] freqs;   

    /** Transform of data: an array of complex values at discrete frequencies. */
    private Complex[] spectrum;

    /** Frequency step of the forward transform's output, OR the frequency step used in the inverse transform. */
    private double freqStep;

    //Some private static data used for testing.

    private static double decayRate = 2.5;
    private static double frequency = 5.6;

    /**
     * Getter method for the frequency spacing given to the second constructor.
     */
    public final double getFreqSpacing() {
        return freqSpacing;
    }

    /**
     * Getter method for the actual time spacing in the inverse transform.
     */
    public final double getTimeStep() {
        return timeStep;
    }
    /** Do-nothing constructor. */
    public Fourier() {
    }

    /** Set up the data array and find its interval.
     * @param x data arguments (times)
     * @param y values of the function at those times
     */
    private Fourier(double[] x, double[] y) {
        times = x.clone();
        // The sample spacing is taken from the first two times only, so the times are assumed to
        // be uniform and at least two long.
        sampleInterval = (times[1] - times[0]);
        values = y.clone();
    }

    /**
     * Compute discrete Fourier transform of the time sequence. 
     * @param df desired frequency interval (may be limited)
     */
    private Complex[] forwardTransform(double df) { // df is NOT USED
        // The df argument is ignored, and the time step is always 0.0025. This value decides the
        // interpolation branch.
        this.timeStep = 0.0025;
        int ndata = times.length;
        int nt;
        double[] ftcoefs; // Allocated below with nextPowerOfTwo() and DOUBLED for real/imaginary pairs.
        if (this.timeStep < sampleInterval) {
            // Resamples at the finer step and pads to a power of two. For 1024 samples at 0.005, 1
            // + 2*1023*200*0.005 = 2047 gives nt = 2048 (presuming nextPowerOfTwo rounds up).
            nt = MathUtil.nextPowerOfTwo(1 + 2.0*(ndata - 1)*200.0*sampleInterval);
            Interpolate interp = new Interpolate(times, values);
            ftcoefs = new double[2 * nt]; // pairs of real,0.0 - formatted for FFT.
            for (int i = 0; i < nt; i++) {
                // Sample i lands at time i*0.0025, counted from 0 rather than from times[0]. For
                // 2048 samples this is about 5.12, which reaches past the last time of 5.115.
                ftcoefs[2*i] = interp.evaluate(i * this.timeStep);
                ftcoefs[2*i+1] = 0.0;
            }
        } else {
            // Without resampling, the data are zero-padded up to a power of two, and the step
            // becomes the sample interval.
            nt = MathUtil.nextPowerOfTwo(ndata);
            this.timeStep = sampleInterval;
            ftcoefs = new double[2 * nt]; //DOUBLED! pairs of real,0.0 - formatted for FFT.
            for (int i = 0; i < nt; i++) {
                if (i < ndata) {
                    ftcoefs[2*i] = values[i];
                }
                else ftcoefs[2*i] = 0.0;

                ftcoefs[2*i+1] = 0.0;
            }
        }

        // The bin spacing is 1/(nt*dt); e.g. 1/(2048*0.0025) ≈ 0.1953.
        freqStep = 1.0 / nt / this.timeStep;

        // The -1 argument selects the forward sign convention of JavaFFT.
        JavaFFT.complexFourierTransform(ftcoefs, -1);

        /* The FFT output is a complex array of coefficients but only
         * the first nt/2 + 1 are kept (uses symmetry of the real FFT).
         */
        Complex[] transform = new Complex[nt/2 + 1];
        for (int i = 0; i <= nt/2; i++) {
            // Multiplying by dt scales the discrete sum so it approximates the continuous
            // integral.
            transform[i] = new Complex(this.timeStep *ftcoefs[2*i], 
                    this.timeStep *ftcoefs[2*i+1]);
        }
        return transform;
    }

    /** The second constructor.
        * @param x array of uniformly spaced frequencies
        * @param y array of complex values 
        */

    public Fourier(double[] x, Complex[] y) {
        freqs = x.clone();
        // The spacing comes from the first two frequencies, which are assumed uniform and at least
        // two long.
        freqSpacing = (freqs[1] - freqs[0]);
        spectrum = y.clone();
    }

    /** The inverse Fourier transform.
        * @param tw rough estimate of the total time window for the function.
        * @return array of doubles, which are the real parts of the transform.
        */

    public final double[] inverseTransform(double tw) {
        double[] transformCoefs;

        //The requested frequency interval
        freqStep = 1.0 / tw;
        int N = freqs.length;
        Complex[] dataValues;
        int nt;

        /* If the frequency spacing requested is less than the frequency spacing
         * from the data, we interpolate to gain finer control over it.
         * We don't interpolate (across the zero) into the negative frequencies.
         */

        if (freqStep < freqSpacing) {
            // The point count is sized so the positive bins up to nt/2 span the data frequency
            // range at the finer step. The result is rounded to a power of two for the FFT.
            nt = MathUtil.nextPowerOfTwo(2.0*(N - 1)*freqSpacing*tw);

            double[] xx = new double[N];
            double[] yy = new double[N];

            for (int i = 0; i < N; i++) {
                xx[i] = spectrum[i].real();
                yy[i] = spectrum[i].imag();
            }
            Interpolate interpolatorA = new Interpolate(freqs, xx);
            Interpolate interpolatorB = new Interpolate(freqs, yy);

            /* Only the first nt/2+1 data values are filled in here;
             * the remaining ones are set by symmetry below
             * (data(k) = data*(nt-k), where * stands for complex conjugate).
             */

            dataValues = new Complex[nt];

            for (int i = 0; i <= nt/2; i++) {
                // Frequencies start at 0 and ignore freqs[0]; points beyond the last frequency
                // depend on how Interpolate extrapolates.
                double thisk = (i)*freqStep;
                double a = interpolatorA.evaluate(thisk);
                double b = interpolatorB.evaluate(thisk);
                dataValues[i] = new Complex(a, b);
            }
        } else {
            //The frequency step needed is NOT less than the provided freq step, so no interpolation is attempted.

            nt = MathUtil.nextPowerOfTwo(2.0 * (N-1));
            freqStep = freqSpacing;
            dataValues = new Complex[nt];

            for (int i = 0; i <= nt/2; i++) {
                // Bins past the last supplied frequency are zero-padded.
                if (i < N) {
                    dataValues[i] = new Complex(spectrum[i]);
                } else {
                    dataValues[i] = new Complex(0.0);
                }
            }
        }

        // enforce symmetry on the upper (neg freq) entries.
        for (int i = nt / 2 + 1; i < nt; i++) {
            // Hermitian symmetry X[nt-i] = conj(X[i]) makes the inverse real. The nt/2 bin stays
            // as it was given.
            dataValues[i] = dataValues[nt-i].conjugate();
        }

        // The output time spacing is 1/(nt*df); e.g. nt = 2048 and df = 1/5.12 give 0.0025.
        this.timeStep = 1.0 / nt / freqStep;

        //Complex inverse Fourier transform.
        transformCoefs = new double[2 * nt];

        for (int i = 0; i < nt; i++) {
            transformCoefs[2*i] = dataValues[i].real();
            transformCoefs[2*i+1] = dataValues[i].imag();
        }
        // Sign +1 selects the inverse direction. JavaFFT's own scaling is not applied here; the
        // result is multiplied by freqStep below instead.
        JavaFFT.complexFourierTransform(transformCoefs,1);

        // This time, we return only the (scaled) real parts of the complex sequence.

        double[] returnValues = new double[nt];

        for (int i = 0; i < nt; i++) {
            // Multiplying by df approximates the continuous inverse integral. Only the real parts
            // are kept, because the symmetry makes the imaginary parts vanish.
            returnValues[i] = freqStep*transformCoefs[2*i];
        }
        return returnValues;
    }

    /**
     * Test the forward and inverse transforms.
     */
    
    public static void main(String[] args) {
        XYSeries[] timeSeries = new XYSeries[2];
        timeSeries[0] = new XYSeries("Time Sequence (Original)");
        
        //Set up the time sequence to be forward transformed
        double[] xa = new double[1024];
        double[] ye = new double[1024];
        
        for (int i = 0; i < 1024; i++) {
            xa[i] = 0.005*i;
            double t = xa[i];
            ye[i] = Math.exp(-decayRate*t) * Math.sin(frequency*t);
            timeSeries[0].add(xa[i], ye[i]);
        }             
        Fourier tester = new Fourier(xa, ye);
        Complex[] fTransform = tester.forwardTransform(200.0);
        System.out.println("Forward transform: dt0=" + tester.sampleInterval
                + ", df=" + tester.freqStep);
        double dt = tester.freqStep;
        XYSeries[] freqSeries = {new XYSeries("Freq Sequence (Real)"),new XYSeries("Freq Sequence (Imag)")};
        double[] freqArray = new double[fTransform.length];
        
        //Plot of the real and imaginary part of the forward transform
        for (int i = 0; i < fTransform.length; i++) {
            freqArray[i] = i * dt;
            freqSeries[0].add(freqArray[i], fTransform[i].real());
            freqSeries[1].add(freqArray[i], fTransform[i].imag());
        }

        ChartFrame.setChartTitle("X'formed Sequence");       
        ChartFrame.setXAxisLabel("Frequency");
        ChartFrame.setYAxisLabel("Spectrum");
        ChartFrame frame = new ChartFrame(freqSeries);
        frame.setVisible(true);
        
        //Test of inverse transform
        tester = new Fourier(freqArray, fTransform);
        // tw = 5.12 matches the forward window of 2048*0.0025, so the frequency step equals the
        // given spacing.
        double[] timeSequence = tester.inverseTransform(5.12);
        dt = tester.timeStep;
        System.out.println("Inverse transform: df0=" + tester.freqSpacing
                + ", dt=" + tester.timeStep);
        
        timeSeries[1] = new XYSeries("Time Sequence (Derived)");

        for (int i = 0; i < timeSequence.length; i++) {
            timeSeries[1].add(i * dt, timeSequence[i]);
        }

        ChartFrame.setChartTitle("Time Sequnces");
        ChartFrame.setXAxisLabel("Time");
        ChartFrame.setYAxisLabel("x(t)");
        frame = new ChartFrame(timeSeries);
        frame.setVisible(true);
    }
}
