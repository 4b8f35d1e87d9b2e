/* Stand-in for the host platform: a form plug-in bound to a page; the page is a recording view unless one is set. */
package kd.bos.form.plugin;

import kd.bos.form.IFormView;
import standin.RecordingFormView;

public class AbstractFormPlugin implements IFormPlugin {

    private IFormView view = new RecordingFormView();

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
