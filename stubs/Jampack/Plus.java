/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** Matrix sums. */
public class Plus {

    /** @return A + B */
    public static Zmat o(Zmat a, Zmat b) {
        if (a.nr != b.nr || a.nc != b.nc) throw new JampackException("Matrices not conformable for addition");
        Zmat c = new Zmat(a.nr, a.nc);
        for (int i = 0; i < a.nr; i++)
            for (int j = 0; j < a.nc; j++) {
                c.re[i][j] = a.re[i][j] + b.re[i][j];
                c.im[i][j] = a.im[i][j] + b.im[i][j];
            }
        return c;
    }
}
