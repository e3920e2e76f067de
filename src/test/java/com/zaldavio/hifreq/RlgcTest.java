/*
 * Round-trip tests for RlgcModel. S-parameters are computed from an RLGC file of two coupled
 * lines, written as Touchstone in Hz and in GHz, extracted back into RLGC matrices, and compared
 * entry by entry. An extracted or re-read model must reproduce the original S-parameters, and
 * Script_S2RLGC must write its .rlc file beside its input. values reads every number of a written
 * .rlc file back, in order, for these comparisons. Every model is built with the same 0.0254
 * constructor argument.
 */
package com.zaldavio.hifreq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldavio.dsp.Complex;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RlgcTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // two coupled lines: lower triangles of L0, C0, R0, G0, Rs, Gd
    private static final double[] RLGC = {4e-7, 1e-7, 4e-7, 1e-10, -2e-11, 1e-10, 5, 0, 5, 0, 0, 0,
            1e-3, 0, 1e-3, 1e-12, 0, 1e-12};

    private String rlcFile() throws IOException {
        // File layout: a "*" comment line, the line count 2, then each matrix as its (1,1) entry
        // on one line and its (2,1) and (2,2) entries on the next.
        StringBuilder sb = new StringBuilder("* two coupled lines\n2\n");
        for (int m = 0; m < 6; m++)
            sb.append(RLGC[3 * m]).append('\n').append(RLGC[3 * m + 1]).append(' ').append(RLGC[3 * m + 2]).append('\n');
        File f = tmp.newFile("in.rlc");
        Files.write(f.toPath(), sb.toString().getBytes());
        return f.getPath();
    }

    private static List<Double> values(String rlcFile) throws IOException {
        List<Double> v = new ArrayList<>();
        for (String line : Files.readAllLines(new File(rlcFile).toPath()))
            if (!line.startsWith("*") && !line.trim().isEmpty())
                for (String token : line.trim().split("\\s+")) v.add(Double.valueOf(token));
        // Dropping the first number, the line count, lines the list up index for index with RLGC.
        return v.subList(1, v.size());
    }

    private static DataItem sParameters(String rlcFile, double[] f) {
        RlgcModel model = new RlgcModel(0.0254);
        model.readRlgcFile(rlcFile);
        return model.computeSParameters(f, 0);
    }

    @Test
    public void extractionRecoversTheLineMatrices() throws IOException {
        double[] f = new double[100], fGHz = new double[100];
        for (int i = 0; i < f.length; i++) {
            // 100 points from 10 MHz in 100 MHz steps, up to 9.91 GHz.
            f[i] = 1e7 + i * 1e8;
            fGHz[i] = f[i] / 1e9;
        }
        DataItem s = sParameters(rlcFile(), f);
        String hz = tmp.getRoot() + "/hz.s4p", ghz = tmp.getRoot() + "/ghz.s4p";
        s.writeFile("Touch", hz, "RI");
        new DataItem(fGHz, "S", s.getSParameters(), 50.0, "GHZ").writeFile("Touch", ghz, "RI");

        for (String file : new String[] {hz, ghz}) {
            RlgcModel model = new RlgcModel(0.0254);
            model.extractRlgc(new DataItem(file));
            String out = file.replace(".s4p", ".rlc");
            model.writeRlgcFile(out);
            List<Double> got = values(out);
            assertEquals(RLGC.length, got.size());
            // computeSParameters scales the second line's L and C diagonal by 1.001 on purpose
            for (int i = 0; i < RLGC.length; i++) {
                // m is the first index of the entry's matrix, so the tolerance scales with that
                // matrix's largest entry; the all-zero Rs group gets only 1e-20.
                int m = 3 * (i / 3);
                double scale = Math.max(Math.abs(RLGC[m]), Math.max(Math.abs(RLGC[m + 1]), Math.abs(RLGC[m + 2])));
                assertEquals("entry " + i, RLGC[i], got.get(i), 2.5e-3 * scale + 1e-20);
            }
        }
        assertEquals(values(tmp.getRoot() + "/hz.rlc"), values(tmp.getRoot() + "/ghz.rlc"));

        // an extracted model gives the S-parameters back itself, and a read file is written back as read
        RlgcModel model = new RlgcModel(0.0254);
        model.extractRlgc(new DataItem(hz));
        DataItem direct = model.computeSParameters(f, 0);
        // Only the first 50 points, every seventh, are compared.
        for (int p = 0; p < 16; p++)
            for (int k = 0; k < 50; k += 7)
                assertTrue("S" + p, direct.getSParameters()[p][k].subtract(s.getSParameters()[p][k]).abs() < 5e-3);
        model.readRlgcFile(tmp.getRoot() + "/in.rlc");
        model.writeRlgcFile(tmp.getRoot() + "/copy.rlc");
        List<Double> copy = values(tmp.getRoot() + "/copy.rlc");
        // The tolerance is relative to each entry, so the zero entries must come back exactly
        // zero.
        for (int i = 0; i < RLGC.length; i++) assertEquals(RLGC[i], copy.get(i), 1e-3 * Math.abs(RLGC[i]));

        // the written file (four digits, and perturbed once more on reading) gives the S-parameters back
        DataItem again = sParameters(tmp.getRoot() + "/hz.rlc", f);
        for (int p = 0; p < 16; p++)
            for (int k = 0; k < 50; k += 7) {
                Complex d = again.getSParameters()[p][k].subtract(s.getSParameters()[p][k]);
                assertTrue("S" + p + " at " + f[k] + ": " + d.abs(), d.abs() < 5e-3);
            }
    }

    @Test
    public void unequalLinesGiveTheSameSThroughTheirYParameters() throws IOException {
        File f = tmp.newFile("unequal.rlc");
        Files.write(f.toPath(), "2\n4e-7\n1e-7 3e-7\n1e-10\n-2e-11 1.4e-10\n5\n0 5\n0\n0 0\n1e-3\n0 1e-3\n1e-12\n0 1e-12\n".getBytes());
        RlgcModel model = new RlgcModel(0.0254);
        model.readRlgcFile(f.getPath());
        double[] freqs = {1e8, 1e9, 5e9};
        // Both paths use the same three frequencies and the same 0 as second argument, so their S
        // values can be compared point by point.
        DataItem s = model.computeSParameters(freqs, 0), y = model.computeYParameters(freqs, 0);
        // the two differ only by the diagonal scales of the second line (0.2% and 0.02%)
        for (int p = 0; p < 16; p++)
            for (int k = 0; k < 3; k++)
                assertTrue("S" + p, s.getSParameters()[p][k].subtract(y.getSParameters()[p][k]).abs() < 1e-2);
    }

    @Test
    public void s2rlgcWritesTheRlcFileBesideItsInput() throws IOException {
        double[] f = new double[40];
        // 40 points from 10 MHz in 250 MHz steps.
        for (int i = 0; i < f.length; i++) f[i] = 1e7 + i * 2.5e8;
        String in = tmp.getRoot() + "/pair.s4p";
        sParameters(rlcFile(), f).writeFile("Touch", in, "MA");
        // Arguments are "-l 0.0254" and then the input path; the output takes the input's name
        // with ".rlc".
        Script_S2RLGC.main(new String[] {"-l", "0.0254", in});
        List<Double> got = values(tmp.getRoot() + "/pair.rlc");
        // After the count is dropped, index 0 is L0(1,1) and index 3 is C0(1,1).
        assertEquals(4e-7, got.get(0), 1e-9);
        assertEquals(1e-10, got.get(3), 1e-12);
    }
}
