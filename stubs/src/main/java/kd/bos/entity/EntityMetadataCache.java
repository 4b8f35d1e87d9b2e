/*
 * Stand-in for the host platform: the one open MainEntityType per entity name. A type is made with the
 * fields the project's metadata declares: references (standin/refs.json) and the kinds and defaults of
 * other fields (standin/fields.json {"entity": {"field": {"kind": "integer", "default": value}}}).
 */
package kd.bos.entity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.IntegerProp;
import standin.Settings;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, EntityMetadataCache::declared);
    }

    private static MainEntityType declared(String entityName) {
        MainEntityType type = new MainEntityType(entityName);
        JSONObject refs = Settings.file("refs").getJSONObject(entityName);
        if (refs != null) {
            refs.forEach((field, target) -> {
                BasedataProp property = new BasedataProp(field);
                property.setBaseEntityId((String) target);
                type.addProperty(property);
            });
        }
        JSONObject fields = Settings.file("fields").getJSONObject(entityName);
        if (fields != null) {
            fields.forEach((field, declaration) -> {
                JSONObject kindAndDefault = (JSONObject) declaration;
                DynamicProperty property = "integer".equals(kindAndDefault.getString("kind")) ? new IntegerProp(field) : new DynamicProperty(field);
                property.setDefValue(kindAndDefault.get("default"));
                type.addProperty(property);
            });
        }
        return type;
    }

    /** The entity's type; the type is open, so it serves for any subset of fields. */
    public static DynamicObjectType getSubDataEntityType(String entityName, Collection<String> fields) {
        MainEntityType type = getDataEntityType(entityName);
        fields.stream().filter(f -> f.indexOf('.') < 0).forEach(f -> type.ensureProperty(f.trim(), null));
        return type;
    }

    /** Forgets every learnt type (a new job starts). */
    public static void clear() {
        TYPES.clear();
    }
}
