/* Stand-in for the host platform: the raw values of one DynamicObject (null when never set). */
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataStorage {

    private final DynamicObject owner;

    DataStorage(DynamicObject owner) {
        this.owner = owner;
    }

    public Object getLocalValue(IDataEntityProperty property) {
        return property == null ? null : owner.values().get(property.getName());
    }

    public Object getLocalValue(String name) {
        return owner.values().get(name);
    }
}
