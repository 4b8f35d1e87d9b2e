/*
 * Reads and writes haos_orgpersonstaffinfo records, plus one id-to-number lookup on bos_org,
 * through two HRBaseServiceHelper instances. Callers reach them through a lazily created
 * singleton. The queries select by candidate, empposorgrel, id, orgteam or employee. Some queries
 * also keep only records whose status is EFFECTING, while the others return every status. The
 * loaders return full DynamicObject arrays, except getOrgNumberById, which returns a map.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

/**
 * 关于 人员信息主岗信息的仓储类
 * 功能归档：主岗信息对象的curd操作，针对DB操作
 *
 */
public class OrgPersonStaffInfoRepository {

    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgpersonstaffinfo");

    /**
     * Used only by getOrgNumberById; every other member works on haos_orgpersonstaffinfo.
     */
    private HRBaseServiceHelper bosOrgServiceHelper = new HRBaseServiceHelper("bos_org");

    public void delete(List<Long> delIdList) {
        serviceHelper.delete(delIdList.toArray());
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization runs once, so all callers share one repository.
     */
    private static class PersonStaffInfoInstance {
        private static OrgPersonStaffInfoRepository INSTANCE = new OrgPersonStaffInfoRepository();
    }

    public static OrgPersonStaffInfoRepository getInstance() {
        return PersonStaffInfoInstance.INSTANCE;
    }

    /**
     * 根据候选人ID，查询有效的人员信息主岗信息
     * @param candidateIds 候选人的id
     * @return 人员信息主岗信息
     */
    public DynamicObject[] queryPersonStaffInfoCandidateIds(List<Long> candidateIds) {
        QFilter personFilter = new QFilter("candidate", "in", candidateIds);
        // Only records in the EFFECTING status are returned, so a candidate whose records are all
        // in other statuses yields nothing.
        QFilter statusFilter = new QFilter("status", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{personFilter, statusFilter});
    }

    public DynamicObject[] queryPersonStaffInfoByDepEmpIds(List<Long> depEmpIds) {
        // No status filter here, unlike queryEffectDataByDepempId on the same field, so records in
        // every status come back.
        QFilter personFilter = new QFilter("empposorgrel", "in", depEmpIds);
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{personFilter});
    }

    /**
     * 新增或修改DB主岗信息
     * @param dys haos_orgpersonstaffinfo
     */
    public void save(DynamicObject[] dys) {
        serviceHelper.save(dys);
    }

    public DynamicObject[] queryEffectDataByDepempId(List<Long> depempIdList) {
        QFilter qFilter = new QFilter("empposorgrel", "in", depempIdList);
        QFilter statusFilter = new QFilter("status", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter, statusFilter});
    }

    /**
     * The entity name is taken from the argument, not from this repository's entity. Only id is
     * set on the returned object, and nothing is saved.
     */
    public DynamicObject getEmptyDynWithId(String entityName, Long id) {
        DynamicObject dyn = this.serviceHelper.generateEmptyDynamicObject(entityName);
        dyn.set("id", id);
        return dyn;
    }

    public Map<Long, String> getOrgNumberById(List<Long> orgIdList) {
        QFilter idFilter = new QFilter("id", "in", orgIdList);
        // queryOriginalArray fetches only the id and number columns, which is all the map needs.
        DynamicObject[] dyns = bosOrgServiceHelper.queryOriginalArray("id, number", new QFilter[]{idFilter});
        // Ids with no bos_org row are simply absent from the map, so callers must handle a missing
        // key.
        return Arrays.stream(dyns).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getString("number")));
    }

    public DynamicObject[] queryPersonStaffInfoById(List<Long> ids) {
        QFilter idFilter = new QFilter("id", "in", ids);
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    public DynamicObject[] queryByOrgIdListAndDate(List<Long> orgIdList, Date startDate) {
        QFilter useOrgIdFilter = new QFilter("orgteam", "in", orgIdList);
        // leffdt >= startDate drops records that ended before startDate and keeps all later or
        // open ones. No status filter is applied.
        QFilter dateFilter = new QFilter("leffdt", ">=", startDate);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{useOrgIdFilter, dateFilter});
    }

    public DynamicObject[] queryByPersonIdListAndDate(List<Long> personid, Date startDate) {
        // Same date rule as queryByOrgIdListAndDate, but it matches on the employee field instead
        // of orgteam.
        QFilter useOrgIdFilter = new QFilter("employee", "in", personid);
        QFilter dateFilter = new QFilter("leffdt", ">=", startDate);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{useOrgIdFilter, dateFilter});
    }
}
