/*
 * Stand-in for the host platform: the metadata designer's memory. Form designs saved through
 * MetaDataUtil and applications saved through AppMetaServiceHelper, by id; here a form's id is
 * its number. A saved form also gets the platform's metadata rows in the store (bos_formmeta,
 * bos_entityobject), as the platform keeps them; a deleted one loses them. Everything saved or
 * deleted is also recorded as a "metadata" entry.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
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

    /** A design's name: its form part's "Name" (the designer edits that), else the name it was created with. */
    @SuppressWarnings("unchecked")
    public static String nameOf(Map<String, Object> design) {
        Object formMeta = design.get("formmeta");
        Object name = formMeta instanceof Map ? ((Map<String, Object>) formMeta).get("Name") : null;
        name = name == null ? design.get("name") : name;
        return name == null ? null : String.valueOf(name);
    }

    public static synchronized void saveForm(String id, Map<String, Object> design) {
        FORMS.put(id, design);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("number", id);
        row.put("name", nameOf(design));
        row.put("modeltype", design.get("modelType"));
        row.put("bizappid", design.get("bizappid") == null ? null : Map.of("id", design.get("bizappid")));
        row.put("inheritpath", design.get("parentId"));
        Store.save("bos_formmeta", new DynamicObject[] {Store.fromMap("bos_formmeta", row)});
        row.remove("modeltype");
        row.remove("inheritpath");
        Store.save("bos_entityobject", new DynamicObject[] {Store.fromMap("bos_entityobject", row)});
    }

    public static synchronized void deleteForm(String id) {
        FORMS.remove(id);
        Store.delete("bos_formmeta", List.of(id));
        Store.delete("bos_entityobject", List.of(id));
    }
}
