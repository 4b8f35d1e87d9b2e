/* Stand-in for the host platform: what a page is opened with; the settings are kept for the UI record. */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

public class FormShowParameter {

    /** Everything set on this parameter, in order; read by the recording views. */
    protected final Map<String, Object> settings = new LinkedHashMap<>();
    private final Map<String, Object> customParams = new LinkedHashMap<>();
    private OpenStyle openStyle = new OpenStyle();

    public FormShowParameter() {
        settings.put("type", getClass().getSimpleName());
    }

    /** Stand-in only: a copy of what was set, for the record of shown pages. */
    public Map<String, Object> snapshot() {
        Map<String, Object> copy = new LinkedHashMap<>(settings);
        copy.put("openStyle", String.valueOf(openStyle));
        copy.put("customParams", new LinkedHashMap<>(customParams));
        return copy;
    }

    public void setFormId(String formId) {
        settings.put("formId", formId);
    }

    public void setCaption(String caption) {
        settings.put("caption", caption);
    }

    public String getPageId() {
        return (String) settings.get("pageId");
    }

    public void setPageId(String pageId) {
        settings.put("pageId", pageId);
    }

    public String getAppId() {
        return (String) settings.get("appId");
    }

    public void setAppId(String appId) {
        settings.put("appId", appId);
    }

    public String getCheckRightAppId() {
        return (String) settings.get("checkRightAppId");
    }

    public void setHasRight(boolean hasRight) {
        settings.put("hasRight", hasRight);
    }

    public void setParentPageId(String parentPageId) {
        settings.put("parentPageId", parentPageId);
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        settings.put("closeCallBack", String.valueOf(closeCallBack));
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }
}
