/*
 * Contract for filling or normalizing fields of one DynamicObject in place.
 */
package kd.hr.haos.business.domain.org.setter;

import kd.bos.dataentity.entity.DynamicObject;

public interface DynamicObjSetter {
    void setValue(DynamicObject sourceDy);
}
