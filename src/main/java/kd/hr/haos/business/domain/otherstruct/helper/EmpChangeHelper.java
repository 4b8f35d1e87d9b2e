/*
 * Moves employee, role and organization relations from old roles to new ones by ending each
 * matching relation and saving a copy attached to the replacement role and its organization. The
 * caller supplies the old role ids, a map from old to new role id and a map from new role id to
 * new organization id.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.haos.business.domain.otherstruct.service.OtherRoleEmpService;
import kd.hr.haos.common.constants.otherstruct.OthStructConstants;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

public class EmpChangeHelper implements OthStructConstants {

    public static void endEmpRoleAndCopyNew(List<Long> oldRoleIds, Map<Long, Long> newRoleIdMap, Map<Long, Long> newOrgIdMap) {
        Date nowDate = HRDateTimeUtils.getNowDate();
        // Selects relations of the old roles in business status 1 or starting today or later. The
        // query loads only ids, so the full objects are loaded afterwards.
        QFilter filter = new QFilter("otherrole.id", "in", oldRoleIds);
        filter.and(QFilterHelper.createBusinessStatusFilter("1").or(new QFilter("startdate", ">=", nowDate)));

        DynamicObjectCollection empRoleCol = QueryServiceHelper.query("haos_othemproleorgrel", "id", new QFilter[]{filter});
        // No matching relations means there is nothing to copy or end.
        if (empRoleCol.size() == 0) {
            return;
        }
        OtherRoleEmpService otherRoleEmpService = new OtherRoleEmpService();
        DynamicObject[] emps = otherRoleEmpService.loadEmpRoleByIds(empRoleCol.stream().map(t -> t.getLong("id")).collect(Collectors.toList()));
        List<DynamicObject> newEmps = new ArrayList<>(emps.length);
        for (DynamicObject emp : emps) {
            // 复制出挂到新角色、新组织的关系，并结束原关系
            DynamicObject dynamicObjectNew = BusinessDataServiceHelper.newDynamicObject("haos_othemproleorgrel");
            HRDynamicObjectUtils.copy(emp, dynamicObjectNew);
            Long oldRoleId = emp.getLong("otherrole_id");
            Long newRoleId = newRoleIdMap.get(oldRoleId);
            // The organization map is keyed by the new role id, not the old one. For example, old
            // role 5 mapped to 8, with the org map sending 8 to 20, gives a copy with role 8 and
            // organization 20.
            Long newOrgId = newOrgIdMap.get(newRoleId);
            dynamicObjectNew.set("otherrole_id", newRoleId);
            dynamicObjectNew.set("adminorg_id", newOrgId);
            newEmps.add(dynamicObjectNew);
            // The original is kept but ended: its status becomes 2 and its end date is the same
            // date the query compared start dates against.
            emp.set("businessstatus", "2");
            emp.set("enddate", nowDate);
            newEmps.add(emp);
        }
        if (!newEmps.isEmpty()) {
            // New copies and ended originals are saved together in a single call.
            SaveServiceHelper.save(newEmps.toArray(new DynamicObject[0]));
        }
    }
}
