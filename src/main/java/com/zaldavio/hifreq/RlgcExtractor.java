package com.zaldavio.hifreq;

/**
 * Extracts the RLGC matrices of a line of the given length from its 2N-port data file and writes
 * them as an RLGC (W-element) file named after the input, with the extension .rlc.
 */
public class RlgcExtractor {

    public RlgcExtractor(double length, String inputFile) {
        DataItem data = new DataItem(inputFile);
        RlgcModel model = new RlgcModel(length);
        model.extractRlgc(data);
        // A name whose only dot is its first character is kept whole, so .s4p becomes .s4p.rlc.
        int dot = inputFile.lastIndexOf('.');
        model.writeRlgcFile((dot > 0 ? inputFile.substring(0, dot) : inputFile) + ".rlc");
    }
}
