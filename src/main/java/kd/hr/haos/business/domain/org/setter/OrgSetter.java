/*
 * Base setter with a no-op setValue and a shared check of whether "index" is among the row's
 * business-changed properties.
 */
package kd.hr.haos.business.domain.org.setter;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class OrgSetter implements DynamicObjSetter {

    @Override
    public void setValue(DynamicObject sourceDy) {
    }

    protected boolean isIndexChange(DynamicObject sourceDy) {
        // Scanning stops at the first property named "index"; no changed properties means false.
        Iterable<IDataEntityProperty> bizChangedProperties = sourceDy.getDataEntityState().getBizChangedProperties();
        for (IDataEntityProperty bizChangedProperty : bizChangedProperties) {
            if ("index".equals(bizChangedProperty.getName())) {
                return true;
            }
        }
        return false;
    }
}
