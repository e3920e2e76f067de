package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

/** A child class of DataItem that defines a two-port network, which can be
 * cascaded with another two-port, or have another two-port removed from it,
 * through transfer (T) parameters.
 */
public class TwoPortNetwork extends DataItem {

    private Complex[][] tMatrix;
    private Complex[][] inverseTMatrix;

    /** Creates a new, empty two-port network.
     */
    public TwoPortNetwork() {
        super();
        portCount = 2;
        this.tMatrix = null;
        this.inverseTMatrix = null;
    }

    /** Creates a new two-port network from the key parameters sent:
     * @param <tt>frequencies</tt> - a double array of frequencies.
     * @param <tt>format</tt> - a String representing the data format, either S (scattering) or Z (impedance) parameters.
     * @param values - the Complex representation of the Z or S params, depending on the format (assigned to..).
     * @param refImpedance - the real part of the reference impedance of the network parameters, typically 50 Ohms.
     * @param unitsString - the frequency units.
     */
    public TwoPortNetwork(
        double[] frequencies,
        String format,
        Complex[][] values,
        double refImpedance,
        String unitsString) {
        super(frequencies, format, values, refImpedance, unitsString);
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
        this.tMatrix = null;
        this.inverseTMatrix = null;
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
        this.tMatrix = null;
        this.inverseTMatrix = null;
    }

    /** Creates a two-port of a single element at the given frequencies.
     * With <tt>series</tt> set it is a series impedance
     * <tt>resistance + j*2*pi*f*element</tt> (element an inductance); otherwise a shunt admittance
     * <tt>j*2*pi*f*element / (1 + j*2*pi*f*element*resistance)</tt> (element a capacitance).
     */
    public TwoPortNetwork(
        double[] freqs,
        double element,
        double resistance,
        boolean series) {

        portCount = 2;

        this.frequencies = freqs.clone();
        int nfreqs = this.frequencies.length;

        this.sMatrix = new Complex[2 * portCount][nfreqs];

        if (series) {

            Complex denominator, seriesZ;
            double beta;

            for (int i = 0; i < nfreqs; i++) {

                // 2*pi*f
                beta = 2.0 * Math.PI * this.frequencies[i];
                // series impedance
                seriesZ = new Complex(resistance, beta * element);
                // series impedance plus both port references
                denominator = new Complex(2.0 * this.referenceImpedance + seriesZ.real(), seriesZ.imag());

                // Series element Z between Z0 ports: S11 = Z/(Z+2Z0), S21 = 2Z0/(Z+2Z0); for Z =
                // 50 and Z0 = 50, S11 = 1/3 and S21 = 2/3.
                this.sMatrix[0][i] = seriesZ.divide(denominator);
                this.sMatrix[1][i] = new Complex(2.0 * this.referenceImpedance).divide(denominator);
                this.sMatrix[2][i] = new Complex(this.sMatrix[1][i]); // symmetric
                this.sMatrix[3][i] = new Complex(this.sMatrix[0][i]);

            }

        } else {

            Complex shuntY, two, jwElement, denominator;
            two = new Complex(2.0);
            double beta;
            Complex Gd;

            for (int i = 0; i < nfreqs; i++) {

                beta = 2.0 * Math.PI * this.frequencies[i];
                jwElement = new Complex(0.0, beta * element);
                // Admittance j*w*element over (1 + j*w*element*resistance).
                Gd = new Complex(1.0, beta * element * resistance);
                // shunt admittance
                shuntY = jwElement.divide(Gd);
                // normalized admittance plus two
                denominator = shuntY.scale(this.referenceImpedance).plus(two);
                // Shunt element Y: S11 = -Z0Y/(Z0Y+2), S21 = 2/(Z0Y+2); for Z0Y = 2, S11 = -0.5
                // and S21 = 0.5.
                this.sMatrix[0][i] = shuntY.scale(-this.referenceImpedance).divide(denominator);

                this.sMatrix[1][i] = two.divide(denominator);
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

            Complex r;
            r = new Complex(0.0);
            int n = this.sMatrix[0].length;

            // T parameters in tMatrix, their inverse in inverseTMatrix
            this.tMatrix = new Complex[4][n];
            this.inverseTMatrix = new Complex[4][n];

            for (int i = 0; i < n; i++) {

                // r = S12*S21 - S11*S22, which is minus the determinant of S.
                r = this.sMatrix[1][i].multiply(this.sMatrix[2][i]).minus(
                    this.sMatrix[0][i].multiply(this.sMatrix[3][i]));

                // tMatrix is T in row order T11, T12, T21, T22 built from 1/S21; inverseTMatrix is the
                // inverse T built from 1/S12.
                this.tMatrix[0][i] = r.divide(this.sMatrix[2][i]);
                this.inverseTMatrix[3][i] = r.divide(this.sMatrix[1][i]);

                this.tMatrix[1][i] = this.sMatrix[0][i].divide(this.sMatrix[2][i]);
                this.inverseTMatrix[1][i] = this.sMatrix[0][i].negate().divide(this.sMatrix[1][i]);

                this.tMatrix[2][i] = this.sMatrix[3][i].negate().divide(this.sMatrix[2][i]);
                this.inverseTMatrix[2][i] = this.sMatrix[3][i].divide(this.sMatrix[1][i]);

                this.tMatrix[3][i] = new Complex(1.0).divide(this.sMatrix[2][i]);
                this.inverseTMatrix[0][i] = new Complex(1.0).divide(this.sMatrix[1][i]);

            }
        }
    }

    final void cascadeAtPort1(TwoPortNetwork two) {

        this.convertToTParams();
        // Fetching two's matrix recomputes its T from its current S each time.
        Complex[][] del = two.getTMatrix();
        // T = T(two) * T(this)
        Complex[][] yt = this.tMatrix.clone();
        int nfreqs = this.sMatrix[0].length;
        this.tMatrix = new Complex[4][nfreqs];

        for (int i = 0; i < nfreqs; i++) {
            this.tMatrix[0][i] =
                del[0][i].multiply(yt[0][i]).plus(del[1][i].multiply(yt[2][i]));
            this.tMatrix[1][i] =
                del[0][i].multiply(yt[1][i]).plus(del[1][i].multiply(yt[3][i]));
            this.tMatrix[2][i] =
                del[2][i].multiply(yt[0][i]).plus(del[3][i].multiply(yt[2][i]));
            this.tMatrix[3][i] =
                del[2][i].multiply(yt[1][i]).plus(del[3][i].multiply(yt[3][i]));
        }

        // data is rebuilt from the new T, so this network now holds the cascade result.
        this.convertToSParams();
    }

    final void cascadeAtPort2(TwoPortNetwork two) {

        this.convertToTParams();
        // T = T(this) * T(two)
        Complex[][] yt = this.tMatrix.clone();
        Complex[][] del = two.getTMatrix();
        int nfreqs = this.sMatrix[0].length;
        this.tMatrix = new Complex[4][nfreqs];

        for (int i = 0; i < nfreqs; i++) {
            this.tMatrix[0][i] =
                yt[0][i].multiply(del[0][i]).plus(yt[1][i].multiply(del[2][i]));
            this.tMatrix[1][i] =
                yt[0][i].multiply(del[1][i]).plus(yt[1][i].multiply(del[3][i]));
            this.tMatrix[2][i] =
                yt[2][i].multiply(del[0][i]).plus(yt[3][i].multiply(del[2][i]));
            this.tMatrix[3][i] =
                yt[2][i].multiply(del[1][i]).plus(yt[3][i].multiply(del[3][i]));
        }

        this.convertToSParams();
    }

    final void deembedAtPort1(TwoPortNetwork two) {

        this.convertToTParams();
        // T = T(two)^-1 * T(this)
        Complex[][] yt = this.tMatrix.clone();
        // The inverse of two's T is taken from inverseTMatrix, so two's S12 must be nonzero.
        Complex[][] del = two.getInverseTMatrix();
        int nfreqs = this.sMatrix[0].length;
        this.tMatrix = new Complex[4][nfreqs];

        for (int i = 0; i < nfreqs; i++) {
            this.tMatrix[0][i] =
                del[0][i].multiply(yt[0][i]).plus(del[1][i].multiply(yt[2][i]));
            this.tMatrix[1][i] =
                del[0][i].multiply(yt[1][i]).plus(del[1][i].multiply(yt[3][i]));
            this.tMatrix[2][i] =
                del[2][i].multiply(yt[0][i]).plus(del[3][i].multiply(yt[2][i]));
            this.tMatrix[3][i] =
                del[2][i].multiply(yt[1][i]).plus(del[3][i].multiply(yt[3][i]));
        }

        this.convertToSParams();
    }

    final void deembedAtPort2(TwoPortNetwork two) {

        this.convertToTParams();
        // T = T(this) * T(two)^-1
        Complex[][] yt = this.tMatrix.clone();
        Complex[][] del = two.getInverseTMatrix();
        int nfreqs = this.sMatrix[0].length;
        this.tMatrix = new Complex[4][nfreqs];

        for (int i = 0; i < nfreqs; i++) {
            this.tMatrix[0][i] =
                yt[0][i].multiply(del[0][i]).plus(yt[1][i].multiply(del[2][i]));
            this.tMatrix[1][i] =
                yt[0][i].multiply(del[1][i]).plus(yt[1][i].multiply(del[3][i]));
            this.tMatrix[2][i] =
                yt[2][i].multiply(del[0][i]).plus(yt[3][i].multiply(del[2][i]));
            this.tMatrix[3][i] =
                yt[2][i].multiply(del[1][i]).plus(yt[3][i].multiply(del[3][i]));
        }

        this.convertToSParams();
    }

    private void convertToSParams() {

        if (this.tMatrix.length != 4
            || this.tMatrix == null
            || this.tMatrix[0] == null) {
            System.out.println("Transformation from T to S failed.");
            System.out.println("Bad data in T array");
        } else {

            Complex t11, t12;

            int nfreqs = this.tMatrix[0].length;
            this.sMatrix = new Complex[4][nfreqs];
            for (int i = 0; i < nfreqs; i++) {

                // Inverse of the mapping above: S11 = T12/T22, S21 = 1/T22; a zero T22 divides by
                // zero.
                this.sMatrix[0][i] = this.tMatrix[1][i].divide(this.tMatrix[3][i]);

                t11 = this.tMatrix[0][i].multiply(this.tMatrix[3][i]);
                t12 = this.tMatrix[1][i].multiply(this.tMatrix[2][i]);

                this.sMatrix[1][i] = t11.minus(t12).divide(this.tMatrix[3][i]);

                this.sMatrix[2][i] = (new Complex(1.0)).divide(this.tMatrix[3][i]);

                this.sMatrix[3][i] = this.tMatrix[2][i].negate().divide(this.tMatrix[3][i]);

            }
        }
    }

    private Complex[][] getTMatrix() {
        convertToTParams();
        return this.tMatrix;
    }

    private Complex[][] getInverseTMatrix() {
        convertToTParams();
        return this.inverseTMatrix;
    }

}
