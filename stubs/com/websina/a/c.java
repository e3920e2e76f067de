/*
 * Stand-in for the licence reader com.websina.a.c, outside code that cannot be had. It always
 * refuses: it holds only an expired trial, so "UserType" reads as "DEMO", every other field as "",
 * the licence is not valid and no days are left.
 */
package com.websina.a;

public class c {

    /** @return a reader that holds only an expired trial */
    public static c c() {
        return new c();
    }

    /** @return the licence field of that name: "DEMO" for "UserType", "" for any other */
    public String a(String key) {
        return key.equals("UserType") ? "DEMO" : "";
    }

    /** @return whether the licence is valid: never */
    public boolean a() {
        return false;
    }

    /** @return days left on the trial: none */
    public int b() {
        return 0;
    }
}
