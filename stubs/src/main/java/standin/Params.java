/*
 * Stand-in for the host platform: application parameters as the runner gives them (put(name, value));
 * every org has the same values.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Params {

    private static final Map<String, Object> VALUES = new LinkedHashMap<>();

    private Params() {
    }

    public static synchronized void put(String name, Object value) {
        VALUES.put(name, value);
    }

    /** The value of one parameter (the same for every org), or null. */
    public static synchronized Object get(Long orgId, String name) {
        return VALUES.get(name);
    }

    /** Every parameter (the same for every org). */
    public static synchronized Map<String, Object> all(Long orgId) {
        return new LinkedHashMap<>(VALUES);
    }

    public static synchronized void clear() {
        VALUES.clear();
    }
}
