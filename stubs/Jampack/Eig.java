/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/**
 * Eigendecomposition of a general complex square matrix A: A X = X D, with the eigenvalues in D
 * and unit-norm eigenvectors as the columns of X. The eigenvalues come in a fixed order (ascending
 * real part, then ascending imaginary part), so similar matrices list them alike. Computed by
 * Householder reduction to Hessenberg form, shifted QR to Schur form, and back-substitution.
 */
public class Eig {
    public Zdiagmat D;
    public Zmat X;

    private static final double EPS = 2.220446049250313e-16;

    public Eig(Zmat a) {
        int n = a.nr;
        if (a.nc != n) throw new JampackException("Matrix not square");
        double[][] tr = new double[n][], ti = new double[n][];
        double[][] qr = new double[n][n], qi = new double[n][n];
        double norm = 0.0;
        for (int i = 0; i < n; i++) {
            tr[i] = a.re[i].clone();
            ti[i] = a.im[i].clone();
            qr[i][i] = 1.0;
            for (int j = 0; j < n; j++) norm = Math.max(norm, Math.hypot(tr[i][j], ti[i][j]));
        }
        if (norm == 0.0) norm = 1.0;
        hessenberg(tr, ti, qr, qi);
        schur(tr, ti, qr, qi, norm);

        // eigenvectors of the triangular T, carried back by Q
        double[][] xr = new double[n][n], xi = new double[n][n];
        for (int k = 0; k < n; k++) {
            double[] yr = new double[n], yi = new double[n];
            yr[k] = 1.0;
            for (int i = k - 1; i >= 0; i--) {
                double sr = 0.0, si = 0.0;
                for (int j = i + 1; j <= k; j++) {
                    sr += tr[i][j] * yr[j] - ti[i][j] * yi[j];
                    si += tr[i][j] * yi[j] + ti[i][j] * yr[j];
                }
                double dr = tr[i][i] - tr[k][k], di = ti[i][i] - ti[k][k];
                double dd = dr * dr + di * di;
                if (Math.sqrt(dd) < EPS * norm) { dr = EPS * norm; di = 0.0; dd = dr * dr; }
                yr[i] = -(sr * dr + si * di) / dd;
                yi[i] = -(si * dr - sr * di) / dd;
            }
            double s = 0.0;
            for (int i = 0; i < n; i++) {
                for (int j = 0; j <= k; j++) {
                    xr[i][k] += qr[i][j] * yr[j] - qi[i][j] * yi[j];
                    xi[i][k] += qr[i][j] * yi[j] + qi[i][j] * yr[j];
                }
                s += xr[i][k] * xr[i][k] + xi[i][k] * xi[i][k];
            }
            s = Math.sqrt(s);
            for (int i = 0; i < n; i++) { xr[i][k] /= s; xi[i][k] /= s; }
        }

        // fixed order: ascending real part, ties (to rounding) by ascending imaginary part
        Integer[] order = new Integer[n];
        for (int i = 0; i < n; i++) order[i] = i;
        final double tol = 1.0e-9 * norm;
        java.util.Arrays.sort(order, (p, q) -> Math.abs(tr[p][p] - tr[q][q]) > tol
                ? Double.compare(tr[p][p], tr[q][q]) : Double.compare(ti[p][p], ti[q][q]));
        D = new Zdiagmat(n);
        X = new Zmat(n, n);
        for (int k = 0; k < n; k++) {
            int o = order[k];
            D.re[k] = tr[o][o];
            D.im[k] = ti[o][o];
            for (int i = 0; i < n; i++) { X.re[i][k] = xr[i][o]; X.im[i][k] = xi[i][o]; }
        }
    }

    /** T = H T H and Q = Q H for Householder reflections H, leaving T upper Hessenberg. */
    private static void hessenberg(double[][] tr, double[][] ti, double[][] qr, double[][] qi) {
        int n = tr.length;
        for (int k = 0; k < n - 2; k++) {
            double s = 0.0;
            for (int i = k + 1; i < n; i++) s += tr[i][k] * tr[i][k] + ti[i][k] * ti[i][k];
            s = Math.sqrt(s);
            if (s == 0.0) continue;
            double a0 = Math.hypot(tr[k + 1][k], ti[k + 1][k]);
            double pr = a0 == 0.0 ? 1.0 : tr[k + 1][k] / a0, pi = a0 == 0.0 ? 0.0 : ti[k + 1][k] / a0;
            double[] vr = new double[n], vi = new double[n];
            for (int i = k + 1; i < n; i++) { vr[i] = tr[i][k]; vi[i] = ti[i][k]; }
            vr[k + 1] += pr * s;
            vi[k + 1] += pi * s;
            double v2 = 0.0;
            for (int i = k + 1; i < n; i++) v2 += vr[i] * vr[i] + vi[i] * vi[i];
            // from the left: T = T - 2 v (v^H T) / v2
            for (int j = 0; j < n; j++) {
                double wr = 0.0, wi = 0.0;
                for (int i = k + 1; i < n; i++) {
                    wr += vr[i] * tr[i][j] + vi[i] * ti[i][j];
                    wi += vr[i] * ti[i][j] - vi[i] * tr[i][j];
                }
                for (int i = k + 1; i < n; i++) {
                    tr[i][j] -= 2 * (vr[i] * wr - vi[i] * wi) / v2;
                    ti[i][j] -= 2 * (vr[i] * wi + vi[i] * wr) / v2;
                }
            }
            reflectRight(tr, ti, vr, vi, v2, k + 1);
            reflectRight(qr, qi, vr, vi, v2, k + 1);
        }
    }

    /** M = M - 2 (M v) v^H / v2, v zero before index from. */
    private static void reflectRight(double[][] mr, double[][] mi, double[] vr, double[] vi, double v2, int from) {
        int n = mr.length;
        for (int i = 0; i < n; i++) {
            double wr = 0.0, wi = 0.0;
            for (int j = from; j < n; j++) {
                wr += mr[i][j] * vr[j] - mi[i][j] * vi[j];
                wi += mr[i][j] * vi[j] + mi[i][j] * vr[j];
            }
            for (int j = from; j < n; j++) {
                mr[i][j] -= 2 * (wr * vr[j] + wi * vi[j]) / v2;
                mi[i][j] -= 2 * (wi * vr[j] - wr * vi[j]) / v2;
            }
        }
    }

    /** Shifted QR iteration with Givens rotations: Hessenberg T becomes upper triangular. */
    private static void schur(double[][] tr, double[][] ti, double[][] qr, double[][] qi, double norm) {
        int n = tr.length;
        int hi = n - 1, iter = 0;
        double[] cs = new double[n], sr = new double[n], si = new double[n];
        while (hi > 0) {
            int l = hi;
            for (; l > 0; l--) {
                double s = Math.hypot(tr[l - 1][l - 1], ti[l - 1][l - 1]) + Math.hypot(tr[l][l], ti[l][l]);
                if (s == 0.0) s = norm;
                if (Math.hypot(tr[l][l - 1], ti[l][l - 1]) < EPS * s) {
                    tr[l][l - 1] = 0.0;
                    ti[l][l - 1] = 0.0;
                    break;
                }
            }
            if (l == hi) { hi--; iter = 0; continue; }
            if (++iter > 30 * n) throw new JampackException("Eigenvalue iteration did not converge");

            // Wilkinson shift: the eigenvalue of the trailing 2x2 block nearer its last entry
            double ar = tr[hi - 1][hi - 1], ai = ti[hi - 1][hi - 1], dr = tr[hi][hi], di = ti[hi][hi];
            double pr = (ar - dr) / 2, pi = (ai - di) / 2;
            double bcr = tr[hi - 1][hi] * tr[hi][hi - 1] - ti[hi - 1][hi] * ti[hi][hi - 1];
            double bci = tr[hi - 1][hi] * ti[hi][hi - 1] + ti[hi - 1][hi] * tr[hi][hi - 1];
            double qr2 = pr * pr - pi * pi + bcr, qi2 = 2 * pr * pi + bci;
            double m = Math.sqrt(Math.hypot(qr2, qi2)), t = Math.atan2(qi2, qr2) / 2;
            double rr = m * Math.cos(t), ri = m * Math.sin(t);
            if (Math.hypot(pr + rr, pi + ri) > Math.hypot(pr - rr, pi - ri)) { rr = -rr; ri = -ri; }
            double mur = dr + pr + rr, mui = di + pi + ri;
            if (iter % 10 == 0) { mur += Math.hypot(tr[hi][hi - 1], ti[hi][hi - 1]); } // exceptional shift

            for (int i = l; i <= hi; i++) { tr[i][i] -= mur; ti[i][i] -= mui; }
            for (int k = l; k < hi; k++) {
                double xr = tr[k][k], xi = ti[k][k], yr = tr[k + 1][k], yi = ti[k + 1][k];
                double ax = Math.hypot(xr, xi), r = Math.hypot(ax, Math.hypot(yr, yi));
                double c, s1, s2; // s = (x/|x|) conj(y) / r
                if (ax == 0.0) { c = 0.0; s1 = 1.0; s2 = 0.0; }
                else {
                    c = ax / r;
                    double ur = xr / ax, ui = xi / ax;
                    s1 = (ur * yr + ui * yi) / r;
                    s2 = (ui * yr - ur * yi) / r;
                }
                cs[k] = c; sr[k] = s1; si[k] = s2;
                for (int j = k; j < n; j++) {
                    double ar1 = tr[k][j], ai1 = ti[k][j], br = tr[k + 1][j], bi = ti[k + 1][j];
                    tr[k][j] = c * ar1 + s1 * br - s2 * bi;
                    ti[k][j] = c * ai1 + s1 * bi + s2 * br;
                    tr[k + 1][j] = -(s1 * ar1 + s2 * ai1) + c * br;
                    ti[k + 1][j] = -(s1 * ai1 - s2 * ar1) + c * bi;
                }
            }
            for (int k = l; k < hi; k++) {
                rotateColumns(tr, ti, k, Math.min(k + 2, hi) + 1, cs[k], sr[k], si[k]);
                rotateColumns(qr, qi, k, n, cs[k], sr[k], si[k]);
            }
            for (int i = l; i <= hi; i++) { tr[i][i] += mur; ti[i][i] += mui; }
        }
    }

    /** Columns k, k+1 of rows 0..rows-1 times G^H, G = [[c, s], [-conj(s), c]]. */
    private static void rotateColumns(double[][] mr, double[][] mi, int k, int rows, double c, double s1, double s2) {
        for (int i = 0; i < rows; i++) {
            double ar = mr[i][k], ai = mi[i][k], br = mr[i][k + 1], bi = mi[i][k + 1];
            mr[i][k] = c * ar + s1 * br + s2 * bi;
            mi[i][k] = c * ai + s1 * bi - s2 * br;
            mr[i][k + 1] = -(s1 * ar - s2 * ai) + c * br;
            mi[i][k + 1] = -(s1 * ai + s2 * ar) + c * bi;
        }
    }
}
