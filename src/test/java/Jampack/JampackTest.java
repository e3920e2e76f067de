package Jampack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JampackTest {

    private static Zmat mat(double[][] re, double[][] im) {
        Zmat a = new Zmat(re.length, re[0].length);
        for (int i = 0; i < a.nr; i++)
            for (int j = 0; j < a.nc; j++) a.put(i, j, new Z(re[i][j], im[i][j]));
        return a;
    }

    private static void assertMat(Zmat expected, Zmat actual, double tol) {
        assertEquals(expected.nr, actual.nr);
        assertEquals(expected.nc, actual.nc);
        for (int i = 0; i < expected.nr; i++)
            for (int j = 0; j < expected.nc; j++) {
                assertEquals(expected.get(i, j).re, actual.get(i, j).re, tol);
                assertEquals(expected.get(i, j).im, actual.get(i, j).im, tol);
            }
    }

    private final Zmat a = mat(new double[][] {{1, 2}, {3, 4}}, new double[][] {{1, 0}, {0, -1}});

    @Test
    public void inverseTimesMatrixIsIdentityAndSingularThrows() {
        assertMat(new Zmat(2, 2) {{ put(0, 0, Z.ONE); put(1, 1, Z.ONE); }}, Times.o(Inv.o(a), a), 1e-14);
        try {
            Inv.o(mat(new double[][] {{1, 2}, {2, 4}}, new double[][] {{1, 0}, {2, 0}}));
            fail("singular matrix inverted");
        } catch (JampackException expected) {
        }
    }

    @Test
    public void productsSumsAndDifferencesMatchHandValues() {
        Zdiagmat d = new Zdiagmat(2);
        d.put(0, new Z(2, 0));
        d.put(1, new Z(0, 1));
        Zmat b = mat(new double[][] {{0, 1}, {1, 0}}, new double[][] {{0, 0}, {0, 0}});
        // A = [[1+j, 2], [3, 4-j]]
        assertMat(mat(new double[][] {{2, 1}, {4, 3}}, new double[][] {{0, 1}, {-1, 0}}), Times.o(a, b), 0);
        assertMat(mat(new double[][] {{2, 0}, {6, 1}}, new double[][] {{2, 2}, {0, 4}}), Times.o(a, d), 0);
        assertMat(mat(new double[][] {{2, 4}, {0, 1}}, new double[][] {{2, 0}, {3, 4}}), Times.o(d, a), 0);
        assertMat(mat(new double[][] {{-1, 0}, {0, 1}}, new double[][] {{1, 2}, {3, 4}}), Times.o(new Z(0, 1), a), 0);
        assertMat(mat(new double[][] {{1, 3}, {4, 4}}, new double[][] {{1, 0}, {0, -1}}), Plus.o(a, b), 0);
        assertMat(mat(new double[][] {{1, 1}, {2, 4}}, new double[][] {{1, 0}, {0, -1}}), Minus.o(a, b), 0);
        assertMat(mat(new double[][] {{-1, 2}, {3, 4}}, new double[][] {{1, 0}, {0, -2}}), Minus.o(a, d), 0);
        assertMat(mat(new double[][] {{1, -2}, {-3, -4}}, new double[][] {{-1, 0}, {0, 2}}), Minus.o(d, a), 0);
        assertMat(mat(new double[][] {{1, 3}, {2, 4}}, new double[][] {{1, 0}, {0, -1}}), H.trans(a), 0);
    }

    @Test
    public void eigenDecompositionOfANonHermitianMatrix() {
        // upper triangular: the eigenvalues are its diagonal, 2+j, -1, 3-2j
        Zmat t = mat(new double[][] {{2, 1, -3}, {0, -1, 2}, {0, 0, 3}},
                new double[][] {{1, 2, 0.5}, {0, 0, 1}, {0, 0, -2}});
        Eig e = new Eig(t);
        double[][] expected = {{-1, 0}, {2, 1}, {3, -2}};   // ascending real part
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], e.D.get(i).re, 1e-12);
            assertEquals(expected[i][1], e.D.get(i).im, 1e-12);
        }
        assertMat(Times.o(t, e.X), Times.o(e.X, e.D), 1e-12);
        Inv.o(e.X);

        // a full non-Hermitian matrix, and the same order for B C and C B
        Zmat b = mat(new double[][] {{1, 2, 0}, {-1, 3, 1}, {2, 0, 1}}, new double[][] {{0, 1, -1}, {2, 0, 0}, {1, 1, 0}});
        Zmat c = mat(new double[][] {{0, 1, 1}, {1, 0, 2}, {3, 1, 0}}, new double[][] {{1, 0, 0}, {0, 1, 0}, {0, -1, 2}});
        Eig bc = new Eig(Times.o(b, c)), cb = new Eig(Times.o(c, b));
        assertMat(Times.o(Times.o(b, c), bc.X), Times.o(bc.X, bc.D), 1e-11);
        for (int i = 0; i < 3; i++) {
            assertEquals(bc.D.get(i).re, cb.D.get(i).re, 1e-10);
            assertEquals(bc.D.get(i).im, cb.D.get(i).im, 1e-10);
        }
    }

    @Test
    public void putCopiesTheValueAndZOperationsWriteTheReceiver() {
        Z scratch = new Z(1, 2);
        Zmat m = new Zmat(1, 1);
        Zdiagmat d = new Zdiagmat(1);
        m.put(0, 0, scratch);
        d.put(0, scratch);
        Z r = scratch.Times(scratch, new Z(0, 1));   // (1+2j) j = -2+j
        assertEquals(scratch, r);
        assertEquals(-2, scratch.re, 0);
        assertEquals(1, m.get(0, 0).re, 0);
        assertEquals(2, d.get(0).im, 0);
        assertEquals(1, new Z().Sqrt(new Z(0, 2)).im, 1e-15);
    }
}
