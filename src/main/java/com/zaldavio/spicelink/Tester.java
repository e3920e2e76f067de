package com.zaldavio.spicelink;

import com.zaldavio.hifreq.DataItem;

import java.io.File;
import java.util.Hashtable;

import javax.swing.JFileChooser;

/**
 * Test S-parameters and SPICE tools by creating a nested Subckt. 
 * Shows SPICE definition and sNp Touchstone files at the same time.
 *
 */
public class Tester {

    /**
     * Asks for S-parameter file, Creates a description, and form into subckt.
     * @return A Subckt class, or null if no file was selected.
     */
    private static Subckt loadSubckt()
    {
        // ask for file name

        JFileChooser fc = new JFileChooser();
        int retValue = fc.showOpenDialog(null);
        if(retValue != JFileChooser.APPROVE_OPTION)
        {
            System.out.println("Tests aborted.");
            return null;
        }


        File selFile = fc.getSelectedFile();
        String dsName = selFile.getName();

        DataItem sItem = new DataItem(selFile.getPath());

        // -- Test4: build a new circuit from the S-parameter file.
        Hashtable dataItemTable = new Hashtable();
        dataItemTable.put(dsName, sItem);

        // A static table, so every DataItemAdapter made after this resolves the block name from
        // it.
        DataItemAdapter.dataItems = dataItemTable;    // assign data items to S-adapter.

        System.out.println("**********  Test4: S-parameter " + dsName + "  **********");

        int numSPorts = sItem.getPortCount();
        // Ports 1 and 2 become the exposed nodes. Every other port is loaded with a resistor to
        // ground.
        String substr = ".subckt Spar2 node1 node2";
        // One S line plus numSPorts-2 resistors, so numSPorts must be at least 2.
        if(numSPorts < 2)
        {
            System.out.println("A 2-port or larger file is needed. Tests aborted.");
            return null;
        }
        String[] netlist = new String[numSPorts - 1]; // number of unconnected ports.

        // construct netlist line
        netlist[0] = "Sp1 ";
        for(int j = 0; j < numSPorts; j++)
            netlist[0] += "node" + (j+1) + " ";

        netlist[0] += dsName;


        // Terminate the remaining ports with 50 ohm to ground.
        for(int i = 0; i < numSPorts - 2; i++)
            netlist[i+1] = "R" + (i+1) + " node" + (i+3) + " 0 50";

        System.out.println(substr);
        for(int jj = 0; jj < netlist.length; jj++)
            System.out.println(netlist[jj]);

        return new Subckt(substr, netlist);
    }

    public static void main(String[] args)
    {
        File selFile;

        double[] f;

        String filePath = "";
        String fileName = "";

        // ask for output file name and folder
        JFileChooser fc = new JFileChooser();
        int retValue = fc.showSaveDialog(null);
        // Cancelling ends the run before anything is read or written.
        if(retValue != JFileChooser.APPROVE_OPTION)
        {
            System.out.println("Tests aborted.");
            return;
        }
        else
        {
            selFile = fc.getSelectedFile();
            // found file name.
            filePath = selFile.getParent();
            fileName = selFile.getName();
            System.out.println("Files saved in " + filePath + File.separator + fileName);
        }

        int numSPorts;
        DataItem outItem;

        f = new double[401];
        // 401 points from 100 kHz in even steps of (3e10 - 1e5)/400; the last point is 1e5 +
        // 2.99999e10 = 3e10 Hz.
        for(int i = 0; i < f.length; i++) f[i] = 1.0e5 + (double)i/(f.length - 1) * 2.99999e10;

        Subckt subckt = loadSubckt();
        if(subckt == null) return;

        outItem = subckt.sParameters(f);
        numSPorts = outItem.getPortCount();
        // The output name gets "_4.sNp" added, with N taken from the result's port count.
        outItem.writeFile("TOUCHSTONE", filePath + File.separator + fileName + "_4" + ".s" + numSPorts + "p", "MA");
        System.out.println("Done.");
    }
}
