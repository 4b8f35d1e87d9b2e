/*
 * Stand-in for the host platform: application parameters as the runner gives them, for every org
 * (put(name, value)) or for one org (put(orgId, name, value)); a per-org value wins.
 */
package standin;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Params {

    private static final Map<String, Object> ALL_ORGS = new LinkedHashMap<>();
    private static final Map<Long, Map<String, Object>> BY_ORG = new HashMap<>();

    private Params() {
    }

    public static synchronized void put(String name, Object value) {
        ALL_ORGS.put(name, value);
    }

    public static synchronized void put(long orgId, String name, Object value) {
        BY_ORG.computeIfAbsent(orgId, k -> new LinkedHashMap<>()).put(name, value);
    }

    /** The value of one parameter for the org (null org: the value for all orgs), or null. */
    public static synchronized Object get(Long orgId, String name) {
        Map<String, Object> own = orgId == null ? null : BY_ORG.get(orgId);
        return own != null && own.containsKey(name) ? own.get(name) : ALL_ORGS.get(name);
    }

    /** Every parameter that applies to the org. */
    public static synchronized Map<String, Object> all(Long orgId) {
        Map<String, Object> result = new LinkedHashMap<>(ALL_ORGS);
        if (orgId != null && BY_ORG.containsKey(orgId)) {
            result.putAll(BY_ORG.get(orgId));
        }
        return result;
    }

    public static synchronized void clear() {
        ALL_ORGS.clear();
        BY_ORG.clear();
    }
}
