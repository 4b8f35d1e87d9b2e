/* Stand-in for the host platform: map checks. */
package com.kingdee.bos.qing.util;

import java.util.Map;

public class MapUtils {

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
