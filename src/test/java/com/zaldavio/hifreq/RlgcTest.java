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
                int m = 3 * (i / 3);
                double scale = Math.max(Math.abs(RLGC[m]), Math.max(Math.abs(RLGC[m + 1]), Math.abs(RLGC[m + 2])));
                assertEquals("entry " + i, RLGC[i], got.get(i), 2.5e-3 * scale + 1e-20);
            }
        }
        assertEquals(values(tmp.getRoot() + "/hz.rlc"), values(tmp.getRoot() + "/ghz.rlc"));

        // the written file (four digits, and perturbed once more on reading) gives the S-parameters back
        DataItem again = sParameters(tmp.getRoot() + "/hz.rlc", f);
        for (int p = 0; p < 16; p++)
            for (int k = 0; k < 50; k += 7) {
                Complex d = again.getSParameters()[p][k].subtract(s.getSParameters()[p][k]);
                assertTrue("S" + p + " at " + f[k] + ": " + d.abs(), d.abs() < 5e-3);
            }
    }

    @Test
    public void s2rlgcWritesTheRlcFileBesideItsInput() throws IOException {
        double[] f = new double[40];
        for (int i = 0; i < f.length; i++) f[i] = 1e7 + i * 2.5e8;
        String in = tmp.getRoot() + "/pair.s4p";
        sParameters(rlcFile(), f).writeFile("Touch", in, "MA");
        Script_S2RLGC.main(new String[] {"-l", "0.0254", in});
        List<Double> got = values(tmp.getRoot() + "/pair.rlc");
        assertEquals(4e-7, got.get(0), 1e-9);
        assertEquals(1e-10, got.get(3), 1e-12);
    }
}
