/*
 * Stand-in for the host platform: the page the runner hands to code that takes an IFormView.
 * It records what it is asked (pages shown, messages, enabling, cache writes) as "ui" entries
 * and answers from its own parts: a show parameter, a data model (replaceable), plain controls, no
 * entity, main or parent view. It is also a list page (IListView, ListView), so the casts the code makes hold.
 */
package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.TipsSupport;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.mvc.list.ListView;

public class RecordingFormView extends ListView {

    private static final AtomicLong PAGES = new AtomicLong();

    private final String pageId;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final FormShowParameter formShowParameter = new FormShowParameter();
    private IDataModel model = new RecordingDataModel();

    public RecordingFormView() {
        this("page-" + PAGES.incrementAndGet());
    }

    public RecordingFormView(String pageId) {
        this.pageId = pageId;
    }

    /** A control asked for and not given is a plain one that records the tips it gets. */
    public static class PlainControl extends TreeView implements TipsSupport {

        public PlainControl(String key) {
            super(key);
        }

        @Override
        public void addTips(Tips tips) {
            Recorder.record("ui", "addTips", getKey(), String.valueOf(tips));
        }
    }

    public String getPageId() {
        return pageId;
    }

    public String getEntityId() {
        return null;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public IPageCache getPageCache() {
        return (key, value) -> {
            Recorder.record("ui", "pageCache", pageId, key, value);
            pageCache.put(key, value);
        };
    }

    public Control getControl(String key) {
        return controls.computeIfAbsent(key, PlainControl::new);
    }

    public IFormView getMainView() {
        return null;
    }

    public IFormView getParentViewNoPlugin() {
        return null;
    }

    public void showForm(FormShowParameter parameter) {
        if (parameter.getPageId() == null) {
            parameter.setPageId("page-" + PAGES.incrementAndGet());
        }
        Recorder.record("ui", "showForm", pageId, parameter.snapshot());
    }

    public void sendFormAction(IFormView view) {
        Recorder.record("ui", "sendFormAction", pageId, view.getPageId());
    }

    public void setEnable(Boolean enable, String... keys) {
        Recorder.record("ui", "setEnable", pageId, enable, Arrays.asList(keys));
    }

    public void showMessage(String message) {
        Recorder.record("ui", "showMessage", pageId, message);
    }

    public void showTipNotification(String message) {
        Recorder.record("ui", "showTipNotification", pageId, message);
    }

    public void showErrorNotification(String message) {
        Recorder.record("ui", "showErrorNotification", pageId, message);
    }
}
