/*
 * Models a uniform multiconductor transmission line with per-unit-length matrices: series
 * resistance R0 plus a term Rs that scales with the square root of frequency, inductance L, shunt
 * conductance G0 plus a term Gd that scales with frequency, and capacitance C. extractRlgc or
 * readRlgcFile fills these matrices and the has* flags. computeSParameters and computeYParameters
 * then rebuild 2N-port network data from them, and writeRlgcFile saves them in the same six-block
 * text layout that readRlgcFile parses. Every frequency point is solved through Jampack with its
 * base index forced to 0, by eigen-decomposing a product of the impedance and admittance matrices.
 * L, C and Gd are held divided by the vacuum constants and multiplied back wherever they are used
 * or written.
 */
package com.zaldavio.hifreq;

import Jampack.Eig;
import Jampack.Inv;
import Jampack.Minus;
import Jampack.Parameters;
import Jampack.Print;
import Jampack.Times;
import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import com.zaldavio.dsp.Complex;
import com.zaldavio.util.PrintfFormat;
import com.zaldavio.util.Regressor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * <p>This class extracts RLGC parameters from network data,
 * given the length of the transmission line, and computes S or Y parameters from RLGC matrices.
 * Supports coupled transmission lines (multiple signal conductors).</p>
 */
public final class RlgcModel {

    /**
     * Scale factor for C and Gd: both are stored as their physical value divided by this constant
     * and multiplied by it again when used, printed or written.
     */
    private static double vacuumPermittivity = 8.85e-12;
    /**
     * Scale factor for L, applied the same way: stored inductance times this constant gives the
     * value that is printed and written to file.
     */
    private static double vacuumPermeability = 1.2566370614359173e-06;
    /**
     * printf-style pattern that writeRlgcFile applies to every number, giving scientific notation
     * with three decimals in a ten-character field.
     */
    private String formatPattern = "%10.3e";
    /**
     * Line length: extractRlgc divides acosh(lambda) by it to get a per-unit-length gamma, and
     * both compute methods multiply gamma by it to get gamma·l.
     */
    private double length;
    private double lossFactor = 0.0;
    private double frequencyShift = 0.0;
    /**
     * Because it is positive at its initial value, both compute methods take the first
     * shunt-admittance branch, where the real part grows linearly with frequency.
     */
    private double lossThreshold = 1e-31;
    /**
     * Half the port count; it sizes every N×N matrix and the blocks of the 2N×2N network matrices.
     */
    private int conductorCount;   // number of conductors
    /**
     * R0 matrix, the frequency-independent series resistance; extractRlgc clamps its entries to be
     * non-negative.
     */
    private double[][] resistance;
    /**
     * Rs matrix; its entries multiply the square root of frequency in the series impedance.
     */
    private double[][] seriesResistance;
    /**
     * L matrix, stored divided by vacuumPermeability.
     */
    private double[][] inductance;
    /**
     * G0 matrix, the constant shunt conductance; extractRlgc sets every entry to zero.
     */
    private double[][] conductance;
    /**
     * Gd matrix, stored divided by vacuumPermittivity; its physical value multiplies frequency in
     * the shunt conductance.
     */
    private double[][] dielectricConductance;
    /**
     * C matrix, stored divided by vacuumPermittivity.
     */
    private double[][] capacitance;
    /**
     * Readiness flags. readRlgcFile sets each one when the last row of its block has been read,
     * and extractRlgc sets all six after a completed fit. writeRlgcFile needs the L and C flags
     * and writes zeros for any R, G, Rs or Gd block whose flag is false.
     */
    private boolean hasInductance = false;
    private boolean hasCapacitance = false;
    private boolean hasSeriesResistance = false;
    private boolean hasDielectricConductance = false;
    private boolean hasResistance = false;
    private boolean hasConductance = false;
    private static boolean debugMode = false;
    /**
     * Both constructors set it true, which turns on the progress prints in extraction, S
     * computation and file parsing.
     */
    private boolean verbose; // for some verbose output

    /**
     * Instantiate a RlgcModel with length 1.0
     */
    public RlgcModel() {
        // Matrices start null and the flags start false, so extractRlgc or readRlgcFile has to
        // fill them before the compute methods or writeRlgcFile can use them.
        verbose = true;
        length = 1.0;
        resistance = null;
        seriesResistance = null;
        inductance = null;
        conductance = null;
        dielectricConductance = null;
        capacitance = null;
    }

    /**
     * Instantiate a RlgcModel with given length
     *
     * @param len length
     */
    public RlgcModel(double len) {
        // Same starting state as the no-argument constructor, except for the given length.
        verbose = true;
        length = len;
        resistance = null;
        seriesResistance = null;
        inductance = null;
        conductance = null;
        dielectricConductance = null;
        capacitance = null;
    }

    /**
     * Extract the RLGC parameters from a DataItem
     *
     * @param dataItem network parameter data
     */
    public final void extractRlgc(DataItem dataItem) {
        // A uniform line has two ports per conductor, so an odd port count cannot be split into
        // near and far ends; extraction stops and the matrices stay unchanged.
        int portCount = dataItem.getPortCount();
        if (portCount % 2 == 1) {
            System.out.println("Number of ports is NOT even.");
            System.out.println("Quitting ...");
            return;
        } else {
            int i, j;
            int[] index = null;  // mapping from line port index to data port index
            if (verbose) System.out.println("Number of ports: " + portCount);
            // Each conductor owns one near-end port and one far-end port; for example, 8 ports
            // give 4 conductors.
            conductorCount = portCount / 2;
            Complex[][] dataMatrix;
            dataMatrix = dataItem.getSParameters();
            // Port order is inferred from a transmission term. In linewise order, ports 0 and 1
            // are the two ends of the first conductor, so a real part of S[1][0] above 0.5 marks
            // strong through-transmission there. In portwise order, the far end of conductor 0 is
            // port N, which is checked through S[N][0].
            if (dataMatrix[1][0].real() > 0.5) {
                if (verbose) System.out.println("Linewise indexing detected.");
                index = linewiseIndices(portCount);
            } else if (dataMatrix[conductorCount][0].real() > 0.5) {
                if (verbose) System.out.println("Portwise indexing detected.");
                index = portwiseIndices(portCount);
            } else if (verbose) {
                System.out.println("It is not sure if the ports are indexed");
                System.out.println("   either portwise or linewise.");
                System.out.println("Quitting ...");
                return;
            }

            // Extraction works on the open-circuit impedance matrix, which is read flattened as
            // row·portCount + column for each frequency.
            dataItem.convertSToZ();
            Complex[][] dataValues = dataItem.getZParameters();
            double[] frequencies = dataItem.getFrequenciesHz();

            int nf = frequencies.length;
            // Per-entry, per-frequency samples of the per-unit-length Z and Y matrices, flattened
            // as row·N + column; the imaginary parts are stored already divided by omega so they
            // can be fitted directly as L and C.
            double[][] zMat_Real = new double[conductorCount * conductorCount][nf];
            double[][] zMat_Imag = new double[conductorCount * conductorCount][nf];
            double[][] yMat_Real = new double[conductorCount * conductorCount][nf];
            double[][] yMat_Imag = new double[conductorCount * conductorCount][nf];
            try {
                // All Jampack indices in this class are 0-based, so the base index is reset before
                // any matrix is built.
                if (0 != Parameters.getBaseIndex()) {
                    Parameters.setBaseIndex(0);
                }
                double freq;
                Z zTmp = new Z();
                Z zTmp1 = new Z();
                Complex cTmp3;
                Zmat a_mat = new Zmat(conductorCount, conductorCount);
                Zmat b_mat = new Zmat(conductorCount, conductorCount);
                Zmat mmin_mat;
                Zmat minv_mat;
                double gammaReal, unwrappedGammaImag;
                // Imaginary parts of gamma at the two previous frequencies, kept per mode, which
                // feed the linear prediction used for phase unwrapping.
                double[] eigen_prev2 = new double[conductorCount];
                double[] eigen_prev1 = new double[conductorCount];
                Zdiagmat Zctmp_mat, gamma_mat, lambda0_mat;
                for (int fi = 0; fi < nf; fi++) {
                    freq = frequencies[fi];
                    double omega = 2 * Math.PI * freq;
                    for (i = 0; i < conductorCount; i++) {
                        for (j = 0; j < conductorCount; j++) {
                            // a_mat takes the near-near block Z11 and b_mat the near-far block
                            // Z12, after mapping line ports to data ports through index. For
                            // example, linewise with 4 ports gives index {0,2,1,3}, so b_mat[0][0]
                            // reads data entry (0,1).
                            cTmp3 = dataValues[index[i] * portCount + index[j]][fi];
                            a_mat.put(i, j, new Z(cTmp3.real(), cTmp3.imag()));
                            cTmp3 = dataValues[index[i] * portCount + index[j + conductorCount]][fi];
                            b_mat.put(i, j, new Z(cTmp3.real(), cTmp3.imag()));
                        }
                    }
                    // For a uniform line, Z11 = Zc·coth(gamma·l) and Z12 = Zc·csch(gamma·l), so
                    // inv(Z12)·Z11 plays the role of cosh(gamma·l). Its eigenvalues lambda0 are
                    // the modal cosh values, and its eigenvector matrix X carries every later
                    // modal quantity back to conductor form.
                    Eig m_eig = new Eig(Times.o(Inv.o(b_mat), a_mat));
                    lambda0_mat = m_eig.D;  // eigen value
                    mmin_mat = m_eig.X;     // eigen vector
                    minv_mat = Inv.o(mmin_mat);
                    gamma_mat = new Zdiagmat(conductorCount);
                    Zctmp_mat = new Zdiagmat(conductorCount);
                    for (i = 0; i < conductorCount; i++) {
                        Z lambda0 = lambda0_mat.get(i);
                        Z lambdaSq = new Z();
                        Z lambdaSqMinusOne = new Z();
                        Z rootTerm = new Z();
                        Z sumTerm = new Z();
                        Z diffTerm = new Z();
                        // lambda0^2 - 1 and its square root give sqrt(lambda0^2 - 1), which is
                        // sinh(gamma·l) when lambda0 = cosh(gamma·l).
                        lambdaSq.Times(lambda0, lambda0);
                        lambdaSqMinusOne.Minus(lambdaSq, Z.ONE);
                        rootTerm.Sqrt(lambdaSqMinusOne);
                        sumTerm.Plus(lambda0, rootTerm);
                        diffTerm.Minus(lambda0, rootTerm);
                        Z branchValue;
                        // gamma*length = acosh(lambda0) = log(lambda0 + root) or log(lambda0 - root),
                        // the one whose argument has a non-negative real part. The result is divided
                        // by length to give a per-unit-length gamma.
                        if (sumTerm.re >= 0.0) {
                            branchValue = complexLog(sumTerm);
                        } else {
                            branchValue = complexLog(diffTerm);
                        }
                        zTmp.Times(1.0 / length, branchValue);
                        gamma_mat.put(i, zTmp);

                        // Compute ZcTmp vector
                        branchValue.Times(lambda0, lambda0);
                        // Recomputes sqrt(lambda0^2 - 1) as the modal sinh(gamma·l); Zctmp_mat
                        // collects these values, which later turn Z12 into Zc.
                        zTmp.Minus(branchValue, Z.ONE);
                        zTmp1.Sqrt(zTmp);
                        if (lambda0.re < 0.0) {
                            zTmp1 = new Z(-zTmp1.re, -zTmp1.im);
                        }
                        Zctmp_mat.put(i, zTmp1);
                    }
                    // The first two frequencies are kept as computed and only seed the unwrapping
                    // history, so unwrapping acts only from the third point on.
                    if (fi == 0) {
                        for (i = 0; i < conductorCount; i++) {
                            eigen_prev2[i] = gamma_mat.get(i).im;
                        }
                    } else if (fi == 1) {
                        for (i = 0; i < conductorCount; i++) {
                            eigen_prev1[i] = gamma_mat.get(i).im;
                        }
                    } else {
                        for (i = 0; i < conductorCount; i++) {
                            gammaReal = gamma_mat.get(i).re;
                            // The expected imaginary part is extrapolated linearly from the last
                            // two points, scaled by the ratio of the frequency steps. The gap to
                            // the computed value is converted to a whole number of 2π/length jumps
                            // by adding 0.5 and truncating. Example: with length 0.1, previous
                            // values 10 and 20 at equal steps predict 30; a computed -32.83 gives
                            // (30+32.83)·0.1/(2π)+0.5 ≈ 1.5, which truncates to 1, so 62.83 is
                            // added back to reach 30.
                            unwrappedGammaImag = gamma_mat.get(i).im +
                                    2 * Math.PI * ((int) ((eigen_prev1[i] - gamma_mat.get(i).im +
                                    (eigen_prev1[i] - eigen_prev2[i]) *
                                            (frequencies[fi] - frequencies[fi - 1]) / (frequencies[fi - 1] - frequencies[fi - 2]))
                                    * length / 2 / Math.PI + 0.5)) / length;

                            // phase-unwrapped gamma
                            gamma_mat.put(i, new Z(gammaReal, unwrappedGammaImag));

                            // The history stores the unwrapped value, so later predictions
                            // continue from the corrected curve.
                            eigen_prev2[i] = eigen_prev1[i];
                            eigen_prev1[i] = unwrappedGammaImag;
                        }
                    }
                    // Z = Zc * gamma, Y = gamma * inv(Zc)

                    Zmat Ctmp = Times.o(mmin_mat, gamma_mat);
                    Ctmp = Times.o(Ctmp, minv_mat);   // gamma_mat eigenvalue w/ correction

                    // M·diag(sinh)·M^-1 is sinh(gamma·l) as a matrix; because Z12 =
                    // Zc·csch(gamma·l), Z12 times this matrix gives the characteristic impedance
                    // Zc.
                    Zmat Ctmp2 = Times.o(mmin_mat, Zctmp_mat);
                    Ctmp2 = Times.o(Ctmp2, minv_mat);
                    Zmat Zc = Times.o(b_mat, Ctmp2);
                    // With per-unit-length Z = R + jωL and Y = G + jωC, the real parts of Ztmp and
                    // Ytmp hold R and G, while their imaginary parts divided by omega hold L and
                    // C.
                    Zmat Ztmp = Times.o(Zc, Ctmp);
                    Zmat Ytmp = Times.o(Ctmp, Inv.o(Zc));  // gamma * inv(Zc)
                    for (i = 0; i < conductorCount; i++) {
                        for (j = 0; j < conductorCount; j++) {
                            zMat_Real[i * conductorCount + j][fi] = Ztmp.get(i, j).re;
                            zMat_Imag[i * conductorCount + j][fi] = Ztmp.get(i, j).im / omega;
                            yMat_Real[i * conductorCount + j][fi] = Ytmp.get(i, j).re;
                            yMat_Imag[i * conductorCount + j][fi] = Ytmp.get(i, j).im / omega;
                        }
                    }
                }
                // The matrices are replaced only after the whole frequency loop succeeds; an
                // exception before this point leaves the earlier matrices and flags as they were.
                resistance = new double[conductorCount][conductorCount];
                seriesResistance = new double[conductorCount][conductorCount];
                inductance = new double[conductorCount][conductorCount];
                conductance = new double[conductorCount][conductorCount];
                dielectricConductance = new double[conductorCount][conductorCount];
                capacitance = new double[conductorCount][conductorCount];

                int l = 10;
                int ii, jj;
                // Each flat index i maps to row ii = i/N and column jj = i%N (for example, N=2 and
                // i=3 give entry [1][1]); every entry is fitted on its own across all frequencies.
                for (i = 0; i < conductorCount * conductorCount; i++) {
                    ii = i / conductorCount;
                    jj = i % conductorCount;
                    System.out.println("i=" + i + ", ii=" + ii + ", jj=" + jj);
                    Regressor regressor_R = new Regressor(new int[]{l}, frequencies, zMat_Real[i], 2);
                    // Coefficient 0 of the real-Z fit becomes R0 and coefficient 1 becomes Rs;
                    // negative fitted values are clamped to zero, so extracted R0 and Rs are never
                    // negative.
                    resistance[ii][jj] = regressor_R.getCoefficients()[0];
                    seriesResistance[ii][jj] = regressor_R.getCoefficients()[1];
                    if (resistance[ii][jj] < 0.0) resistance[ii][jj] = 0.0;
                    if (seriesResistance[ii][jj] < 0.0) seriesResistance[ii][jj] = 0.0;
                    System.out.println("  R0[" + ii + "][" + jj + "]=" + resistance[ii][jj]);
                    System.out.println("  Rs[" + ii + "][" + jj + "]=" + seriesResistance[ii][jj]);

                    Regressor regressor_L = new Regressor(null, frequencies, zMat_Imag[i], 2);
                    // Coefficient 0 of the Im(Z)/omega fit is taken as L and stored divided by
                    // vacuumPermeability; the print multiplies it back.
                    inductance[ii][jj] = regressor_L.getCoefficients()[0] / vacuumPermeability;
                    System.out.println("  L0[" + ii + "][" + jj + "]=" + inductance[ii][jj] * vacuumPermeability);

                    Regressor regressor_G = new Regressor(new int[]{1}, frequencies, yMat_Real[i], 2);
                    // G0 is fixed at zero, and all conductance comes from coefficient 1 of the
                    // real-Y fit, stored as Gd divided by vacuumPermittivity.
                    conductance[ii][jj] = 0;
                    dielectricConductance[ii][jj] = regressor_G.getCoefficients()[1] / vacuumPermittivity;
                    System.out.println("  G0[" + ii + "][" + jj + "]=" + conductance[ii][jj] * vacuumPermittivity);
                    System.out.println("  Gd[" + ii + "][" + jj + "]=" + dielectricConductance[ii][jj] * vacuumPermittivity);

                    Regressor regressor_C = new Regressor(null, frequencies, yMat_Imag[i], 2);
                    // C is coefficient 0 of the Im(Y)/omega fit, stored divided by
                    // vacuumPermittivity.
                    capacitance[ii][jj] = regressor_C.getCoefficients()[0] / vacuumPermittivity;
                    System.out.println("  C0[" + ii + "][" + jj + "]=" + capacitance[ii][jj] * vacuumPermittivity);
                }
                // All six matrices are now filled, so both compute methods and writeRlgcFile can
                // use every block.
                hasInductance = true;
                hasCapacitance = true;
                hasSeriesResistance = true;
                hasDielectricConductance = true;
                hasResistance = true;
                hasConductance = true;
            } catch (Exception ex) {
                // Any exception is only printed; the caller gets no signal, and the previous
                // matrices and flags stay in place.
                System.out.println("Error: " + ex.toString());
            }
        }
    }  /* end extractRlgc() */

    /**
     * Returns portwise port arrangement indices
     *
     * @param pc number of ports
     * @return portwise indices
     */
    private static int[] portwiseIndices(int pc) {
        // Identity mapping: ports 0 to N-1 are already the near ends and ports N to 2N-1 the far
        // ends; for example, 4 ports give {0,1,2,3}.
        int index[] = new int[pc];
        for (int i = 0; i < pc; i++) {
            index[i] = i;
        }
        return index;
    }

    /**
     * Returns linewise port arrangement indices
     *
     * @param pc number of ports
     * @return linewise port arrangement indices
     */
    private static int[] linewiseIndices(int pc) {
        // Converts the interleaved order, where line k uses ports 2k and 2k+1, into near ends
        // first and far ends after; for example, 6 ports give {0,2,4,1,3,5}.
        int halfPC = pc/2;
        int index[] = new int[pc];
        for (int i = 0; i < pc; i++) {
            if (i < halfPC) {
                index[i] = i << 1;   // i*2
            } else {
                index[i] = 1 + 2 * (i - halfPC);
            }
        }
        return index;
    }

    /**
     * The principal complex logarithm, through Complex.log so branch handling matches the rest of
     * the dsp code.
     */
    private static Z complexLog(Z z) {
        // Returns log|z| + j·arg(z), so gamma·l comes back within one 2π window of phase, which is
        // why the caller unwraps it across frequency.
        Complex cTmp = new Complex(z.re, z.im);
        cTmp = cTmp.log();
        return new Z(cTmp.real(), cTmp.imag());
    }

    /**
     * Set the length of the transmission structure
     *
     * @param len length
     */
    public final void setLength(double len) {
        // Affects only later extraction or computation; matrices already held are not rescaled.
        length = len;
    }

    /**
     * Get the number of conductors in the transmission structure
     *
     * @return number of conductors
     */
    public final int getConductorCount() {
        // Zero until extractRlgc or readRlgcFile sets it.
        return conductorCount;
    }

    /**
     * Compute S parameters from RLGC matrices
     *
     * @param sourceFrequencies frequency points
     * @param fStepMax          not used
     * @return S-parameter DataItem
     */
    public final DataItem computeSParameters(double[] sourceFrequencies, double fStepMax) {
        // Stays null if any step throws, and the caller then receives null.
        DataItem resultItem = null;
        try {
            if (0 != Parameters.getBaseIndex()) {
                Parameters.setBaseIndex(0);
            }
            Z r1 = new Z();
            Z r2 = new Z();
            Z gammaSinh = new Z();
            Z invGammaSinh = new Z();
            Z cothTerm = new Z();
            Z sqrtLambda = new Z();
            Z alpha = new Z();
            Z ZE, EZ, mTmp1;
            int nf = sourceFrequencies.length;
            double freq0;
            Zmat R, I, minv_mat, mmin_mat;
            R = new Zmat(conductorCount, conductorCount);
            I = new Zmat(conductorCount, conductorCount);
            Zdiagmat lambda0_mat;

            // Flattened 2N×2N S matrix per frequency, indexed row·2N + column, in portwise order
            // with near ends first and far ends after.
            Complex[][] dataValues = new Complex[4 * conductorCount * conductorCount][sourceFrequencies.length];
            // Complex one, added to the diagonal when forming S from the inverse.
            Complex ctmp2 = new Complex(1.0);

            for (int fi = 0; fi < nf; fi++) {
                freq0 = sourceFrequencies[fi];
                double omega = 2 * Math.PI * freq0;
                for (int i = 0; i < conductorCount; i++) {
                    for (int j = 0; j < conductorCount; j++) {
                        // L, C and Gd are stored divided by the vacuum constants
                        double scaledInductance = vacuumPermeability * inductance[i][j];
                        double scaledCapacitance = vacuumPermittivity * capacitance[i][j];
                        if (i == j) {
                            // Raises each conductor's self L and C by the factor 1 + 0.002·i/N;
                            // for example, with N=2, conductor 0 is unchanged and conductor 1 is
                            // scaled by 1.001.
                            scaledInductance *= 1.0 + 0.002 * i / conductorCount;
                            scaledCapacitance *= 1.0 + 0.002 * i / conductorCount;
                        }
                        // series impedance: (R0 + Rs*sqrt(f)) + j*omega*L
                        r1 = new Z(resistance[i][j] + seriesResistance[i][j] * Math.sqrt(sourceFrequencies[fi]),
                                omega * scaledInductance + 0.0 * seriesResistance[i][j] * Math.sqrt(sourceFrequencies[fi]));
                        R.put(i, j, r1);
                        // shunt admittance: (G0 + Gd*f) + j*omega*C
                        if (0.0 < lossThreshold) {
                            r2 = new Z(conductance[i][j] + sourceFrequencies[fi] * vacuumPermittivity * dielectricConductance[i][j],
                                    omega * scaledCapacitance);
                        }
                        else {
                            r2 = new Z(conductance[i][j] + sourceFrequencies[fi] * vacuumPermittivity * dielectricConductance[i][j] / Math.sqrt(1.0 + sourceFrequencies[fi] / 0.0 * sourceFrequencies[fi] / 0.0),
                                    omega * scaledCapacitance);
                        }
                        I.put(i, j, r2);

                    }
                }
                if (verbose && (fi == sourceFrequencies.length / 2)) System.out.print("f=" + sourceFrequencies[fi] + " ---> ");
                // Eigen-decomposition of Z·Y gives the modal gamma^2 values as eigenvalues and the
                // modal basis X; each modal function below is mapped back as X·diag·X^-1.
                Zmat RI = Times.o(R, I);
                Eig RI_eig = new Eig(RI);
                mmin_mat = RI_eig.X;     // eigen vector
                minv_mat = Inv.o(mmin_mat);
                lambda0_mat = RI_eig.D;  // eigen value (gamma^2)
                Zdiagmat invSinh_mat = new Zdiagmat(conductorCount);   // 1/(gamma*sinh(gamma*l))
                Zdiagmat coth_mat = new Zdiagmat(conductorCount);      // cosh(gamma*l)/(gamma*sinh(gamma*l))
                Zdiagmat gamma_mat = new Zdiagmat(conductorCount);     // gamma = sqrt(eigen value)
                Zdiagmat invGamma_mat = new Zdiagmat(conductorCount);  // 1/gamma
                for (int i = 0; i < conductorCount; i++) {
                    // The square root is chosen so that the real part of gamma, the attenuation,
                    // is never negative.
                    sqrtLambda.Sqrt(lambda0_mat.get(i));
                    if (sqrtLambda.re < 0.0) sqrtLambda = new Z(-sqrtLambda.re, -sqrtLambda.im);
                    alpha.Times(length, sqrtLambda);
                    gamma_mat.put(i, sqrtLambda);
                    r2.Div(Z.ONE, sqrtLambda);
                    invGamma_mat.put(i, r2);
                    // complexExpHalf gives e^α/2 and e^-α/2, so their difference is sinh(α) and
                    // their sum is cosh(α), where α = gamma·l.
                    ZE = complexExpHalf(alpha);
                    EZ = complexExpHalf(new Z(-alpha.re, -alpha.im));
                    mTmp1 = new Z();
                    mTmp1.Minus(ZE, EZ);   // sinh(gamma*l)
                    gammaSinh.Times(sqrtLambda, mTmp1);
                    invGammaSinh.Div(Z.ONE, gammaSinh);
                    invSinh_mat.put(i, invGammaSinh);
                    ZE = complexExpHalf(alpha);
                    EZ = complexExpHalf(new Z(-alpha.re, -alpha.im));
                    mTmp1 = new Z();
                    mTmp1.Plus(ZE, EZ);    // cosh(gamma*l)
                    cothTerm.Times(mTmp1, invGammaSinh);
                    coth_mat.put(i, cothTerm);
                }
                // Zself = Zc·coth(gamma·l) and Zmutual = Zc·csch(gamma·l), with Zc = gamma^-1·Z;
                // they form the diagonal and off-diagonal blocks of the 2N-port open-circuit
                // impedance matrix.
                Zmat Zself_mat = Times.o(Times.o(Times.o(mmin_mat, coth_mat), minv_mat), R);
                Zmat Zmutual_mat = Times.o(Times.o(Times.o(mmin_mat, invSinh_mat), minv_mat), R);
                Zmat GAMMA_freq_mat = Times.o(Times.o(mmin_mat, gamma_mat), minv_mat);
                Zmat Zc_mat = Times.o(Times.o(Times.o(mmin_mat, invGamma_mat), minv_mat), R);
                if (verbose && (fi == sourceFrequencies.length / 2)) {
                    System.out.println("gamma_mat: ");
                    Print.o(GAMMA_freq_mat);
                    System.out.println("Zc_mat: ");
                    Print.o(Zc_mat);
                }
                // S = I - 2 * inv(I + Z/50)
                Zmat RI_mat = new Zmat(2 * conductorCount, 2 * conductorCount);
                for (int i = 0; i < 2 * conductorCount; i++) {
                    for (int j = 0; j < 2 * conductorCount; j++) {
                        if (i < conductorCount) {
                            if (j < conductorCount) {
                                r1.Div(Zself_mat.get(i, j), 50.0);
                            } else {
                                r1.Div(Zmutual_mat.get(i, j - conductorCount), 50.0);
                            }
                        } else {
                            if (j < conductorCount) {
                                r1.Div(Zmutual_mat.get(i - conductorCount, j), 50.0);
                            } else {
                                r1.Div(Zself_mat.get(i - conductorCount, j - conductorCount), 50.0);
                            }
                        }
                        if (i == j) {
                            r2.Plus(r1, Z.ONE);
                            RI_mat.put(i, j, r2);
                        } else {
                            RI_mat.put(i, j, r1);
                        }
                    }
                }
                // S is then this inverse multiplied by -2, plus the identity.
                Zmat S_mat = Inv.o(RI_mat);
                for (int i = 0; i < 2 * conductorCount; i++) {
                    for (int j = 0; j < 2 * conductorCount; j++) {
                        // (i<<1)·N + j equals i·2N + j, the row-major position in the 2N×2N
                        // matrix; for example, N=2, i=3 and j=1 give 13.
                        int index = (i << 1) * conductorCount + j;
                        Z sEntry = S_mat.get(i, j);
                        dataValues[index][fi] = new Complex(sEntry.re, sEntry.im).times(-2.0);
                        if (i == j) {
                            dataValues[index][fi] = dataValues[index][fi].plus(ctmp2);
                        }
                    }
                }
            }  /* end of frequency sweep */
            // The result is labeled as S data with a 50-ohm reference and frequencies in hertz.
            resultItem = new DataItem(sourceFrequencies, "S", dataValues, 50.0, "HZ");
        } catch (Exception ex) {
            System.out.println("Problem in computing S-parameters for RLGC: " + ex.toString());
        }
        return resultItem;
    } /* end computeSParameters() */

    /**
     * Compute Y parameters from RLGC matrices
     *
     * @param sourceFrequencies frequency points
     * @param fStepMax          not used
     * @return Y-paramter DataItem
     */
    public final DataItem computeYParameters(double[] sourceFrequencies,
                                             double fStepMax) {
        DataItem resultItem = null;
        try {
            if (0 != Parameters.getBaseIndex()) {
                Parameters.setBaseIndex(0);
            }
            // Constant -2 that scales the inverse in EMat.
            Z m2 = new Z(-2.0);
            Z r1, r2;
            Z sqrtLambdaZ = new Z();
            Z lengthNegSqrtLambdaZ = new Z();
            Z doubleLengthNegSqrtLambdaZ = new Z();
            int nf = sourceFrequencies.length;
            double freq;
            Zmat R, I;
            R = new Zmat(conductorCount, conductorCount);
            I = new Zmat(conductorCount, conductorCount);
            Zdiagmat lambda_mat, ElambdaP_mat, ElambdaN_mat, lambda_mat0, lambda_mat2;
            // Modal diagonal holders reused across frequencies for gamma, exp(-gamma·l) and
            // exp(-2·gamma·l); lambda_mat2 is the diagonal built from Z.ONE.
            lambda_mat = new Zdiagmat(conductorCount);
            ElambdaP_mat = new Zdiagmat(conductorCount);
            ElambdaN_mat = new Zdiagmat(conductorCount);
            lambda_mat2 = new Zdiagmat(conductorCount, Z.ONE);
            // Flattened 2N×2N Y matrix per frequency, indexed row·2N + column, in portwise order.
            Complex[][] dataValues = new Complex[4 * conductorCount * conductorCount][sourceFrequencies.length];
            for (int fi = 0; fi < nf; fi++) {

                freq = sourceFrequencies[fi];
                double omega = 2 * Math.PI * freq;

                for (int i = 0; i < conductorCount; i++) {
                    for (int j = 0; j < conductorCount; j++) {
                        // L, C and Gd are stored divided by the vacuum constants
                        double scaledInductance = vacuumPermeability * inductance[i][j];
                        double scaledCapacitance = vacuumPermittivity * capacitance[i][j];
                        if (i == j) {
                            // Self L and C get the factor 1 + 0.0002·i/N here, ten times smaller
                            // than in computeSParameters; for example, N=2 scales conductor 1 by
                            // 1.0001.
                            scaledInductance *= 1.0 + 0.0002 * i / conductorCount;
                            scaledCapacitance *= 1.0 + 0.0002 * i / conductorCount;
                        }
                        // series impedance: (R0 + Rs*sqrt(f)) + j*omega*L
                        r1 = new Z(resistance[i][j] + seriesResistance[i][j] * Math.sqrt(sourceFrequencies[fi]),
                                omega * scaledInductance + 0.0 * seriesResistance[i][j] * Math.sqrt(sourceFrequencies[fi]));
                        R.put(i, j, r1);
                        // shunt admittance: (G0 + Gd*f) + j*omega*C
                        if (0.0 < lossThreshold) {
                            r2 = new Z(conductance[i][j] + sourceFrequencies[fi] * vacuumPermittivity * dielectricConductance[i][j],
                                    omega * scaledCapacitance);
                        }
                        else {
                            r2 = new Z(conductance[i][j] + sourceFrequencies[fi] * vacuumPermittivity * dielectricConductance[i][j] / Math.sqrt(1.0 + sourceFrequencies[fi] / 0.0 * sourceFrequencies[fi] / 0.0),
                                    omega * scaledCapacitance);
                        }
                        I.put(i, j, r2);
                    }
                }
                // Here the product is Y·Z rather than Z·Y, so the modal basis differs from
                // computeSParameters, while the eigenvalues are still gamma^2.
                Zmat WR = Times.o(I, R);
                // The eigenvectors X of Y*Z and their inverse give Y*Z = X D X^-1.
                Eig W = new Eig(WR);
                Zmat mmin_mat = W.X;
                Zmat minv_mat = Inv.o(mmin_mat);

                lambda_mat0 = W.D;
                for (int i = 0; i < conductorCount; i++) {
                    sqrtLambdaZ.Sqrt(lambda_mat0.get(i));
                    // A non-negative real part makes both exponentials below decay with length.
                    if (sqrtLambdaZ.re < 0.0) sqrtLambdaZ = new Z(-sqrtLambdaZ.re, -sqrtLambdaZ.im);
                    lambda_mat.put(i, sqrtLambdaZ);
                    // Times returns a Z holding -length·gamma, which complexExp exponentiates; the
                    // next line does the same with -2·length·gamma.
                    ElambdaP_mat.put(i, complexExp(lengthNegSqrtLambdaZ.Times(-length, sqrtLambdaZ)));
                    ElambdaN_mat.put(i, complexExp(doubleLengthNegSqrtLambdaZ.Times(-2.0 * length, sqrtLambdaZ)));
                }
                // X·diag(gamma)·X^-1 times inv(Z) gives the characteristic admittance Yc.
                Zmat Lambda_mat_tmp0 = Times.o(Times.o(mmin_mat, lambda_mat), minv_mat);
                Zmat Lambda_mat_tmp_or = Times.o(Lambda_mat_tmp0, Inv.o(R));
                // E1 = exp(-gamma·l) and E2 = exp(-2·gamma·l), built as full matrices in the same
                // basis.
                Zmat ElambdaP_mat_tmp_or = Times.o(Times.o(mmin_mat, ElambdaP_mat), minv_mat);
                Zmat ElambdaN_mat_tmp_or = Times.o(Times.o(mmin_mat, ElambdaN_mat), minv_mat);
                Zmat EMat = Times.o(m2, Inv.o(PrintfFormat.subtractFromDiagonal(1.0, lambda_mat2, -1.0, ElambdaN_mat_tmp_or)));

                // YmatTmp1 = Yc - EMat·E2·Yc fills the two diagonal blocks and YmatTmp2 =
                // EMat·E1·Yc fills the two off-diagonal blocks, so the near and far halves of the
                // Y matrix mirror each other.
                Zmat YmatTmp1 = Minus.o(Lambda_mat_tmp_or, Times.o(Times.o(EMat, ElambdaN_mat_tmp_or), Lambda_mat_tmp_or));
                Zmat YmatTmp2 = Times.o(Times.o(EMat, ElambdaP_mat_tmp_or), Lambda_mat_tmp_or);
                for (int i = 0; i < 2 * conductorCount; i++) {
                    for (int j = 0; j < 2 * conductorCount; j++) {
                        // Same row-major flattening as in computeSParameters: i·2N + j.
                        int index = (i << 1) * conductorCount + j;
                        double dtmp1, dtmp2;
                        if (i < conductorCount) {
                            if (j < conductorCount) {
                                dtmp1 = YmatTmp1.get(i, j).re;
                                dtmp2 = YmatTmp1.get(i, j).im;
                            } else {
                                dtmp1 = YmatTmp2.get(i, j - conductorCount).re;
                                dtmp2 = YmatTmp2.get(i, j - conductorCount).im;
                            }
                        } else {
                            if (j < conductorCount) {
                                dtmp1 = YmatTmp2.get(i - conductorCount, j).re;
                                dtmp2 = YmatTmp2.get(i - conductorCount, j).im;
                            } else {
                                dtmp1 = YmatTmp1.get(i - conductorCount, j - conductorCount).re;
                                dtmp2 = YmatTmp1.get(i - conductorCount, j - conductorCount).im;
                            }
                        }
                        dataValues[index][fi] = new Complex(dtmp1, dtmp2);
                    }
                }
            }
            // The result is labeled as Y data with a 50-ohm reference and frequencies in hertz.
            resultItem = new DataItem(sourceFrequencies, "Y", dataValues, 50.0, "HZ");
            System.out.println("DataItem created using Y");
        } catch (Exception ex) {
            System.out.println("Problem in computing S-parameters for RLGC: " + ex.toString());
        }
        return resultItem;
    } /* end computeYParameters() */

    /**
     * return exp(real)*[cos(imag)+j*sin(imag)]
     */
    private static Z complexExp(Z cInput) {
        // Euler form, used for exp(-gamma·l) and exp(-2·gamma·l).
        double d0 = Math.exp(cInput.re);
        return new Z(d0 * Math.cos(cInput.im), d0 * Math.sin(cInput.im));
    }

    /**
     * return 0.5*exp(real)*[cos(imag)+j*sin(imag)]
     */
    private static Z complexExpHalf(Z cInput) {
        // The 0.5 factor lets a plain difference or sum of two calls give sinh or cosh directly.
        double d0 = Math.exp(cInput.re);
        return new Z(d0 * 0.5 * Math.cos(cInput.im), d0 * 0.5 * Math.sin(cInput.im));
    }

    /**
     * Write the RLGC matrices to a plain text file
     *
     * @param filename target file name full path
     */
    public final void writeRlgcFile(String filename) {
        String cmt = "*";
        String separator = "   ";
        // L and C are the minimum content; the other blocks fall back to zeros when their flags
        // are false.
        if (!hasInductance || !hasCapacitance) {
            System.out.println("Either L0 or C0 matrix is not ready");
            return;
        }
        // The date format is fixed to US English, so the header reads the same under any default
        // locale.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, new Locale("en", "US"));
        String dateString = df.format(new Date());
        String title = cmt + " RLGC parameters generated by EE Circle Tools, " + dateString;
        PrintfFormat format = new PrintfFormat(formatPattern);
        try {
            PrintWriter pw = new PrintWriter(new FileWriter(filename));
            pw.println(title);
            // Layout: N first, then the lower triangles (row i holds i+1 values) of Lo, Co, Ro,
            // Go, Rs and Gd in that order, each after a '*' header; this matches the block order
            // kk = 0..5 that readRlgcFile expects.
            pw.println(cmt + " N (number of signal conductors)");
            pw.println(conductorCount);
            pw.println(cmt + " Lo");
            for (int i = 0; i < conductorCount; i++) {
                for (int j = 0; j <= i; j++) {
                    // L is written multiplied back by vacuumPermeability, and C and Gd below are
                    // multiplied by vacuumPermittivity, undoing the stored scaling.
                    pw.print(format.format(vacuumPermeability * inductance[i][j]) + separator);
                }
                pw.println();
            }
            pw.println(cmt + " Co");
            for (int i = 0; i < conductorCount; i++) {
                for (int j = 0; j <= i; j++) {
                    pw.print(format.format(vacuumPermittivity * capacitance[i][j]) + separator);
                }
                pw.println();
            }
            pw.println(cmt + " Ro");
            for (int i = 0; i < conductorCount; i++) {
                for (int j = 0; j <= i; j++) {
                    if (hasResistance) {
                        pw.print(format.format(resistance[i][j]) + separator);
                    } else {
                        pw.print(format.format(0.0) + separator);
                    }
                }
                pw.println();
            }
            pw.println(cmt + " Go");
            for (int i = 0; i < conductorCount; i++) {
                for (int j = 0; j <= i; j++) {
                    if (hasConductance) {
                        pw.print(format.format(conductance[i][j]) + separator);
                    } else {
                        pw.print(format.format(0.0) + separator);
                    }
                }
                pw.println();
            }
            pw.println(cmt + " Rs");
            for (int i = 0; i < conductorCount; i++) {
                for (int j = 0; j <= i; j++) {
                    if (hasSeriesResistance) {
                        pw.print(format.format(seriesResistance[i][j]) + separator);
                    } else {
                        pw.print(format.format(0.0) + separator);
                    }
                }
                pw.println();
            }
            pw.println(cmt + " Gd");
            for (int i = 0; i < conductorCount; i++) {
                for (int j = 0; j <= i; j++) {
                    if (hasDielectricConductance) {
                        pw.print(format.format(vacuumPermittivity * dielectricConductance[i][j]) + separator);
                    } else {
                        pw.print(format.format(0.0) + separator);
                    }
                }
                pw.println();
            }
            pw.println();
            pw.println();
            // These trailing lines start with '*', so readRlgcFile skips them. They show an
            // element line with the base file name, input nodes in1 to inN, a ground node 0,
            // output nodes out1 to outN and another 0.
            pw.println(cmt + " Example usage of this RLGC file in HSPICE: ");
            pw.println(cmt + " .inc " + baseFileName(filename));
            pw.print(cmt + " W1 N=" + conductorCount + " ");
            for (int i = 0; i < conductorCount; i++) {
                pw.print("in" + (i + 1) + " ");
            }
            pw.print("0 ");
            for (int i = 0; i < conductorCount; i++) {
                pw.print("out" + (i + 1) + " ");
            }
            // L=0.02 in the sample line is a fixed text value, not the length field.
            pw.println("0 RLGCfile=" + baseFileName(filename) + " L=0.02 fgd=0");
            pw.println();
            pw.close();
        } catch (Exception ex) {
            System.out.println("Error in exporting W-element RLGC file: " + ex.toString());
        }
    }

    /**
     * Keeps the text after the last platform separator; for example, "/tmp/line.rlgc" gives
     * "line.rlgc" where the separator is "/", and a name without a separator is returned
     * unchanged.
     */
    private static String baseFileName(String fullPathName) {
        String base = fullPathName;
        String sepString = File.separator;
        if (fullPathName.indexOf(sepString) >= 0) {
            base = fullPathName.substring(fullPathName.lastIndexOf(sepString) + 1);
        }
        return base;
    }

    /**
     * Read the RLGC matrices data from an RLGC file in prescribed format
     *
     * @param filename full path file name
     */
    public final void readRlgcFile(String filename) {
        String aLine;
        System.out.println("Parsing RLGC from " + filename);
        // Counts only data lines; comment and blank lines do not advance it, so block and row
        // positions depend on data lines alone.
        int lineCount = 0;
        try {
            FileReader fr = new FileReader(filename);
            BufferedReader br = new BufferedReader(fr);
            int kk = 0, ii = 0, jj = 0;
            while ((aLine = br.readLine()) != null) {
                // Skipping lines that begin with '*' drops the headers and sample lines that
                // writeRlgcFile emits.
                if (aLine.startsWith("*") || aLine.trim().isEmpty()) {
                    continue;
                }
                // N must come first. If N is not positive, the remaining lines are ignored. L, C
                // and Gd are stored divided by the vacuum constants, as extractRlgc stores them.
                if (lineCount == 0) {  // reading N - number of conductors
                    // Fresh zeroed matrices replace any existing ones; Integer.valueOf throws on a
                    // non-integer line, which ends parsing in the catch block.
                    conductorCount = Integer.valueOf(aLine.trim());
                    if (conductorCount > 0) {
                        inductance = new double[conductorCount][conductorCount];
                        capacitance = new double[conductorCount][conductorCount];
                        resistance = new double[conductorCount][conductorCount];
                        conductance = new double[conductorCount][conductorCount];
                        seriesResistance = new double[conductorCount][conductorCount];
                        dielectricConductance = new double[conductorCount][conductorCount];
                    }
                } else if (conductorCount > 0) {
                    kk = (lineCount - 1) / conductorCount;   // index of L,C,R,G,Rs,Gd
                    ii = (lineCount - 1) % conductorCount;   // index of row in matrix
                    if (verbose) System.out.println("kk=" + kk + ", ii=" + ii + ", line=" + aLine);
                    if (kk > 5) {
                        break;
                    }
                    StringTokenizer st = new StringTokenizer(aLine);
                    Double dTmp;
                    // Row ii supplies ii+1 lower-triangle values, and each is mirrored to [jj][ii]
                    // so every matrix read is symmetric. Extra tokens are ignored, and a short row
                    // makes nextToken throw, which is caught below.
                    for (jj = 0; jj <= ii; jj++) {
                        dTmp = Double.valueOf(st.nextToken());
                        if (kk == 0) {       // L
                            inductance[ii][jj] = dTmp / vacuumPermeability;
                            inductance[jj][ii] = dTmp / vacuumPermeability;
                            // A block's flag is set only when entry [N-1][N-1], the last value of
                            // its last row, has been read.
                            if ((ii == conductorCount - 1) && (jj == conductorCount - 1)) hasInductance = true;
                        } else if (kk == 1) { // C
                            capacitance[ii][jj] = dTmp / vacuumPermittivity;
                            capacitance[jj][ii] = dTmp / vacuumPermittivity;
                            if ((ii == conductorCount - 1) && (jj == conductorCount - 1)) hasCapacitance = true;
                        } else if (kk == 2) { // R
                            resistance[ii][jj] = dTmp;
                            resistance[jj][ii] = dTmp;
                            if ((ii == conductorCount - 1) && (jj == conductorCount - 1)) hasResistance = true;
                        } else if (kk == 3) { // G
                            conductance[ii][jj] = dTmp;
                            conductance[jj][ii] = dTmp;
                            if ((ii == conductorCount - 1) && (jj == conductorCount - 1)) hasConductance = true;
                        } else if (kk == 4) { // Rs
                            seriesResistance[ii][jj] = dTmp;
                            seriesResistance[jj][ii] = dTmp;
                            if ((ii == conductorCount - 1) && (jj == conductorCount - 1)) hasSeriesResistance = true;
                        } else if (kk == 5) { // Gd
                            dielectricConductance[ii][jj] = dTmp / vacuumPermittivity;
                            dielectricConductance[jj][ii] = dTmp / vacuumPermittivity;
                            if ((ii == conductorCount - 1) && (jj == conductorCount - 1)) hasDielectricConductance = true;
                        }
                        if (verbose) System.out.println("mat[" + ii + "][" + jj + "]=" + dTmp);
                    }
                }
                lineCount++;
            }
        } catch (Exception ex) {
            // Parsing stops at the first error; blocks already read keep their values and any
            // flags already set.
            System.out.println("Error in parsing RLGC file: " + ex.toString());
        }
    }

}
