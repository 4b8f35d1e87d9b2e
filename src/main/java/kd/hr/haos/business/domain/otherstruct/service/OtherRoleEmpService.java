/*
 * Queries role, role template and employee-role-org relation data for other structures. It uses
 * HRBaseServiceHelper for haos_othrole, haos_othroletpl and haos_othemproleorgrel, and in a few
 * methods calls QueryServiceHelper or BusinessDataServiceHelper on the same entities by name. Most
 * role and relation lookups add a businessstatus of "1" through QFilterHelper, while template
 * lookups and lookups by id or by classification do not. Load methods return DynamicObject arrays
 * and query methods return DynamicObjectCollection rows, and no state is shared beyond the static
 * helpers.
 */
package kd.hr.haos.business.domain.otherstruct.service;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.haos.business.domain.otherstruct.helper.QFilterHelper;
import kd.hr.haos.common.constants.otherstruct.OthStructConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OtherRoleEmpService implements OthStructConstants {
    private static final HRBaseServiceHelper othEmpRoleOrgRelHelper = new HRBaseServiceHelper("haos_othemproleorgrel");
    private static final HRBaseServiceHelper otherRoleHelper = new HRBaseServiceHelper("haos_othrole");
    private static final HRBaseServiceHelper otherRoleTplHelper = new HRBaseServiceHelper("haos_othroletpl");

    /**
     * Reaches the classification through the relation's admin org and applies no business status
     * condition.
     */
    public DynamicObjectCollection queryEmpRoleByOtClassify(String selectProperties, Long otClassifyId) {
        return othEmpRoleOrgRelHelper.queryOriginalCollection(selectProperties, new QFilter[]{new QFilter("adminorg.otclassify", QCP.equals, otClassifyId)});
    }

    /**
     * Keeps roles whose businessstatus is "1" and whose source template is among roleTplIds;
     * loadRoleByTplIds applies the same filter but returns loaded objects.
     */
    public DynamicObjectCollection queryRoleByTplIds(String selectProperties, List<Long> roleTplIds) {
        QFilter qFilter = QFilterHelper.createBusinessStatusFilter("1");
        qFilter.and(new QFilter("sourcetpl", QCP.in, roleTplIds));
        return otherRoleHelper.queryOriginalCollection(selectProperties, new QFilter[]{qFilter});
    }

    public DynamicObject[] loadRoleByTplIds(String selectProperties, List<Long> roleTplIds) {
        QFilter qFilter = QFilterHelper.createBusinessStatusFilter("1");
        qFilter.and(new QFilter("sourcetpl", QCP.in, roleTplIds));
        return otherRoleHelper.load(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * Loads by primary key regardless of business status.
     */
    public DynamicObject loadRoleSingleById(Long roleId) {
        return otherRoleHelper.loadOne(roleId);
    }

    /**
     * Uses the Long overload of createIdFilter, which is an equals match on id.
     */
    public DynamicObject queryRoleSingleById(String selectProperties, Long roleId) {
        return otherRoleHelper.queryOriginalOne(selectProperties, QFilterHelper.createIdFilter(roleId));
    }

    public DynamicObject[] loadRoleSingleByIds(List<Long> roleId) {
        return otherRoleHelper.loadDynamicObjectArray(new QFilter[]{QFilterHelper.createIdFilter(roleId)});
    }

    public DynamicObject[] loadRoleTplByIds(String selectProperties, List<Long> ids) {
        QFilter idFilter = QFilterHelper.createIdFilter(ids);
        return otherRoleTplHelper.load(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * Template numbers match only within the given structure type, so the same number under
     * another type is not returned.
     */
    public DynamicObject[] queryRoleTplByNumbers(String selectProperties, List<String> numbers, Long structTypeId) {
        QFilter idFilter = QFilterHelper.createNumberFilter(numbers);
        idFilter.and(new QFilter("structtype", QCP.equals, structTypeId));
        return otherRoleTplHelper.load(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * Here and in queryEmpRoleByAdminOrg the return value of and() is not kept; qFilter itself is
     * passed to the query.
     */
    public DynamicObjectCollection queryRoleByAdminOrg(String selectProperties, List<Long> orgId) {
        QFilter qFilter = QFilterHelper.createBusinessStatusFilter("1");
        qFilter.and("adminorg", QCP.in, orgId);
        return otherRoleHelper.queryOriginalCollection(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * Takes a primitive long, so a null Long from the caller fails at unboxing; no status
     * condition applies.
     */
    public DynamicObjectCollection queryRoleTplByStructType(String selectProperties, long structTypeId) {
        return otherRoleTplHelper.queryOriginalCollection(selectProperties, new QFilter[]{new QFilter("structtype", QCP.equals, structTypeId)});
    }

    /**
     * The not_equals on id leaves out the row with that id. Passing the current row's id therefore
     * returns only the other relations of the same employee number within the classification.
     */
    public DynamicObjectCollection queryEmpRoleByEmpNumber(String selectProperties, String empnumber, Long otclassifyId, Long id) {
        return othEmpRoleOrgRelHelper.queryOriginalCollection(selectProperties, new QFilter[]{
                new QFilter("employee.empnumber", QCP.equals, empnumber),
                new QFilter("adminorg.otclassify", QCP.equals, otclassifyId),
                new QFilter("id", QCP.not_equals, id),
        });
    }

    /**
     * Unlike the other status-filtered methods, this one passes the return value of and() directly
     * to the query.
     */
    public DynamicObjectCollection queryEmpRoleByRoleId(String selectProperties, List<Long> roleIds) {
        QFilter qFilter = QFilterHelper.createBusinessStatusFilter("1");
        return othEmpRoleOrgRelHelper.queryOriginalCollection(selectProperties, new QFilter[]{qFilter.and(new QFilter("otherrole.id", QCP.in, roleIds))});
    }

    public DynamicObject[] loadEmpRoleByIds(List<Long> ids) {
        QFilter idFilter = QFilterHelper.createIdFilter(ids);
        return othEmpRoleOrgRelHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    public DynamicObjectCollection queryEmpRoleByAdminOrg(String selectProperties, List<Long> orgIds) {
        QFilter qFilter = QFilterHelper.createBusinessStatusFilter("1");
        qFilter.and("adminorg", QCP.in, orgIds);
        return othEmpRoleOrgRelHelper.queryOriginalCollection(selectProperties, new QFilter[]{qFilter});
    }

    /**
     * Matches roles by their admin org's classification over a set of ids, with no business status
     * condition.
     */
    public DynamicObjectCollection queryRoleByOtClassify(String selectProperties, Set<Long> otClassifyId) {
        return otherRoleHelper.queryOriginalCollection(selectProperties, new QFilter[]{new QFilter("adminorg.otclassify", QCP.in, otClassifyId)});
    }

    /**
     * Goes through QueryServiceHelper on haos_othrole by name instead of otherRoleHelper, with the
     * same status "1" condition. The Long overload below loads full objects through
     * BusinessDataServiceHelper.
     */
    public DynamicObjectCollection queryRoleData(List<Long> orgTeamIds, String selectProperties) {
        QFilter filter = new QFilter("adminorg", QCP.in, orgTeamIds);
        filter.and(new QFilter("businessstatus", QCP.equals, "1"));
        QFilter[] filters = new QFilter[]{filter};
        return QueryServiceHelper.query("haos_othrole", selectProperties, filters);
    }


    public DynamicObject[] queryRoleData(Long orgTeamId, String selectProperties) {
        QFilter filter = new QFilter("adminorg", QCP.equals, orgTeamId);
        filter.and(new QFilter("businessstatus", QCP.equals, "1"));
        QFilter[] filters = new QFilter[]{filter};
        return BusinessDataServiceHelper.load("haos_othrole", selectProperties, filters);
    }


    /**
     * Unlike the single-id overload below, this one adds no business status condition.
     */
    public DynamicObjectCollection queryRoleEmpData(List<Long> orgTeamIds, String selectProperties) {
        QFilter filter = new QFilter("adminorg", QCP.in, orgTeamIds);
        QFilter[] filters = new QFilter[]{filter};
        return QueryServiceHelper.query("haos_othemproleorgrel", selectProperties, filters);
    }

    /**
     * The status condition is added after filters is built. Because filters holds the same filter
     * object, the condition reaches the query only if and() changes filter in place.
     */
    public DynamicObject[] queryRoleEmpData(Long orgTeamIds, String selectProperties) {
        QFilter filter = new QFilter("adminorg", QCP.equals, orgTeamIds);
        QFilter[] filters = new QFilter[]{filter};
        filter.and(new QFilter("businessstatus", QCP.equals, "1"));
        return BusinessDataServiceHelper.load("haos_othemproleorgrel", selectProperties, filters);
    }

    /**
     * Matches relation rows by id only and returns query rows, whereas loadEmpRoleByIds returns
     * loaded objects.
     */
    public DynamicObjectCollection queryEmpRoleByIds(String selectProperties, List<Long> ids) {
        QFilter idFilter = QFilterHelper.createIdFilter(ids);
        return othEmpRoleOrgRelHelper.queryOriginalCollection(selectProperties, new QFilter[]{idFilter});
    }
}
