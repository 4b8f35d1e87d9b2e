/* Stand-in for the host platform: the form designer: blank designs, saves and deletes, kept in standin.Designer and recorded. */
package kd.bos.devportal.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Designer;
import standin.Recorder;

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

    public Map<String, Object> save(Map<String, Object> content) {
        String id = String.valueOf(content.get("id"));
        Designer.saveForm(id, content);
        Recorder.record("metadata", "saveForm", id, Designer.nameOf(content));
        return success();
    }

    public Map<String, Object> delFormMetadata(String id) {
        Designer.deleteForm(id);
        Recorder.record("metadata", "deleteForm", id);
        return success();
    }

    private static Map<String, Object> success() {
        Map<String, Object> result = new HashMap<>();
        result.put("success", true);
        return result;
    }
}
