package com.zaldavio.dsp;

import Jampack.Eig;
import Jampack.Inv;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zmat;

import Jama.Matrix;

import java.util.Vector;

/**
 * Generalized pencil-of-function (matrix pencil) fit of uniformly spaced complex samples to a sum
 * of complex exponentials: y_k = sum_i b_i exp(s_i k dt), k = 0..N-1.
 */
public class GPOF0 {
    /** Relative size below which a singular value counts as noise. */
    private static final double tolerance = 1.0e-6;
    private static boolean verbose = false;
    private static int orderLimit = 10;

    private final Z[] samples;
    private final int order;
    private final double dt;
    private final int flag;
    private GpofTerm[] terms = new GpofTerm[0];

    /**
     * @param samples Vector of Jampack.Z samples, uniformly spaced
     * @param order number of terms, or -1 to choose it from the singular values up to the limit
     * @param dt the sample spacing
     * @param flag kept as given
     */
    public GPOF0(Vector samples, int order, double dt, int flag) {
        this.samples = new Z[samples.size()];
        for (int k = 0; k < this.samples.length; k++) this.samples[k] = new Z((Z) samples.get(k));
        this.order = order;
        this.dt = dt;
        this.flag = flag;
    }

    public static void setVerbose(boolean on) {
        verbose = on;
    }

    /** Sets the largest number of terms an automatic fit may use (for every GPOF0). */
    public static void setOrderLimit(int limit) {
        orderLimit = limit;
    }

    /** Runs the extraction of the exponents s_i and the coefficients b_i. */
    public void fit() {
        int n = samples.length;
        // For the demo's 80 samples, l = 40 and Y1 and Y2 are both 40 x 40.
        int l = n / 2;  // pencil parameter
        int rows = n - l;
        // Fewer than two samples give l = 0, and the fit leaves terms empty.
        if (l < 1) return;
        // SVD of Y1 (rows x l, Y1[r][c] = y[r+c]) through its real embedding [[Re, -Im], [Im, Re]]
        double[][] e = new double[2 * rows][2 * l];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < l; c++) {
                Z y = samples[r + c];
                e[r][c] = y.re;
                e[r][c + l] = -y.im;
                e[r + rows][c] = y.im;
                e[r + rows][c + l] = y.re;
            }
        Jama.SingularValueDecomposition svd = new Matrix(e).svd();
        double[] sv = svd.getSingularValues();  // each complex singular value appears twice
        Matrix v = svd.getV();
        int m = 0;
        while (m < l && sv[2 * m] > tolerance * sv[0]) m++;
        m = order > 0 ? Math.min(order, l) : Math.min(m, orderLimit);
        // All-zero samples make sv[0] zero, so the automatic count is zero and the fit ends with
        // no terms.
        if (m == 0) return;
        // V_M: complex right singular vectors from every other embedded one
        Zmat vm = new Zmat(l, m);
        for (int c = 0; c < l; c++)
            for (int i = 0; i < m; i++) vm.put(c, i, new Z(v.get(c, 2 * i), v.get(c + l, 2 * i)));
        Zmat y1 = new Zmat(rows, l), y2 = new Zmat(rows, l);
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < l; c++) {
                y1.put(r, c, samples[r + c]);
                // The highest index read is rows + l - 1 = n - 1, so Y2 stays inside the samples.
                y2.put(r, c, samples[r + c + 1]);
            }
        // Z_M = (Y1 V_M)^+ (Y2 V_M); its eigenvalues are z_i = exp(s_i dt)
        Zmat a = Times.o(y1, vm);
        Zmat aH = conjugateTranspose(a);
        // The normal-equations inverse needs Y1 V_M to have full column rank m.
        Zmat zm = Times.o(Inv.o(Times.o(aH, a)), Times.o(aH, Times.o(y2, vm)));
        Jampack.Zdiagmat d = new Eig(zm).D;
        // coefficients by least squares on the Vandermonde system sum_i b_i z_i^k = y_k
        Zmat vand = new Zmat(n, m), yv = new Zmat(n, 1);
        for (int i = 0; i < m; i++) {
            Z p = new Z(1.0);
            for (int k = 0; k < n; k++) {
                vand.put(k, i, p);
                // Column i holds the powers z_i^0 through z_i^(n-1).
                p = new Z().Times(p, d.get(i));
            }
        }
        for (int k = 0; k < n; k++) yv.put(k, 0, samples[k]);
        Zmat vH = conjugateTranspose(vand);
        Zmat b = Times.o(Inv.o(Times.o(vH, vand)), Times.o(vH, yv));
        terms = new GpofTerm[m];
        for (int i = 0; i < m; i++) {
            // Because exp is periodic, the imaginary part of s is fixed only up to multiples of
            // 2*pi/dt; for dt = 0.05 that is about 125.7.
            Z s = Zop.log(d.get(i), false);
            terms[i] = new GpofTerm(b.get(i, 0), new Z(s.re / dt, s.im / dt));
        }
        if (verbose) {
            System.out.println("GPOF fit of " + n + " samples, " + m + " terms:");
            for (int i = 0; i < m; i++)
                System.out.println("  b = " + Zop.formatComplex(terms[i].getCoeff())
                        + ", s = " + Zop.formatComplex(terms[i].getExponent()));
        }
    }

    /** @return sum_i b_i exp(s_i t), t measured from the first sample */
    public Complex evaluate(double t) {
        Complex sum = new Complex();
        for (int i = 0; i < terms.length; i++) sum = sum.add(terms[i].evaluate(t));
        return sum;
    }

    public GpofTerm[] getTerms() {
        return terms;
    }

    private static Zmat conjugateTranspose(Zmat a) {
        Zmat c = new Zmat(a.nc, a.nr);
        for (int i = 0; i < a.nr; i++)
            for (int j = 0; j < a.nc; j++) {
                Z x = a.get(i, j);
                c.put(j, i, new Z(x.re, -x.im));
            }
        return c;
    }
}
