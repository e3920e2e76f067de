/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** Matrix differences and negation. */
public class Minus {

    /** @return A - B */
    public static Zmat o(Zmat a, Zmat b) {
        return Plus.o(a, o(b));
    }

    /** @return A - D */
    public static Zmat o(Zmat a, Zdiagmat d) {
        if (a.nr != d.n || a.nc != d.n) throw new JampackException("Matrices not conformable for subtraction");
        Zmat c = Plus.o(a, new Zmat(a.nr, a.nc));
        for (int i = 0; i < d.n; i++) {
            c.re[i][i] -= d.re[i];
            c.im[i][i] -= d.im[i];
        }
        return c;
    }

    /** @return D - A */
    public static Zmat o(Zdiagmat d, Zmat a) {
        return o(o(a, d));
    }

    /** @return -A */
    public static Zmat o(Zmat a) {
        Zmat c = new Zmat(a.nr, a.nc);
        for (int i = 0; i < a.nr; i++)
            for (int j = 0; j < a.nc; j++) {
                c.re[i][j] = -a.re[i][j];
                c.im[i][j] = -a.im[i][j];
            }
        return c;
    }
}
