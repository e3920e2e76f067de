/*
 * Loads one four-port Touchstone file and cascades it with itself through
 * CubicSpline.cascadeWithOption, with ports {1,2} and {3,4} given for both copies. This is done
 * once with option 2 and once with option 1, and each result is written as a separate
 * real/imaginary file.
 */
package com.zaldavio.hifreq;

import java.io.File;

public class Test_Cascade {
    
    /**
     * Set only in the constructor; main creates an instance just to read this directory.
     */
    private String outputDir;
    
    public Test_Cascade() {
        outputDir = "D:\\workArea\\simu_methods\\tests\\hifreq";
    }

    /**
     * Test routine
     * @param argv of String
     */
    public static void main(String argv[]) {       
        Test_Cascade testGenerator = new Test_Cascade();        
        DataItem traces = new DataItem((testGenerator.outputDir + File.separator
                + "traces_angle_45.s4p"));
        
        DataItem connectorInThru = CubicSpline.cascadeWithOption(traces, new int[] {1,2}, new int[] {3,4},
                traces, new int[] {1,2}, new int[] {3,4}, 2); 
        
        connectorInThru.writeFile("S2P", testGenerator.outputDir + File.separator + "traces_angle_45_THRUR.s4p", "RI");
        
        DataItem connectorInThru2 = CubicSpline.cascadeWithOption(traces, new int[] {1,2}, new int[] {3,4},
                traces, new int[] {1,2}, new int[] {3,4}, 1);
        
        connectorInThru2.writeFile("S2P", testGenerator.outputDir + File.separator + "traces_angle_45_THRUL.s4p", "RI");
    }
}
