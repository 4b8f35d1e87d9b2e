/*
 * Extends the add-time field filling for administrative orgs. The constructor loads administrative
 * units whose number and name occur in the batch and applies the configured sort rule; setValue
 * runs the inherited steps, in which setIdField may reuse a matched unit's id, then sets status
 * for temporary adds, the owning company and the company area. Ids reused this way are collected
 * for callers through getUnitOrgExistIds.
 */
package kd.hr.haos.business.domain.org.setter;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.models.OrgSortRuleDto;
import kd.hr.haos.business.domain.adminorg.service.impl.UnitAdminOrgRepository;
import kd.hr.haos.business.util.AdminOrgSortUtils;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;

/**
 * 行政组织数据新增字段设置器
 *
 */
public class AdminOrgAddSetter extends OrgAddSetter {
    /**
     * Keyed by "number|name", so a unit is reused only when both values match the same incoming
     * row.
     */
    protected final Map<String, Long> unitOrgIdMap;

    /**
     * Filled as rows pass through setIdField, so it is complete only after every row of the batch
     * has been processed.
     */
    private final Set<Long> unitOrgExistIds;

    public AdminOrgAddSetter(DynamicObject[] data, OperateOption operateOption) {
        super(data, operateOption);
        Set<String> numbers = Sets.newHashSetWithExpectedSize(data.length);
        Set<String> names = Sets.newHashSetWithExpectedSize(data.length);
        for (DynamicObject org : data) {
            numbers.add(org.getString("number"));
            names.add(org.getString("name"));
        }
        unitOrgIdMap = getUnitOrgIdMap(numbers, names);
        unitOrgExistIds = Sets.newHashSetWithExpectedSize(data.length);
        // Overrides the base defaults of 1 before any setValue call, because setStructFields reads
        // them to generate index values.
        OrgSortRuleDto sortRuleDto = AdminOrgSortUtils.getOrgSortRuleDto("");
        defaultIndex = sortRuleDto.getInitialValue();
        indexStepLength = sortRuleDto.getStepLength();
    }

    @Override
    public void setValue(DynamicObject sourceDy) {
        super.setValue(sourceDy);
        String addTempOrgTag = operateOption.getVariableValue("OP_ADD_ORG_TEMP_TAG", "false");
        if ("true".equals(addTempOrgTag)) {
            sourceDy.set("status", "A");
        }

        // Runs after super.setValue, so parentorg already points to the database or same-batch
        // parent object.
        sourceDy.set("belongcompany", getBelongCompany(sourceDy));

        DynamicObject cityDy = sourceDy.getDynamicObject("city");
        if (cityDy != null) {
            long countryId = cityDy.getLong("country.id");
            sourceDy.set("companyarea_id", countryId);
        }
    }

    @Override
    protected long setIdField(DynamicObject sourceDy) {
        // Matching is skipped when the operation option marks the add as coming from a
        // future-effect flow; any value other than "true" enables it.
        String isFutureEffect = operateOption.getVariableValue("OP_FROM_FUTURE_EFFECT", "false");
        if (!"true".equals(isFutureEffect)) {
            // 获取编码+名称组合的行政组织
            String number = sourceDy.getString("number");
            String name = sourceDy.getString("name");
            String unitOrgIdKey = number + "|" + name;
            Long unitOrgId = unitOrgIdMap.get(unitOrgIdKey);
            if (unitOrgId != null) {
                sourceDy.set("id", unitOrgId);
                // 记录通过编码+名称匹配到的行政组织
                unitOrgExistIds.add(unitOrgId);
            }
        }
        // With a matched id the inherited setIdField keeps it and draws no generated id; otherwise
        // it assigns one only if id is still 0.
        return super.setIdField(sourceDy);
    }

    /**
     * Returns the org itself when its type's standard type is company or group, null when there is
     * no parent, the parent when the parent is company or group, and otherwise the parent's
     * belongcompany. A type missing from orgTypeMap counts as standard type 0.
     */
    public DynamicObject getBelongCompany(DynamicObject orgDy) {
        long orgTypeId = orgDy.getLong("adminorgtype.id");
        DynamicObject orgTypeDy = orgTypeMap.get(orgTypeId);
        long orgTypeStdId = orgTypeDy == null ? 0 : orgTypeDy.getLong("adminorgtypestd.id");
        if (AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(orgTypeStdId)) {
            return orgDy;
        }

        DynamicObject parentOrgDy = orgDy.getDynamicObject("parentorg");
        if (parentOrgDy == null) {
            return null;
        }

        long parentOrgTypeId = parentOrgDy.getLong("adminorgtype.id");
        DynamicObject parentOrgTypeDy = orgTypeMap.get(parentOrgTypeId);
        long parentOrgTypeStdId = parentOrgTypeDy == null ? 0 : parentOrgTypeDy.getLong("adminorgtypestd.id");
        if (AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(parentOrgTypeStdId)) {
            return parentOrgDy;
        }

        DynamicObject parentOrgCompanyDy = parentOrgDy.getDynamicObject("belongcompany");
        if (parentOrgCompanyDy == null) {
            // When the parent object carries no company, its same-batch copy is tried; orgDyMap
            // holds only rows already processed, so a parent must come earlier in the batch to be
            // found.
            parentOrgDy = orgDyMap.get(parentOrgDy.getLong("id"));
            if (parentOrgDy != null) {
                parentOrgCompanyDy = parentOrgDy.getDynamicObject("belongcompany");
            }
        }
        return parentOrgCompanyDy;
    }

    /**
     * 获取行政单元：key number|name 行政单元id
     */
    private Map<String, Long> getUnitOrgIdMap(Set<String> numbers, Set<String> names) {
        // The number and name sets are filtered independently, so units pairing one row's number
        // with another row's name may load, but the key lookup never matches them.
        DynamicObject[] unitOrgDys = UnitAdminOrgRepository.getInstance().loadByFilter(
                new QFilter("number", "in", numbers).and(
                        new QFilter("name", "in", names).and(
                                new QFilter("fisadministrative", "=", true)
                        )
                )
        );
        Map<String, Long> numberNameToIdMap = Maps.newHashMapWithExpectedSize(unitOrgDys.length);
        for (DynamicObject unitOrgDy : unitOrgDys) {
            // If two units share number and name, the later one overwrites the earlier.
            numberNameToIdMap.put(unitOrgDy.getString("number")
                    + "|" + unitOrgDy.getString("name"), unitOrgDy.getLong("id"));
        }
        return numberNameToIdMap;
    }

    public Set<Long> getUnitOrgExistIds() {
        return this.unitOrgExistIds;
    }
}
