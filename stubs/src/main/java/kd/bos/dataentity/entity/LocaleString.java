/* Stand-in for the host platform: a multi-language text; the current language is zh_CN. */
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * getLocaleValue tries zh_CN, then GLang, then the first non-null text; toString gives empty text
 * instead of null; setLocaleValue writes only zh_CN.
 */
public class LocaleString extends LinkedHashMap<String, String> implements ILocaleString {

    public static final String CURRENT = "zh_CN";
    public static final String GLANG = "GLang";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString result = new LocaleString();
        if (map != null) {
            result.putAll(map);
        }
        return result;
    }

    @Override
    public String getItem(String lang) {
        return get(lang);
    }

    @Override
    public String getLocaleValue() {
        String value = get(CURRENT);
        if (value == null) {
            value = get(GLANG);
        }
        if (value == null) {
            for (String v : values()) {
                if (v != null) {
                    return v;
                }
            }
        }
        return value;
    }

    @Override
    public void setLocaleValue(String value) {
        put(CURRENT, value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
