/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** The index base of get and put; this stand-in only ever indexes from 0. */
public class Parameters {
    private static int baseIndex = 0;

    public static int getBaseIndex() {
        return baseIndex;
    }

    /**
     * The base is stored, but get and put here always index from 0, unlike Jampack, whose base
     * defaults to 1.
     */
    public static void setBaseIndex(int base) {
        baseIndex = base;
    }
}
