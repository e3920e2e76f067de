/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** A mutable complex number: each operation writes its result into this Z and returns it. */
public class Z {
    public static final Z ONE = new Z(1.0, 0.0);
    public static final Z ZERO = new Z(0.0, 0.0);

    public double re;
    public double im;

    public Z() {
        this(0.0, 0.0);
    }

    public Z(double x) {
        this(x, 0.0);
    }

    public Z(double x, double y) {
        re = x;
        im = y;
    }

    public Z(Z a) {
        this(a.re, a.im);
    }

    private Z set(double x, double y) {
        re = x;
        im = y;
        return this;
    }

    /** this = a + b */
    public Z Plus(Z a, Z b) {
        return set(a.re + b.re, a.im + b.im);
    }

    /** this = a - b */
    public Z Minus(Z a, Z b) {
        return set(a.re - b.re, a.im - b.im);
    }

    /** this = a * b */
    public Z Times(Z a, Z b) {
        return set(a.re * b.re - a.im * b.im, a.re * b.im + a.im * b.re);
    }

    /** this = a * b */
    public Z Times(double a, Z b) {
        return set(a * b.re, a * b.im);
    }

    /** this = a / b */
    public Z Div(Z a, Z b) {
        double d = b.re * b.re + b.im * b.im;
        if (d == 0.0) throw new JampackException("Divide by zero");
        return set((a.re * b.re + a.im * b.im) / d, (a.im * b.re - a.re * b.im) / d);
    }

    /** this = a / b */
    public Z Div(Z a, double b) {
        if (b == 0.0) throw new JampackException("Divide by zero");
        return set(a.re / b, a.im / b);
    }

    /** this = the principal square root of a (real part not negative) */
    public Z Sqrt(Z a) {
        double m = Math.sqrt(Math.hypot(a.re, a.im));
        double t = Math.atan2(a.im, a.re) / 2;
        return set(m * Math.cos(t), m * Math.sin(t));
    }
}
