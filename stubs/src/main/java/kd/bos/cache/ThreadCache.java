/* Stand-in for the host platform: a per-thread key/value cache. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Each thread gets its own map, created empty on first use.
 */
public final class ThreadCache {

    private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    private ThreadCache() {
    }

    public static void put(String key, Object value) {
        CACHE.get().put(key, value);
    }

    public static Object get(String key) {
        return CACHE.get().get(key);
    }

    public static void remove(String key) {
        CACHE.get().remove(key);
    }
}
