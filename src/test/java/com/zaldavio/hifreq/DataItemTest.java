/*
 * Tests DataItem end to end. It reads Touchstone in RI, MA and DB formats and CITI, writes every
 * type and format combination and reads it back, converts S to Z and Y, and takes in Z and Y data.
 * It also checks NaN points where a matrix has no inverse, cascading through
 * CubicSpline.cascadeWithOption, renormalisation, interpolation and port reordering. assertZ and
 * twoPort are package-visible and are used by the package's other tests. Files come from a
 * TemporaryFolder that is new for each test.
 */
package com.zaldavio.hifreq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldavio.dsp.Complex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataItemTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The message includes z, so a failure shows both of its parts.
     */
    static void assertZ(double re, double im, Complex z, double tol) {
        assertEquals("re of " + z, re, z.real(), tol);
        assertEquals("im of " + z, im, z.imag(), tol);
    }

    String write(String name, String text) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes());
        return f.getPath();
    }

    private static double deg(double d) {
        return Math.toRadians(d);
    }

    @Test
    public void readsTouchstoneInEachFormatAndCiti() throws IOException {
        // S11 = 0.3 - 0.4j = 0.5 at -53.130102 deg, S12 = 0.8, S21 = 0.6j, S22 = -0.1; a 2-port
        // Touchstone line is S11 S21 S12 S22
        String ri = write("ri.s2p", "! RI\n# GHZ S RI R 75\n1.5 0.3 -0.4 0 0.6 0.8 0 -0.1 0\n2.5 0.3 -0.4 0 0.6 0.8 0 -0.1 0\n");
        // The same data in MHz, as MA with angles in degrees.
        String ma = write("ma.s2p", "# MHZ S MA R 50\n1500 0.5 -53.130102354 0.6 90 0.8 0 0.1 180\n2500 0.5 -53.130102354 0.6 90 0.8 0 0.1 180\n");
        // DB magnitudes are 20·log10|S|: 0.5 gives -6.0206 dB and 0.1 gives -20 dB; frequencies
        // are in kHz.
        String db = write("db.s2p", "# KHZ S DB R 50\n1500000 -6.020599913 -53.130102354 -4.436974992 90 -1.93820026 0 -20 180\n"
                + "2500000 -6.020599913 -53.130102354 -4.436974992 90 -1.93820026 0 -20 180\n");
        // In CITI, each DATA block lists one parameter's values for each frequency as real,imag,
        // in the order the DATA lines declare (S11, S12, S21, S22); frequencies are in Hz.
        String citi = write("s.cti", "CITIFILE A.01.00\nNAME DATA\nVAR FREQ MAG 2\nDATA S[1,1] RI\nDATA S[1,2] RI\n"
                + "DATA S[2,1] RI\nDATA S[2,2] RI\nVAR_LIST_BEGIN\n1.5E9\n2.5E9\nVAR_LIST_END\n"
                + "BEGIN\n0.3,-0.4\n0.3,-0.4\nEND\nBEGIN\n0.8,0\n0.8,0\nEND\nBEGIN\n0,0.6\n0,0.6\nEND\nBEGIN\n-0.1,0\n-0.1,0\nEND\n");
        for (String file : new String[] {ri, ma, db, citi}) {
            DataItem d = new DataItem(file);
            assertEquals(2, d.getPortCount());
            // Minimum and maximum frequency are in Hz whatever unit the file used.
            assertEquals(1.5e9, d.getMinFrequency(), 1e-3);
            assertEquals(2.5e9, d.getMaxFrequency(), 1e-3);
            Complex[][] s = d.getSParameters();
            for (int k = 0; k < 2; k++) {
                assertZ(0.3, -0.4, s[0][k], 1e-9);
                assertZ(0.8, 0, s[1][k], 1e-8);
                assertZ(0, 0.6, s[2][k], 1e-9);
                assertZ(-0.1, 0, s[3][k], 1e-9);
            }
        }
        DataItem d = new DataItem(ri);
        // Header fields are kept as read, and getFrequencies returns values in the file's own unit
        // (1.5, not 1.5e9).
        assertEquals(75.0, d.getReferenceImpedance(), 0);
        assertEquals("GHZ", d.getFrequencyUnit());
        assertEquals("RI", d.getDataFormat());
        assertEquals("DB", new DataItem(db).getDataFormat());
        assertEquals(1.5, d.getFrequencies()[0], 0);
        // The input file is overwritten, and its first data line must then match the tokens
        // originally written.
        d.writeFile("Touch", ri, "RI");   // written back in the file's column order
        // Splitting on the "# ..." header leaves the data after it in element 1.
        String[] line = new String(Files.readAllBytes(new File(ri).toPath())).split("# .*")[1].trim().split("\\s+");
        double[] expected = {1.5, 0.3, -0.4, 0, 0.6, 0.8, 0, -0.1, 0};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], Double.parseDouble(line[i]), 1e-7);
    }

    @Test
    public void writtenFilesReadBack() throws IOException {
        // A 3-port needs three lines per frequency, one per row of S with three RI pairs each;
        // only the first line carries the frequency.
        DataItem d = new DataItem(write("ri.s3p", "# GHZ S RI R 50\n"
                + "1 0.1 0.2 0.3 -0.1 0.05 0\n -0.2 0.1 0.4 0.4 0 -0.3\n 0.2 0.2 0.1 0.1 -0.5 0.25\n"
                + "2 0.2 0.1 0.3 -0.2 0.06 0.01\n -0.1 0.1 0.5 0.4 0 -0.2\n 0.2 0.3 0.1 0.2 -0.4 0.25\n"));
        assertEquals(3, d.getPortCount());
        for (String type : new String[] {"Touch", "CITI"})
            for (String format : new String[] {"RI", "MA", "DB"}) {
                String name = tmp.getRoot() + "/out" + format + (type.equals("CITI") ? ".cti" : ".s3p");
                d.writeFile(type, name, format);
                DataItem back = new DataItem(name);
                assertEquals(3, back.getPortCount());
                // All 9 parameters at both points are compared; 2e-6 allows for the digits written
                // in MA and DB.
                for (int p = 0; p < 9; p++)
                    for (int k = 0; k < 2; k++)
                        assertZ(d.getSParameters()[p][k].real(), d.getSParameters()[p][k].imag(),
                                back.getSParameters()[p][k], 2e-6);
                assertEquals(2e9, back.getMaxFrequency(), 1e-3);
            }
    }

    /** A one-frequency 2-port at 1 GHz, Z0 = 50, from its four S values. */
    static DataItem twoPort(Complex s11, Complex s12, Complex s21, Complex s22) {
        // Both points, 1e9 and 2e9 Hz, carry the same four values, in the order S11, S12, S21,
        // S22.
        return new DataItem(new double[] {1e9, 2e9}, "S",
                new Complex[][] {{s11, s11}, {s12, s12}, {s21, s21}, {s22, s22}}, 50.0, "HZ");
    }

    @Test
    public void convertsSToZAndZToY() {
        // Z = Z0 (I+S)(I-S)^-1: for S = [[0.2, 0.5], [0.5, 0.2]], Z = 50/0.39 [[1.21, 1], [1, 1.21]]
        // and Y = Z^-1 = (I-S)(I+S)^-1/Z0 = 1/(50*1.19) [[1.21, -1], [-1, 1.21]]
        DataItem d = twoPort(new Complex(0.2), new Complex(0.5), new Complex(0.5), new Complex(0.2));
        d.convertSToZ();
        d.convertZToY();
        Complex[][] z = d.getZ(), y = d.getY();
        assertZ(50 * 1.21 / 0.39, 0, z[0][0], 1e-9);
        // z[1] is Z12 = 50/0.39.
        assertZ(50 / 0.39, 0, z[1][0], 1e-9);
        assertZ(50 * 1.21 / 0.39, 0, z[3][1], 1e-9);
        assertZ(1.21 / 1.19 / 50, 0, y[0][0], 1e-12);
        // y[2] is Y21 = -1/(50·1.19).
        assertZ(-1 / 1.19 / 50, 0, y[2][0], 1e-12);
        assertEquals("S(2,1)", d.getParameterNames("S")[2]);
    }

    @Test
    public void yAndZFilesAreHeldAsSAndAPointWithoutInverseIsNaN() throws IOException {
        // normalised to R = 50: z = 1, 3 are 50, 150 ohm, S = 0, 0.5; y = 1, 0.5 are 20, 10 mS, S = 0, 1/3
        Complex[][] z = new DataItem(write("z.s1p", "# GHZ Z RI R 50\n1 1 0\n2 3 0\n")).getSParameters();
        assertZ(0, 0, z[0][0], 1e-12);
        assertZ(0.5, 0, z[0][1], 1e-12);
        // Normalised y = 0.5 gives S = (1 - y)/(1 + y) = 0.5/1.5 = 1/3.
        assertZ(1.0 / 3, 0, new DataItem(write("y.s1p", "# GHZ Y RI R 50\n1 1 0\n2 0.5 0\n")).getSParameters()[0][1], 1e-12);

        DataItem missing = new DataItem();
        // A file that does not exist raises no exception here, and the item keeps 0 ports.
        missing.readTouchstone(tmp.getRoot() + "/none.s2p");
        assertEquals(0, missing.getPortCount());

        // Y = 0 (an open) has no Z: that point is NaN, the next one, Y = 20 mS, is matched
        Complex[][] s = new DataItem(new double[] {1, 2}, "Y", new Complex[][] {{new Complex(0), new Complex(0.02)}},
                50.0, "GHZ").getSParameters();
        assertTrue(Double.isNaN(s[0][0].real()));
        assertZ(0, 0, s[0][1], 1e-12);

        // a copy takes the S data as S whatever type the item was labelled with
        DataItem d = twoPort(new Complex(0.2), new Complex(0.5), new Complex(0.5), new Complex(0.2));
        // Changing the label does not touch the stored S data, which the copy keeps.
        d.setParameterType("Y");
        assertZ(0.5, 0, new DataItem(d).getSParameters()[1][0], 1e-12);
    }

    @Test
    public void aCascadeIsNaNOnlyWhereABlockIsSingular() {
        // the first point of one 2-port has no transmission (S12 = S21 = 0), the second is a line section
        Complex r = new Complex(0.1), t = new Complex(0, 0.9), zero = new Complex(0);
        // The first point has S12 = S21 = 0; the second is the same line section as good.
        DataItem bad = new DataItem(new double[] {1e9, 2e9}, "S", new Complex[][] {{r, r}, {zero, t}, {zero, t}, {r, r}}, 50.0, "HZ");
        DataItem good = twoPort(r, t, t, r);
        int[] one = {1}, two = {2};
        Complex[][] got = CubicSpline.cascadeWithOption(bad, one, two, good, one, two, 1).getSParameters();
        // good cascaded with itself under the same ports and option is the reference for bad's
        // second point.
        Complex[][] ref = CubicSpline.cascadeWithOption(good, one, two, good, one, two, 1).getSParameters();
        for (int p = 0; p < 4; p++) {
            // NaN appears at point 0 in all four entries, while point 1 stays finite and equal to
            // the reference.
            assertTrue(Double.isNaN(got[p][0].real()));
            assertZ(ref[p][1].real(), ref[p][1].imag(), got[p][1], 1e-12);
        }
    }

    @Test
    public void renormalizesToANewReference() {
        // a 50 ohm series resistor between the ports: S11 = R/(R+2Z0) = 1/3, S21 = 2/3;
        // referred to 100 ohm: S11 = 50/250 = 0.2, S21 = 200/250 = 0.8
        DataItem r = twoPort(new Complex(1.0 / 3), new Complex(2.0 / 3), new Complex(2.0 / 3), new Complex(1.0 / 3));
        // renormalize returns a new item; r keeps its 1/3 as checked below.
        DataItem r100 = r.renormalize(100.0);
        assertEquals(100.0, r100.getReferenceImpedance(), 0);
        assertZ(0.2, 0, r100.getSParameters()[0][0], 1e-12);
        assertZ(0.8, 0, r100.getSParameters()[2][1], 1e-12);
        assertZ(1.0 / 3, 0, r.getSParameters()[0][0], 1e-12);
        // getSParameters(f) returns a port-by-port matrix; [1][0] is S21, and at 1.5 GHz, between
        // two equal points, it stays 0.8.
        assertZ(0.8, 0, r100.getSParameters(1.5e9)[1][0], 1e-12);
    }

    @Test
    public void interpolatesBetweenSamplesInHz() throws IOException {
        DataItem d = new DataItem(write("lin.s2p", "# GHZ S RI R 50\n1 0.1 -0.2 0.8 0.1 0.7 0.05 0.2 0.3\n"
                + "2 0.3 0.0 0.6 0.3 0.5 0.15 0.0 0.5\n3 0.2 0.1 0.5 0.2 0.4 0.1 0.1 0.4\n"));
        // 1.25 GHz is a quarter of the way from 1 to 2 GHz: S11 = 0.1 + 0.25·(0.3 - 0.1) = 0.15
        // and -0.2 + 0.25·0.2 = -0.15.
        Complex[][] s = d.getSParameters(1.25e9);
        assertZ(0.15, -0.15, s[0][0], 1e-12);
        assertZ(0.65, 0.075, s[0][1], 1e-12);   // S12: the line's third pair
        // S21 is the line's second pair: 0.8 + 0.25·(0.6 - 0.8) = 0.75, and 0.1 + 0.25·0.2 = 0.15.
        assertZ(0.75, 0.15, s[1][0], 1e-12);
        d.resampleToOwnFrequencies();
        // After resampling at its own points, the second point still holds S11 = 0.3 + 0j.
        assertZ(0.3, 0.0, d.getSParameters()[0][1], 1e-12);
        d.reorderPorts(new int[] {2, 1});
        // With the ports swapped, the new S11 is the old S22: 0.2 + 0.25·(0 - 0.2) = 0.15, and 0.3
        // + 0.25·0.2 = 0.35.
        assertZ(0.15, 0.35, d.getSParameters(1.25e9)[0][0], 1e-12);
    }
}
