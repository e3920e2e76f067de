package com.zaldavio.spicelink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import Jampack.Inv;
import Jampack.Minus;
import Jampack.Plus;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;
import com.zaldavio.hifreq.DataItem;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Tests subcircuit S parameters against ABCD, nodal-admittance and impedance closed forms at one
 * frequency.
 */
public class SubcktTest {
    private static final double F = 1e9, W = 2 * Math.PI * F, Z0 = 50;

    /**
     * Builds the subcircuit from a header and element lines and returns its S at F.
     */
    private static Complex[][] s(String header, String... lines) {
        return new Subckt(header, lines).computeSParams(F);
    }

    private static void assertS(Complex[][] expected, Complex[][] actual) {
        assertEquals(expected.length, actual.length);
        for (int i = 0; i < expected.length; i++)
            for (int j = 0; j < expected.length; j++) {
                assertEquals("re S" + i + j, expected[i][j].real(), actual[i][j].real(), 1e-12);
                assertEquals("im S" + i + j, expected[i][j].imag(), actual[i][j].imag(), 1e-12);
            }
    }

    /** S of a 2-port from its ABCD matrix (reciprocal). */
    private static Complex[][] fromAbcd(Complex a, Complex b, Complex c, Complex d) {
        // S21 = S12 = 2/den holds only when AD - BC = 1.
        Complex bz = b.scale(1 / Z0), cz = c.scale(Z0);
        Complex den = a.add(bz).add(cz).add(d);
        Complex two = new Complex(2).divide(den);
        return new Complex[][] {{a.add(bz).subtract(cz).subtract(d).divide(den), two},
                {two, a.negate().add(bz).subtract(cz).add(d).divide(den)}};
    }

    /** S = (Y0 - Y)(Y0 + Y)^-1 of a nodal admittance matrix. */
    private static Complex[][] fromY(Zmat y) {
        Zdiagmat i = new Zdiagmat(y.nr, Z.ONE);
        Zmat zy = Times.o(new Z(Z0, 0), y);
        // Multiplying both factors by Z0 gives (I - Z0 Y)(I + Z0 Y)^-1, the same S as the formula
        // above.
        Zmat s = Times.o(Minus.o(i, zy), Inv.o(Plus.o(Minus.o(i, new Zmat(y.nr, y.nr)), zy)));
        Complex[][] out = new Complex[y.nr][y.nr];
        for (int r = 0; r < y.nr; r++)
            for (int c = 0; c < y.nr; c++) out[r][c] = new Complex(s.get(r, c).re, s.get(r, c).im);
        return out;
    }

    @Test
    public void lumpedElementsAndALadderMatchTheirAbcdMatrices() {
        Complex one = new Complex(1), zero = new Complex(), r = new Complex(30), y = new Complex(0, W * 1e-12);
        Complex zl = new Complex(0, W * 1e-9);
        assertS(fromAbcd(one, r, zero, one), s(".subckt t a b", "R1 a b 30"));
        assertS(fromAbcd(one, zl, zero, one), s(".subckt t a b", "L1 a b 1n"));
        // The 0 ohm R1 ties a to b, so both ports see only the shunt C.
        assertS(fromAbcd(one, zero, y, one), s(".subckt t a b", "C1 a 0 1p", "R1 a b 0"));
        // series R then shunt C: [[1, R], [0, 1]] [[1, 0], [Y, 1]] = [[1 + RY, R], [Y, 1]]
        assertS(fromAbcd(one.add(r.multiply(y)), r, y, one), s(".subckt t a b", "R1 a m 30", "C1 m 0 1p", "R2 m b 0"));
    }

    @Test
    public void mutualInductanceAloneAndCoupledToGround() {
        // M alone: branches 1-2 and 3-4 with Zb = [[0, jwM], [jwM, 0]]; nodal Y = A^T Zb^-1 A
        new L("La n1 n2 1n");
        new L("Lb n3 n4 2n");
        double m = 0.4e-9;
        Zmat y = new Zmat(4, 4);
        // Branch 1 runs from n1 to n2, and branch 2 from n3 to n4.
        double[][] inc = {{1, -1, 0, 0}, {0, 0, 1, -1}};
        for (int p = 0; p < 4; p++)
            for (int q = 0; q < 4; q++)   // Zb^-1 = [[0, 1/(jwM)], [1/(jwM), 0]]
                y.put(p, q, new Z(0, -(inc[0][p] * inc[1][q] + inc[1][p] * inc[0][q]) / (W * m)));
        assertS(fromY(y), new M("M1 La Lb 4e-10").computeSParams(F));   // 0.4n

        // both inductors grounded: Z = jw [[L1, M], [M, L2]], S = (Z - Z0)(Z + Z0)^-1
        Zmat z = new Zmat(2, 2);
        z.put(0, 0, new Z(0, W * 1e-9));
        z.put(0, 1, new Z(0, W * m));
        z.put(1, 0, new Z(0, W * m));
        z.put(1, 1, new Z(0, W * 2e-9));
        Complex[][] coupled = s(".subckt t a b", "L1 a 0 1n", "L2 b 0 2n", "M1 L1 L2 0.4n");
        assertS(fromY(Inv.o(z)), coupled);
        // The network is passive, so |S11| may not exceed 1.
        assertTrue(coupled[0][0].abs() <= 1 + 1e-12);

        // a further uncoupled inductor stays: port c sees 2n to ground
        Complex[][] kept = s(".subckt t a b c", "L1 a 0 1n", "L2 b 0 2n", "M1 L1 L2 0.4n", "L3 c 0 2n");
        Complex zc = new Complex(0, W * 2e-9);
        Complex s33 = zc.subtract(new Complex(Z0)).divide(zc.add(new Complex(Z0)));
        assertEquals(s33.real(), kept[2][2].real(), 1e-12);
        assertEquals(s33.imag(), kept[2][2].imag(), 1e-12);
        // Port c is uncoupled from a, so S13 = 0.
        assertEquals(0.0, kept[0][2].abs(), 1e-12);
        assertEquals(coupled[0][1].real(), kept[0][1].real(), 1e-12);

        // a factor that is no number leaves M at 0 (two thrus); an unknown inductor makes no M
        assertEquals(1.0, new M("M2 La Lb k=half").computeSParams(F)[0][1].real(), 0);
        try {
            new M("M3 La Lnone 1n");
            fail();
        } catch (IllegalArgumentException e) {
            // no M without both inductors
        }
        // at 0 Hz the inductors have no S: NaN, not a crash
        assertTrue(Double.isNaN(new Subckt(".subckt t a b", new String[] {"L1 a 0 1n", "L2 b 0 2n", "M1 L1 L2 0.4n"})
                .computeSParams(0)[0][0].real()));
    }

    @Test
    public void aCouplingBetweenTwoGroupsJoinsThemAndTheHeaderKeepsItsWords() {
        // L1..L4 to ground; M1 couples L1-L2, M2 L3-L4, then M3 L2-L3 joins the two groups
        double[][] l = {{1, 0.4, 0, 0}, {0.4, 2, 0.3, 0}, {0, 0.3, 1, 0.4}, {0, 0, 0.4, 2}};
        Zmat z = new Zmat(4, 4);
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 4; j++) z.put(i, j, new Z(0, W * l[i][j] * 1e-9));
        assertS(fromY(Inv.o(z)), s(".subckt t a b c d", "L1 a 0 1n", "L2 b 0 2n", "L3 c 0 1n", "L4 d 0 2n",
                "M1 L1 L2 0.4n", "M2 L3 L4 0.4n", "M3 L2 L3 0.3n"));
        // node c is used twice, so it becomes c_ex; the word .subckt keeps its c
        String netlist = new Subckt(".subckt blk c d", new String[] {"R1 c 0 50", "R2 c d 30"}).computeNodes();
        // Only the prefix is checked. The word after d is not.
        assertTrue(netlist, netlist.startsWith(".subckt blk c_ex d "));
    }

    @Test
    public void aDanglingPinIsOpen() {
        // The far pin b is dangling, so port a sees an open: S11 = 1.
        assertEquals(1.0, s(".subckt t a", "R1 a b 50")[0][0].real(), 1e-12);
        // 30 ohm to a dangling 20 ohm: still open
        assertEquals(1.0, s(".subckt t a", "R1 a b 30", "R2 b c 20")[0][0].real(), 1e-12);
        // two 0 ohm resistors in a loop leave the internal equations singular: NaN
        assertTrue(Double.isNaN(s(".subckt t a", "R1 a b 50", "R2 b c 0", "R3 c b 0")[0][0].real()));
    }

    @Test
    public void anSBlockWiredToThePortsGivesItsOwnS() {
        // Rows are S11, S12, S21, S22 over samples at 0.5 and 1.5 GHz. F = 1 GHz lies halfway.
        Complex[][] rows = {{new Complex(0.1, 0.2), new Complex(0.3, 0.1)}, {new Complex(0.7, -0.1), new Complex(0.6, -0.2)},
                {new Complex(0.7, -0.1), new Complex(0.6, -0.2)}, {new Complex(-0.2, 0.05), new Complex(0.0, 0.3)}};
        Hashtable blocks = new Hashtable();
        blocks.put("blk", new DataItem(new double[] {0.5e9, 1.5e9}, "S", rows, 50.0, "HZ"));
        // The registry is static. "S1 a b blk" finds the block by the name "blk".
        DataItemAdapter.setDataItems(blocks);
        Complex[][] s = s(".subckt t a b", "S1 a b blk");
        // halfway between the two samples
        assertS(new Complex[][] {{new Complex(0.2, 0.15), new Complex(0.65, -0.15)},
                {new Complex(0.65, -0.15), new Complex(-0.1, 0.175)}}, s);
    }
}
