/* Stand-in for the host platform: publishes a business event; recorded. */
package kd.bos.servicehelper.workflow;

import standin.Recorder;

public final class EventServiceHelper {

    private EventServiceHelper() {
    }

    public static void triggerEventSubscribe(String eventNumber, String source) {
        Recorder.record("event", eventNumber, source);
    }
}
