/* Stand-in for the host platform: a text in several languages, keyed by language code. */
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getItem(String lang);

    String getLocaleValue();

    void setLocaleValue(String value);
}
