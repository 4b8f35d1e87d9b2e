/*
 * Extends the update-time field filling for administrative orgs: after the inherited date, index
 * and sortcode steps it applies disable changes, stores the owning company's id and copies the
 * city's country into companyarea. The sort rule read in the constructor replaces the base index
 * start and step before any row is processed.
 */
package kd.hr.haos.business.domain.org.setter;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.adminorg.models.OrgSortRuleDto;
import kd.hr.haos.business.util.AdminOrgSortUtils;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;

/**
 * 行政组织数据更新字段设置器
 *
 */
public class AdminOrgUpdateSetter extends OrgUpdateSetter {

    public AdminOrgUpdateSetter(DynamicObject[] data, OperateOption operateOption) {
        super(data, operateOption);
        OrgSortRuleDto sortRuleDto = AdminOrgSortUtils.getOrgSortRuleDto("");
        defaultIndex = sortRuleDto.getInitialValue();
        indexStepLength = sortRuleDto.getStepLength();
    }

    @Override
    public void setValue(DynamicObject sourceDy) {
        super.setValue(sourceDy);
        // Read after super.setValue, so this is the already truncated effective date.
        Date effDate = sourceDy.getDate("bsed");
        DynamicObject changeSceneDy = sourceDy.getDynamicObject("changescene");
        if (changeSceneDy != null) {
            long changeTypeId = PropertyGetUtils.getDyBdPropId(changeSceneDy, "orgchangetype.id");
            // Only a change scene whose change type is the disable type marks the org disabled on
            // its effective date and clears any pending disable.
            if (changeTypeId == AdminOrgDetailConstants.CHANGE_TYPE_DISABLE) {
                sourceDy.set("enable", "0");
                sourceDy.set("disabledate", effDate);
                sourceDy.set("disabler", RequestContext.get().getCurrUserId());
                if (sourceDy.getBoolean("tobedisableflag")) {
                    sourceDy.set("tobedisableflag", false);
                    sourceDy.set("tobedisabledate", null);
                }
            }
        }

        // getBelongCompany yields an id rather than an object, so it is stored through the _id
        // field.
        sourceDy.set("belongcompany_id", getBelongCompany(sourceDy));

        DynamicObject cityDy = sourceDy.getDynamicObject("city");
        if (cityDy != null) {
            long countryId = cityDy.getLong("country.id");
            sourceDy.set("companyarea_id", countryId);
        }
    }

    /**
     * Same order of checks as the add setter, but returning boid values: the org's own boid, null
     * without a parent, the parent's boid, or else the parent's stored belongcompany id, with no
     * same-batch fallback.
     */
    public Long getBelongCompany(DynamicObject orgDy) {
        long orgTypeId = orgDy.getLong("adminorgtype.id");
        DynamicObject orgTypeDy = orgTypeMap.get(orgTypeId);
        long orgTypeStdId = orgTypeDy == null ? 0 : orgTypeDy.getLong("adminorgtypestd.id");
        if (AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(orgTypeStdId)) {
            return orgDy.getLong("boid");
        }

        DynamicObject parentOrgDy = orgDy.getDynamicObject("parentorg");
        if (parentOrgDy == null) {
            return null;
        }

        long parentOrgTypeId = parentOrgDy.getLong("adminorgtype.id");
        DynamicObject parentOrgTypeDy = orgTypeMap.get(parentOrgTypeId);
        long parentOrgTypeStdId = parentOrgTypeDy == null ? 0 : parentOrgTypeDy.getLong("adminorgtypestd.id");
        if (AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(parentOrgTypeStdId)) {
            return parentOrgDy.getLong("boid");
        }

        return parentOrgDy.getLong("belongcompany.id");
    }
}
