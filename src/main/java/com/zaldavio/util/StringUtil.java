package com.zaldavio.util;

import java.io.File;
import java.util.StringTokenizer;

/**
 * Helpers for file names and user input.
 */
public final class StringUtil {

    /** @return the last element of a path */
    public static String getFileName(String path) {
        // For example, "dir/x.txt" gives "x.txt".
        return new File(path).getName();
    }

    /** @return the path without the extension of its last element (from its last '.') */
    public static String removeExtension(String path) {
        int dot = path.lastIndexOf('.');
        // Only a dot inside the last element counts: "dir/x.txt" gives "dir/x", while "a.b/c" is
        // returned unchanged.
        return dot > path.length() - getFileName(path).length() - 1 ? path.substring(0, dot) : path;
    }

    /** @return true only if s is a comma list of the numbers 1..n, each once */
    public static boolean isPermutation(int n, String s) {
        if (s == null) return false;
        // StringTokenizer skips empty tokens, so "1,,2" is read as "1,2".
        StringTokenizer st = new StringTokenizer(s, ",");
        if (st.countTokens() != n) return false;
        boolean[] seen = new boolean[n + 1];
        try {
            while (st.hasMoreTokens()) {
                int k = Integer.parseInt(st.nextToken());
                if (k < 1 || k > n || seen[k]) return false;
                seen[k] = true;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        // For n = 0 the empty list passes every other check, so this rejects it.
        return n > 0;
    }
}
