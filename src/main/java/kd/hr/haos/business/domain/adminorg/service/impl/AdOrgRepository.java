/*
 * Single shared repository for administrative-organization rows. Each method builds QFilter
 * conditions and hands them to the inherited serviceHelper, or in one case to a helper bound to
 * haos_adminorgdetail. Nearly every query adds AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER
 * so only admin-org type rows come back. Most queries also add a version or date filter from
 * QFilterHelper. Rows carry both a per-row id and a boid, and date-bounded lookups compare against
 * bsed/bsled. deleteTempVirtualOrg is the only method that changes data, and it does so through
 * the batch delete operation services.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;
import kd.hr.haos.business.domain.org.service.BatchOrgDeleteOpService;
import kd.hr.haos.business.domain.org.service.BatchOrgExecuteOpService;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.haos.common.constants.EventOperateEnums;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 行政组织仓储
 */
public class AdOrgRepository extends HAOSBaseRepository {

    /**
     * Private so getInstance is the only entry point; the base repository is given the admin-org
     * dynamic key.
     */
    private AdOrgRepository() {
        super(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
    }

    /**
     * Holder idiom: the JVM initializes Instance once, on the first getInstance call, so exactly
     * one repository is created and only when first needed.
     */
    private static class Instance {
        private static AdOrgRepository INSTANCE = new AdOrgRepository();
    }

    public static AdOrgRepository getInstance() {
        return Instance.INSTANCE;
    }

    private static final HRBaseServiceHelper AD_LEFTJOIN_SORT_HELPER =
            new HRBaseServiceHelper("haos_adminsortcodequery");

    @Deprecated
    public DynamicObject[] queryOriginalArray(String fields, QFilter[] qFilters) {
        return this.serviceHelper.queryOriginalArray(fields, qFilters);
    }

    /**
     * Returns fully loaded objects rather than selected fields. The caller's filter is ANDed with
     * the valid-history filter and the admin-org type filter, each passed as its own array
     * element.
     */
    public DynamicObject[] load(QFilter qFilter) {
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter, QFilterHelper.createValidHisVersionFilter(),
                AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    public DynamicObject loadByBoIdAndDate(Long boId, Date date) {
        QFilter qFilter = new QFilter("boid", "=", boId);
        // Both bounds are inclusive, so a version whose bsled falls on the given date still
        // matches, as does one starting that day.
        qFilter.and("bsed", "<=", date).and("bsled", ">=", date);
        qFilter.and(QFilterHelper.createValidHisVersionFilter());
        qFilter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return this.serviceHelper.loadDynamicObject(qFilter);
    }

    /**
     * Nothing narrows the result to one version per boid, so a boid can yield several rows when
     * several valid versions fall inside the overlap filter built from startDate and endDate.
     */
    public DynamicObjectCollection queryOrgColByBoDate(Set<Long> orgIdSet, Date startDate, Date endDate) {
        QFilter qFilter = new QFilter("boid", "in", orgIdSet);
        qFilter.and(QFilterHelper.createValidHisVersionFilter())
                .and(QFilterHelper.createOverlapsFilter(startDate, endDate));
        qFilter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return serviceHelper.queryOriginalCollection("id,boid,parentorg.id,structnumber,bsed,bsled,belongcompany.id,adminorgtype.adminorgtypestd.id,index",
                qFilter.toArray());
    }

    /**
     * Uses the effecting-data filter, unlike the history-version filters used elsewhere, and
     * selects only boid, level, structlongnumber and sortcode.
     */
    @Override
    public DynamicObject[] queryPerformanceUpdateFields(Collection<Long> adminOrgIds) {
        QFilter boIdFilter = new QFilter("boid","in",adminOrgIds);
        return serviceHelper.query("boid, level, structlongnumber, sortcode",new QFilter[]{boIdFilter,QFilterHelper.createEffectingDataFilter(),AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }


    /**
     * 根据行政组织BOid 获取行政组织信息
     *
     * @param selectFields 查询字段
     * @param boIds        行政组织boid集合
     * @return 当前版本的行政组织
     */
    public DynamicObject[] queryOrgInfoByBoId(String selectFields, List<Long> boIds) {

        // Only current-version rows are returned, whatever their bsed/bsled range.
        QFilter filter = new QFilter("iscurrentversion", "=", "1");
        filter.and("boid", "in", boIds);
        return this.serviceHelper.query(selectFields,new QFilter[]{filter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * 根据上级组织ID 获取下级组织
     *
     * @param selectFields 查询字段
     * @param parentid     上级组织ID
     * @param otherFilter  附加过滤条件，可为空
     * @param orderBy      排序
     * @return 下级组织
     */
    public DynamicObject[] queryOrgInfoByParentId(String selectFields, Long parentid, QFilter otherFilter, String orderBy) {

        // Beyond the current-version check, a child must have status C and the effecting
        // datastatus. otherFilter is ANDed only when it is non-null.
        QFilter filter = new QFilter("iscurrentversion", "=", "1");
        filter.and("parentorg.id", "in", parentid);
        filter.and("status", "=", "C");
        filter.and("datastatus", "in", new String[]{EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue()});

        if (otherFilter != null) {
            filter.and(otherFilter);
        }
        return this.serviceHelper.query(selectFields,new QFilter[]{filter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER}, orderBy);
    }

    /**
     * Unlike the four-argument overload, this one has no status or datastatus restriction, matches
     * on parentorg rather than parentorg.id, and loads full objects without ordering.
     */
    public DynamicObject[] queryOrgInfoByParentId(Long parentId, QFilter otherFilter) {
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and("parentorg", "in", parentId);
        if (otherFilter != null) {
            qFilter.and(otherFilter);
        }
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});

    }

    /**
     * 根据行政组织ID获取行政组织
     *
     * @param selectFields 查询字段
     * @param Ids          行政组织ID集合
     * @return 行政组织
     */
    public DynamicObject[] queryOrgInfoById(String selectFields, List<Long> Ids) {
        // No version filter is applied: ids select exact rows, whatever version they belong to.
        QFilter filter = new QFilter("id", "in", Ids);
        return this.serviceHelper.query(selectFields, new QFilter[]{filter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    public DynamicObject[] queryArrayOrderBy(String selectFiled, QFilter[] dataFilter, String orderBy) {
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size, and the add
        // calls below would throw UnsupportedOperationException.
        List<QFilter> list = new ArrayList<>(Arrays.asList(dataFilter));
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", '1');
        QFilter enableFilter = new QFilter("enable", "=", "1");
        list.add(currentVersionFilter);
        list.add(enableFilter);
        list.add(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        HRBaseServiceHelper adminOrgServiceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        // 先查询sourcevid, 再按id加载
        DynamicObject[] idDyns = adminOrgServiceHelper.queryOriginalArray("sourcevid", list.toArray(new QFilter[0]));
        // Each row matched by the caller's filters plus the current-version, enable and type
        // filters contributes its sourcevid. These values become the id list for the second query.
        // That second query applies orderBy but does not repeat those filters.
        List<Long> ids = Arrays.stream(idDyns).map(dyn -> dyn.getLong("sourcevid")).collect(Collectors.toList());
        QFilter idFilter = new QFilter("id", "in", ids);
        return adminOrgServiceHelper.load(selectFiled, new QFilter[]{idFilter}, orderBy);
    }

    /**
     * Fixed field list and no version filter, so any version whose id is listed is returned.
     */
    public DynamicObject[] queryBaseFieldAdminOrgByIdList(List<Long> idList) {
        QFilter idFilter = new QFilter("id", "in", idList);
        return this.serviceHelper.queryOriginalArray("id, boid, number, name, enable",
                new QFilter[]{idFilter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * 根据boid和生效日期查询有效的历史版本数据
     *
     * @param fields       查询字段
     * @param boCollection boid集合
     * @param effDate      生效日期
     * @return 历史版本数据
     */
    public DynamicObject[] queryOriginalByBoAndEffDate(String fields, Collection<Long> boCollection, Date effDate) {
        QFilter boFilter = new QFilter("boid", "in", boCollection);
        // Restricts to history versions valid at effDate, so each boid contributes its version for
        // that single point in time.
        QFilter hisFilter = QFilterHelper.createValidHisVersionFilterByOnePoint(effDate);
        return this.serviceHelper.queryOriginalArray(fields, new QFilter[]{boFilter, hisFilter, AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * 根据结构化编码查询指定日期的有效历史数据
     *
     * @param selectField   查询字段
     * @param structNumbers 结构化编码集合
     * @param date          日期
     * @return 历史数据
     */
    public DynamicObject[] queryOriginalHisByStructNumber(String selectField, Collection<String> structNumbers, Date date) {
        QFilter filter = new QFilter("structnumber", "in", structNumbers);
        filter.and(QFilterHelper.createValidHisVersionFilterByOnePoint(date));
        filter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return this.serviceHelper.query(selectField, new QFilter[]{filter});
    }

    /**
     * 删除boid包含在参数集合中、状态为A的虚拟组织
     *
     * @param structProjectId 结构Id
     * @param orgSet          行政组织Id
     */
    public void deleteTempVirtualOrg(Long structProjectId, Set<Long> orgSet) {
        // A row must match all three conditions: its boid is in orgSet, isvirtualorg is true and
        // status is A. Other versions and non-virtual rows are left untouched.
        QFilter qFilter = new QFilter("boid", "in", orgSet);
        qFilter.and("isvirtualorg", "=", Boolean.TRUE);
        qFilter.and("status", "=", "A");
        qFilter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        DynamicObject[] orgDys = this.serviceHelper.loadDynamicObjectArray(qFilter.toArray());
        // When no rows match, no operation is created or run.
        if (orgDys.length > 0) {
            OperateOption operateOption = OperateOption.create();
            // 设置临时组织删除标记
            operateOption.setVariableValue("OP_ADD_ORG_TEMP_TAG", "true");
            BatchOrgExecuteOpService executeOpService = new BatchOrgExecuteOpService(
                    new BatchOrgDeleteOpService(orgDys, true, operateOption, structProjectId, true));
            executeOpService.execute();
        }
    }

    /**
     * 根据编码集合查询collection
     *
     * @param selectField 查询字段
     * @param numberSet   编码集合
     * @param boIdSet     需排除的boId集合
     * @return 查询结果
     */
    public DynamicObjectCollection queryColByNumber(String selectField, Set<String> numberSet, Set<Long> boIdSet) {
        // Finds valid-history rows that use one of the given numbers but belong to a boid outside
        // boIdSet, i.e. other organizations already holding those numbers.
        QFilter qFilter = new QFilter("number", "in", numberSet);
        qFilter.and("boid", "not in", boIdSet);
        return this.serviceHelper.queryOriginalCollection(selectField,
                new QFilter[]{qFilter, QFilterHelper.createValidHisVersionFilter(), AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * 根据orgSet, 查询行政组织是否存在虚拟组织
     *
     * @param orgSet 行政组织Id集合
     * @return true 存在虚拟组织， false 不存在虚拟组织
     */
    public boolean existsVirtualByOrgSet(Set<Long> orgSet) {
        // Matches on id, not boid, and isExists yields true as soon as at least one virtual row
        // qualifies.
        QFilter qFilter = new QFilter("id", "in", orgSet);
        qFilter.and("isvirtualorg", "=", Boolean.TRUE);
        qFilter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return this.serviceHelper.isExists(qFilter);
    }

    /**
     * Differs from queryOriginalEffAndTempByStructNumber only in its version filter,
     * createValidHisCurrentDataFilter here versus createCurrentVersionDataFilter there.
     */
    public DynamicObject[] queryOriginalByStructNumber(String selectField, Set<String> structNumbers) {
        QFilter filter = new QFilter("structnumber", "in", structNumbers);
        filter.and(QFilterHelper.createValidHisCurrentDataFilter());
        filter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return this.serviceHelper.query(selectField, new QFilter[]{filter});
    }

    public DynamicObject[] queryOriginalEffAndTempByStructNumber(String selectField, Set<String> structNumbers) {
        QFilter filter = new QFilter("structnumber", "in", structNumbers);
        filter.and(QFilterHelper.createCurrentVersionDataFilter());
        filter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return this.serviceHelper.query(selectField, new QFilter[]{filter});
    }

    /**
     * Unlike the three-argument overload, no boids are excluded, and the effecting-history filter
     * replaces the valid-history filter.
     */
    public DynamicObjectCollection queryColByNumber(String selectField, Set<String> numberSet) {
        QFilter qFilter = new QFilter("number", "in", numberSet);
        return this.serviceHelper.queryOriginalCollection(selectField,
                new QFilter[]{qFilter, QFilterHelper.createEffectingHisVersionFilter(), AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER});
    }

    /**
     * 根据boId查询生效数据
     *
     * @param selectField 查询字段
     * @param boId        boId
     * @return 生效数据
     */
    public DynamicObject[] loadByBoIdList(String selectField, List<Long> boId) {
        QFilter qFilter = new QFilter("boid", "in", boId);
        // Adds the current-effect filter, so rows that are not currently effective are dropped
        // even when their boid is listed.
        qFilter.and(QFilterHelper.createCurrentEffectDataFilter());
        qFilter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return serviceHelper.query(selectField,new QFilter[]{qFilter});
    }

    /**
     * 根据Id查询boId
     *
     * @param ids        Id集合
     * @return boid数据
     */
    public DynamicObject[] queryAdminBoIdByIds(List<Long> ids) {
        // Each result carries only boid, not id, so callers cannot pair an input id with its boid
        // from this result.
        QFilter qFilter = new QFilter("id","in",ids);
        qFilter.and(AdminOrgConstants.OT_CLASSIFY_ADMIN_ORG_TYPE_FILTER);
        return this.serviceHelper.query("boid",new QFilter[]{qFilter});
    }

}
