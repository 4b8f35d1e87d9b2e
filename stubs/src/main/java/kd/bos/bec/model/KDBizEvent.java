/* Stand-in for the host platform: one business event as handed to a consumer. */
package kd.bos.bec.model;

public class KDBizEvent {

    private final String eventNumber;
    private final String source;

    public KDBizEvent(String eventNumber, String source) {
        this.eventNumber = eventNumber;
        this.source = source;
    }

    public String getEventNumber() {
        return eventNumber;
    }

    public String getSource() {
        return source;
    }
}
