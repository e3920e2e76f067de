/*
 * Stand-in for the Jampack complex matrix package, which no registry serves: only the members
 * this project calls, 0-based, written from its callers.
 */
package Jampack;

/** Prints matrices to System.out. */
public class Print {

    public static void o(Zmat a) {
        for (int i = 0; i < a.nr; i++) {
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < a.nc; j++)
                sb.append(String.format("  %12.5e%+12.5ei", a.re[i][j], a.im[i][j]));
            System.out.println(sb);
        }
        System.out.println();
    }
}
