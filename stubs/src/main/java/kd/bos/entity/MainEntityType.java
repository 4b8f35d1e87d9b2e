/* Stand-in for the host platform: the open type of a main entity (one per entity name). */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** Every field by name, entry fields included. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        collect(this, fields);
        return fields;
    }

    private static void collect(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty p : type.getProperties()) {
            fields.putIfAbsent(p.getName(), p);
        }
        type.getEntryTypes().values().forEach(t -> collect(t, fields));
    }

    /** The entity itself and its entries, by name. */
    public Map<String, DynamicObjectType> getAllEntities() {
        Map<String, DynamicObjectType> entities = new LinkedHashMap<>();
        entities.put(getName(), this);
        entities.putAll(getEntryTypes());
        return entities;
    }
}
