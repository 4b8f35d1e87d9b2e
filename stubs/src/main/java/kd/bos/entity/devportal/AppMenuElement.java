/* Stand-in for the host platform: a menu of an application in the designer; its settings are kept for the record. */
package kd.bos.entity.devportal;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuElement {

    private final Map<String, Object> settings = new LinkedHashMap<>();

    public AppMenuElement() {
    }

    /** Stand-in only: a menu read back from its settings. */
    public AppMenuElement(Map<String, Object> settings) {
        this.settings.putAll(settings);
    }

    /** Stand-in only: what was set, for the record of saved apps. */
    public Map<String, Object> snapshot() {
        return new LinkedHashMap<>(settings);
    }

    private static String text(LocaleString value) {
        return value == null ? null : value.getLocaleValue();
    }

    public String getId() {
        return (String) settings.get("id");
    }

    public void setId(String id) {
        settings.put("id", id);
    }

    public String getParentId() {
        return (String) settings.get("parentId");
    }

    public void setParentId(String parentId) {
        settings.put("parentId", parentId);
    }

    public void setName(LocaleString name) {
        settings.put("name", text(name));
    }

    public void setCaption(LocaleString caption) {
        settings.put("caption", text(caption));
    }

    public void setDescription(LocaleString description) {
        settings.put("description", text(description));
    }

    public void setNumber(String number) {
        settings.put("number", number);
    }

    public void setFormId(String formId) {
        settings.put("formId", formId);
    }

    public void setFormName(String formName) {
        settings.put("formName", formName);
    }

    public void setFormNumber(String formNumber) {
        settings.put("formNumber", formNumber);
    }

    public void setSeq(short seq) {
        settings.put("seq", seq);
    }

    public void setVectorImage(String vectorImage) {
        settings.put("vectorImage", vectorImage);
    }

    public void setIconShortcut(String iconShortcut) {
        settings.put("iconShortcut", iconShortcut);
    }

    public void setOpenType(String openType) {
        settings.put("openType", openType);
    }

    public void setPermission(String permission) {
        settings.put("permission", permission);
    }

    public void setVisible(String visible) {
        settings.put("visible", visible);
    }

    public void setParameterType(String parameterType) {
        settings.put("parameterType", parameterType);
    }

    public void setParameter(String parameter) {
        settings.put("parameter", parameter);
    }
}
