/*
 * Tests the hifreq command-line converters. Touchstone files are written into a TemporaryFolder,
 * each tool's main is run, and the output is read back through DataItem. A synthetic 4-port of two
 * coupled lines has known mixed-mode values, so one helper checks the output of DataItemMixedMode
 * (for a single file, in batch mode, and with default arguments in a child JVM) and of
 * DataItem4Port. Two-ports built from a 1-port file and a 4-port combined from six 2-port files
 * are checked with worked numbers.
 */
package com.zaldavio.hifreq;

import static com.zaldavio.hifreq.DataItemTest.assertZ;
import static org.junit.Assert.assertEquals;

import com.zaldavio.dsp.Complex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConvertersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * r and x are distinct, so Sdd11 = r - x and Scc11 = r + x differ measurably.
     */
    private final Complex r = new Complex(0.1, 0.05), t = new Complex(0.8, -0.3), x = new Complex(0.02, 0.01);

    /** Two lines 1-2 and 3-4 with reflection r, transmission t and coupling x between 1-3 and 2-4. */
    private String fourPort() throws IOException {
        Complex z = new Complex();
        // Row-major S matrix; row 1 is r, t, x, 0.
        Complex[][] s = {{r, t, x, z}, {t, r, z, x}, {x, z, r, t}, {z, x, t, r}};
        StringBuilder sb = new StringBuilder("# GHZ S RI R 50\n");
        // Two frequency points, 1 and 2 GHz, carry identical data.
        for (int f = 1; f <= 2; f++) {
            sb.append(f);
            for (Complex[] row : s)
                for (Complex e : row) sb.append(' ').append(e.real()).append(' ').append(e.imag());
            sb.append('\n');
        }
        File file = tmp.newFile("lines.s4p");
        Files.write(file.toPath(), sb.toString().getBytes());
        return file.getPath();
    }

    /** Mixed mode with pairs (1,3), (2,4): A S A^-1 gives Sdd11 = r - x, Sdd21 = t, Scc11 = r + x, Scc21 = t, no mode conversion. */
    private static void assertMixed(DataItem m, Complex r, Complex t, Complex x) {
        // Entries are flattened row-major as row·4 + column, and the second index is the frequency
        // point; so s[0] is (1,1), s[4] is (2,1), s[10] is (3,3) and s[2] is (1,3).
        Complex[][] s = m.getSParameters();
        assertZ(r.subtract(x).real(), r.subtract(x).imag(), s[0][0], 1e-6);
        assertZ(t.real(), t.imag(), s[4][0], 1e-6);
        assertZ(r.add(x).real(), r.add(x).imag(), s[10][1], 1e-6);
        assertZ(t.real(), t.imag(), s[11][1], 1e-6);
        assertZ(0, 0, s[2][0], 1e-6);
        assertZ(0, 0, s[8][1], 1e-6);
    }

    @Test
    public void mixedModeConverterAndItsInverse() throws IOException {
        String in = fourPort(), out = tmp.getRoot() + "/mixed.s4p", back = tmp.getRoot() + "/back.s4p";
        // Arguments are input, port pair list, "m" for normal to mixed mode, and output path.
        DataItemMixedMode.main(new String[] {in, "1,3,2,4", "m", out});
        assertMixed(new DataItem(out), r, t, x);
        // "n" turns the mixed-mode file back, so S13 (index 2) returns to x and S34 (index 11) to
        // t.
        DataItemMixedMode.main(new String[] {out, "1,3,2,4", "n", back});
        assertZ(x.real(), x.imag(), new DataItem(back).getSParameters()[2][0], 1e-6);
        assertZ(t.real(), t.imag(), new DataItem(back).getSParameters()[11][1], 1e-6);

        // batch mode, the directory named through "."; and, in a run of its own, no pair list: "1,3,2,4"
        File batch = tmp.newFolder("batch");
        Files.copy(new File(in).toPath(), new File(batch, "lines.s4p").toPath());
        // With "-all", every file in the directory is converted, and the output is written beside
        // it with an "_mx" suffix.
        DataItemMixedMode.main(new String[] {"-all", tmp.getRoot() + "/./batch", "1,3,2,4", "m"});
        assertMixed(new DataItem(batch + "/lines_mx.s4p"), r, t, x);
        try {
            // Only the input path is given; the default output.s4p lands in the working directory,
            // which is set to the temporary root.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), DataItemMixedMode.class.getName(), in)
                    .directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(tmp.newFile("run.log")).start();
            // The child JVM must exit with status 0; its console output goes to run.log.
            assertEquals(0, p.waitFor());
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        assertMixed(new DataItem(tmp.getRoot() + "/output.s4p"), r, t, x);

        String fourPortOut = tmp.getRoot() + "/four.s4p";
        // DataItem4Port with the pair spec "1234" must produce the same mixed-mode matrix.
        DataItem4Port.main(new String[] {in, "1234", "m", fourPortOut});
        assertMixed(new DataItem(fourPortOut), r, t, x);
    }

    @Test
    public void twoPortFromOnePortAndFourPortFromTwoPorts() throws IOException {
        File one = tmp.newFile("dut.txt");
        // Frequencies in Hz with magnitude and angle in degrees: 0.5∠30° at 1 GHz and 0.25∠-60° at
        // 2 GHz.
        Files.write(one.toPath(), "1e9 0.5 30\n2e9 0.25 -60\n".getBytes());
        String out = tmp.getRoot() + "/dut.s2p";
        DataItem2PortFrom1Port.main(new String[] {one.getPath(), "MA", out});
        DataItem d = new DataItem(out);
        assertEquals(2, d.getPortCount());
        assertZ(0.5 * Math.cos(Math.PI / 6), 0.5 * Math.sin(Math.PI / 6), d.getSParameters()[0][0], 1e-6);
        // Second point: 0.25∠-60° = 0.125 - 0.2165j.
        assertZ(0.125, -0.25 * Math.sin(Math.PI / 3), d.getSParameters()[0][1], 1e-6);
        // Index 2 is S21, which is exactly zero, so the built 2-port has no transmission.
        assertZ(0, 0, d.getSParameters()[2][1], 0);
        File bare = tmp.newFile("dut");   // no extension
        Files.write(bare.toPath(), "1e9 0.5 30\n2e9 0.25 -60\n".getBytes());
        // With only the input path, the output name is the input path plus ".s2p".
        DataItem2PortFrom1Port.main(new String[] {bare.getPath()});
        assertEquals(2, new DataItem(bare.getPath() + ".s2p").getPortCount());

        // pair k = (a,b) has S11 = a/10 + k/100, S12 = S21 = (10a + b)/100 j, S22 = b/10 + k/100
        int[][] pairs = {{1, 2}, {1, 3}, {1, 4}, {2, 3}, {2, 4}, {3, 4}};
        String[] files = new String[6];
        for (int k = 0; k < 6; k++) {
            int a = pairs[k][0], b = pairs[k][1];
            File f = tmp.newFile("p" + a + b + ".s2p");
            double s12 = (10 * a + b) / 100.0;
            // Tokens in RI order S11, S21, S12, S22: S11 and S22 are real, and S21 = S12 = j·s12.
            String row = " " + (a / 10.0 + k / 100.0) + " 0 0 " + s12 + " 0 " + s12 + " " + (b / 10.0 + k / 100.0) + " 0\n";
            Files.write(f.toPath(), ("# GHZ S RI R 50\n1" + row + "2" + row).getBytes());
            files[k] = f.getPath();
        }
        // The combined file is written to the working directory, so it is deleted in the finally
        // block.
        File combined = new File("combined.s4p");
        try {
            DataItem4PortFrom2Ports.main(files);
            DataItem c = new DataItem(combined.getPath());
            assertEquals(4, c.getPortCount());
            // port 1 is in pairs 0, 1, 2: S11 = 0.1 + (0 + 1 + 2)/300; port 4 in pairs 2, 4, 5
            assertZ(0.11, 0, c.getSParameters()[0][0], 1e-6);
            // Port 4 lies in pairs 2, 4 and 5: 0.4 + (2 + 4 + 5)/300 = 0.4 + 0.11/3.
            assertZ(0.4 + 0.11 / 3, 0, c.getSParameters()[15][1], 1e-6);
            // Index 13 is S42, taken from pair (2,4) as 0.24j.
            assertZ(0, 0.24, c.getSParameters()[13][0], 1e-6);
            // Index 2 is S13, taken from pair (1,3) as 0.13j, at the second frequency.
            assertZ(0, 0.13, c.getSParameters()[2][1], 1e-6);
        } finally {
            combined.delete();
        }
    }
}
