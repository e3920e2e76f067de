package com.zaldavio.dsp;

/**
 * A complex number with value semantics: every operation returns a new Complex and leaves its
 * operands unchanged; addInPlace alone changes the receiver.
 */
public class Complex {
    private double re;
    private double im;

    public Complex() {
        this(0.0, 0.0);
    }

    public Complex(double re) {
        this(re, 0.0);
    }

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public Complex(Complex c) {
        // Copies the parts; a null c throws NullPointerException.
        this(c.re, c.im);
    }

    public double real() { return re; }
    public double re() { return real(); }
    public double getReal() { return real(); }

    public double imag() { return im; }
    public double im() { return imag(); }
    public double getImag() { return imag(); }

    /** @return the modulus |z| */
    public double abs() { return Math.hypot(re, im); }
    public double magnitude() { return abs(); }

    /** @return the phase in radians, in (-pi, pi] */
    public double arg() { return Math.atan2(im, re); }

    public Complex add(Complex w) { return new Complex(re + w.re, im + w.im); }
    public Complex plus(Complex w) { return add(w); }

    public Complex subtract(Complex w) { return new Complex(re - w.re, im - w.im); }
    public Complex minus(Complex w) { return subtract(w); }

    public Complex multiply(Complex w) {
        // (a+bj)(c+dj) = (ac-bd) + (ad+bc)j; e.g. (1+2j)(3+4j) gives (-5, 10).
        return new Complex(re * w.re - im * w.im, re * w.im + im * w.re);
    }
    public Complex times(Complex w) { return multiply(w); }

    public Complex multiply(double a) { return new Complex(re * a, im * a); }
    public Complex scale(double a) { return multiply(a); }
    public Complex times(double a) { return multiply(a); }

    public Complex divide(Complex w) {
        // d is |w|^2; a zero w gives infinite or NaN parts rather than an exception. E.g.
        // (1+2j)/(3+4j): d=25, giving (11/25, 2/25) = (0.44, 0.08).
        double d = w.re * w.re + w.im * w.im;
        return new Complex((re * w.re + im * w.im) / d, (im * w.re - re * w.im) / d);
    }

    public Complex negate() { return new Complex(-re, -im); }

    public Complex conjugate() { return new Complex(re, -im); }

    public Complex exp() {
        double m = Math.exp(re);
        return new Complex(m * Math.cos(im), m * Math.sin(im));
    }

    /** @return the principal logarithm ln|z| + j arg z */
    public Complex log() { return new Complex(Math.log(abs()), arg()); }

    /** @return the principal square root (real part not negative) */
    public Complex sqrt() { return pow(this, 0.5); }

    /** @return the principal power |z|^p exp(j p arg z) */
    public static Complex pow(Complex z, double p) {
        // E.g. sqrt of -4: m=2 and a=pi/2, giving about (1.2e-16, 2), since cos(pi/2) is not
        // exactly zero in doubles.
        double m = Math.pow(z.abs(), p);
        double a = p * z.arg();
        return new Complex(m * Math.cos(a), m * Math.sin(a));
    }

    /** Adds w to this number. */
    public void addInPlace(Complex w) {
        // Any other reference to this object sees the change, unlike the operations that return a
        // new Complex.
        re += w.re;
        im += w.im;
    }

    @Override
    public String toString() {
        return "(" + re + ", " + im + ")";
    }
}
