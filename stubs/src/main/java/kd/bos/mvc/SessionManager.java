/* Stand-in for the host platform: the current session; a page asked for by id is a fresh recording view. */
package kd.bos.mvc;

import kd.bos.form.IFormView;
import standin.Recorder;
import standin.RecordingFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getViewNoPlugin(String pageId) {
        Recorder.record("ui", "getViewNoPlugin", pageId);
        return new RecordingFormView(pageId);
    }
}
