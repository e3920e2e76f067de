/*
 * Runs a direct 10-point DFT on the ramp 0..9 and then the inverse DFT on the result, printing all
 * three sequences so the round trip can be checked by eye.
 */
package com.zaldavio.dsp;

public class TestDFT {

    public static void main(String[] args) {
        Complex[] data = new Complex[10];

        System.out.println("\nInitial sequence: ");
        for (int k=0; k<10; k++){
            data[k] = new Complex(k);
            System.out.println (k + ": " + data[k]);
        }


        // do forward conversion
        Complex[] freqData = new Complex[10];
        Complex w = new Complex();
        Complex s1;
        System.out.println("\nForward transform sequence: ");
        for (int k=0; k<10; k++){
            s1 = new Complex(0);
            for (int n=0; n<10; n++){
                // Twiddle factor exp(-j2πkn/10); the inverse loop uses the opposite sign.
                w = new Complex(0, -2.0*Math.PI*k*n/10.0);
                s1 = s1.add(data[n].multiply(w.exp()));
            }
            freqData[k] = new Complex(s1);
            System.out.println (k + ": " + freqData[k]);
        }

        // do inverse conversion
        Complex[] timeData = new Complex[10];
        System.out.println("\nBackward transform sequence: ");
        for (int k=0; k<10; k++){
            s1 = new Complex(0);
            for (int n=0; n<10; n++){
                w = new Complex(0, 2.0*Math.PI*k*n/10.0);
                s1 = s1.add(freqData[n].multiply(w.exp()));
            }
            // The inverse sum is N times the input, so scaling by 0.1 (1/10) restores it; k=3
            // should print about 3 + 0i.
            timeData[k]= new Complex(s1.scale(0.1));
            System.out.println (k + ": " + timeData[k]);
        }

    }

}
