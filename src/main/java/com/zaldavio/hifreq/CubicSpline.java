/*
 * Joins and splits multi-port S-parameter networks frequency by frequency, and separately
 * interpolates sampled data with a cubic spline. cascadeWithOption is the public entry for the
 * network part: option 1 passes network1 through cascadeSelf and option 2 passes network2 through
 * cascadeSelfInverse, then cascadeNetworks joins the intermediate result to the other network.
 * Every network routine validates its port lists with checkIndices, converts entries to Jampack
 * matrices with toZ and back with fromZ, and sets Jampack's global base index to 0. For the
 * spline, the constructor copies the points and drops duplicates, and the first interpolate call
 * computes the second derivatives.
 */
package com.zaldavio.hifreq;

import Jampack.Inv;
import Jampack.Minus;
import Jampack.Parameters;
import Jampack.Plus;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.ArrayUtil;

import java.util.Arrays;

public class CubicSpline {
    /**
     * Number of points in use. After removeDuplicates it can be smaller than the array lengths,
     * and entries past it are stale.
     */
    private int count;
    private double[] yValues;
    private double[] xValues;
    /**
     * Spline second derivatives at each point, filled by computeDerivatives. Between its two
     * passes it also holds the elimination factors.
     */
    private double[] secondDerivs;
    /**
     * A NaN slope means a natural end with zero second derivative. The constructor sets both
     * slopes to NaN.
     */
    private double startSlope;
    private double endSlope;
    /**
     * Set by computeDerivatives so that interpolate solves the spline only once.
     */
    private boolean computed;

    public CubicSpline() {}

    /**
     * Splits the ports into two equal groups, A and B, and computes new block matrices from the
     * S-matrix blocks at each frequency. The result has 2*B.length ports, in the same flattened
     * layout as the input. It returns null when the port lists are inconsistent or of unequal
     * length.
     */
    private static DataItem cascadeSelfInverse(final DataItem aNetwork, final int[] A, final int[] B) {
        boolean Ok = checkIndices(aNetwork.portCount, A, B);
        if (!Ok || (B.length != A.length)) {
            System.out.println("Failed cascade operation due to index inconsistency.");
            return null;
        }

        // Row k of S holds one port pair across all frequencies. For 1-based ports r and c, k is
        // (r-1)*nPorts + (c-1), and S[0].length is the number of frequencies.
        Complex[][] S = aNetwork.getSParameters();
        int nFreqs = S[0].length;
        try {
            // Jampack's base index is global static state. It is forced to 0 so that the
            // zero-based put and get calls below address the intended entries.
            if(Parameters.getBaseIndex()!=0)
                Parameters.setBaseIndex(0);
        }
        catch(Exception ex) {
            System.out.println("Error: "+ex.toString());
        }
        int nPorts = aNetwork.portCount;
        int nPortsB = B.length;
        int nRows = 2*nPortsB;
        int nCols = nRows;
        Zmat S11 = new Zmat(nPortsB, nPortsB);
        Zmat S12 = new Zmat(nPortsB, nPortsB);
        Zmat S21 = new Zmat(nPortsB, nPortsB);
        Zmat S22 = new Zmat(nPortsB, nPortsB);
        Zmat SS_12 = null;
        Zmat SS_21 = null;
        Zmat SS_22 = null;
        Zmat SS_ret = null;
        // Identity matrix of the block size, used in the SS_21 formula.
        Zdiagmat ID = new Zdiagmat(nPortsB, Z.ONE);
        Complex[][] returnSMatrix = new Complex[nRows * nCols][nFreqs];

        for (int i = 0; i < nFreqs; i++) {
            // The scan covers nPorts = 2*nPortsB ports, so each of the four blocks is fully
            // overwritten at every frequency. For example, with nPorts 4, A={1,2} and B={3,4},
            // S12(0,0) is read from S[(1-1)*4+(3-1)] = S[2], the port-1-to-port-3 entry.
            for (int row = 0; row < nPorts; row++) {
                for (int col = 0; col < nPorts; col++) {
                    if (row < nPortsB) {
                        if (col < nPortsB)
                            S11.put(row, col, toZ(S[(A[row] - 1) * nPorts + (A[col] - 1)][i]));
                        else
                            S12.put(row, col - nPortsB, toZ(S[(A[row] - 1) * nPorts + (B[col - nPortsB] - 1)][i]));
                    } else {
                        if (col < nPortsB)
                            S21.put(row - nPortsB, col, toZ(S[(B[row - nPortsB] - 1) * nPorts + (A[col] - 1)][i]));
                        else
                            S22.put(row - nPortsB, col - nPortsB, toZ(S[(B[row - nPortsB] - 1) * nPorts + (B[col - nPortsB] - 1)][i]));
                    }
                }
            }

            try {
                Zmat inv_S11 = Inv.o(S11);
                // A singular S11 or S21 makes Inv.o throw; this frequency then gets NaN.
                Zmat inv_S21 = Inv.o(S21);
                // SS_ret is the inverse of the Schur complement S22 - S21*S11^-1*S12. SS_12 is the
                // inverse of S12 - S11*S21^-1*S22. SS_21 and SS_22 are built from these two.
                SS_ret = Minus.o(S22, Times.o(Times.o(S21, inv_S11), S12));
                SS_ret = Inv.o(SS_ret);
                SS_12 = Minus.o(S12, Times.o(Times.o(S11, inv_S21), S22));
                SS_12 = Inv.o(SS_12);
                SS_21 = Times.o(inv_S21, Minus.o(ID, Times.o(S22, SS_ret)));
                SS_22 = Minus.o(Times.o(inv_S21, Times.o(S22, SS_12)));
            }
            catch (Exception sve) {
                System.out.println("Error during cascade matrix operations: " + sve.toString());
                // no result at this frequency: NaN, not the blocks of the previous one
                for (int k = 0; k < nRows * nCols; k++) returnSMatrix[k][i] = new Complex(Double.NaN, Double.NaN);
                continue;
            }
            // The result is written back as a 2x2 block matrix: SS_ret is the upper-left block and
            // SS_22 the lower-right. The output row index follows the same row*nCols+col rule as
            // the input.
            for (int row = 0; row < nRows; row++) {
                for (int col = 0; col < nCols; col++) {
                    if (row < nPortsB) {
                        if(col<nPortsB)
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_ret.get(row, col));
                        else
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_12.get(row, col - nPortsB));
                    } else {
                        if (col < nPortsB)
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_21.get(row - nPortsB, col));
                        else
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_22.get(row - nPortsB, col - nPortsB));
                    }
                }
            }
        }

        // The result keeps the input's frequency list and reference impedance and is labelled as S
        // parameters in Hz.
        return new DataItem(aNetwork.getFrequenciesHz(), "S", returnSMatrix, aNetwork.referenceImpedance, "HZ");
    }

     /**
      * Option 1 transforms network1 and then joins it to network2. Option 2 transforms network2
      * with the inverse routine and then joins network1 to it. Any other option prints a message
      * and returns null.
      */
     public static DataItem cascadeWithOption(final DataItem network1, final int[] A, final int[] B, final DataItem network2, final int[] A2, final int[] B2, final int option) {
        if (option == 1) {
            DataItem aNetwork = cascadeSelf(network1, A, B);
            // Ports 1..A.length of the intermediate network come from the first output block. The
            // index arrays that describe its ports to cascadeNetworks come from
            // ArrayUtil.sequence.
            return cascadeNetworks(aNetwork, ArrayUtil.sequence(A.length), ArrayUtil.sequence(A.length, A.length+1), network2, A2, B2);
        } else if (option == 2) {
            DataItem gNetwork = cascadeSelfInverse(network2, A2, B2);
            // Here network1 keeps its own A and B lists. The intermediate network built from
            // network2 takes index arrays from ArrayUtil.sequence.
            return cascadeNetworks(network1, A, B, gNetwork, ArrayUtil.sequence(A2.length), ArrayUtil.sequence(A2.length, A2.length+1));
        } else {
            System.out.println("Illegal option: " + option + ". Choose either " + 1 + " or " + 2);
            return null;
        }
    }
    /**
     * Copies a project Complex into a Jampack Z for matrix arithmetic.
     */
    private static Z toZ(final Complex val) {
        return new Z(val.getReal(), val.getImag());
    }
    /**
     * Uses the same block split and the same flattened layout as cascadeSelfInverse, but with a
     * different set of block formulas. It returns a 2*B.length-port network, or null when the
     * index lists fail checkIndices or differ in length.
     */
    private static DataItem cascadeSelf(final DataItem aNetwork, final int[] A, final int[] B) {
        boolean Ok = checkIndices(aNetwork.portCount, A, B);
        if (!Ok || (B.length != A.length)) {
            System.out.println("Failed cascade operation due to index inconsistency.");
            return null;
        }

        Complex[][] S = aNetwork.getSParameters();
        int nFreqs = S[0].length;
        try {
            if (Parameters.getBaseIndex() != 0) {
                Parameters.setBaseIndex(0);
            }
        } catch (Exception ex) {
            System.out.println("Error: " + ex.toString());
        }
        int nPorts = aNetwork.portCount;
        int nPortsB = B.length;
        int nRows = 2 * nPortsB;
        int nCols = nRows;
        Zmat S11 = new Zmat(nPortsB, nPortsB);
        Zmat S12 = new Zmat(nPortsB, nPortsB);
        Zmat S21 = new Zmat(nPortsB, nPortsB);
        Zmat S22 = new Zmat(nPortsB, nPortsB);
        Zmat SS_11 = null;
        Zmat SS_12 = null;
        Zmat SS_21 = null;
        Zmat SS_22 = null;
        Zdiagmat ID = new Zdiagmat(nPortsB, Z.ONE);
        Complex[][] returnSMatrix = new Complex[nRows * nCols][nFreqs];

        for (int i = 0; i < nFreqs; i++) {
            for (int row = 0; row < nPorts; row++) {
                for (int col = 0; col < nPorts; col++) {
                    if (row < nPortsB) {
                        if (col < nPortsB) {
                            S11.put(row, col, toZ(S[(A[row] - 1) * nPorts + (A[col] - 1)][i]));
                        } else {
                            S12.put(row, col - nPortsB, toZ(S[(A[row] - 1) * nPorts + (B[col - nPortsB] - 1)][i]));
                        }
                    } else {
                        if (col < nPortsB) {
                            S21.put(row - nPortsB, col, toZ(S[(B[row - nPortsB] - 1) * nPorts + (A[col] - 1)][i]));
                        } else {
                            S22.put(row - nPortsB, col - nPortsB, toZ(S[(B[row - nPortsB] - 1) * nPorts + (B[col - nPortsB] - 1)][i]));
                        }
                    }
                }
            }

            try {
                // S12, S22 and S21 are all inverted in this block, so all three must be
                // nonsingular at every frequency for it to produce values. SS_22 is computed first
                // because SS_12 and SS_11 depend on it.
                Zmat invS12 = Inv.o(S12);
                SS_22 = Minus.o(Inv.o((Minus.o(Times.o(Times.o(S12, Inv.o(S22)), S21), S11))));
                SS_12 = Times.o(invS12, Minus.o(ID, Times.o(S11, SS_22)));
                SS_11 = Minus.o(Times.o(SS_12, Times.o(S11, Inv.o(S21))));
                SS_21 = Inv.o(Minus.o(S21, Times.o(Times.o(S22, invS12), S11)));
            }
            catch (Exception sve) {
                System.out.println("Error during cascade matrix operations: " + sve.toString());
                // no result at this frequency: NaN, not the blocks of the previous one
                for (int k = 0; k < nRows * nCols; k++) returnSMatrix[k][i] = new Complex(Double.NaN, Double.NaN);
                continue;
            }
            // The output keeps the input ordering: A-group rows and columns first, then B-group.
            for (int row = 0; row < nRows; row++) {
                for (int col = 0; col < nCols; col++) {
                    if (row < nPortsB) {
                        if (col < nPortsB) {
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_11.get(row, col));
                        } else {
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_12.get(row, col - nPortsB));
                        }
                    } else {
                        if (col < nPortsB) {
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_21.get(row - nPortsB, col));
                        } else {
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_22.get(row - nPortsB, col - nPortsB));
                        }
                    }
                }
            }
        }

        return new DataItem(aNetwork.getFrequenciesHz(), "S", returnSMatrix, aNetwork.referenceImpedance, "HZ");
    }

    /**
     * Connects network1's ports B[k] to network2's ports A2[k] pairwise, in list order. The result
     * has network1's A ports first, followed by network2's B2 ports.
     */
    private static DataItem cascadeNetworks(final DataItem network1, final int[] A, final int[] B, final DataItem network2, final int[] A2, final int[] B2) {
        boolean Ok1 = checkIndices(network1.portCount, A, B);
        boolean Ok2 = checkIndices(network2.portCount, A2, B2);

        // B.length must equal A2.length, because the network2 blocks below are split at nPortsB
        // and ID has that size.
        if (!(Ok1 && Ok2) || (B.length != A2.length)) {
            System.out.println("Failed cascade operation due to index inconsistency.");
            return null;
        }
        // Only the number of frequency points is compared. The result takes network1's frequency
        // list.
        if (network1.getFrequenciesHz().length != network2.getFrequenciesHz().length) {
            System.out.println("Failed cascade operation incompatible frequencies.");
            return null;
        }

        Complex[][] SA = network1.getSParameters();
        Complex[][] SB = network2.getSParameters();
        int nFreqs = SA[0].length;
        try {
            if(Parameters.getBaseIndex()!=0)
                Parameters.setBaseIndex(0);
        }
        catch(Exception ex) {
            System.out.println("Error: "+ex.toString());
        }
        int nPortsA = network1.portCount;
        int nPortsC = network2.portCount;
        int nPortsB = B.length;
        int nPortsD = A.length;
        int nPortsE = B2.length;
        // The output port count is the number of unconnected ports on both sides. For example, a
        // 3-port with one joined port and a 2-port with one joined port give 2+1 = 3 ports.
        int nRows = nPortsD + nPortsE;
        int nCols = nRows;
        Zmat S11 = new Zmat(nPortsB, nPortsB);
        Zmat S12 = new Zmat(nPortsB, nPortsD);
        Zmat S21 = new Zmat(nPortsD, nPortsB);
        Zmat S22 = new Zmat(nPortsD, nPortsD);

        Zmat S11C = new Zmat(nPortsB, nPortsB);
        Zmat S12C = new Zmat(nPortsB, nPortsE);
        Zmat S21C = new Zmat(nPortsE, nPortsB);
        Zmat S22C = new Zmat(nPortsE, nPortsE);

        Zmat SS_12 = null;
        Zmat SS_21 = null;
        Zmat SS_22 = null;
        Zmat SS_ret = null;
        Zdiagmat ID = new Zdiagmat(nPortsB, Z.ONE);
        Complex[][] returnSMatrix = new Complex[nRows * nCols][nFreqs];
        
        for (int i = 0; i < nFreqs; i++) {
            // Network1's joined ports (B) form block 1 and its kept ports (A) form block 2. This
            // is the reverse of the role the two lists play for network2.
            for (int row = 0; row < nPortsA; row++) {
                for (int col = 0; col < nPortsA; col++) {
                    if (row < nPortsB) {
                        if (col < nPortsB)
                            S11.put(row, col, toZ(SA[(B[row] - 1) * nPortsA + (B[col] - 1)][i]));
                        else
                            S12.put(row, col - nPortsB, toZ(SA[(B[row] - 1) * nPortsA + (A[col - nPortsB] - 1)][i]));
                    } else {
                        if (col < nPortsB)
                            S21.put(row - nPortsB, col, toZ(SA[(A[row - nPortsB] - 1) * nPortsA + (B[col] - 1)][i]));
                        else
                            S22.put(row - nPortsB, col - nPortsB, toZ(SA[(A[row - nPortsB] - 1) * nPortsA + (A[col - nPortsB] - 1)][i]));
                    }
                }
            }
            // Network2's joined ports (A2) form block 1 and its kept ports (B2) form block 2.
            for (int row = 0; row < nPortsC; row++) {
                for (int col = 0; col < nPortsC; col++) {
                    if (row < nPortsB) {
                        if (col < nPortsB)
                            S11C.put(row, col, toZ(SB[(A2[row] - 1) * nPortsC + (A2[col] - 1)][i]));
                        else
                            S12C.put(row, col - nPortsB, toZ(SB[(A2[row] - 1) * nPortsC + (B2[col - nPortsB] - 1)][i]));
                    } else {
                        if (col < nPortsB)
                            S21C.put(row - nPortsB, col, toZ(SB[(B2[row - nPortsB] - 1) * nPortsC + (A2[col] - 1)][i]));
                        else
                            S22C.put(row - nPortsB, col - nPortsB, toZ(SB[(B2[row - nPortsB] - 1) * nPortsC + (B2[col - nPortsB] - 1)][i]));
                    }
                }
            }
            try {
                // Closes the reflection loop between the joined ports, (I - S11*S11C)^-1. If it is
                // singular, this frequency gets NaN.
                Zmat inv_S22CS11 = Inv.o(Minus.o(ID, Times.o(S11, S11C)));
                // The result is S22 + S21*S11C*(I - S11*S11C)^-1*S12: a direct path plus repeated
                // bounces through the joined ports.
                SS_ret = Plus.o(Times.o(Times.o(Times.o(S21, S11C), inv_S22CS11), S12), S22);
                SS_12 = Plus.o(Times.o(Times.o(Times.o(S21, S11C), inv_S22CS11), Times.o(S11, S12C)), Times.o(S21, S12C));
                // This block carries waves entering network1's kept ports out through network2's
                // kept ports. SS_22 adds the loop term to S22C.
                SS_21 = Times.o(Times.o(S21C, inv_S22CS11), S12);
                SS_22 = Times.o(Times.o(S21C, inv_S22CS11), Times.o(S11, S12C));
                SS_22 = Plus.o(SS_22, S22C);
            }
            catch (Exception sve) {
                System.out.println("Error during cascade matrix operations: " + sve.toString());
                // no result at this frequency: NaN, not the blocks of the previous one
                for (int k = 0; k < nRows * nCols; k++) returnSMatrix[k][i] = new Complex(Double.NaN, Double.NaN);
                continue;
            }
            // Output rows and columns below nPortsD are network1's kept ports. The rest belong to
            // network2.
            for (int row = 0; row < nRows; row++) {
                for (int col = 0; col < nCols; col++) {
                    if (row < nPortsD) {
                        if (col < nPortsD)
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_ret.get(row, col));
                        else
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_12.get(row, col - nPortsD));
                    } else {
                        if (col < nPortsD)
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_21.get(row - nPortsD, col));
                        else
                            returnSMatrix[row * nCols + col][i] = fromZ(SS_22.get(row - nPortsD, col - nPortsD));
                    }
                }
            }
        }
        return new DataItem(network1.getFrequenciesHz(), "S", returnSMatrix, network1.referenceImpedance, "HZ");
    }

    /**
     * Returns true only when A and B together list each port 1..n exactly once. For example, with
     * n=4, A={3,1} and B={2,4} sort to {1,2,3,4} and pass. A={1,1} with B={2,3} sorts to
     * {1,1,2,3}, which fails at position 1 because 1 is not 2.
     */
    private static boolean checkIndices(final int n, final int[] A, final int[] B){
        if ((A.length+B.length) != n ) {
            System.out.println("The indices don't add up.");
            return false; 
        }
    
        int []check = new int[n];
        for (int i =0 ; i<A.length; i++)
            check[i]=A[i];
        for (int i =0 ; i<B.length; i++)
            check[i+A.length]=B[i];
        Arrays.sort(check);

        // check indices are unique starting from 1: 1, 2, 3, ...
        for (int i=0; i<n; i++)
            if (check[i] != (i+1)) {
                System.out.println("The indices for Network A are inconsistent.");
                return false;
            }
        return true;
    }

    /**
     * Copies a Jampack Z back into a project Complex.
     */
    private static Complex fromZ(final Z val) {
        return new Complex(val.re, val.im);
    }
    /**
     * Rejects arrays of unequal length or with fewer than three points, checked before duplicates
     * are removed. The x values must be ascending for interpolate's search to work.
     */
    public CubicSpline(final double[] xData, final double[] yData) {
        this.count = 0;
        this.yValues = null;
        this.xValues = null;
        this.secondDerivs = null;
        this.startSlope = Double.NaN;
        this.endSlope = Double.NaN;
        this.computed = false;
        this.count = xData.length;
        if (this.count != yData.length) {
            throw new IllegalArgumentException("Arrays x and y are of different length" + this.count + " " + yData.length);
        }
        if (this.count < 3) {
            throw new IllegalArgumentException("A minimum of three data points is needed");
        }
        this.xValues = new double[this.count];
        this.yValues = new double[this.count];
        // Sized to the original count; later code uses only the first count entries.
        this.secondDerivs = new double[this.count];
        for (int i = 0; i < this.count; ++i) {
            this.xValues[i] = xData[i];
            this.yValues[i] = yData[i];
        }
        // Drops only points where both x and y repeat. Repeated x with different y is kept, and
        // interpolate rejects such a pair when it brackets x.
        this.removeDuplicates();
    }

    /**
     * Compares every pair i<j and removes later copies in place, then updates count. For example,
     * x={1,2,2,3} with y={5,6,6,7}: at i=1, j=2 matches, so point 3 shifts into slot 2 and ydim
     * becomes 3. Then 2 vs 3 differs, and count ends at 3.
     */
    public void removeDuplicates() {
        int ydim = this.count;
        boolean finished1 = false;
        int i = 0;
        while (!finished1) {
            boolean finished2 = false;
            int j = i + 1;
            while (!finished2) {
                if (this.xValues[i] == this.xValues[j] && this.yValues[i] == this.yValues[j]) {
                    System.out.print("Class CubicSpline: Two identical points, " + this.xValues[i] + ", " + this.yValues[i]);
                    System.out.println(", in data array at indices " + i + " and " + j + ", one point removed");
                    // Shifts the tail after j left by one, which removes point j.
                    for (int k = j + 1; k < ydim; ++k) {
                        this.xValues[k - 1] = this.xValues[k];
                        this.yValues[k - 1] = this.yValues[k];
                    }
                    --ydim;
                    // j is not advanced after a removal, because a new point has moved into
                    // position j, unless j is now past the end.
                    if (j >= ydim) {
                        finished2 = true;
                    }
                }
                else if (++j >= ydim) {
                    finished2 = true;
                }
            }
            ++i;
            // The last point has nothing after it to compare, so the outer loop stops at ydim-1.
            if (i >= ydim - 1) {
                finished1 = true;
            }
        }
        this.count = ydim;
    }

    /**
     * Solves the tridiagonal system for the second derivatives: a forward elimination pass, then
     * back substitution. For example, x={0,1,2} and y={0,1,0} with natural ends give secondDerivs
     * {0,-3,0}.
     */
    public void computeDerivatives() {
        double[] u = new double[this.count];
        // A value unequal to itself is NaN, which selects the natural end condition.
        if (this.startSlope != this.startSlope) {
            u[0] = 0.0;
            this.secondDerivs[0] = 0.0;
        }
        else {
            // Clamped start: the end condition makes the spline's first derivative at xValues[0]
            // equal startSlope.
            this.secondDerivs[0] = -0.5;
            u[0] = 3.0 / (this.xValues[1] - this.xValues[0]) * ((this.yValues[1] - this.yValues[0]) / (this.xValues[1] - this.xValues[0]) - this.startSlope);
        }
        // In the example, at i=1: ratio=0.5 and denom=2, so secondDerivs[1] = -0.25. u[1] starts
        // as the slope difference -1-1 = -2 and becomes (6*-2/2 - 0)/2 = -3.
        for (int i = 1; i <= this.count - 2; ++i) {
            final double ratio = (this.xValues[i] - this.xValues[i - 1]) / (this.xValues[i + 1] - this.xValues[i - 1]);
            final double denom = ratio * this.secondDerivs[i - 1] + 2.0;
            this.secondDerivs[i] = (ratio - 1.0) / denom;
            u[i] = (this.yValues[i + 1] - this.yValues[i]) / (this.xValues[i + 1] - this.xValues[i]) - (this.yValues[i] - this.yValues[i - 1]) / (this.xValues[i] - this.xValues[i - 1]);
            u[i] = (6.0 * u[i] / (this.xValues[i + 1] - this.xValues[i - 1]) - ratio * u[i - 1]) / denom;
        }
        double qn, un;
        if (this.endSlope != this.endSlope) {
            un = 0.0;
            qn = 0.0;
        }
        else {
            qn = 0.5;
            un = 3.0 / (this.xValues[this.count - 1] - this.xValues[this.count - 2]) * (this.endSlope - (this.yValues[this.count - 1] - this.yValues[this.count - 2]) / (this.xValues[this.count - 1] - this.xValues[this.count - 2]));
        }
        // With natural ends qn and un are 0, so the last second derivative is 0.
        this.secondDerivs[this.count - 1] = (un - qn * u[this.count - 2]) / (qn * this.secondDerivs[this.count - 2] + 1.0);
        // Back substitution. In the example, k=1 gives -0.25*0 + (-3) = -3, and k=0 gives 0*(-3) +
        // 0 = 0.
        for (int k = this.count - 2; k >= 0; --k) {
            this.secondDerivs[k] = this.secondDerivs[k] * this.secondDerivs[k + 1] + u[k];
        }
        this.computed = true;
    }

    /**
     * Evaluates the spline at x, solving it first if needed. Outside the data range it prints a
     * message and returns the nearest end y value instead of extrapolating.
     */
    public double interpolate(final double x) {
        if (x < this.xValues[0]) {
            System.out.println(String.valueOf(x) + " is outside the specified range!");
            return this.yValues[0];
        }
        if (x > this.xValues[this.count - 1]) {
            System.out.println(String.valueOf(x) + " is outside the specified range!");
            return this.yValues[this.count - 1];
        }
        if (!this.computed) {
            this.computeDerivatives();
        }
        int lo = 0;
        int hi = this.count - 1;
        // Binary search for the bracketing pair. It ends with xValues[lo] <= x <= xValues[hi] and
        // hi = lo+1, assuming ascending x.
        while (hi - lo > 1) {
            // The + binds before >>, so this is the midpoint (hi+lo)/2.
            final int k = hi + lo >> 1;
            if (this.xValues[k] > x) {
                hi = k;
            }
            else {
                lo = k;
            }
        }
        final double h = this.xValues[hi] - this.xValues[lo];
        // Equal x values bracketing x would divide by zero, so they are rejected here.
        if (h == 0.0) {
            throw new IllegalArgumentException("Two values of x are identical: point " + lo + " (" + this.xValues[lo] + ") and point " + hi + " (" + this.xValues[hi] + ")");
        }
        final double a = (this.xValues[hi] - x) / h;
        final double b = (x - this.xValues[lo]) / h;
        // Linear interpolation plus a cubic correction from the second derivatives. In the example
        // at x=0.5, a=b=0.5 and h=1, so y = 0.5 + (-0.375)(-3)/6 = 0.6875.
        final double y = a * this.yValues[lo] + b * this.yValues[hi] + ((a * a * a - a) * this.secondDerivs[lo] + (b * b * b - b) * this.secondDerivs[hi]) * (h * h) / 6.0;
        return y;
    }
}
