/* Stand-in for the host platform: null-safe string checks (blank counts as empty). */
package kd.hr.hbp.common.util;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils {

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True for null, "" and whitespace only. */
    public static boolean isEmpty(String s) {
        return StringUtils.isBlank(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
