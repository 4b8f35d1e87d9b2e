/*
 * Stand-in for the host platform: the business event bus. A published event is recorded and handed
 * at once to each consumer events.json subscribes to its number, the source being a JSON array of the
 * published payloads (here the one payload). A failing consumer is recorded and does not reach the publisher.
 */
package kd.bos.servicehelper.workflow;

import com.alibaba.fastjson.JSONArray;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import standin.Recorder;
import standin.Settings;

public final class EventServiceHelper {

    private EventServiceHelper() {
    }

    public static void triggerEventSubscribe(String eventNumber, String source) {
        Recorder.record("event", eventNumber, source);
        JSONArray consumers = Settings.file("events").getJSONArray(eventNumber);
        if (consumers == null) {
            return;
        }
        for (Object consumer : consumers) {
            try {
                ((IEventServicePlugin) Settings.instance((String) consumer)).handleEvent(new KDBizEvent("[" + source + "]"));
            } catch (RuntimeException e) {
                Recorder.record("event.failed", eventNumber, consumer, String.valueOf(e));
                e.printStackTrace();
            }
        }
    }
}
