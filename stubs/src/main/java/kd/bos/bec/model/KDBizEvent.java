/* Stand-in for the host platform: one business event as handed to a consumer. */
package kd.bos.bec.model;

public class KDBizEvent {

    private final String source;

    public KDBizEvent(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
