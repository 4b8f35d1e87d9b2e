/*
 * Reads multi-dimension detail rows through one HRBaseServiceHelper bound to
 * "haos_muldimendetail", shared through getInstance. Some methods return plain query data
 * (queryOriginalArray, query) and others fully loaded objects (loadDynamicObjectArray). Most
 * methods add an effecting-datastatus filter to the caller's criteria; queryByIds and
 * queryOriginalArray add none.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;

/**
 * Repository layer
 *
 *
 */
public class MuldimDetailRepository {
    /**
     * the service helper to operate datebase
     */
    private HRBaseServiceHelper serviceHelper;

    /**
     * constructor
     */
    public MuldimDetailRepository() {
        // Every method reads through this helper.
        serviceHelper = new HRBaseServiceHelper("haos_muldimendetail");
    }

    /***
     *
     * @Description 获取单例
     * @return MuldimDetailRepository
     */
    private static class MuldimDetailInstance {
        /**
         * initialize
         */
        private static MuldimDetailRepository INSTANCE = new MuldimDetailRepository();
    }

    /**
     * get single instance.
     *
     * @return MuldimDetailRepository
     */
    public static MuldimDetailRepository getInstance() {
        // The holder class's static initializer creates INSTANCE once, on first use.
        return MuldimDetailInstance.INSTANCE;
    }

    /**
     * Find Original Datas
     *
     * @param selectKeys
     * @param filters
     * @return DynamicObject[]
     */
    public DynamicObject[] queryOriginalArray(String selectKeys, QFilter[] filters) {
        // Filters pass through as given, so no status condition is applied.
        return serviceHelper.queryOriginalArray(selectKeys, filters);
    }

    /**
     * 查找多维度信息
     * 
     * @param orgIds 组织ID集合
     * @param dimensionIds  多维度ID集合
     * @param dimensionStr 多维度编号
     * @return 多维度信息
     */
    public DynamicObject[] queryMuldimDetailData(List<Long> orgIds, List<Long> dimensionIds, String dimensionStr) {
        // Use orgs are matched by boid here, not by the version id that queryMuldimDetail uses.
        QFilter orgIdFilter = new QFilter("useorg.boid", "in", orgIds);
        // dimensionStr serves both as the filter field and as an extra selected column. A call
        // with "job" both filters on job and returns it.
        QFilter mulIdFilter = new QFilter(dimensionStr, "in", dimensionIds);
        QFilter statusFilter = new QFilter("datastatus", "=",
            HisModelDataStatusEnum.EFFECTING.getStatus());
        // Returns plain query data limited to these columns, with effecting rows only.
        return serviceHelper.query("id,staff,useorg,vid,bo," + dimensionStr,
            new QFilter[] {orgIdFilter, mulIdFilter, statusFilter});
    }

    /**
     * queryMuldimDetail
     * 
     *
     * @param useOrgIdList
     * @return DynamicObject[]
     */
    public DynamicObject[] queryMuldimDetail(List<Long> useOrgIdList) {
        // Unlike queryMuldimDetailData, this matches "useorg.id", not "useorg.boid".
        QFilter orgFilter = new QFilter("useorg.id", "in", useOrgIdList);
        QFilter statusFilter = new QFilter("datastatus", "=",
            HisModelDataStatusEnum.EFFECTING.getStatus());
        // Loads full objects, so every field of the matching effecting rows is available.
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {orgFilter, statusFilter});
    }

    /**
     * loadDimensionDetailByFilter
     * 
     *
     * @param dimensionDetailFilter
     * @return DynamicObject[]
     */
    public DynamicObject[] loadDimensionDetailByFilter(QFilter dimensionDetailFilter) {
        // Only rows that are enabled ("1") and effecting pass; the caller's filter narrows them
        // further.
        QFilter lqFilter = new QFilter("enable", "=", "1");
        QFilter qFilter = new QFilter("datastatus", "=",
            HisModelDataStatusEnum.EFFECTING.getStatus());
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {lqFilter, qFilter, dimensionDetailFilter});
    }

    /**
     * query
     * 
     *
     * @param select
     * @param ids
     * @return DynamicObject[]
     */
    public DynamicObject[] queryByIds(String select, List<Long> ids) {
        // No status filter is applied here, so ids of any status are returned.
        QFilter idFilter = new QFilter("id", "in", ids);
        return serviceHelper.query(select, new QFilter[] {idFilter});
    }
}
