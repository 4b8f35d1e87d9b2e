/*
 * Reads use-organization detail rows of haos_useorgdetail through one shared HRBaseServiceHelper,
 * and the class is reached through a lazily created singleton. Each method turns its arguments
 * into QFilter conditions, usually adding fixed enable or datastatus conditions, and returns
 * DynamicObject arrays or id lists. The methods share no state except the helper, can be called in
 * any order, and none of them writes data.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.staff.occupy.bean.QueryStaffDetailParam;
import kd.hr.haos.common.constants.EventOperateEnums;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

public class UseOrgDetailRepository {

    /**
     * Bound to haos_useorgdetail; every method except queryUseOrgDetailSimpleData queries through
     * this field.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_useorgdetail");

    /**
     * The JVM initialises this holder, and so INSTANCE, only on the first getInstance call, which
     * makes creation lazy and thread-safe without locking.
     */
    private static class StaffUseOrgDetailInstance{
        private static UseOrgDetailRepository INSTANCE= new UseOrgDetailRepository();
    }

    public static UseOrgDetailRepository getInstance(){
        return StaffUseOrgDetailInstance.INSTANCE;
    }

    /**
     * Plain pass-through: the caller supplies the field list and every filter, and no enable or
     * datastatus condition is added.
     */
    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters){
        return serviceHelper.queryOriginalArray(selectFields, filters);
    }

    // 占编档案核心数据实体--使用组织明细 查询接口
    public DynamicObject[] queryUseOrgDetailSimpleData(List<Long> orgIds){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_useorgdetail");
        // Matches on the use org's boid rather than its version id, and keeps only rows whose
        // datastatus is the effecting status.
        QFilter orgFilter =  new QFilter("useorg.boid", "in", orgIds);
        QFilter statusFilter =  new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        return serviceHelper.query("id,staff,useorg,vid,bo",new QFilter[]{orgFilter,statusFilter});
    }

    /**
     * 通过编制人员id获取使用组织独有id列表
     * @param idList
     * @return
     */
    public List<Long> queryUseOrgIdList(List<Long> idList) {
        QFilter staffIdQFilter = new QFilter("staff.id", "in", idList);
        DynamicObject[] useOrgs = serviceHelper.query("useorgbo.id", new QFilter[]{staffIdQFilter});

        // Each row yields its useorgbo value, and distinct drops repeats when several matching
        // rows share a use org, so order follows first appearance.
        return Stream.of(useOrgs)
                .map(it -> it.getLong("useorgbo"))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 通过使用组织独有id获取使用组织明细
     * @param useOrgBoIdList
     * @return
     */
    public DynamicObject[] queryUseOrgDetail(List<Long> useOrgBoIdList) {
        QFilter useorgboFilter = new QFilter("useorgbo", "in", useOrgBoIdList);
        QFilter statusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());

        DynamicObject[] useOrgs = serviceHelper.query(
                "id, "
                        + "useorg.id, "
                        + "useorgbo, "
                        + "bo, "
                        + "staffdimension",
                new QFilter[]{useorgboFilter, statusFilter});
        // A null query result becomes an empty array so callers can loop without a null check.
        if (Objects.isNull(useOrgs)) {
            return new DynamicObject[0];
        }
        return useOrgs;
    }

    /**
     * 获取使用组织下控制的人员编号
     * @param useOrgBoIdList
     * @param queryDate 查询时间
     * @return
     */
    public DynamicObject[] queryOriginalUseOrgStaff(List<Long> useOrgBoIdList, Date queryDate) {
        QFilter useOrgBoIdFilter = new QFilter("useorgbo", "in", useOrgBoIdList);
        QFilter enableFilter = new QFilter("enable", "in", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());

        // 查询日期构造年
        QueryStaffDetailParam queryStaffDetailParam = new QueryStaffDetailParam(queryDate);
        // The bounds come from QueryStaffDetailParam built on queryDate, and both are applied to
        // staff.year, so the condition is a closed interval.
        QFilter yearFilter = new QFilter("staff.year", ">=", queryStaffDetailParam.getMinDate());
        yearFilter.and("staff.year", "<=", queryStaffDetailParam.getMaxDate());// 防止跨年的情况

        // Unlike the other lookups this reads original data; the field list carries staff.org,
        // staff.staffcycle and dutyorg for building the number, plus control settings and the
        // yearly and twelve monthly figures.
        DynamicObject[] useOrgDynArr = serviceHelper.queryOriginalArray(
                "id, "
                        // 构成编号所需字段
                        + "staff.org, "
                        + "staff.staffcycle, "
                        + "dutyorg, "
                        // 其他字段
                        + "useorg, "
                        + "controlstrategy, "
                        + "elasticcontrol, "
                        + "elasticcount, "
                        + "useorgbo, "
                        + "yearstaff, "
                        + "monthstaff1, "
                        + "monthstaff2, "
                        + "monthstaff3, "
                        + "monthstaff4, "
                        + "monthstaff5, "
                        + "monthstaff6, "
                        + "monthstaff7, "
                        + "monthstaff8, "
                        + "monthstaff9, "
                        + "monthstaff10, "
                        + "monthstaff11, "
                        + "monthstaff12",
                new QFilter[]{useOrgBoIdFilter, enableFilter, dataStatusFilter, yearFilter}
        );
        // Same null-to-empty rule as queryUseOrgDetail, so callers always get an array.
        if (Objects.isNull(useOrgDynArr)) {
            return new DynamicObject[0];
        }
        return useOrgDynArr;
    }

    /**
     * 根据人员查询使用组织明细记录直接关联属性
     * @param id
     */
    public DynamicObject[] queryUseOrgDetailByStaffId(String selectFields,final long id) {
        // There is no datastatus condition, so rows in any status are returned as long as enable
        // is 1.
        QFilter staffIdQFilter = new QFilter("staff.id", "=", id);
        QFilter enableQFilter = new QFilter("enable", "=", "1");

        return serviceHelper.query(selectFields, new QFilter[]{staffIdQFilter, enableQFilter});

    }

    /**
     * 通过人员id列表查询查询使用组织明细
     * @param staffIdList
     * @return
     */
    public DynamicObject[] queryUseOrgDynArrByIdList(List<Long> staffIdList) {
        QFilter staffIdFilter = new QFilter("staff", "in", staffIdList);
        // Both effecting and temporary rows are accepted, so drafts come back alongside current
        // data, with pid selected next to id, staff and useorg.
        QFilter dataStatusFilter = new QFilter("datastatus", "in",new String[]{
                EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue(),
                EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue()
        });

        DynamicObject[] useOrgDynArr = serviceHelper.query(
                "id, "
                        + "pid, "
                        + "staff, "
                        + "useorg",
                new QFilter[]{staffIdFilter, dataStatusFilter});
        return useOrgDynArr;
    }

    /**
     * 根据过滤条件加载使用组织明细原始对象
     * @param filter
     * @return
     */
    public DynamicObject[] loadUseOrgDetailByFilter(QFilter filter) {
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        // The caller's filter is combined with enable = 1 and effecting status, and
        // loadDynamicObjectArray loads whole objects instead of a chosen field list.
        DynamicObject[] useOrgDetailDynArr = serviceHelper.loadDynamicObjectArray(new QFilter[]{enableFilter, dataStatusFilter, filter});
        return useOrgDetailDynArr;
    }

    /**
     * 根据过滤条件加载使用组织明细对象
     * @param filter
     * @return
     */
    public DynamicObject[] queryUseOrgDetailByFilter(String selectField, QFilter filter) {
        QFilter enableFilter = new QFilter("enable", "=", "1");
        // Both conditions are chained into one QFilter; unlike loadUseOrgDetailByFilter, invalided
        // rows are accepted together with effecting ones.
        enableFilter.and(
                "datastatus", "in", new String[]{
                        EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue(),
                        EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue()
                }
        );
        DynamicObject[] useOrgDetailDynArr = serviceHelper.query(selectField, new QFilter[]{enableFilter, filter});
        return useOrgDetailDynArr;
    }

    /**
     * 根据id列表查询对象
     * @param selectField
     * @param ids
     * @return
     */
    public DynamicObject[] queryByIds(String selectField, List<Long> ids) {
        // No enable or status condition: every row whose id is listed is returned, in whatever
        // status it is.
        QFilter idFilter = new QFilter("id", "in", ids);
        DynamicObject[] dynArr = serviceHelper.query(selectField, new QFilter[]{idFilter});
        return dynArr;
    }
}
