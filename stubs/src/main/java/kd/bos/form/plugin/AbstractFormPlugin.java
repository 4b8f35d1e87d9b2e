/* Stand-in for the host platform: a form plug-in bound to a page, a recording view. */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import standin.RecordingFormView;

public class AbstractFormPlugin implements IFormPlugin {

    private final IFormView view = new RecordingFormView();

    public IFormView getView() {
        return view;
    }
}
