package com.zaldavio.spicelink;

/**
 * Two strings, such as the two inductor names of a mutual inductance.
 */
class StringPair {
    /**
     * Set once by the constructor; Subckt reads a and b directly.
     */
    String a, b;

    StringPair(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
