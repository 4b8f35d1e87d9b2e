/* Stand-in for the host platform: a field of an entity used in filters, found by name (null when the entity has no such field). */
package kd.bos.entity.filter;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FilterField {

    private final IDataEntityProperty fieldProp;

    private FilterField(IDataEntityProperty fieldProp) {
        this.fieldProp = fieldProp;
    }

    public static FilterField create(MainEntityType entityType, String fieldName) {
        return new FilterField(entityType.getProperties().get(fieldName));
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }
}
