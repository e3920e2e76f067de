package com.zaldavio.hifreq;

import static com.zaldavio.hifreq.DataItemTest.assertZ;
import static org.junit.Assert.assertEquals;

import com.zaldavio.dsp.Complex;

import org.junit.Test;

/**
 * Tests closed-form lines, cascading, de-embedding, renormalization, peeling and nodal expansion
 * of 2-ports.
 */
public class TwoPortTest {
    private static final double[] F = {0.5e9, 1e9, 1.5e9};

    /**
     * Compares all four S entries at each point of F.
     */
    private static void assertSame(DataItem expected, DataItem actual, double tol) {
        for (int p = 0; p < 4; p++)
            for (int k = 0; k < F.length; k++) {
                Complex e = expected.getSParameters()[p][k];
                assertZ(e.real(), e.imag(), actual.getSParameters()[p][k], tol);
            }
    }

    @Test
    public void losslessLinesMatchTheClosedForm() {
        // matched: S11 = 0, S21 = exp(-j w tau)
        TwoPortNetwork matched = new NetworkPeeler(F, 50.0, 0.3e-9).toSParameters(50.0);
        for (int k = 0; k < F.length; k++) {
            double phase = -2 * Math.PI * F[k] * 0.3e-9;
            assertZ(0, 0, matched.getSParameters()[0][k], 1e-12);
            assertZ(Math.cos(phase), Math.sin(phase), matched.getSParameters()[2][k], 1e-12);
        }
        // Zc = 100 at 50 ohm, theta = j pi/4 at 1 GHz: D = (10000 + 12500j)/sqrt(2),
        // S11 = 7500j / (10000 + 12500j), S21 = 10000 sqrt(2) / (10000 + 12500j)
        TwoPortNetwork line = new NetworkPeeler(F, 100.0, 0.125e-9).toSParameters(50.0);
        Complex d = new Complex(10000, 12500);
        Complex s11 = new Complex(0, 7500).divide(d), s21 = new Complex(10000 * Math.sqrt(2)).divide(d);
        assertZ(s11.real(), s11.imag(), line.getSParameters()[0][1], 1e-12);
        assertZ(s21.real(), s21.imag(), line.getSParameters()[1][1], 1e-12);
    }

    @Test
    public void lossyModelsGiveTheirPropagationAndImpedance() {
        // TLINP matched (zC = 50): |S21| = -(A0 + A1 sqrt(f/F)) len dB - pi f sqrt(K) tanD / c0 len Np,
        // phase -2 pi f sqrt(K) / c0 len; at 1 GHz, K = 4, A0 = 1, A1 = 2 dB/m, tanD = 0.01, len = 0.1
        TwoPortNetwork tlinp = NetworkPeeler.lossyLine(F, 50, 4, 1, 2, 1e9, 0.01, 0.1);
        double c0 = 299792458.0;
        // Attenuation is (1 + 2*sqrt(1)) dB/m * 0.1 m = 0.3 dB, turned to Np by ln10/20, plus the
        // dielectric term with sqrt(4) = 2.
        double np = 0.3 * Math.log(10) / 20 + Math.PI * 1e9 * 2 * 0.01 / c0 * 0.1;
        Complex s21 = new Complex(-np, -2 * Math.PI * 1e9 * 2 / c0 * 0.1).exp();
        assertZ(s21.real(), s21.imag(), tlinp.getSParameters()[2][1], 1e-12);
        assertZ(0, 0, tlinp.getSParameters()[0][1], 1e-12);

        // RLGC at 1 GHz: Z = 20 + 4e-4 sqrt(f) + j w 0.32e-6, Y = 1.5e-11 f + j w 1.2e-10; the S matrix,
        // turned into ABCD, must give A = cosh(gamma len) and B/C = Zc^2 = Z/Y
        TwoPortNetwork rlgc = NetworkPeeler.rlgcLine(F, 20, 4e-4, 0.32e-6, 0, 1.5e-11, 1.2e-10, 0.0762);
        double w = 2 * Math.PI * 1e9;
        // The real part of Y is 1.5e-11 * 1e9 = 1.5e-2.
        Complex z = new Complex(20 + 4e-4 * Math.sqrt(1e9), w * 0.32e-6), y = new Complex(1.5e-2, w * 1.2e-10);
        Complex theta = z.multiply(y).sqrt().scale(0.0762);
        Complex coshTheta = theta.exp().add(theta.negate().exp()).scale(0.5);
        Complex[][] s = rlgc.getSParameters();
        Complex one = new Complex(1), a11 = s[0][1], a12 = s[1][1], a21 = s[2][1], a22 = s[3][1];
        // S to ABCD at 50 ohm: B carries the factor 50, and C divides by 2*50 = 100. The a11 to
        // a22 names hold S values.
        Complex a = one.add(a11).multiply(one.subtract(a22)).add(a12.multiply(a21)).divide(a21.scale(2));
        Complex b = one.add(a11).multiply(one.add(a22)).subtract(a12.multiply(a21)).scale(50).divide(a21.scale(2));
        Complex c = one.subtract(a11).multiply(one.subtract(a22)).subtract(a12.multiply(a21)).divide(a21.scale(100));
        assertZ(coshTheta.real(), coshTheta.imag(), a, 1e-9);
        Complex zc2 = z.divide(y);
        // Compared relatively, since |Zc^2| is far above 1.
        assertEquals(0.0, b.divide(c).subtract(zc2).abs() / zc2.abs(), 1e-9);
    }

    @Test
    public void cascadeDeembedAndRenormalizeAreConsistent() {
        TwoPortNetwork line = NetworkPeeler.rlgcLine(F, 20, 4e-4, 0.32e-6, 0, 1.5e-11, 1.2e-10, 0.05);
        TwoPortNetwork twice = NetworkPeeler.rlgcLine(F, 20, 4e-4, 0.32e-6, 0, 1.5e-11, 1.2e-10, 0.1);
        TwoPortNetwork series = new TwoPortNetwork(F, 1.2e-9, 0.55, true);   // series R + j w L
        TwoPortNetwork cascade = new TwoPortNetwork(line);
        cascade.cascadeAtPort2(line);
        // Two 5 cm sections in cascade must equal one 10 cm section.
        assertSame(twice, cascade, 1e-12);

        TwoPortNetwork both = new TwoPortNetwork(line);
        both.cascadeAtPort1(series);
        both.cascadeAtPort2(series);
        both.deembedAtPort1(series);
        both.deembedAtPort2(series);
        // De-embedding both ports must undo the two cascades to 1e-12.
        assertSame(line, both, 1e-12);
        both.flipPorts();
        assertSame(line, both, 1e-12);   // a symmetric line

        RenormalizedNetwork r = new RenormalizedNetwork(series);
        r.renormalize(new Complex[] {new Complex(75), new Complex(75)});
        // a series Z between 75 ohm ports: S11 = Z/(Z + 150)
        Complex z = new Complex(0.55, 2 * Math.PI * F[0] * 1.2e-9), s11 = z.divide(z.add(new Complex(150)));
        assertZ(s11.real(), s11.imag(), r.getSParameters()[0][0], 1e-12);
        // Going back to a 50 ohm reference must recover the original S.
        r.renormalizeDefault(50);
        assertSame(series, r, 1e-12);

        // data referred to 75 ohm keep that reference: renormalized to 75 they stay as they are
        RenormalizedNetwork r75 = new RenormalizedNetwork(new DataItem(F, "S", series.getSParameters(), 75.0, "HZ"));
        r75.renormalize(new Complex[] {new Complex(75), new Complex(75)});
        assertSame(series, r75, 1e-12);
        // S = 2 has no S for 150 ohm (1 - 0.5 S = 0): that point is NaN, the next, S = 0, becomes -0.5
        RenormalizedNetwork active = new RenormalizedNetwork(new DataItem(new double[] {1, 2}, "S",
                new Complex[][] {{new Complex(2), new Complex(0)}}, 50.0, "GHZ"));
        active.renormalize(new Complex[] {new Complex(150)});
        assertEquals(true, Double.isNaN(active.getSParameters()[0][0].real()));
        assertZ(-0.5, 0, active.getSParameters()[0][1], 1e-12);
    }

    @Test
    public void peelingRemovesTheMatchedSectionInFront() {
        double[] f = new double[60];
        // 60 points from 100 MHz in 50 MHz steps.
        for (int k = 0; k < f.length; k++) f[k] = 1e8 + 5e7 * k;
        // a matched 50 ohm line of delay 0.2 ns in front of a series 50 ohm resistor
        TwoPortNetwork resistor = new TwoPortNetwork(f, 0.0, 50.0, true);
        TwoPortNetwork cascade = new NetworkPeeler(f, 50.0, 0.2e-9).toSParameters(50.0);
        cascade.cascadeAtPort2(resistor);
        LeftPeelingStep step = new LeftPeelingStep(cascade);
        // peelLeft returns the removed section. The step itself then holds what remains.
        TwoPortNetwork peeled = step.peelLeft();
        for (int k = 0; k < f.length; k += 20) {
            double phase = -2 * Math.PI * f[k] * 0.2e-9;
            assertZ(Math.cos(phase), Math.sin(phase), peeled.getSParameters()[2][k], 1e-9);
            // what remains is the resistor, seen from 50 (1 + 1/3)/(1 - 1/3) = 100 ohm on both
            // ports: S11 = 50/(50 + 200) = 0.2, S21 = 200/250 = 0.8
            assertZ(0.2, 0, step.getSParameters()[0][k], 1e-9);
            assertZ(0.8, 0, step.getSParameters()[2][k], 1e-9);
        }
    }

    @Test
    public void expandingTheReferenceNodeFloatsAOnePort() {
        // a 25 ohm resistor to ground, S11 = (25 - 50)/75; its reference moved to a new node 2
        // makes it a series element: S11 = 25/125, S21 = 100/125
        Complex g = new Complex(-1.0 / 3);
        DataItem oneport = new DataItem(F, "S", new Complex[][] {{g, g, g}}, 50.0, "HZ");
        NodalNetwork nodal = new NodalNetwork(oneport);
        // Node 2 is bound to port 1, moving port 1's reference onto a new node.
        java.util.Hashtable<Integer, java.util.ArrayList<Integer>> bindings = new java.util.Hashtable<>();
        bindings.put(2, new java.util.ArrayList<>(java.util.Arrays.asList(1)));
        nodal.analyze(bindings);
        DataItem series = nodal.toNetwork();
        assertEquals(2, series.getPortCount());
        assertZ(0.2, 0, series.getSParameters()[0][1], 1e-12);
        assertZ(0.8, 0, series.getSParameters()[2][1], 1e-12);

        // a series resistor whose two references swap nodes: the same 4-port with ports 3 and 4 swapped
        DataItem r = DataItemTest.twoPort(g.negate(), g.add(new Complex(1)), g.add(new Complex(1)), g.negate());
        // Ports 3 and 4 take the references of ports 1 and 2, or of 2 and 1 in the swapped case.
        NodalNetwork same = new NodalNetwork(r), swapped = new NodalNetwork(r);
        bindings = new java.util.Hashtable<>();
        bindings.put(3, new java.util.ArrayList<>(java.util.Arrays.asList(1)));
        bindings.put(4, new java.util.ArrayList<>(java.util.Arrays.asList(2)));
        same.analyze(bindings);
        bindings.put(3, new java.util.ArrayList<>(java.util.Arrays.asList(2)));
        bindings.put(4, new java.util.ArrayList<>(java.util.Arrays.asList(1)));
        swapped.analyze(bindings);
        Complex[][] a = same.toNetwork().getSParameters(), b = swapped.toNetwork().getSParameters();
        // perm swaps indices 2 and 3: b[i][j] must equal a[perm[i]][perm[j]].
        int[] perm = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++)
                assertZ(a[perm[i] * 4 + perm[j]][0].real(), a[perm[i] * 4 + perm[j]][0].imag(), b[i * 4 + j][0], 1e-12);
        // S31 and S41 differ, so the permutation check cannot pass with ports 3 and 4 alike.
        assertEquals(true, a[8][0].subtract(a[12][0]).abs() > 0.1);
    }
}
