/*
 * Static helpers that resolve admin orgs by number and collect every subordinate org, as of a
 * given date, from the structure entity. batchQuerySubOrg first reads the structure rows of the
 * given parents and collects their structlongnumber values. It reduces that list, then selects
 * every structure row whose structlongnumber starts with one of the remaining values. Finally it
 * loads the matching detail rows through queryOrg. Both date filters strip the time of day first,
 * so any moment on a day matches ranges that include that day.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynamicUtils;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织查询下级(包括虚拟组织的下级)
 */
public class AdminOrgAllSubQueryHelper {

    /**
     * 根据组织编码查询组织id
     *
     * @param numberList 组织编码集合
     * @param date       查询日期
     * @return 组织id集合
     */
    public static List<Long> getAdminOrgIdByNumber(List<String> numberList, Date date) {
        // Empty input returns an empty list without running a query.
        if (CollectionUtils.isEmpty(numberList)) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        List<Long> idList = new ArrayList<>(numberList.size());
        // Collects boid values, not row ids, from history versions valid at date.
        DynamicObject[] adminOrgInfos = helper.queryOriginalArray("boid", new QFilter[]{new QFilter("number", "in", numberList),
                hisDateQueryFilter(date),AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
        for (DynamicObject adminOrgInfo : adminOrgInfos) {
            idList.add(adminOrgInfo.getLong("boid"));
        }
        return idList;
    }

    /**
     * 根据上级组织查询所有下级组织，包括虚拟组织的下级
     *
     * @param orgIdList 上级组织id集合
     * @param date      查询日期
     * @return 所有下级组织集合
     */
    public static DynamicObjectCollection batchQuerySubOrg(List<Long> orgIdList, Date date) {
        if (CollectionUtils.isEmpty(orgIdList)) {
            return new DynamicObjectCollection();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey());
        // Step one: the parents' own structure rows valid at date, reading only structlongnumber.
        DynamicObjectCollection structCol = serviceHelper.queryOriginalCollection("structlongnumber", new QFilter[]{
                new QFilter("adminorg", "in", orgIdList),
                timeDateQueryFilter(date),
                StructProjectConstants.ORG_STRUCT_FILTER.get(),
                AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER
        });
        // No structure rows for the parents means no subordinates, so querying stops here.
        if (ObjectUtils.isEmpty(structCol)) {
            return new DynamicObjectCollection();
        }
        List<String> structLongNumberList = structCol.stream()
                .map(dy -> dy.getString("structlongnumber"))
                .collect(Collectors.toList());
        // structLongNumberFilter reads index 0, so this reduction must leave at least one entry
        // for any non-empty input.
        List<String> filteredStructLongNumberList = AdminOrgHisServiceHelper.filterUnNecessaryStructLongNumber(structLongNumberList);
        // Step two: prefix matching. If a parent's structlongnumber is P, both the row P itself
        // and any row starting with P match, so the parents themselves appear among the results.
        DynamicObjectCollection subCol = serviceHelper.queryOriginalCollection("adminorg.id", new QFilter[]{
                structLongNumberFilter(filteredStructLongNumberList),
                timeDateQueryFilter(date),
                StructProjectConstants.ORG_STRUCT_FILTER.get(),
                AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER
        });
        // adminorg.id values from the structure rows are matched against boid in the detail
        // entity. Repeated ids add no duplicate rows, because they only feed an in filter.
        return queryOrg(subCol.stream()
                .map(dy -> dy.getLong("adminorg.id"))
                .collect(Collectors.toList()), date);
    }

    private static DynamicObjectCollection queryOrg(List<Long> orgIdList, Date date) {
        if (CollectionUtils.isEmpty(orgIdList)) {
            return new DynamicObjectCollection();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        // History rows valid at date, sorted by number ascending.
        return serviceHelper.queryOriginalCollection("name, number, boid, parentorg.id, enable, id, datastatus", new QFilter[]{
                new QFilter("boid", "in", orgIdList),
                hisDateQueryFilter(date),
                AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER
        }, "number asc");
    }

    public static QFilter timeDateQueryFilter(Date date){
        Date dateWithoutTime = AdminOrgHisDynamicUtils.dateWithoutTime(date);
        // Structure rows use startdate and enddate, both inclusive, compared with the date
        // stripped of its time.
        return new QFilter("startdate", "<=", dateWithoutTime)
                .and("enddate", ">=", dateWithoutTime);
    }

    public static QFilter hisDateQueryFilter(Date date) {
        Date dateWithoutTime = AdminOrgHisDynamicUtils.dateWithoutTime(date);
        // Besides the inclusive bsed/bsled range, it requires iscurrentversion "0" and a
        // datastatus of "0" or "1".
        return new QFilter("bsed", "<=", dateWithoutTime)
                .and("bsled", ">=", dateWithoutTime)
                .and("iscurrentversion", "=", "0")
                .and("datastatus", "in", Arrays.asList("0","1"));
    }

    /**
     * Builds an OR chain of LIKE prefix conditions: ["P","Q"] gives structlongnumber like P% or
     * like Q%. The list must be non-empty, since get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    private static QFilter structLongNumberFilter(List<String> filteredStructLongNumberList) {
        QFilter structLongNumberFilter = new QFilter("structlongnumber", "like", filteredStructLongNumberList.get(0) + "%");
        for (int i = 1; i < filteredStructLongNumberList.size(); i++) {
            structLongNumberFilter.or("structlongnumber", "like", filteredStructLongNumberList.get(i) + "%");
        }
        return structLongNumberFilter;
    }
}
