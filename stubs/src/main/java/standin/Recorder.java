/*
 * Stand-in for the host platform: the log of everything this module sends out of itself
 * (events, calls to other applications, dispatched jobs, org-unit syncs, UI calls).
 * The runner prints it after a job; tests read it.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Recorder {

    private static final List<Map<String, Object>> SENT = new ArrayList<>();

    private Recorder() {
    }

    /** Records one outgoing call: its kind (e.g. "event", "hrmservice", "ui") and what it carried. */
    public static synchronized void record(String kind, Object... details) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("kind", kind);
        entry.put("details", new ArrayList<>(Arrays.asList(details)));
        SENT.add(entry);
    }

    public static synchronized List<Map<String, Object>> sent() {
        return new ArrayList<>(SENT);
    }

    public static synchronized List<Map<String, Object>> sent(String kind) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> entry : SENT) {
            if (kind.equals(entry.get("kind"))) {
                result.add(entry);
            }
        }
        return result;
    }

    public static synchronized void clear() {
        SENT.clear();
    }
}
