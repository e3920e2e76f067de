/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** Matrix products. */
public class Times {

    /** @return A B */
    public static Zmat o(Zmat a, Zmat b) {
        if (a.nc != b.nr) throw new JampackException("Unconformity in product");
        Zmat c = new Zmat(a.nr, b.nc);
        for (int i = 0; i < a.nr; i++)
            for (int k = 0; k < a.nc; k++) {
                double xr = a.re[i][k], xi = a.im[i][k];
                for (int j = 0; j < b.nc; j++) {
                    c.re[i][j] += xr * b.re[k][j] - xi * b.im[k][j];
                    c.im[i][j] += xr * b.im[k][j] + xi * b.re[k][j];
                }
            }
        return c;
    }

    /** @return A D (column j of A scaled by d_j) */
    public static Zmat o(Zmat a, Zdiagmat d) {
        if (a.nc != d.n) throw new JampackException("Unconformity in product");
        Zmat c = new Zmat(a.nr, a.nc);
        for (int i = 0; i < a.nr; i++)
            for (int j = 0; j < a.nc; j++) {
                c.re[i][j] = a.re[i][j] * d.re[j] - a.im[i][j] * d.im[j];
                c.im[i][j] = a.re[i][j] * d.im[j] + a.im[i][j] * d.re[j];
            }
        return c;
    }

    /** @return D A (row i of A scaled by d_i) */
    public static Zmat o(Zdiagmat d, Zmat a) {
        if (a.nr != d.n) throw new JampackException("Unconformity in product");
        Zmat c = new Zmat(a.nr, a.nc);
        for (int i = 0; i < a.nr; i++)
            for (int j = 0; j < a.nc; j++) {
                c.re[i][j] = d.re[i] * a.re[i][j] - d.im[i] * a.im[i][j];
                c.im[i][j] = d.re[i] * a.im[i][j] + d.im[i] * a.re[i][j];
            }
        return c;
    }

    /** @return z A */
    public static Zmat o(Z z, Zmat a) {
        Zmat c = new Zmat(a.nr, a.nc);
        for (int i = 0; i < a.nr; i++)
            for (int j = 0; j < a.nc; j++) {
                c.re[i][j] = z.re * a.re[i][j] - z.im * a.im[i][j];
                c.im[i][j] = z.re * a.im[i][j] + z.im * a.re[i][j];
            }
        return c;
    }
}
