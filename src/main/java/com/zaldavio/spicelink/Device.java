package com.zaldavio.spicelink;

import com.zaldavio.dsp.Complex;

/**
 * A circuit element of a sub-circuit: its S-parameters at one frequency and its netlist line.
 */
public interface Device {
    /** @return the S matrix at freq (Hz), ports in the element's pin order */
    Complex[][] computeSParams(double freq);

    /**
     * Writes the matrix computeSParams returns at freq to standard output, one row per line.
     */
    void printSParams(double freq);

    /** @return the element as a netlist line */
    String computeNodes();
}
