/*
 * Models an ideal zero-length connection between two nodes, parsed from a netlist line such as "T1
 * n1 n2". computeSParams returns a fresh 2x2 matrix with no reflection and full transmission at
 * any frequency, printSParams prints it row by row, and computeNodes renders the element as a
 * zero-ohm resistor line for a SPICE netlist.
 */
package com.zaldavio.spicelink;

import com.zaldavio.dsp.Complex;

import java.util.StringTokenizer;

/**
 * The Thru gives a 0-length connection of 2 nodes.
 */
public class Thru extends ComponentModel implements Device
{
    /**
     * Shared by every Thru and never reset, so each computeNodes call takes the next number: the
     * first call gives Rthru_1, a second call on the same object gives Rthru_2.
     */
    private static int thruCount = 0;

    public Thru(String netMap)
    {
        // Tokens after the second node are ignored; fewer than three tokens makes nextToken throw
        // NoSuchElementException.
        StringTokenizer st = new StringTokenizer(netMap);
        name = st.nextToken();
        nodes = new String[2];
        nodes[0] = st.nextToken();
        nodes[1] = st.nextToken();

        elements = new ComponentParameter[1];
        elements[0] = new ComponentParameter("NUMBER", "Thru", "0", 2, null, true, "Thru element");
    }


    @Override
    public final Complex[][] computeSParams(double freq)
    {
        sParameters = new Complex[2][2];

        // S11 = S22 = 0 and S12 = S21 = 1, so a wave entering either port leaves the other
        // unchanged.
        sParameters[0][0] = new Complex(0.0);
        sParameters[0][1] = new Complex(1.0);
        sParameters[1][0] = new Complex(1.0);
        sParameters[1][1] = new Complex(0.0);

        return sParameters;
    }

    @Override
    public final void printSParams(double freq)
    {
        // Just do a test print out.
        System.out.println("S-parameter block from " + name + ":");

        Complex[][] sParam = computeSParams(freq);

        for(int i = 0; i < sParam.length; i++)
        {
            for(int j = 0; j < sParam[i].length; j++)
            {
                System.out.print(sParam[i][j].toString() + " ");
            }
            System.out.println();
        }
    }

    @Override
    public final String computeNodes()
    {
        StringBuffer nodeLine = new StringBuffer();

        thruCount++;
        nodeLine.append("Rthru_" + thruCount + " ");
        for(int i1 = 0; i1 < nodes.length; i1++)
            nodeLine.append(nodes[i1] + " ");

        nodeLine.append("R=0");

        return nodeLine.toString();
    }

    public static void main(String[] args)
    {
        Thru dee = new Thru("T1 n1 n2");

        dee.printSParams(0.0);
    }
}
