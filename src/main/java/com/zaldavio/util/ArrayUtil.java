package com.zaldavio.util;

import com.zaldavio.dsp.Complex;

public class ArrayUtil {
    public static double[] subarray(double[] vect, int start){
        // Returns the same array rather than a copy when start is 0.
        if (start==0){ return vect;} //nothing to do
        double[] result = null;
        int end = vect.length;
        int len = vect.length;
        // With end fixed to the length, only start is really checked; start equal to the length is
        // rejected, so an empty result is never produced and null is returned instead.
        if ((start < 0) || (start > end) || (start>len-1) || (end < 0) || (end > len)) {
            System.out.println("Illegal indices.");
            return result;
        }
        result = new double[end - start];
        for(int i=0;i<result.length;i++){ result[i]=vect[start+i];}
        return result;
    }

    public static double[] linspace(double first, double last, int n){
        double[] vect = new double[n];
        for(int i=0;i<n;i++){
            // Evenly spaced from first to last, e.g. 1e8, 1e10 and n=3 give 1e8, 5.05e9, 1e10; n=1
            // divides by zero and gives NaN.
            vect[i]= first + (last - first) * i / (n-1);}
        return vect;
    }

    public static int[] sequence(int n){ int[] vect= new int[n];
        // Values run from 1 to n, not from 0.
        for(int i=0;i<n;i++){vect[i]=i+1;}
        return vect;
    }
    public static int[] sequence(int n, int start){ int[] vect= new int[n];
        for(int i=0;i<n;i++){vect[i]=start+ i;}
        return vect;
    }
    /** @return every period-th sample of x, from the first; a partial last period is dropped */
    public static double[] decimate(double[] x, int period){
        double[] result = new double[x.length/period];
        for (int k=0; k<result.length; k++){ result[k] = x[k*period];}
        return result;
    }
    public static double[] realParts(Complex[] zs){
        double[] result = new double[zs.length];
        for(int k=0;k<result.length;k++){ result[k]=zs[k].getReal();}
        return result;
    }
    public static double[] imagParts(Complex[] zs){
        double[] result = new double[zs.length];
        for(int k=0;k<result.length;k++){ result[k]=zs[k].getImag();}
        return result;
    }
    private static int signChangeIndex(double[] zs){
        int result=-1;//none
        for(int k=1;k<zs.length;k++){
            // A zero sample never counts as a sign change, since the product is then not negative.
            if ((zs[k-1]*zs[k])<0){ result = k; break;}
        }
        return result;
    }

    /** Finds the first index where the real parts change sign and the first index where the imaginary parts change sign,
     * and returns the higher of the two (-1 if neither changes sign).
     *
     * */
    public static int maxSignChangeIndex(Complex[] zs){
        double[] zsr = ArrayUtil.realParts(zs);
        double[] zsi = ArrayUtil.imagParts(zs);
        int i = signChangeIndex(zsr);
        int j = signChangeIndex(zsi);

        // -1 only when neither part changes sign.
        return Math.max(i, j);
    }

    public static void main(String[] args){
        double[] ze = new double[100];
        for(int i=0;i<ze.length;i++) ze[i]=i;
        double[] z1=subarray(ze, 10);
        for(int i=0;i<ze.length;i++) {
            System.out.print(i+", orig=" + ze[i] + ", ");
            if(i<z1.length){
                System.out.println("sub1=" + z1[i]);
            } else {
                System.out.println("sub1=");
            }
        }
    }
}
