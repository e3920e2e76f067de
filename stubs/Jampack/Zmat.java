/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** A complex matrix; put and get copy values. */
public class Zmat {
    public int nr;
    public int nc;
    double[][] re;
    double[][] im;

    /** A zero matrix of nr rows and nc columns. */
    public Zmat(int nr, int nc) {
        this.nr = nr;
        this.nc = nc;
        re = new double[nr][nc];
        im = new double[nr][nc];
    }

    /**
     * Always 0-based here, ignoring Parameters; Jampack offsets by its base index.
     */
    public Z get(int i, int j) {
        return new Z(re[i][j], im[i][j]);
    }

    public void put(int i, int j, Z a) {
        re[i][j] = a.re;
        im[i][j] = a.im;
    }
}
