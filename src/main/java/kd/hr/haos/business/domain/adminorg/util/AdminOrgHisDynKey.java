/*
 * Maps each kind of organisation history data to the entity key string returned by `getDynKey`.
 */
package kd.hr.haos.business.domain.adminorg.util;

/**
 * @Description 组织历史元数据key
 */
public enum AdminOrgHisDynKey {

    /**
     * 组织
     */
    ADMIN_ORG_KEY("haos_adminorgdetail"),
    /**
     * 公司
     */
    ADMIN_COMPANY_KEY("haos_adminorgcompany"),
    /**
     * 集团
     */
    ADMIN_GROUP_KEY("haos_adminorggroup"),
    /**
     * 部门
     */
    ADMIN_DEPARTMENT_KET("haos_adminorgdepartment"),
    /**
     * 组织版本结构
     */
    ADMIN_STRUCT_KEY("haos_adminorgstruct");

    private String dynKey;

    AdminOrgHisDynKey(String dynKey) {
        this.dynKey = dynKey;
    }

    public String getDynKey() {
        return this.dynKey;
    }

}
