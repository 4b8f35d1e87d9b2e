/*
 * Stand-in for the host platform: the metadata designer's memory. Form designs saved through
 * MetaDataUtil and applications saved through AppMetaServiceHelper, by id; here a form's id is
 * its number. Everything saved or deleted is also recorded as a "metadata" entry.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.metadata.devportal.AppMetadata;

public final class Designer {

    public static final Map<String, Map<String, Object>> FORMS = new LinkedHashMap<>();
    public static final Map<String, AppMetadata> APPS = new LinkedHashMap<>();

    private Designer() {
    }

    public static synchronized void clear() {
        FORMS.clear();
        APPS.clear();
    }
}
