/*
 * Declares save, lookup and delete of change-event DynamicObjects. getDepEmpIdToReleasingDataMap
 * returns, for each depEmp id, a nested map keyed by String.
 */
package kd.hr.haos.business.domain.staff.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IPersonChangeEventService {
    void save(List<DynamicObject> dynamicObjects);

    DynamicObject[] queryByBizBillIds(List<Long> ids);

    void deleteByIds(List<Long> ids);

    Map<Long, Map<String, DynamicObject>> getDepEmpIdToReleasingDataMap(List<Long> originDepEmpIds);

    DynamicObject[] queryByBizStaffPersonAndChangeEventId(List<Long> bizStaffPerson, Long sourceChangeEventId);
}
