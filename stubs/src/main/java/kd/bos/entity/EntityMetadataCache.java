/* Stand-in for the host platform: the one open MainEntityType per entity name. */
package kd.bos.entity;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityName) {
        return TYPES.computeIfAbsent(entityName, MainEntityType::new);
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
