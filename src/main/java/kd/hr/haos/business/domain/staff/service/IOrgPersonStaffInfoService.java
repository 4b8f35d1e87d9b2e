/*
 * Declares batch save and update of DynamicObjects, plus queryEffectingDepempId, which returns a
 * list of Long ids from a given id list.
 */
package kd.hr.haos.business.domain.staff.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface IOrgPersonStaffInfoService {

    void save(List<DynamicObject> dynamicObjects);

    void update(List<DynamicObject> dynamicObjects);

    List<Long> queryEffectingDepempId(List<Long> ids);
}
