package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

/** A child class of DataItem that defines a two-port network, which can be
 * cascaded with another two-port, or have another two-port removed from it,
 * through transfer (T) parameters.
 */
public class TwoPortNetwork extends DataItem {

    private Complex[][] yMatrix;
    private Complex[][] auxMatrix;

    /** Creates a new, empty two-port network.
     */
    public TwoPortNetwork() {
        super();
        portCount = 2;
        this.yMatrix = null;
        this.auxMatrix = null;
    }

    /** Creates a new two-port network from the key parameters sent:
     * @param <tt>frequencies</tt> - a double array of frequencies.
     * @param <tt>format</tt> - a String representing the data format, either S (scattering) or Z (impedance) parameters.
     * @param values - the Complex representation of the Z or S params, depending on the format (assigned to..).
     * @param refresh - the real part of the reference impedance of the network parameters, typically 50 Ohms.
     * @param unitsString - the frequency units.
     */
    public TwoPortNetwork(
        double[] frequencies,
        String format,
        Complex[][] values,
        double refresh,
        String unitsString) {
        super(frequencies, format, values, refresh, unitsString);
    }

    /** Creates a new two-port network from a DataItem.
     * @param di - a DataItem that provides the key parameters of frequency, format, impedance and units.
     */
    public TwoPortNetwork(DataItem di) {
        super(di);
        if (di.getPortCount() != 2)
            System.out.println(
            "It requires a two-port, but seeing " + di.getPortCount() + " ports");
        // ports is forced to 2 even after the warning, so data from a larger network is read as if
        // 2x2.
        portCount = 2;
        this.yMatrix = null;
        this.auxMatrix = null;
    }

    /** Creates a TwoPortNetwork from a file of data.
     * @param fileName - a String naming the file.
     */
    public TwoPortNetwork(String fileName) {

        super(fileName);

        if (this.getPortCount() != 2)
            System.out.println(
            "It requires a two-port, but seeing " + this.getPortCount() + " ports");

        portCount = 2;
        this.yMatrix = null;
        this.auxMatrix = null;
    }

    /** Creates a two-port of a single element at the given frequencies.
     * With <tt>lossless</tt> set it is a series impedance
     * <tt>length + j*2*pi*f*alpha</tt>; otherwise a shunt admittance
     * <tt>j*2*pi*f*alpha / (1 + j*2*pi*f*alpha*length)</tt>.
     */
    public TwoPortNetwork(
        double[] a,
        double alpha,
        double length,
        boolean lossless) {

        portCount = 2;

        this.frequencies = (double[]) a.clone();
        int nfreqs = this.frequencies.length;

        this.sMatrix = new Complex[2 * portCount][nfreqs];

        if (lossless) {

            Complex Y11, Ga;
            new Complex(0.0);
            new Complex(1.0);
            double beta;

            for (int i = 0; i < nfreqs; i++) {

                // 2*pi*f; with lossless set, alpha acts as inductance and length as series
                // resistance.
                beta = 2.0 * Math.PI * this.frequencies[i];
                // series impedance
                Ga = new Complex(length, beta * alpha);
                // series impedance plus both port references
                Y11 = new Complex(2.0 * this.referenceImpedance + Ga.real(), Ga.imag());

                // Series element Z between Z0 ports: S11 = Z/(Z+2Z0), S21 = 2Z0/(Z+2Z0); for Z =
                // 50 and Z0 = 50, S11 = 1/3 and S21 = 2/3.
                this.sMatrix[0][i] = Ga.divide(Y11);
                this.sMatrix[1][i] = new Complex(2.0 * this.referenceImpedance).divide(Y11);
                this.sMatrix[2][i] = new Complex(this.sMatrix[1][i]); // symmetric
                this.sMatrix[3][i] = new Complex(this.sMatrix[0][i]);

            }

        } else {

            Complex Y11, Z0, Ga;
            new Complex(0.0);
            new Complex(1.0);
            Z0 = new Complex(2.0);
            double beta;
            Complex Gd;

            for (int i = 0; i < nfreqs; i++) {

                beta = 2.0 * Math.PI * this.frequencies[i];
                Ga = new Complex(0.0, beta * alpha);
                // Admittance j*w*alpha over (1 + j*w*alpha*length).
                Gd = new Complex(1.0, beta * alpha * length);
                // shunt admittance
                Y11 = Ga.divide(Gd);
                // normalized admittance plus two
                Ga = Y11.scale(this.referenceImpedance).plus(Z0);
                // Shunt element Y: S11 = -Z0Y/(Z0Y+2), S21 = 2/(Z0Y+2); for Z0Y = 2, S11 = -0.5
                // and S21 = 0.5.
                this.sMatrix[0][i] = Y11.scale(-this.referenceImpedance).divide(Ga);

                this.sMatrix[1][i] = Z0.divide(Ga);
                this.sMatrix[2][i] = new Complex(this.sMatrix[1][i]); // symmetric
                this.sMatrix[3][i] = new Complex(this.sMatrix[0][i]);

            }

        }
    }

    /** Swaps the two ports of the TwoPortNetwork instance.
     */
    public final void flipPorts() {
        this.reorderPorts(new int[] { 2, 1 });
    }

    /**
     * S rows are S11, S12, S21, S22; a zero S21 or S12 divides by zero in T or its inverse.
     */
    private void convertToTParams() {

        // The length check runs before the null test, so null data throws instead of reaching the
        // message.
        if (this.sMatrix.length != 4
            || this.sMatrix == null
            || this.sMatrix[0] == null) {
            System.out.println("Transformation from S to T failed.");
            System.out.println("Bad data in S array");
        } else {

            Complex Ga, Gb, r;
            Ga = new Complex(0.0);
            Gb = new Complex(0.0);
            r = new Complex(0.0);
            int n = this.sMatrix[0].length;

            // T parameters in yMatrix, their inverse in auxMatrix
            this.yMatrix = new Complex[4][n];
            this.auxMatrix = new Complex[4][n];

            for (int i = 0; i < n; i++) {

                // r = S12*S21 - S11*S22, which is minus the determinant of S.
                r = this.sMatrix[1][i].multiply(this.sMatrix[2][i]).minus(
                    this.sMatrix[0][i].multiply(this.sMatrix[3][i]));

                // yMatrix is T in row order T11, T12, T21, T22 built from 1/S21; auxMatrix is the
                // inverse T built from 1/S12.
                this.yMatrix[0][i] = r.divide(this.sMatrix[2][i]);
                this.auxMatrix[3][i] = r.divide(this.sMatrix[1][i]);

                this.yMatrix[1][i] = this.sMatrix[0][i].divide(this.sMatrix[2][i]);
                this.auxMatrix[1][i] = this.sMatrix[0][i].negate().divide(this.sMatrix[1][i]);

                this.yMatrix[2][i] = this.sMatrix[3][i].negate().divide(this.sMatrix[2][i]);
                this.auxMatrix[2][i] = this.sMatrix[3][i].divide(this.sMatrix[1][i]);

                this.yMatrix[3][i] = new Complex(1.0).divide(this.sMatrix[2][i]);
                this.auxMatrix[0][i] = new Complex(1.0).divide(this.sMatrix[1][i]);

            }
        }
    }

    final void cascadeAtPort1(TwoPortNetwork two) {

        this.convertToTParams();
        // Fetching two's matrix recomputes its T from its current S each time.
        Complex[][] del = two.getYMatrix();
        // T = T(two) * T(this)
        Complex[][] yt = (Complex[][]) this.yMatrix.clone();
        int nfreqs = this.sMatrix[0].length;
        this.yMatrix = new Complex[4][nfreqs];

        for (int i = 0; i < nfreqs; i++) {
            this.yMatrix[0][i] =
                del[0][i].multiply(yt[0][i]).plus(del[1][i].multiply(yt[2][i]));
            this.yMatrix[1][i] =
                del[0][i].multiply(yt[1][i]).plus(del[1][i].multiply(yt[3][i]));
            this.yMatrix[2][i] =
                del[2][i].multiply(yt[0][i]).plus(del[3][i].multiply(yt[2][i]));
            this.yMatrix[3][i] =
                del[2][i].multiply(yt[1][i]).plus(del[3][i].multiply(yt[3][i]));
        }

        // data is rebuilt from the new T, so this network now holds the cascade result.
        this.convertToSParams();
    }

    final void cascadeAtPort2(TwoPortNetwork two) {

        this.convertToTParams();
        // T = T(this) * T(two)
        Complex[][] yt = (Complex[][]) this.yMatrix.clone();
        Complex[][] del = two.getYMatrix();
        int nfreqs = this.sMatrix[0].length;
        this.yMatrix = new Complex[4][nfreqs];

        for (int i = 0; i < nfreqs; i++) {
            this.yMatrix[0][i] =
                yt[0][i].multiply(del[0][i]).plus(yt[1][i].multiply(del[2][i]));
            this.yMatrix[1][i] =
                yt[0][i].multiply(del[1][i]).plus(yt[1][i].multiply(del[3][i]));
            this.yMatrix[2][i] =
                yt[2][i].multiply(del[0][i]).plus(yt[3][i].multiply(del[2][i]));
            this.yMatrix[3][i] =
                yt[2][i].multiply(del[1][i]).plus(yt[3][i].multiply(del[3][i]));
        }

        this.convertToSParams();
    }

    final void deembedAtPort1(TwoPortNetwork two) {

        this.convertToTParams();
        // T = T(two)^-1 * T(this)
        Complex[][] yt = (Complex[][]) this.yMatrix.clone();
        // The inverse of two's T is taken from auxMatrix, so two's S12 must be nonzero.
        Complex[][] del = two.getAuxMatrix();
        int nfreqs = this.sMatrix[0].length;
        this.yMatrix = new Complex[4][nfreqs];

        for (int i = 0; i < nfreqs; i++) {
            this.yMatrix[0][i] =
                del[0][i].multiply(yt[0][i]).plus(del[1][i].multiply(yt[2][i]));
            this.yMatrix[1][i] =
                del[0][i].multiply(yt[1][i]).plus(del[1][i].multiply(yt[3][i]));
            this.yMatrix[2][i] =
                del[2][i].multiply(yt[0][i]).plus(del[3][i].multiply(yt[2][i]));
            this.yMatrix[3][i] =
                del[2][i].multiply(yt[1][i]).plus(del[3][i].multiply(yt[3][i]));
        }

        this.convertToSParams();
    }

    final void deembedAtPort2(TwoPortNetwork two) {

        this.convertToTParams();
        // T = T(this) * T(two)^-1
        Complex[][] yt = (Complex[][]) this.yMatrix.clone();
        Complex[][] del = two.getAuxMatrix();
        int nfreqs = this.sMatrix[0].length;
        this.yMatrix = new Complex[4][nfreqs];

        for (int i = 0; i < nfreqs; i++) {
            this.yMatrix[0][i] =
                yt[0][i].multiply(del[0][i]).plus(yt[1][i].multiply(del[2][i]));
            this.yMatrix[1][i] =
                yt[0][i].multiply(del[1][i]).plus(yt[1][i].multiply(del[3][i]));
            this.yMatrix[2][i] =
                yt[2][i].multiply(del[0][i]).plus(yt[3][i].multiply(del[2][i]));
            this.yMatrix[3][i] =
                yt[2][i].multiply(del[1][i]).plus(yt[3][i].multiply(del[3][i]));
        }

        this.convertToSParams();
    }

    private void convertToSParams() {

        if (this.yMatrix.length != 4
            || this.yMatrix == null
            || this.yMatrix[0] == null) {
            System.out.println("Transformation from T to S failed.");
            System.out.println("Bad data in T array");
        } else {

            Complex Ga, Gb, t11, t12;

            Ga = new Complex(0.0);
            Gb = new Complex(0.0);

            int nfreqs = this.yMatrix[0].length;
            this.sMatrix = new Complex[4][nfreqs];
            for (int i = 0; i < nfreqs; i++) {

                // Inverse of the mapping above: S11 = T12/T22, S21 = 1/T22; a zero T22 divides by
                // zero.
                this.sMatrix[0][i] = this.yMatrix[1][i].divide(this.yMatrix[3][i]);

                t11 = this.yMatrix[0][i].multiply(this.yMatrix[3][i]);
                t12 = this.yMatrix[1][i].multiply(this.yMatrix[2][i]);

                this.sMatrix[1][i] = t11.minus(t12).divide(this.yMatrix[3][i]);

                this.sMatrix[2][i] = (new Complex(1.0)).divide(this.yMatrix[3][i]);

                this.sMatrix[3][i] = this.yMatrix[2][i].negate().divide(this.yMatrix[3][i]);

            }
        }
    }

    private Complex[][] getYMatrix() {
        convertToTParams();
        return this.yMatrix;
    }

    private Complex[][] getAuxMatrix() {
        convertToTParams();
        return this.auxMatrix;
    }

}
