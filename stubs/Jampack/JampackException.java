/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** Signals a failed matrix operation (non-conformable or singular operands). Unchecked. */
public class JampackException extends RuntimeException {
    /**
     * Unchecked in this stub; in Jampack it extends Exception, so callers there must catch or
     * declare it.
     */
    public JampackException(String message) {
        super(message);
    }
}
