/*
 * Reads duty-organization detail rows for staff records through one HRBaseServiceHelper bound to
 * entity "haos_dutyorgdetail". Callers get the shared instance from getInstance. Each query method
 * builds its own QFilter array and hands it to the helper. Nothing beyond the helper is held
 * between calls.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.staff.occupy.bean.QueryStaffDetailParam;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

/**
 * 描述 Repository layer
 *
 *
 */
public class DutyOrgDetailRepository {
    /**
     * the service helper to operate datebase
     */
    private HRBaseServiceHelper serviceHelper;

    /**
     * constructor
     */
    public DutyOrgDetailRepository() {
        // Every method below reads through this helper, so the entity name here decides which
        // table all queries hit.
        serviceHelper = new HRBaseServiceHelper("haos_dutyorgdetail");
    }

    /***
     *
     * @Description 获取单例
     * @return DutyOrgDetailRepository
     */
    private static class StaffDutyOrgDetailInstance {
        /**
         * initialize
         */
        private static DutyOrgDetailRepository INSTANCE = new DutyOrgDetailRepository();
    }

    /**
     * get single instance.
     *
     * @return DutyOrgDetailRepository
     */
    public static DutyOrgDetailRepository getInstance() {
        // INSTANCE is created the first time this holder class is touched, which is on the first
        // getInstance call. The JVM's class initialization runs it only once.
        return StaffDutyOrgDetailInstance.INSTANCE;
    }

    /**
     * Find Original Datas
     *
     * @param selectKeys
     * @param filters
     * @return DynamicObject[]
     */
    public DynamicObject[] queryOriginalArray(String selectKeys, QFilter[] filters) {
        // selectKeys and filters go to the helper unchanged, with no enable or datastatus
        // condition added.
        return serviceHelper.queryOriginalArray(selectKeys, filters);
    }

    /**
     * loadDutyOrgDetailByFilter
     *
     * @param dutyOrgDetailFilter
     * @return DynamicObject[]
     */
    public DynamicObject[] loadDutyOrgDetailByFilter(QFilter dutyOrgDetailFilter) {
        // The QFilters in the array are combined together, so the caller's filter only narrows the
        // set of enabled rows that are in effecting status.
        QFilter lqFilter = new QFilter("enable", "=", "1");
        QFilter qFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{lqFilter, qFilter, dutyOrgDetailFilter});
    }

    /**
     * queryOriginalByStaff
     *
     *
     * @param selectKeys
     * @param staffId
     * @return DynamicObject[]
     */
    public DynamicObject[] queryOriginalByStaff(String selectKeys, long staffId) {
        // This filters on staff alone, so rows of every enable and datastatus value are returned.
        QFilter qFilter = new QFilter("staff", "=", staffId);
        return serviceHelper.queryOriginalArray(selectKeys, new QFilter[]{qFilter});
    }

    /**
     * 根据行政组织id查询是否存在下属人员
     *
     *
     * @param dutyOrgIdList 行政组织id集合
     * @param targetDate 查询日期
     * @return DynamicObject[] 生效的下属人员动态对象数组
     */
    public DynamicObject[] queryIncludeSubStaffByOrgId(List<Long> dutyOrgIdList, Date targetDate) {
        QFilter qFilter = new QFilter("dutyorg", "in", dutyOrgIdList);
        QFilter enableFilter = new QFilter("enable", "in", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());

        // The staff.year bounds come from QueryStaffDetailParam, built from targetDate. Only
        // detail rows whose staff year falls between getMinDate and getMaxDate, inclusive, are
        // kept.
        QueryStaffDetailParam queryStaffDetailParam = new QueryStaffDetailParam(targetDate);
        QFilter staffYearFilter = new QFilter("staff.year", ">=", queryStaffDetailParam.getMinDate());
        staffYearFilter.and("staff.year", "<=", queryStaffDetailParam.getMaxDate());

        // The result is plain query data holding only these columns, not fully loaded entity
        // objects.
        return serviceHelper.queryOriginalArray("dutyorg, staff.org, staffcount, controlstrategy, elasticcontrol, "
                + "elasticcount", new QFilter[]{qFilter, enableFilter, dataStatusFilter, staffYearFilter});
    }

}
