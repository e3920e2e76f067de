/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** Matrix inverses. */
public class Inv {

    /** @return the inverse of the square matrix A, by Gauss-Jordan elimination with partial pivoting */
    public static Zmat o(Zmat a) {
        int n = a.nr;
        if (a.nc != n) throw new JampackException("Cannot invert a non-square matrix");
        double[][] r = new double[n][2 * n], m = new double[n][2 * n];
        double norm = 0.0;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                r[i][j] = a.re[i][j];
                m[i][j] = a.im[i][j];
                norm = Math.max(norm, Math.hypot(r[i][j], m[i][j]));
            }
            r[i][n + i] = 1.0;
        }
        for (int k = 0; k < n; k++) {
            int p = k;
            for (int i = k + 1; i < n; i++)
                if (Math.hypot(r[i][k], m[i][k]) > Math.hypot(r[p][k], m[p][k])) p = i;
            double pr = r[p][k], pi = m[p][k], pd = pr * pr + pi * pi;
            if (Math.sqrt(pd) <= 1.0e-14 * norm || pd == 0.0) throw new JampackException("Singular matrix");
            double[] t = r[p]; r[p] = r[k]; r[k] = t;
            t = m[p]; m[p] = m[k]; m[k] = t;
            // scale the pivot row by 1/pivot
            double ir = pr / pd, ii = -pi / pd;
            for (int j = 0; j < 2 * n; j++) {
                double x = r[k][j], y = m[k][j];
                r[k][j] = x * ir - y * ii;
                m[k][j] = x * ii + y * ir;
            }
            for (int i = 0; i < n; i++) {
                if (i == k) continue;
                double fr = r[i][k], fi = m[i][k];
                for (int j = 0; j < 2 * n; j++) {
                    r[i][j] -= fr * r[k][j] - fi * m[k][j];
                    m[i][j] -= fr * m[k][j] + fi * r[k][j];
                }
            }
        }
        Zmat c = new Zmat(n, n);
        for (int i = 0; i < n; i++)
            for (int j = 0; j < n; j++) {
                c.re[i][j] = r[i][n + j];
                c.im[i][j] = m[i][n + j];
            }
        return c;
    }

    /** @return the inverse of D, entry by entry */
    public static Zdiagmat o(Zdiagmat d) {
        Zdiagmat c = new Zdiagmat(d.n);
        for (int i = 0; i < d.n; i++) c.put(i, new Z().Div(Z.ONE, d.get(i)));
        return c;
    }
}
