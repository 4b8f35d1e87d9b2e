/*
 * Stand-in for the host platform: the form designer: blank designs, saves and deletes. A saved design is kept as the
 * platform's metadata rows of its form in the store (bos_formmeta, bos_entityobject; a form's id is its number), from
 * which MetadataDao reads it back; saves and deletes are also recorded.
 */
package kd.bos.devportal.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Recorder;
import standin.Store;

public class MetaDataUtil {

    /** A blank design: the given settings plus an entity and a form part, each named as given and with one root
     * item keyed by the id (the entity's carries empty permission items and an empty permission dimension). */
    public Map<String, Object> createBlankModel(Map<String, Object> param) {
        Map<String, Object> content = new LinkedHashMap<>(param);
        content.put("entitymeta", part(param.get("id"), param.get("name"), true));
        content.put("formmeta", part(param.get("id"), param.get("name"), false));
        return content;
    }

    private static Map<String, Object> part(Object id, Object name, boolean entity) {
        Map<String, Object> root = new HashMap<>();
        root.put("Key", id);
        if (entity) {
            root.put("PermissionItems", new ArrayList<Map<String, String>>());
            root.put("PermissionDimension", new HashMap<String, Object>());
        }
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(root);
        Map<String, Object> part = new HashMap<>();
        part.put("Name", name);
        part.put("Items", items);
        return part;
    }

    /** The form's rows get the design's name: its form part's "Name" (the designer edits that), else the name it was created with. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> save(Map<String, Object> content) {
        String id = String.valueOf(content.get("id"));
        Object formMeta = content.get("formmeta");
        Object name = formMeta instanceof Map ? ((Map<String, Object>) formMeta).get("Name") : null;
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", id);
        row.put("number", id);
        row.put("name", name == null ? content.get("name") : name);
        row.put("bizappid", content.get("bizappid") == null ? null : Map.of("id", content.get("bizappid")));
        Store.save("bos_entityobject", new DynamicObject[] {Store.fromMap("bos_entityobject", row)});
        row.put("modeltype", content.get("modelType"));
        row.put("inheritpath", content.get("parentId"));
        Store.save("bos_formmeta", new DynamicObject[] {Store.fromMap("bos_formmeta", row)});
        Recorder.record("metadata", "saveForm", id, row.get("name"));
        return success();
    }

    public Map<String, Object> delFormMetadata(String id) {
        Store.delete("bos_formmeta", List.of(id));
        Store.delete("bos_entityobject", List.of(id));
        Recorder.record("metadata", "deleteForm", id);
        return success();
    }

    private static Map<String, Object> success() {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        return result;
    }
}
