/*
 * Eagerly created singleton repository over the administrative organization entity, whose key
 * comes from AdminOrgHisDynKey. Most loaders pair a version condition (current or historical, with
 * data status "1") with an optional caller filter and funnel into loadOrgDys. loadOrgDys adds a
 * boid restriction only when ids are given. loadCurrentVersionOrgDy and loadByPks match the
 * version primary key id instead of boid.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * 行政组织(haos_adminorg)的数据操作
 * 
 */
public class OrgRepository extends HAOSBaseRepository {

    private static final OrgRepository INSTANCE = new OrgRepository();

    private OrgRepository() {
        super(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
    }

    public static OrgRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 查询指定ID对应的行政组织当前版本
     * 
     * @param orgId
     * @return
     */
    public DynamicObject loadCurrentVersionOrgDy(final Object orgId) {
        final QFilter filter = this.createCurrentVersionQFilter();
        // A null id returns null without querying; otherwise the current-version condition is
        // narrowed to that primary key and one object is loaded.
        if(orgId != null) {
            filter.and(new QFilter("id", QCP.equals, orgId));
            return this.serviceHelper.loadDynamicObject(new QFilter[]{filter});
        }
        return null;
    }

    public DynamicObject[] queryOrgDys(String selectFields,QFilter qFilter){
        // The always-true "1 = 1" base lets a null qFilter return every row with the chosen
        // fields.
        QFilter filter = QFilter.of("1 = 1");
        if(qFilter!=null){
            filter.and(qFilter);
        }
        return this.serviceHelper.query(selectFields,filter.toArray());
    }

    public DynamicObject[] queryOrgOriginal(String selectFields,QFilter[] qFilter){
        return this.serviceHelper.queryOriginalArray(selectFields,qFilter);
    }

    /**
     * 查询指定ID对应的行政组织当前版本
     * 
     * @param orgIds
     * @return
     */
    public DynamicObject[] loadCurrentVersionOrgDys(final Collection<Long> orgIds) {
        // Passing null as the filter keeps only the current-version condition.
        return this.loadCurrentVersionOrgDys(orgIds, null);
    }

    /**
     * 根据查询条件查询行政组织最新数据
     * 
     * @param qFilter
     * @return
     */
    public DynamicObject[] loadCurrentVersionOrgDys(final QFilter qFilter) {
        // With null ids loadOrgDys adds no boid restriction, so every current-version org matching
        // qFilter is returned.
        return this.loadCurrentVersionOrgDys(null, qFilter);
    }

    /**
     * 查询指定ID对应的行政组织当前版本
     * 
     * @param orgIds
     * @param qFilter
     * @return
     */
    public DynamicObject[] loadCurrentVersionOrgDys(final Collection<Long> orgIds, final QFilter qFilter) {
        final QFilter filter = this.createCurrentVersionQFilter();
        if(qFilter != null) {
            filter.and(qFilter);
        }
        return this.loadOrgDys(orgIds, filter);
    }

    /**
     * 查询历史版本已经生效的历史数据
     * 
     * @param orgIds
     * @param qFilter
     * @return
     */
    public DynamicObject[] loadEffectHisVersionOrgDys(final Collection<Long> orgIds, final QFilter qFilter) {
        final QFilter filter = this.createEffectHisVersionQFilter();
        if(qFilter != null) {
            filter.and(qFilter);
        }
        return this.loadOrgDys(orgIds, filter);
    }

    /**
     * 查询行政组织数据
     * 
     * @param orgIds
     * @param qFilter
     * @return
     */
    public DynamicObject[] loadOrgDys(final Collection<Long> orgIds, final QFilter qFilter) {
        final QFilter filter = QFilter.of("1 = 1");
        // Null or empty orgIds add no boid condition, so an empty collection returns all rows
        // matching qFilter rather than none.
        if(orgIds != null && !orgIds.isEmpty()) {
            filter.and(new QFilter("boid", QCP.in, orgIds));
        }
        if(qFilter != null) {
            filter.and(qFilter);
        }
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }

    /**
     * 是否为当前版本,数据状态为有效的数据查询条件
     * 
     * @return
     */
    public QFilter createCurrentVersionQFilter() {
        // Each call builds a new QFilter, so callers can chain conditions onto it without
        // affecting other queries.
        return new QFilter("iscurrentversion", QCP.equals, Boolean.TRUE)
            .and(new QFilter("datastatus", QCP.equals, "1"));
    }

    /**
     * 是否为历史版本，且版本数据已生效的查询条件
     *
     * @return
     */
    public QFilter createEffectHisVersionQFilter() {
        return new QFilter("iscurrentversion", QCP.equals, Boolean.FALSE)
            .and(new QFilter("datastatus", QCP.equals, "1"));
    }

    /**
     * 是否为历史版本，且版本数据已生效或待生效的查询条件
     *
     * @return
     */
    public QFilter createEffectHisVersionQFilterIncludeFuture() {
        return new QFilter("iscurrentversion", QCP.equals, Boolean.FALSE)
                .and(new QFilter("datastatus", QCP.in, new String[]{"1", "0"}));
    }

    /**
     * 根据主键ID获取对象
     *
     * @param pks
     * @return
     */
    public DynamicObject[] loadByPks(final Collection<Long> pks) {
        // Matches version primary keys with no version or status condition.
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.in, pks)});
    }

    /**
     * 查询当前版本为TRUE的组织
     * 
     * @param orgIds
     * @return
     */
    public DynamicObject[] loadCurrentVersionTrueOrgDys(final Collection<Long> orgIds) {
        // Unlike createCurrentVersionQFilter, this has no data status condition, so current
        // versions in any status are returned.
        final QFilter qFilter = new QFilter("iscurrentversion", QCP.equals, Boolean.TRUE);
        return this.loadOrgDys(orgIds, qFilter);
    }
}
