/*
 * Declares persistence for use-staff detail DynamicObjects. Deletes can be keyed by ids, by
 * use-org or person ids with an effective date, or by depEmp ids restricted to given staff types.
 */
package kd.hr.haos.business.domain.staff.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IOrgUseStaffDetailService {
    void save(List<DynamicObject> dynamicObjectList);

    void update(List<DynamicObject> useStaffDyns);

    void saveByDepempIdList(List<Long> depempIds);

    void deleteByIds(List<Long> ids);

    Map<Long, DynamicObject> getDepEmpIdToReleasingOrgUesStaffMap(List<Long> depEmpIds);

    void delByUseOrgIdAndDateList(List<Long> useOrgIdList, Date effectiveDate);

    void delByDepEmpIdListInStaffTYPE(List<Long> depEmpIdList, List<String> staffTypeList);

    void delByPersonIdAndDateList(List<Long> personIdList, Date effectiveDate);
}
