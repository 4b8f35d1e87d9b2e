/* Stand-in for the host platform: null-safe object checks. */
package kd.hr.hbp.common.util;

import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

public class HRObjectUtils {

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** True for null, an empty string, collection, map or array. */
    public static boolean isEmpty(Object o) {
        return ObjectUtils.isEmpty(o);
    }
}
