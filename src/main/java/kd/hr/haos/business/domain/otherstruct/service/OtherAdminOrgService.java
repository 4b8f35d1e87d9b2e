/*
 * Reads and saves other-structure organization data through four HRBaseServiceHelper instances,
 * one each for haos_othadminorg, haos_adminorgstruct, haos_structure and haos_structproject, with
 * conditions mostly built by QFilterHelper. Load variants return full DynamicObject arrays or
 * objects, the kind the save methods take, while queryOriginal variants return
 * DynamicObjectCollection rows. The class keeps no state besides the shared static helpers, so its
 * methods can be called in any order.
 */
package kd.hr.haos.business.domain.otherstruct.service;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.otherstruct.helper.OtherOrgQFilterHelper;
import kd.hr.haos.business.domain.otherstruct.helper.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OtherAdminOrgService {
    private static final HRBaseServiceHelper otherOrgHelper = new HRBaseServiceHelper("haos_othadminorg");
    private static final HRBaseServiceHelper adminOrgStruct = new HRBaseServiceHelper("haos_adminorgstruct");
    private static final HRBaseServiceHelper structureHelper = new HRBaseServiceHelper("haos_structure");
    private static final HRBaseServiceHelper structProjectHelper = new HRBaseServiceHelper("haos_structproject");

    /**
     * Restricts results to current, effecting records at level 1 of the given classifications.
     * getOtherAdminOrgDataCollection applies the same filters without the level condition and
     * returns query rows instead.
     */
    public DynamicObject[] getOtherAdminOrgData(Set<Long> otClassifyId, String selectFields) {
        QFilter[] qFilters = new QFilter[]{
                QFilterHelper.createOtClassifyFilter(otClassifyId),
                QFilterHelper.createValidHisCurrentDataFilter(),
                QFilterHelper.createLevelFilter()
        };

        return otherOrgHelper.load(selectFields, qFilters);
    }

    /**
     * Matches rows by parent org through OtherOrgQFilterHelper and keeps only current effecting
     * versions within the given classifications.
     */
    public DynamicObjectCollection getSameParentOtherAdminOrgData(Set<Long> parentOrgIds, String selectFields, Set<Long> otClassify) {
        QFilter[] qFilters = new QFilter[]{
                OtherOrgQFilterHelper.createParentOrgFilter(parentOrgIds),
                QFilterHelper.createValidHisCurrentDataFilter(),
                new QFilter("otclassify", QCP.in, otClassify)
        };

        return otherOrgHelper.queryOriginalCollection(selectFields, qFilters);
    }

    /**
     * Filters only by id, so rows of any version or status are returned.
     */
    public DynamicObjectCollection queryAdminOrgByIds(List<Long> ids, String selectFields) {
        QFilter[] qfilters = {
                QFilterHelper.createIdFilter(ids)
        };

        return otherOrgHelper.queryOriginalCollection(selectFields, qfilters);
    }

    public DynamicObjectCollection getOtherAdminOrgDataCollection(Set<Long> otClassifyId, String selectFields) {
        QFilter[] qFilters = new QFilter[]{
                QFilterHelper.createOtClassifyFilter(otClassifyId),
                QFilterHelper.createValidHisCurrentDataFilter()
        };

        return otherOrgHelper.queryOriginalCollection(selectFields, qFilters);
    }

    /**
     * Loads by primary key with no version or status condition, as do the id lookups that follow.
     */
    public DynamicObject getOtherAdminOrgData(Object pk) {
        return otherOrgHelper.loadOne(pk);
    }

    public DynamicObject[] getOtherAdminOrgDataMoreById(List<Long> orgId) {
        QFilter[] qFilters = {QFilterHelper.createIdFilter(orgId)};
        return otherOrgHelper.loadDynamicObjectArray(qFilters);
    }

    public DynamicObject getOtherAdminOrgDataById(Long orgId) {
        return otherOrgHelper.loadSingle(orgId);
    }

    /**
     * Matches haos_structure rows by otclassify only.
     */
    public DynamicObject[] getStructureDataById(Set<Long> otClassifyId, String selectFields) {
        QFilter qFilter = QFilterHelper.createOtClassifyFilter(otClassifyId);
        return structureHelper.load(selectFields, qFilter.toArray());
    }

    public void saveOtherAdminOrgData(DynamicObject[] otherAdminOrgData) {
        otherOrgHelper.save(otherAdminOrgData);
    }

    public void saveStructureData(DynamicObject[] structureData) {
        structureHelper.save(structureData);
    }

    public DynamicObject getStructProjectDataById(Long otClassifyId, String selectFields) {
        QFilter[] qFilters = {QFilterHelper.createOtClassifyFilter(otClassifyId)};
        return structureHelper.queryOriginalOne(selectFields, qFilters);
    }

    /**
     * Compares otclassify.id, whereas the Set overload below compares the otclassifyid field
     * against an in-list.
     */
    public DynamicObject getStructProjectIDDataById(Long otClassifyId, String selectFields) {
        QFilter[] qFilters = {QFilterHelper.createOtClassifyIdFilter(otClassifyId)};
        return structProjectHelper.queryOriginalOne(selectFields, qFilters);
    }

    public DynamicObject[] getStructProjectIDDataById(Set<Long> otClassifyId, String selectFields) {
        QFilter[] qFilters = {new QFilter("otclassifyid", QCP.in, otClassifyId)};
        return structProjectHelper.load(selectFields, qFilters);
    }

    /**
     * Picks the structure row flagged isroot within the classification and returns a single row
     * via loadOne.
     */
    public DynamicObject getAdminOrgRootNumber(Long otClassifyId, String selectFields) {
        QFilter[] qFilters = {QFilterHelper.createOtClassifyFilter(otClassifyId).and(new QFilter("isroot", QCP.equals, true))};
        return adminOrgStruct.loadOne(selectFields, qFilters);
    }

    /**
     * Looks up the structure row by the admin org's id, not by the structure row's own id.
     */
    public DynamicObject getAdminOrgStructData(Long id, String selectFields) {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("adminorg.id", QCP.equals, id),
        };
        return adminOrgStruct.loadOne(selectFields, qFilters);
    }

    public DynamicObject[] getAdminOrgStructDataCollection(List<Long> ids, String selectFields) {
        QFilter[] qFilters = new QFilter[]{
                new QFilter("adminorg.id", QCP.in, ids),
        };
        return adminOrgStruct.load(selectFields, qFilters);
    }

    public DynamicObject[] getStructureData(Set<Long> id, String selectFields) {
        QFilter[] qFilters = new QFilter[]{new QFilter("id", QCP.in, id)};
        return structureHelper.load(selectFields, qFilters);
    }

    /**
     * The results of and() are discarded and filter itself is queried, so the classification,
     * current-effecting and number conditions all depend on and() adding to filter in place.
     */
    public DynamicObjectCollection getOtherAdminOrgDataCollectionByNumber(Long otClassifyId, Set<String> adminOrgNumbers, String selectFields) {
        QFilter filter = QFilterHelper.createOtClassifyFilter(otClassifyId);
        filter.and(QFilterHelper.createValidHisCurrentDataFilter());
        filter.and(new QFilter("number", QCP.in, adminOrgNumbers));
        return otherOrgHelper.queryOriginalCollection(selectFields, filter.toArray());
    }
}
