/*
 * Reads and writes haos_orgusestaffdetail records through one HRBaseServiceHelper, reached through
 * a lazily created singleton. The queries select by id, personstaffinfo, empposorgrel or bo. Most
 * also narrow by stafftype codes: "1" and "2" for the effective lookups, "1", "2" and "4" for the
 * occupying lookup, or a set the caller supplies. The result shapes differ. Some queries load
 * whole objects, one returns a fixed column list in a fixed order, and one returns only the fields
 * the caller names.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

/**
 * 任职组织模型下的兼职数据 仓储类
 * 针对DB操作 单独对应 员工岗位信息
 *
 */
public class OrgUseStaffDetailRepository {

    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgusestaffdetail");

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization runs once, so all callers share it.
     */
    private static class OrgUseStaffDetailInstance {
        private static OrgUseStaffDetailRepository INSTANCE = new OrgUseStaffDetailRepository();
    }

    public static OrgUseStaffDetailRepository getInstance() {
        return OrgUseStaffDetailInstance.INSTANCE;
    }

    /**
     * 给定ID集合，获取任职组织模型下的兼职信息
     * @param uidList 兼职信息ID集合
     * @return 兼职信息列表
     */
    public DynamicObject[] queryOrgUseStaffByUidList(List<Long> uidList) {
        QFilter useOrgDetailFilter = new QFilter("id", "in", uidList);
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{useOrgDetailFilter});
    }

    /**
     * 新增任职组织模型下的兼职DB
     * @param dys haos_orgusestaffdetail
     */
    public void save(DynamicObject[] dys) {
        serviceHelper.save(dys);
    }

    public void delete(List<Long> pkList) {
        serviceHelper.delete(pkList.toArray());
    }

    public DynamicObject[] queryEffStaffByStaffPersonId(List<Long> personStaffInfoIds) {
        QFilter useOrgDetailFilter = new QFilter("personstaffinfo", "in", personStaffInfoIds);
        // Only EFFECTING records with stafftype 1 or 2 are returned, so type 4, which the
        // occupying query counts, is left out here.
        QFilter statusFilter = new QFilter("status", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        QFilter staffTypeFilter = new QFilter("stafftype", "in", new String[]{"1", "2"});
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{useOrgDetailFilter, statusFilter, staffTypeFilter});
    }

    public DynamicObject[] queryAllOrgUseStaffByPersonStaffInfoIds(List<Long> depEmpIds, String[] stafftype) {
        // Matches on empposorgrel and the given stafftype codes, with no status filter, so records
        // in every status are returned.
        QFilter depEmpIdFilter = new QFilter("empposorgrel", "in", depEmpIds);
        QFilter stafftypeFilter = new QFilter("stafftype", "in", stafftype);
        // Only the listed columns are fetched. Rows are ordered by newest effdt first, and ties go
        // to the larger id first.
        return this.serviceHelper.query("id,useorgdetail,personstaffinfo,useorg,bo,empposorgrel,stafftype,effdt,leffdt,status,modifier,modifytime"
                , new QFilter[]{depEmpIdFilter, stafftypeFilter}, "effdt desc,id desc");
    }

    /**
     *
     * @param selectField 需要查询的字段
     * @param queryDate 查询时间，没有查全部
     * @param boIdSet 任职经历ID集合
     * @return 兼职信息列表
     */
    public DynamicObject[] queryOccupyUseStaffInfoByBOId(String selectField, Date queryDate, Set<Long> boIdSet) {
        QFilter filter = new QFilter("bo", "in", boIdSet);
        // QFilter.and adds each condition to this one filter object, so the array passed below
        // holds a single combined filter.
        filter.and("status", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        // With a date, only records whose effdt <= date <= leffdt are kept, inclusive at both
        // ends. A null date keeps every effective record whatever its dates.
        if (queryDate != null) {
            filter.and("effdt", "<=", queryDate);
            filter.and("leffdt", ">=", queryDate);
        }
        // 占编的兼职类型
        filter.and("stafftype", "in", new String[]{"1", "2", "4"});
        return this.serviceHelper.load(selectField, new QFilter[]{filter});
    }
    /**
     * 查询兼职人员列表
     * @param depEmpIds 员工岗位ID集合
     * @return 兼职人员列表
     */
    public DynamicObject[] queryEffStaffInfoByDepId(List<Long> depEmpIds) {
        QFilter depEmpIdFilter = new QFilter("empposorgrel", "in", depEmpIds);
        // Status and stafftype conditions are joined into one filter here, with status given as
        // the literal "1".
        depEmpIdFilter.and("status", "=", "1");
        depEmpIdFilter.and("stafftype", "in", new String[]{"1", "2"});
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{depEmpIdFilter});
    }

    /**
     * @param depempIdList 员工岗位ID集合
     * @param staffType 兼职类型集合
     * @return 兼职信息列表
     */
    public DynamicObject[] queryUseStaffInfoByDepempIdInStaffType(List<Long> depempIdList, List<String> staffType) {
        QFilter useOrgIdFilter = new QFilter("empposorgrel", "in", depempIdList);
        // A null staffType leaves out the stafftype condition, so every type is returned.
        if (staffType != null) {
            useOrgIdFilter.and(new QFilter("stafftype", "in", staffType));
        }
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{useOrgIdFilter});
    }
}
