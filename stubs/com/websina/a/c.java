/*
 * Stand-in for the licence reader com.websina.a.c, outside code that cannot be had. It holds no
 * licence and always refuses: every field reads as "", the licence is not valid and no days are
 * left.
 */
package com.websina.a;

public class c {

    /** @return a reader that holds no licence */
    public static c c() {
        return new c();
    }

    /** @return the licence field of that name: always "" */
    public String a(String key) {
        return "";
    }

    /** @return whether the licence is valid: never */
    public boolean a() {
        return false;
    }

    /** @return days left on the licence: none */
    public int b() {
        return 0;
    }
}
