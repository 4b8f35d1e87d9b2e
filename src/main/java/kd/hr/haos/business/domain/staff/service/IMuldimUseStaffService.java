/*
 * Declares batch save, update and delete-by-id operations over lists of DynamicObject.
 */
package kd.hr.haos.business.domain.staff.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IMuldimUseStaffService {
    void save(List<DynamicObject> dynamicObjects);

    void update(List<DynamicObject> dynamicObjects);

    void deleteByIds(List<Long> ids);
}
