package com.zaldavio.spicelink;

import Jampack.Inv;
import Jampack.Plus;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;
import com.zaldavio.hifreq.DataItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A Subckt is a vector-SPARAM block where elements can be described via spice-like netlist.
 * It is derived from ComponentModel in order to implement Device, i.e. report components as a single block.
 */
public class Subckt extends ComponentModel implements Device
{
    private boolean ready = false;
    private String nodeLine = "";

    //===== Topology-describing fields =====//

    // number of global nodes that are exposed to the parent Subckt.
    private int exposedCount;
    // The list of all global nodes of the Subckt.
    // First exposedCount elements of globalNodes is the exposed ones.
    private List globalNodes;
    // The list of all local nodes.
    private List localNodes;

    // Maps each local index to global index, e.g. {0,1,2,1,2,3} for g={n1,n2,n3,n4}.
    private List localToGlobalList;
    // Maps global node names to local indices, e.g. {n1=>{0}, n2=>{1,3}, n3=>{2,4}, n4=>{5}}
    private Hashtable globalToLocal;
    // array alternative to localToGlobalList
    private int[] localToGlobalIndex;

    // An array mapping each global index to a set of local indices. No repetition of global names.
    private Set[] globalToLocalSets;

    // Internal name of this subckt block.
    private String subcktName;

    // Maps 1 local index to 1 permuted index.
    private int[] localToPermuted;
    // Maps permuted index to local index.
    private int[] permutedToLocal;
    //===================================//


    // ===== S-parameter related fields ====//
    // The devices created from the effective netlist lines.
    private Device[] devices;

    // Number of S-parameter elements in this subckt
    private int nestedCount = 0;
    //=======================================//


    //============ Constructors ================
    public Subckt()
    {

    }


    /**
     * Gets a list of SPICE-netlist style nodes and and a list of elements and transforms them into S-parameter devices.<P>
     * Mutual inductors are grouped with their inductors into lines joined by "|".
     * @param headerString the ".subckt" header line with the subckt name and its exposed nodes
     * @param elements the element lines of the subckt
     */
    public Subckt(String headerString, String[] elements)
    {
        StringBuffer sb = new StringBuffer();

        StringTokenizer st = new StringTokenizer(headerString);
        // The count is overwritten from the filtered node line before it is used.
        int count = st.countTokens(); // 1 + numNodes;

        while (st.hasMoreElements())
        {
            String nextToken = st.nextToken();
            // Ground names are dropped from the header, so a grounded port never becomes an
            // exposed node.
            if(nextToken.equalsIgnoreCase("GND") || nextToken.equals("0"))
                continue;
            sb.append(nextToken + " ");
        }

        // The header keyword and the subckt name stay in nodeLine, which is why two tokens are
        // subtracted later.
        nodeLine = sb.toString();

        // -- Here, rearrange mutual inductive lines. --

        // Store all non-mutual element lines into newElementList.
        List newElementList = new ArrayList();

        // Suppress mutual inductor into separate groups. Devices of the same group are connected by string "|".
        Hashtable mutualElementTable = new Hashtable();  // lineString by name
        // Mutual elements keep their order of appearance here, so grouping follows netlist order.
        List mutualNodeList = new ArrayList();          // a list of mutual element names.
        Hashtable mutualNodeTable = new Hashtable();    // stringPair by mutual element name.
        for(int i = 0; i < elements.length; i++)
        {
            // store all inductors and mutual inductors into Hashtable and set aside.
            if(elements[i].toUpperCase().startsWith("L"))
            {
                // keep inductor lines by name.
                StringTokenizer ind = new StringTokenizer(elements[i]);
                String name = ind.nextToken();
                mutualElementTable.put(name, elements[i]);
            }
            else if(elements[i].toUpperCase().startsWith("M"))
            {
                StringTokenizer st2 = new StringTokenizer(elements[i]);
                int numPorts = st2.countTokens();

                // Only "Mxx La Lb value" lines are kept; an M line with another token count is
                // dropped without a message.
                if(numPorts == 4) // Allow only mutual coupling between 2 inductors.
                {
                    String designator = st2.nextToken();
                    mutualElementTable.put(designator, elements[i]);
                    mutualNodeList.add(designator);

                    String nodeA = st2.nextToken();
                    String nodeB = st2.nextToken();
                    StringPair np = new StringPair(nodeA, nodeB);
                    mutualNodeTable.put(designator, np);
                }
            }
            else newElementList.add(elements[i]);
        }

        // With no coupling, every held inductor line goes back unchanged, in the Hashtable's own
        // order.
        if(mutualNodeList.size() == 0) // if no mutual design found, just add all L back.
        {
            Enumeration en = mutualElementTable.keys();
            while(en.hasMoreElements())
            {
                String key = (String)en.nextElement();
                {
                    String line = key;
                    if(key.toUpperCase().startsWith("L"))
                        newElementList.add((String)mutualElementTable.get(line));
                }
            }
        }
        else // mutual elements exist.
        {
            // A vector of Set. Each set contains String of mutual element name.
            Vector groupVector = new Vector();

            // The first coupling always starts its own group, because there is no group yet to
            // join.
            boolean first = false;

            // in the list of mutual inductors, group those connected together
            for(Iterator it = mutualNodeList.iterator(); it.hasNext();)
            {
                String mutualName = (String)it.next();
                String nodeA = ((StringPair)mutualNodeTable.get(mutualName)).a;
                String nodeB = ((StringPair)mutualNodeTable.get(mutualName)).b;

                // for the first design, just add into the grouperVector.
                if(!first)
                {
                    groupVector.addElement(newNodeSet(nodeA, nodeB, mutualName));
                    first = true;
                    continue;
                }
                else
                {
                    boolean grouped = false;
                    Set joined = null;    // the group this coupling joined first
                    //loop through the grouper set and find if a new coupling device can be added.
                    for(int i = 0; i < groupVector.size(); i++)
                    {
                        Set tempSet = (Set)groupVector.elementAt(i);
                        // Both tests run against the same set, so a coupling that touches an
                        // inductor in a group joins that group. A coupling between two groups
                        // merges the later group into the first.
                        if(tempSet.contains(nodeA))
                        {
                            tempSet.add(nodeB); tempSet.add(mutualName);
                            groupVector.setElementAt(tempSet, i);
                            grouped = true;
                        }
                        if(tempSet.contains(nodeB))
                        {
                            tempSet.add(nodeA); tempSet.add(mutualName);
                            groupVector.setElementAt(tempSet, i);
                            grouped = true;
                        }
                        if(joined != null && tempSet.contains(mutualName))
                        {
                            joined.addAll(tempSet);
                            groupVector.removeElementAt(i--);
                        }
                        else if(tempSet.contains(mutualName)) joined = tempSet;
                    }

                    if(!grouped) // create a new group of mutual devices.
                    {
                        groupVector.addElement(newNodeSet(nodeA, nodeB, mutualName));
                    }
                }
            }


            // Each group holds inductor names and M names. Their lines are joined with " | " into
            // one line, and createElement makes that line a CoupledInd when it starts with "L".
            for(int i = 0; i < groupVector.size(); i++)
            {
                Set tempSet = (Set)groupVector.elementAt(i);
                StringBuffer periodLine = new StringBuffer();
                for(Iterator it = tempSet.iterator(); it.hasNext();)
                {
                    periodLine.append((String)mutualElementTable.get(it.next()));
                    if(it.hasNext()) periodLine.append(" | ");
                }

                newElementList.add(periodLine.toString());
            }

            // Inductors in no coupling group go back unchanged.
            for(Enumeration en = mutualElementTable.keys(); en.hasMoreElements();)
            {
                String key = (String)en.nextElement();
                boolean coupled = false;
                for(int i = 0; i < groupVector.size(); i++)
                    if(((Set)groupVector.elementAt(i)).contains(key)) coupled = true;
                if(key.toUpperCase().startsWith("L") && !coupled)
                    newElementList.add((String)mutualElementTable.get(key));
            }
        }

        // ==== Recompile a new "elements[]" out of newElementList.
        elements = new String[newElementList.size()];
        int index = 0;
        for(Iterator it = newElementList.iterator(); it.hasNext(); index++)
            elements[index] = (String)it.next();


        // Node list example: ".subckt pkg2 a b c d" gives count = 6 - 2 = 4 exposed nodes.
        st = new StringTokenizer(nodeLine);
        count = st.countTokens() - 2;
        exposedCount = count;

        String[] globalNodesArray = new String[count];
        int[] exposed = new int[count];

        st.nextToken();
        subcktName = st.nextToken();

        // Collect all global nodes into a list.
        // for each node, remember if the node is being shared locally, by counting its occurrance.
        // if found to be an internal shared node, create a through of new name.
        // Also replace the internal node name to new one within the definition.
        int i2 = 0;
        while (st.hasMoreTokens())
        {
            globalNodesArray[i2] = st.nextToken();
            exposed[i2] = 0;
            i2++;
        }

        // Use element creator method to count how often each exposed node is used.
        for(int i2a = 0; i2a < elements.length; i2a++)
        {
            // This pass only counts port use. Its devices are discarded, but any S lines still
            // raise nestedCount here.
            Device comp = createElement(elements[i2a]);
            st = new StringTokenizer(((ComponentModel)comp).getNodeNames());
            while(st.hasMoreTokens())
            {
                String token = st.nextToken();
                if(token.toUpperCase().equals("GND") || token.equals("0")) continue;
                for(int n = 0; n < globalNodesArray.length; n++)
                {
                    if(token.equalsIgnoreCase(globalNodesArray[n]))
                    {
                        exposed[n]++;
                        break;
                    }
                }

            }
        }

        // This new throughLineList will be the first several lines in the effective lines.
        List throughLineList = new ArrayList();

        for(int i2b = 0; i2b < globalNodesArray.length;)
        {
            // An exposed node used by more than one port gets a Thru to a renamed "_ex" node. The
            // exposed port then maps to a single local port of the Thru.
            if(exposed[i2b] > 1) // add new lines for repeated names.
            {
                // add a through "Thru " + nodename + " " + nodename + "_ex"
                throughLineList.add("Thru " + globalNodesArray[i2b] + " " + globalNodesArray[i2b] + "_ex");
                // replace the old name with a new one, as a whole token of the header.
                nodeLine = nodeLine.replace(" " + globalNodesArray[i2b] + " ", " " + globalNodesArray[i2b] + "_ex ");
                globalNodesArray[i2b] = globalNodesArray[i2b] + "_ex";
            }
            i2b++;
        }

        // Combine effective lines.
        String[] effectiveLines = new String[elements.length + throughLineList.size()];
        // copy through lines back from throughLineList
        int index2 = 0;
        for(Iterator it = throughLineList.iterator(); it.hasNext(); index2++)
            effectiveLines[index2] = (String)it.next();
        for(int yy = 0; yy < elements.length; yy++)
            effectiveLines[throughLineList.size() + yy] = elements[yy];



        // prepare global structures.
        globalNodes = new ArrayList();
        localNodes = new ArrayList();
        localToGlobalList = new ArrayList();
        // a map of global node name to local indexes.
        globalToLocal = new Hashtable();
        devices = new Device[effectiveLines.length];

        // Step - Add Global names in advance
        for(int i3 = 0; i3 < globalNodesArray.length; i3++)
        {
            // Exposed nodes are put into globalNodes first, so global indices 0..exposedCount-1
            // are the exposed ones.
            globalNodes.add(globalNodesArray[i3]);
        }

        // Now iterate through effectiveLines
        int localIndexCounter = 0;
        nestedCount = 0;
        for(int s = 0; s < effectiveLines.length; s++) // go through all effective lines
        {
            // Direct String command implementation
            String aLine = effectiveLines[s];
            Device aComponent = createElement(aLine);
            devices[s] = aComponent;

            st = new StringTokenizer(((ComponentModel)aComponent).getNodeNames());
            while(st.hasMoreTokens())
            {
                String token = st.nextToken();
                if(token.toUpperCase().equals("GND") || token.equals("0")) continue;
                // An internal node gets the next global index the first time it appears.
                if(!globalNodes.contains(token))
                    globalNodes.add(token);

                localNodes.add(token);
                Integer gindex = globalNodes.indexOf(token);
                localToGlobalList.add(gindex);
                Set localIndSet = (Set)globalToLocal.get(token);
                if(localIndSet == null) localIndSet = new TreeSet();
                // Local indices count the non-ground ports of all devices in order, so they match
                // the block-diagonal placement in computeSParams.
                localIndSet.add(localIndexCounter);
                globalToLocal.put(token, localIndSet);
                localIndexCounter++;
            }
        }

        localToGlobalIndex = new int[localToGlobalList.size()];
        int u2 = 0;
        for(Iterator it = localToGlobalList.iterator(); it.hasNext();)
        {
            Integer globalIndex = (Integer)it.next();
            localToGlobalIndex[u2] = globalIndex.intValue();
            u2++;
        }


        globalToLocalSets = new TreeSet[globalNodes.size()];

        // global2LocalIndices
        int counter = 0;
        for(Iterator it = globalNodes.iterator(); it.hasNext(); counter++)
        {
            Set yy = (Set)globalToLocal.get(it.next());
            globalToLocalSets[counter] = yy;
        }

        // Build Local2Permuted Index table!!!
        // Build Permuted2Local Index table.
        int permSize = localToGlobalIndex.length;
        localToPermuted = new int[permSize];
        permutedToLocal = new int[permSize];
        int count3 = 0;
        counter = 0;
        for(Iterator it = globalNodes.iterator(); it.hasNext();)
        {
            Set localSet = (Set)globalToLocal.get(it.next());
            globalToLocalSets[counter] = localSet;

            if(counter < exposedCount)
            {
                Iterator it2 = localSet.iterator();
                int counter2 = 0;
                while(it2.hasNext())
                {
                    int nextOne = ((Integer)it2.next()).intValue();
                    // A TreeSet gives its values in ascending order, so the lowest local index of
                    // an exposed node is the external port.
                    if(counter2 == 0)
                    {
                        localToPermuted[nextOne] = counter;
                        permutedToLocal[counter] = nextOne;
                    }
                    else
                    {
                        localToPermuted[nextOne] = exposedCount + count3;
                        permutedToLocal[exposedCount + count3] = nextOne;
                        count3++;
                    }
                    counter2++;
                }
            }
            else
            {
                Iterator it2 = localSet.iterator();
                while(it2.hasNext())
                {
                    int nextOne = ((Integer)it2.next()).intValue();
                    localToPermuted[nextOne] = exposedCount + count3;
                    permutedToLocal[exposedCount + count3] = nextOne;
                    count3++;
                }
            }
            counter++;
        }
    }

    /**
     * A TreeSet of node names plus the mutual designator, so later couplings can match on either
     * node name.
     */
    private static Set newNodeSet(String nodeA, String nodeB, String comp1)
    {
        Set sc1 = new TreeSet();
        sc1.add(nodeA);
        sc1.add(nodeB);
        sc1.add(comp1);
        return sc1;
    }

    /**
     * The unifying element creator method.
     * @param componentDesignator a netlist line of the element
     * @return A Device class, or null for an unknown element.
     */
    private Device createElement(String componentDesignator)
    {
        Device tempDev = null;
        if(componentDesignator.startsWith("R") || componentDesignator.startsWith("r")) // instantiate an R
        {
            tempDev = new R(componentDesignator);
        }
        else if(componentDesignator.startsWith("L") || componentDesignator.startsWith("l"))
        {
            if(componentDesignator.indexOf("|") >= 0) // a coupled inductor.
            {
                tempDev = new CoupledInd(componentDesignator);
            }
            else
            {
                tempDev = new L(componentDesignator);
            }
        }
        else if(componentDesignator.startsWith("C") || componentDesignator.startsWith("c"))
        {
            tempDev = new C(componentDesignator);
        }
        else if(componentDesignator.startsWith("M") || componentDesignator.startsWith("m"))
        {
            tempDev = new M(componentDesignator);
        }
        else if(componentDesignator.toUpperCase().startsWith("THRU"))
        {
            tempDev = new Thru(componentDesignator);
        }
        else if(componentDesignator.toUpperCase().startsWith("S")) // hmm.. needs the dataItemAdapter.
        {
            tempDev = new DataItemAdapter(componentDesignator);
            // Counts S-parameter blocks. The counter is not reset before the counting pass in the
            // constructor, so each S line adds 2 over a full construction.
            nestedCount++;
        }
        return tempDev;
    }


    //== DEVICE interface method override


    /**
     *  Compute the corresponding S-parameters.
     * @param freq
     * @return s param
     */
    @Override
    public final Complex[][] computeSParams(double freq)
    {
        // The size is the total count of local ports, not of distinct nodes.
        int globalNodeCount = localNodes.size();

        Complex[][] masterSMatrix = new Complex[globalNodeCount][globalNodeCount];
        for(int i = 0; i < globalNodeCount; i++)
        {
            for(int k = 0; k < globalNodeCount; k++)
            {
                masterSMatrix[i][k] = new Complex(0.0);
            }
        }

        // for each device, calculate the S-block regardless its ports are connected to what.
        int xtracker = 0;
        // Each device's S block is placed on the diagonal at the running offset, in device order.
        // This matches the local index order used in the constructor.
        for(int i = 0; i < devices.length; i++)
        {
            Complex[][] tempBlockMatrix = devices[i].computeSParams(freq);
            for(int m = 0; m < tempBlockMatrix.length; m++)
                for(int r = 0; r < tempBlockMatrix[0].length; r++)
                    masterSMatrix[m + xtracker][r + xtracker] = new Complex(tempBlockMatrix[m][r]);
            xtracker += tempBlockMatrix.length;
        }

        // Build Connection Matrix
        double[][] connectionMatrix = new double[globalNodeCount][globalNodeCount];

        // Initialize as zero matrix.
        for(int i1 = 0; i1 < globalNodeCount; i1++) for(int i2 = 0; i2 < globalNodeCount; i2++) connectionMatrix[i1][i2] = 0;

        for(int h = 0; h < globalNodeCount; h++)
        {
            // The loop bound relies on localToGlobalList having one entry per local port.
            int thisIndex = ((Integer)localToGlobalList.get(h)).intValue();

            Set thisSet = globalToLocalSets[thisIndex];
            int size = thisSet.size();
            // Connection scattering for an ideal junction of n ports: the diagonal is (2-n)/n and
            // each pair is 2/n. Example: n=3 gives -1/3 and 2/3. An n=2 junction has diagonal 0
            // and off-diagonal 1; a single pin (n=1) gets 1, an open end.
            connectionMatrix[h][h] = (2 - size)/(double)size;

            for(int g = h + 1; g < globalNodeCount; g++)
            {
                int thatIndex = ((Integer)localToGlobalList.get(g)).intValue();

                if(thisIndex == thatIndex && size > 1) // only at the second one.
                {
                    connectionMatrix[h][g] = 2/(double)size;
                    connectionMatrix[g][h] = 2/(double)size;
                }
            }
        }

        resetBaseIndex();
        // separate out the matrix Yee, Yei, Yie, Yii.
        Zmat yee = new Zmat(exposedCount, exposedCount);
        Zmat yei = new Zmat(exposedCount, globalNodeCount - exposedCount);
        Zmat yie = new Zmat(globalNodeCount - exposedCount, exposedCount);
        Zmat yii = new Zmat(globalNodeCount - exposedCount, globalNodeCount - exposedCount);

        for(int u1 = 0; u1 < globalNodeCount; u1++)
        {
            int mm = permutedToLocal[u1];
            for(int u2 = 0; u2 < globalNodeCount; u2++)
            {
                int nn = permutedToLocal[u2];
                if(u1 < exposedCount)
                {
                    if(u2 < exposedCount)
                    {
                        yee.put(u1, u2, new Z(masterSMatrix[mm][nn].getReal(), masterSMatrix[mm][nn].getImag()));
                    }
                    else
                    {
                        yei.put(u1, u2 - exposedCount, new Z(masterSMatrix[mm][nn].getReal(), masterSMatrix[mm][nn].getImag()));
                    }
                }
                else
                {
                    if(u2 < exposedCount)
                    {
                        yie.put(u1 - exposedCount, u2, new Z(masterSMatrix[mm][nn].getReal(), masterSMatrix[mm][nn].getImag()));
                    }
                    else
                    {
                        // Only the internal block holds (Gamma - S). The exposed blocks carry S
                        // alone.
                        yii.put(u1 - exposedCount, u2 - exposedCount, new Z(connectionMatrix[mm][nn] - masterSMatrix[mm][nn].getReal(), -masterSMatrix[mm][nn].getImag()));
                    }
                }
            }
        }



        try
        {
            // Reduces to the exposed ports: Yee + Yei*inv(Yii)*Yie, in the permuted order.
            Zmat reduced = Plus.o(yee, Times.o(Times.o(yei, Inv.o(yii)), yie));
            sParameters = toComplexMatrix(reduced);
        }
        catch(Exception e)
        {
            System.out.println("Problem during matrix inversion: " + e.toString());
            // no S at this frequency: NaN, not the result of an earlier one
            sParameters = new Complex[exposedCount][exposedCount];
            for(int i = 0; i < exposedCount; i++)
                for(int k = 0; k < exposedCount; k++) sParameters[i][k] = new Complex(Double.NaN, Double.NaN);
        }

        return sParameters;

    }

    public final DataItem sParameters(double[] f)
    {
        // Row index = i*exposedCount + j for S(i,j), and the column is the frequency index.
        Complex[][] sMat = new Complex[exposedCount * exposedCount][f.length];

        // call computeSParams on each freq.
        for(int iter = 0; iter < f.length; iter++)
        {
            Complex[][] sParam = computeSParams(f[iter]);
            // integrate them together.
            for(int i = 0; i < exposedCount; i++)
                for(int j = 0; j < exposedCount; j++)
                    sMat[i * exposedCount + j][iter] = new Complex(sParam[i][j]);

        }
        // then add into DataItem
        DataItem bigNewItem = new DataItem(f, "S", sMat, ComponentModel.getReferenceImpedance(), "HZ");

        return bigNewItem;
    }

    @Override
    public final String computeNodes()
    {
        // use StringBuffer with a newline to collect a big netlist.
        StringBuffer nodeBuffer = new StringBuffer();
        // The first line is the renamed header, followed by each device's own line. Thru lines
        // come out as zero-ohm resistors.
        nodeBuffer.append(nodeLine + "\n");

        // iterate through the local element computing lines.
        for(int u1 = 0; u1 < devices.length; u1++)
        {
            nodeBuffer.append(devices[u1].computeNodes() + "\n");
        }

        return nodeBuffer.toString();
    }

    @Override
    public final void printSParams(double freq)
    {
        // loop through the components.
        for(int u = 0; u < devices.length; u++)
        {
            System.out.println("+++ Device " + u + " +++");
            devices[u].printSParams(freq);
        }

        // use the generic S-param function to do it.
        System.out.println("S-parameter block for " + subcktName + ":");
        Complex[][] sMat = computeSParams(freq);

        for(int i = 0; i < sMat.length; i++)
        {
            for(int s = 0; s < sMat[i].length; s++)
                System.out.print(sMat[i][s].toString() + " ");

            System.out.println();
        }
    }

    @Override
    public final String getNodeNames()
    {
        // Empty node names, so a Subckt adds no tokens when it is scanned as an element.
        return "";
    }

    public final int getNestedCount()
    {
        return nestedCount;
    }

    // test subcircuit
    public static void main(String[] args)
    {
        String subName = ".subckt pkg2 node_inp node_inn node_outp node_outn";
        String[] elementDescriptions = new String[] {
                "R1 node_inp mid_p1 30",
                "R2 node_inn mid_n1 30",
                "L1 mid_p1 mid_p2 1n",
                "L2 mid_n1 mid_n2 1n",
                "M1 L1 L2 0.4n",
                "C1 mid_p2 0 1.5p",
                "C2 mid_n2 0 1.5p",
                "R3 mid_p2 node_outp 0",
                "R4 mid_n2 node_outn 0"
        };

        Subckt spar = new Subckt(subName, elementDescriptions);

        System.out.println("\n*** SUBCKT REPORT");
        System.out.println("Subckt "+ spar.subcktName + " with global node names: " + spar.globalNodes + " with first " + spar.exposedCount + " exposed.");
        System.out.println("Local2GlobalIndexList: " + spar.localToGlobalList);
        // iterate through globalToLocal mapping.
        for(Iterator it = spar.globalNodes.iterator(); it.hasNext();)
        {
            String key = (String)it.next();
            TreeSet value = (TreeSet)spar.globalToLocal.get(key);
            System.out.println(key+"=>"+value);
        }

        System.out.println();
        System.out.println("global2LocalIndices:");
        for(int i = 0; i < spar.globalToLocalSets.length; i++)
            System.out.println(i + " => " + spar.globalToLocalSets[i]);

        System.out.println();
        System.out.println("local2Permuted:");
        for(int i = 0; i < spar.localToPermuted.length; i++)
            System.out.println(i + "=>" + spar.localToPermuted[i]);

        System.out.println();
        System.out.println("permuted2Local:");
        for(int i = 0; i < spar.permutedToLocal.length; i++)
            System.out.println(i + "=>" + spar.permutedToLocal[i]);


        System.out.println();
        System.out.println("Effective SPICE lines:");
        // first print out the lines.
        System.out.println(spar.computeNodes());

        double freq = 1e9;
        System.out.println("S-parameters calculated at "+ freq + ":");
        spar.printSParams(freq);
    }
}
