package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

/**
 * A uniform transmission line section, held per frequency as its electrical length
 * theta = gamma*length and its characteristic impedance Zc, and its two-port S-parameters.
 * Frequencies are in Hz.
 */
public class NetworkPeeler {
    private static final double c0 = 299792458.0;       // speed of light in vacuum, m/s
    /**
     * Converts dB to nepers: 20 / ln(10) is about 8.686 dB per neper.
     */
    private static final double dBPerNeper = 20.0 / Math.log(10.0);

    private final double[] frequencies;
    private final Complex[] theta;
    private final Complex[] zc;

    /** A line from its per-frequency gamma*length and characteristic impedance. */
    public NetworkPeeler(double[] f, Complex[] gammaLength, Complex[] zc) {
        // Array clones are shallow: this object owns the arrays, but the Complex elements are
        // shared with the caller.
        this.frequencies = f.clone();
        this.theta = gammaLength.clone();
        this.zc = zc.clone();
    }

    /** A line from the exponent s per Hz of its round trip, theta = -s*f/2, and Zc. */
    public NetworkPeeler(double[] f, Complex s, Complex zc) {
        // The chained constructor clones these blank arrays, so the loop fills the fields' own
        // copies.
        this(f, new Complex[f.length], new Complex[f.length]);
        for (int i = 0; i < f.length; i++) {
            theta[i] = s.scale(-f[i] / 2.0);
            this.zc[i] = zc;
        }
    }

    /** A lossless line of impedance z0 and delay (s): theta = j*omega*delay. */
    public NetworkPeeler(double[] f, double z0, double delay) {
        // s = -j*4*pi*delay gives theta = -s*f/2 = j*2*pi*f*delay. With a 1 ns delay at 1 GHz,
        // theta is j*2*pi.
        this(f, new Complex(0.0, -4.0 * Math.PI * delay), new Complex(z0));
    }

    /**
     * Model 0, RLGC: (r0, k, l, g, gd, c) per metre with Z = r0 + k*sqrt(f) + j*omega*l and
     * Y = g + gd*f + j*omega*c. Model 1, TLINP: (zC, K, A0, A1, F, tanD) with conductor loss
     * A0 + A1*sqrt(f/F) dB/m, dielectric loss pi*f*sqrt(K)*tanD/c0 Np/m, beta = 2*pi*f*sqrt(K)/c0.
     */
    public NetworkPeeler(double[] f, double a, double b, double c, double d, double e, double g,
            double length, int model) {
        this(f, new Complex[f.length], new Complex[f.length]);
        for (int i = 0; i < f.length; i++) {
            double omega = 2.0 * Math.PI * f[i];
            // Any model value other than 0 takes the TLINP branch.
            if (model == 0) {
                Complex z = new Complex(a + b * Math.sqrt(f[i]), omega * c);
                Complex y = new Complex(d + e * f[i], omega * g);
                theta[i] = z.multiply(y).sqrt().scale(length);
                zc[i] = z.divide(y).sqrt();
            } else {
                // An F of zero makes alpha non-finite.
                double alpha = (c + d * Math.sqrt(f[i] / e)) / dBPerNeper
                        + Math.PI * f[i] * Math.sqrt(b) * g / c0;
                theta[i] = new Complex(alpha, omega * Math.sqrt(b) / c0).scale(length);
                zc[i] = new Complex(a);
            }
        }
    }

    /** @return the line's S-parameters referred to zRef on both ports */
    public TwoPortNetwork toSParameters(double zRef) {
        Complex zr = new Complex(zRef);
        Complex[][] rows = new Complex[4][frequencies.length];
        for (int i = 0; i < frequencies.length; i++) {
            Complex ep = theta[i].exp(), em = theta[i].negate().exp();
            Complex cosh = ep.add(em).scale(0.5), sinh = ep.subtract(em).scale(0.5);
            Complex zz = zc[i].multiply(zr).scale(2.0);
            // D = 2 Zc Zr cosh(theta) + (Zc^2 + Zr^2) sinh(theta)
            Complex d = zz.multiply(cosh).add(zc[i].multiply(zc[i]).add(zr.multiply(zr)).multiply(sinh));
            // Rows hold S11, S12, S21 and S22. When Zc equals zRef, S11 is 0 and S21 reduces to
            // exp(-theta).
            rows[0][i] = rows[3][i] = zc[i].multiply(zc[i]).subtract(zr.multiply(zr)).multiply(sinh).divide(d);
            rows[1][i] = rows[2][i] = zz.divide(d);
        }
        return new TwoPortNetwork(frequencies, "S", rows, zRef, "HZ");
    }

    public static TwoPortNetwork losslessLine(double[] f, double z0, double delay) {
        // All three factories refer the result to 50 ohms on both ports.
        return new NetworkPeeler(f, z0, delay).toSParameters(50.0);
    }

    public static TwoPortNetwork lossyLine(double[] f, double zC, double K, double A0, double A1,
            double F, double tanD, double length) {
        return new NetworkPeeler(f, zC, K, A0, A1, F, tanD, length, 1).toSParameters(50.0);
    }

    public static TwoPortNetwork rlgcLine(double[] f, double r0, double k, double l, double g,
            double gd, double c, double length) {
        return new NetworkPeeler(f, r0, k, l, g, gd, c, length, 0).toSParameters(50.0);
    }

    /**
     * @return the section matched to z whose round trip has exponent s per Hz:
     *         S11 = S22 = 0, S21 = S12 = exp(s*f/2)
     */
    public static TwoPortNetwork peel(double[] f, Complex s, Complex z) {
        Complex[][] rows = new Complex[4][f.length];
        for (int i = 0; i < f.length; i++) {
            rows[0][i] = rows[3][i] = new Complex();
            // This matches the line built from the same s, because theta = -s*f/2 gives
            // exp(-theta) = exp(s*f/2).
            rows[1][i] = rows[2][i] = s.scale(f[i] / 2.0).exp();
        }
        return new TwoPortNetwork(f, "S", rows, z.real(), "HZ");
    }
}
