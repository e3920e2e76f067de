/*
 * Reads the file named by the first argument and prints its port count, parameter type, matrix
 * size and up to nMax frequency rows. It then sets the parameter type from -t, converts for "Y" or
 * "Z", and writes test.snp and test.citi in magnitude/angle form. -n sets the row limit (default
 * 100), and -t sets the type (default "S").
 */
package com.zaldavio.hifreq;

import com.zaldavio.dsp.Complex;

/**
 * <p>Test program. Reads the file named by the first command line argument, lists some of its
 * data to System.out and writes it out again in Touchstone and CITI form.</p>
 */
public class Test_DataItem {    

    /**
     *
     * @param argv command line arguments
     */
    public static void main(String argv[]) {
        String fileName, extType = "S";
        int nMax = 100;
        
        if (argv.length == 0 || argv == null) {
            System.out.println("possible arguments are:");
            System.out.println("    <fileName>");
            System.out.println("    -n <Nmax>: number of lines to be listed");
            System.out.println("    -t <extType>: S/Y/Z type of variable");
            System.exit(0);
        }
        
        fileName = argv[0];
        
        // The scan starts at index 0, so the file name is also compared with "-n" and "-t"; each
        // flag takes the argument that follows it.
        for (int i = 0; i < argv.length; i++) {
            if (argv[i].equals("-n")) {
                nMax = Integer.valueOf(argv[i + 1]).intValue();
            }
            
            if (argv[i].equals("-t")) {
                extType = argv[i + 1];
            }
        }
        
        System.out.println("Testing DataItem main routine");
        DataItem network = new DataItem();
        
        /* Touchstone if the extension starts with s or t,
                     CITI file otherwise */
        if (fileName.charAt(fileName.lastIndexOf('.') + 1) == 's'
            || fileName.charAt(fileName.lastIndexOf('.') + 1) == 'S'
            || fileName.charAt(fileName.lastIndexOf('.') + 1) == 't'
            || fileName.charAt(fileName.lastIndexOf('.') + 1) == 'T') {
            network.readTouchstone(fileName);
        } else {
            network.readCitiFile(fileName);
        }
        
        int nPort = network.getPortCount();
        System.out.println("Number of ports: " + nPort);
        
        double[] freq = network.getFrequencies();
        Complex[][] S = network.getSParameters();
        System.out.println("Type: " + network.getParameterType());
        
        // S is indexed [parameter][frequency], so S.length counts parameters and S[0].length
        // counts frequency points.
        System.out.println("Data is a " + S.length + " by " + S[0].length + " complex matrix");
        
        for (int i = 0; i < S[0].length; i++) {
            System.out.print("f=" + freq[i] + ": ");
            
            for (int k = 0; k < S.length; k++) {
                System.out.print(S[k][i].toString() + " ");
            }
            
            System.out.println();
            
            // Stops after row nMax-1, so exactly nMax rows are printed. With nMax at 0 or below
            // the test never matches and every row is printed.
            if (i == (nMax - 1)) {
                break;
            }
        }
        
        network.setParameterType(extType);
        
        // "S" (the default) takes neither branch and is written with no conversion.
        if (extType.equals("Y")) {
            network.convertZToY();
        } else if (extType.equals("Z")) {
            network.convertSToZ();
        }
        
        network.writeFile("Touch", "test.snp", "MA");
        network.writeFile("Citi", "test.citi", "MA");
    }
}
