/*
 * Checks that PrintfFormat renders C-style patterns with a US decimal point. It also checks that
 * subtractFromDiagonal combines a diagonal matrix and a full matrix entry by entry.
 */
package com.zaldavio.util;

import static org.junit.Assert.assertEquals;

import Jampack.Z;
import Jampack.Zdiagmat;
import Jampack.Zmat;

import java.util.Locale;

import org.junit.Test;

public class PrintfFormatTest {

    @Test
    public void formatsAsCPrintf() {
        Locale saved = Locale.getDefault();
        // US keeps the decimal point a dot; the saved default is put back in finally.
        Locale.setDefault(Locale.US);
        try {
            assertEquals("  1.234568", new PrintfFormat("%10f").format(1.2345678));
            assertEquals("   1.2345678", new PrintfFormat("%12.7f").format(1.2345678));
            assertEquals("  1.235", new PrintfFormat("%7.3f").format(1.2345678));
            // The result is 10 characters, wider than 8, so the width only sets a minimum.
            assertEquals("-1.235e+04", new PrintfFormat("%8.3e").format(-12345.678));
            assertEquals(" 1.235e-03", new PrintfFormat("%10.3e").format(0.0012345));
            // %-6.2f pads 1.50 on the right to six characters, and %% prints one percent sign.
            assertEquals("x=1.50  |100%", new PrintfFormat("x=%-6.2f|100%%").format(1.5));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void subtractFromDiagonalGivesIdentityMinusMatrix() {
        Zmat y = new Zmat(2, 2);
        y.put(0, 0, new Z(0.5, 1));
        y.put(0, 1, new Z(2, 0));
        y.put(1, 1, new Z(0, -1));
        // The result is 1·I - 1·y: entry (0,0) is 1 - (0.5 + 1j) = 0.5 - 1j, and the unset y(1,0)
        // leaves 0.
        Zmat d = PrintfFormat.subtractFromDiagonal(1.0, new Zdiagmat(2, Z.ONE), -1.0, y);
        assertEquals(0.5, d.get(0, 0).re, 0);
        assertEquals(-1, d.get(0, 0).im, 0);
        assertEquals(-2, d.get(0, 1).re, 0);
        assertEquals(0, d.get(1, 0).re, 0);
        assertEquals(1, d.get(1, 1).re, 0);
        assertEquals(1, d.get(1, 1).im, 0);
    }
}
