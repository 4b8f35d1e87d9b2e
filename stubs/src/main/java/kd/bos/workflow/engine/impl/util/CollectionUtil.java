/* Stand-in for the host platform: null-safe emptiness check. */
package kd.bos.workflow.engine.impl.util;

import java.util.Collection;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
