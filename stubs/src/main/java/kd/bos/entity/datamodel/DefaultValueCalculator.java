/* Stand-in for the host platform: computes a field's default value: the configured value as it is. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldDefValue;

public class DefaultValueCalculator {

    public Object getValue(IDataEntityProperty property, Object defValue) {
        return defValue;
    }

    public Object getValue2(IDataModel model, DynamicObject dataEntity, IDataEntityProperty property, FieldDefValue defValue) {
        return defValue == null ? null : defValue.getValue();
    }
}
