/* Stand-in for the host platform: environment check; the stand-in is never the "XK" (starry sky) edition. */
package kd.hr.hbp.common.util;

public class HRXKUtils {

    public static boolean isXKEnvironment() {
        return false;
    }
}
