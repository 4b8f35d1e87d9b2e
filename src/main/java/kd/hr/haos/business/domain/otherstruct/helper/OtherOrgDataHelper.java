/*
 * Collects organization ids for other-organization structures and counts active roles and people
 * per organization. getAllChildOrg widens a caller's id set to all descendants by a breadth-first
 * walk over parent links loaded for the given classifications. The two count methods query role or
 * role-employee rows for the given organizations, keep only rows of enabled organizations whose
 * end date is still in the future, and group them by the organization id.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.haos.business.domain.otherstruct.service.OtherAdminOrgService;
import kd.hr.haos.business.domain.otherstruct.service.OtherRoleEmpService;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class OtherOrgDataHelper {

    /**
     * 获取所有子组织id
     * @param otClassify 组织类别
     * @param dataBoId 起始组织id，子组织id会加入其中
     */
    public static void getAllChildOrg(Set<Long> otClassify, Set<Long> dataBoId) {
        OtherAdminOrgService otherAdminOrgService = new OtherAdminOrgService();
        DynamicObjectCollection otherAdminOrgAllData = otherAdminOrgService.getOtherAdminOrgDataCollection(otClassify, "id,boid,number,parentorg");
        // Builds a parent-to-children index in one pass: each row's id is added to the set under
        // its parentorg.
        Map<Long, Set<Long>> otherAdminOrgAllDataFroMap = otherAdminOrgAllData.stream()
                .collect(Collectors.groupingBy(data -> data.getLong("parentorg"),
                        Collectors.mapping(data -> data.getLong("id"), Collectors.toSet())));
        // Breadth-first walk: each polled id's children are added both to the caller's set, which
        // is mutated in place, and to the queue. With links 1→{2,3} and 2→{4}, a start set {1}
        // ends as {1,2,3,4}.
        Queue<Long> queue = new LinkedList<>(dataBoId);
        while (!queue.isEmpty()) {
            Long orgId = queue.poll();
            if (otherAdminOrgAllDataFroMap.containsKey(orgId)) {
                Set<Long> childId = otherAdminOrgAllDataFroMap.get(orgId);
                dataBoId.addAll(childId);
                queue.addAll(childId);
            }
        }
    }

    /**
     * 获取当前主键所属组织团队此时的角色配置数量
     *
     * @param orgTeamIds 其他组织主键id
     * @return key-组织主键id value-数量
     */
    public static Map<Long, Integer> countByOrgForRoleIds(List<Long> orgTeamIds) {
        OtherRoleEmpService roleEmpService = new OtherRoleEmpService();
        // Only rows whose adminorg.enable is "1" and whose enddate is non-null and after now are
        // counted; businessstatus is queried but not filtered here.
        DynamicObjectCollection orgTeamRoles = roleEmpService.queryRoleData(orgTeamIds, "id,adminorg.id,adminorg.enable,businessstatus,enddate");
        if (orgTeamRoles == null || orgTeamRoles.isEmpty()) {
            return Collections.emptyMap();
        }
        // Organizations with no qualifying rows are absent from the result map rather than mapped
        // to zero.
        return orgTeamRoles.stream()
                .filter(data -> "1".equals(data.getString("adminorg.enable")))
                .filter(data -> null != data.getDate("enddate") && data.getDate("enddate").after(HRDateTimeUtils.getNowDate()))
                .collect(Collectors.groupingBy(orgTeamRole -> orgTeamRole.getLong("adminorg.id"),
                        Collectors.toSet()))
                .entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                        entry -> entry.getValue().size()));
    }

    /**
     * 获取当前主键所属组织团队此时的人员数量
     *
     * @param orgTeamIds 其他组织主键id
     * @return key-组织主键id value-数量
     */
    public static Map<Long, Integer> countByOrgForPersonIds(List<Long> orgTeamIds) {
        OtherRoleEmpService roleEmpService = new OtherRoleEmpService();
        DynamicObjectCollection orgPersons = roleEmpService.queryRoleEmpData(orgTeamIds, "employee,employee.id,adminorg.id,adminorg.enable,businessstatus,enddate");
        if (orgPersons == null || orgPersons.isEmpty()) {
            return Collections.emptyMap();
        }
        // Besides an enabled organization and a future enddate, a row must have businessstatus
        // "1"; a null businessstatus throws here.
        Map<Long, List<DynamicObject>> orgTeamRoleMap = orgPersons.stream()
                .filter(data -> "1".equals(data.getString("adminorg.enable")))
                .filter(data -> data.getString("businessstatus").equals("1"))
                .filter(data -> null != data.getDate("enddate") && data.getDate("enddate").after(HRDateTimeUtils.getNowDate()))
                .collect(Collectors.groupingBy(orgTeamRole -> orgTeamRole.getLong("adminorg.id"),
                        Collectors.toList()));
        return orgTeamRoleMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> {
            List<DynamicObject> employees = entry.getValue();
            // Counts distinct non-zero employee ids, but a zero id is never added to the set, so
            // each such row counts again. Ids 5, 5, 0, 0, 7 give 4.
            int count = 0;
            Set<Long> employeeIds = new HashSet<>(employees.size());
            for (DynamicObject employee : employees) {
                long employeeId = employee.getLong("employee.id");
                if (!employeeIds.contains(employeeId)) {
                    count++;
                }
                if (employeeId != 0) {
                    employeeIds.add(employeeId);
                }
            }
            return count;
        }));
    }

}
