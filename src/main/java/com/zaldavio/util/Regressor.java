/*
 * Least-squares fit of y against a constant plus chosen basis terms of x, solved by QR
 * decomposition from the Colt library. Each constructor copies its inputs and then calls fit,
 * which fills coefficients and residuals. Coefficient 0 is the intercept, and coefficient j
 * belongs to the term orders[j-1] as computed by termValue. Without orders the fit is just the
 * mean of y. The field skip leaves leading samples out of the fit, and errorNorm condenses the
 * residuals into one relative error.
 */
package com.zaldavio.util;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.QRDecomposition;

public class Regressor {
    /**
     * y values no larger than this in magnitude are left out of errorNorm, so it never divides by
     * them.
     */
    private static double threshold = 1.e-31;
    private int[] orders;
    private double[] xs;
    private double[] ys;
    /**
     * Number of leading samples left out of the fit: 0 from the private constructor, 2 from the
     * public four-argument one.
     */
    private int skip;
    private  double[] coefficients;
    private double[] residuals;

    public Regressor(){}

    private Regressor(int[] interpolationOrders, double[] x, double[] y){
        if (interpolationOrders==null){
            orders=null;
        } else {
            orders = interpolationOrders.clone();
        }
        // fit works only on these copies, so later changes to the caller's arrays have no effect.
        xs=x.clone();
        ys=y.clone();
        skip=0;
        fit();
    }
    public Regressor(int[] interpolationOrders, double[] x, double[] y, int excessOrder){
        if (interpolationOrders==null){
            orders=null;
        } else {
            orders = interpolationOrders.clone();
        }
        xs=x.clone();
        ys=y.clone();
        //the parameter value excessOrder is not used
        skip=2;
        fit();
    }
    /**
     * Returns the internal array, not a copy; it is null after the no-argument constructor, which
     * never calls fit.
     */
    public final double[] getCoefficients() {
        return coefficients;
    }

    private double errorNorm(){
        double result =0.0;
        int npoints=0;
        for (int i = 0; i < residuals.length; i++) {
           if (Math.abs(ys[i])>threshold){
            npoints++;
            double diff = residuals[i]/ys[i];
            result += diff*diff;
           }
        }
        // Root of the summed squared relative residuals divided by the count; two counted
        // residuals of 0.03 and 0.04 give 0.05/2 = 0.025. With no counted point it is 0.0/0,
        // giving NaN.
        result = Math.sqrt(result)/npoints;
        return result;
    }

    /**
     * Value of the basis term selected by order at x: -1 is 1/x, 1..4 are powers,
     * 10 is sqrt, 20..23 are sin, cos, tan, cot, 25 is exp, 30 and 31 are sinh and cosh,
     * orders above 100 are the power (order-100); any other order gives 0.
     */
    private static double termValue(int order, double x){
        double value = 0.0;
        switch (order) {
            case -1:
                // x = 0 gives an infinite value here.
                value = 1.0 / x;
                break;
            case 1:
                value = x;
                break;
            case 2:
                value = x * x;
                break;
            case 3:
                value = x * x * x;
                break;
            case 4:
                {
                    double square = x * x;
                    value = square * square;
                    break;
                }
            case 10:
                value = Math.sqrt(x);
                break;
            case 20:
                value = Math.sin(x);
                break;
            case 21:
                value = Math.cos(x);
                break;
            case 22:
                value = Math.tan(x);
                break;
            case 23:
                value = 1.0 / Math.tan(x);
                break;
            case 25:
                value = Math.exp(x);
                break;
            case 30:
                value = Math.sinh(x);
                break;
            case 31:
                value = Math.cosh(x);
                break;
            default:
                // For example, order 105 gives x to the fifth power.
                if (order > 100) {
                    value = Math.pow(x, order - 100);
                }
                break;
        }
        return value;
    }

    private void fit(){
        if (this.orders==null || this.orders.length==0){
            this.coefficients = new double[1];
            double sum = 0.0;
            // With no basis terms, the best constant is the mean of the kept samples; when k is 0
            // the mean is 0.0/0, giving NaN.
            int k = xs.length-skip;
            for (int i = 0; i < k; i++) {
                sum += ys[i+skip];
            }
            this.coefficients[0]=sum/k;
            this.residuals = new double[k];
            for (int i = 0; i < this.residuals.length; i++) {
                this.residuals[i] = ys[i+skip]-this.coefficients[0];
            }
        } else {
            //QR decomposition
            final int n = this.orders.length;
            final int k = xs.length - skip;
            // Design matrix with one row per kept sample: column 0 holds 1 for the intercept, and
            // each later column holds one basis term. For orders {1,2}, a row is 1, x, x².
            DoubleMatrix2D m1 = new DenseDoubleMatrix2D(k, n + 1);
            DoubleMatrix2D m2 = new DenseDoubleMatrix2D(k, 1);

            for (int i = 0; i < k; i++) {
                m2.setQuick(i, 0, ys[i + skip]);
                for (int j = 0; j < n + 1; j++) {
                    if (j == 0) {
                        m1.setQuick(i, j, 1.0);
                    } else {
                        m1.setQuick(i, j, termValue(orders[j - 1], xs[i + skip]));
                    }
                }
            }
            // solve returns the least-squares solution; Colt rejects a rank-deficient matrix with
            // an IllegalArgumentException.
            final QRDecomposition qr = new QRDecomposition(m1);
            DoubleMatrix2D m3 = qr.solve(m2);
            this.coefficients = new double[m3.rows()];
            for (int i = 0; i < this.coefficients.length; i++) {
                this.coefficients[i] = m3.get(i, 0);
            }
            this.residuals = new double[k];
            for (int i = 0; i < k; i++) {
                double yest=0;
                for (int j = 0; j < this.coefficients.length; j++) {
                    yest += m1.get(i,j)*this.coefficients[j];
                }
                // Observed minus fitted value, rebuilt from the same design matrix row.
                this.residuals[i] =  m2.get(i,0)-yest;
            }
        }
    }


    /**
     * Samples 1.2 + 2.5x + 8x² plus a small sine, at most 0.002, and fits orders {1,2}, so the
     * printed coefficients should lie close to 1.2, 2.5 and 8.
     */
    public static void main(String[] args){
        double []x=new double[60];
        double []y=new double[60];
        for (int i=0;i<x.length;i++){
            x[i] = 0.2*i;
            y[i]=1.2+2.5*x[i]+8*x[i]*x[i]+0.002*Math.sin((double)i/60);
        }
        int[] orders = new int[]{1,2};
        Regressor r = new Regressor(orders,x,y);
        double[] coeffs = r.getCoefficients();
        for (int i = 0; i < coeffs.length; i++) {
            System.out.println("c["+i+"]="+coeffs[i]);
        }
        System.out.println("Error norm="+r.errorNorm());

    }
}
