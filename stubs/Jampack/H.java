/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** Transposition. */
public class H {

    /** @return the plain transpose of A (not conjugated) */
    public static Zmat trans(Zmat a) {
        Zmat c = new Zmat(a.nc, a.nr);
        for (int i = 0; i < a.nr; i++)
            for (int j = 0; j < a.nc; j++) {
                c.re[j][i] = a.re[i][j];
                c.im[j][i] = a.im[i][j];
            }
        return c;
    }
}
