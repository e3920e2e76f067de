/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** A complex diagonal matrix; put and get copy values. */
public class Zdiagmat {
    public int n;
    double[] re;
    double[] im;

    /** A zero diagonal matrix of order n. */
    public Zdiagmat(int n) {
        this.n = n;
        re = new double[n];
        im = new double[n];
    }

    /** A diagonal matrix of order n with every diagonal entry equal to v. */
    public Zdiagmat(int n, Z v) {
        this(n);
        for (int i = 0; i < n; i++) put(i, v);
    }

    /**
     * Always 0-based here, ignoring Parameters; Jampack offsets by its base index.
     */
    public Z get(int i) {
        return new Z(re[i], im[i]);
    }

    public void put(int i, Z a) {
        re[i] = a.re;
        im[i] = a.im;
    }
}
