/*
 * Checks StringUtil's comma-separated permutation test and its path helpers on typical and
 * malformed input.
 */
package com.zaldavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void permutationsOfOneToN() {
        assertTrue(StringUtil.isPermutation(4, "1,3,2,4"));
        assertTrue(StringUtil.isPermutation(1, "1"));
        // A permutation of 1..n needs every value exactly once, so a missing value, a repeat, 5 or
        // 0 each fail.
        assertFalse(StringUtil.isPermutation(4, "1,3,2"));
        assertFalse(StringUtil.isPermutation(4, "1,3,3,4"));
        assertFalse(StringUtil.isPermutation(4, "1,3,2,5"));
        assertFalse(StringUtil.isPermutation(4, "0,1,2,3"));
        // Spaces after commas, non-numbers, the empty string and null are rejected too.
        assertFalse(StringUtil.isPermutation(2, "1, 2"));
        assertFalse(StringUtil.isPermutation(2, "a,b"));
        assertFalse(StringUtil.isPermutation(2, ""));
        assertFalse(StringUtil.isPermutation(2, null));
    }

    @Test
    public void fileNamesAndExtensions() {
        assertEquals("amp.s2p", StringUtil.getFileName("/data/run.1/amp.s2p"));
        assertEquals("/data/run.1/amp", StringUtil.removeExtension("/data/run.1/amp.s2p"));
        // Only a dot in the last path part counts, so the dot in run.1 leaves the path whole.
        assertEquals("/data/run.1/amp", StringUtil.removeExtension("/data/run.1/amp"));
        assertEquals("amp", StringUtil.getFileName(StringUtil.removeExtension("amp.s2p")));
    }
}
