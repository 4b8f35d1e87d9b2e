/*
 * The business rules every custom structure type gets. Each value names the entity it applies
 * to (a base page, numbered with the type's suffix, or haos_structtype itself), the rule library
 * settings (name, validate type, level, service class) and the operation the rule runs on.
 * StructClassHelper numbers libraries and rules per entity in the order declared here.
 */
package kd.hr.haos.common.constants.otherstruct;

/**
 * 自定义组织架构业务规则库
 */
public enum BizRuleLibraryEnum {

    STRUCT_TYPE_SAVE("haos_structtype", "自定义组织架构保存校验", "save"),
    OTH_ADMIN_ORG_SAVE("haos_othadminorg", "组织保存校验", "save"),
    OTH_ADMIN_ORG_DISABLE("haos_othadminorg", "组织停用校验", "disable"),
    OTH_ROLE_SAVE("haos_othrole", "角色保存校验", "save"),
    OTH_EMP_ROLE_SAVE("haos_othemproleorgrel", "人员角色关系保存校验", "save");

    /**
     * 校验类型：操作前校验
     */
    private static final String VALIDATE_TYPE_BEFORE_OP = "1";
    /**
     * 规则级别：错误
     */
    private static final String LEVEL_ERROR = "1";
    /**
     * 规则服务类：业务规则校验扩展
     */
    private static final String SERVICE_CLASS = "HRBizRuleValidateExt";

    private final String entity;
    private final String name;
    private final String applyOperation;

    BizRuleLibraryEnum(String entity, String name, String applyOperation) {
        this.entity = entity;
        this.name = name;
        this.applyOperation = applyOperation;
    }

    public String getEntity() {
        return entity;
    }

    public String getName() {
        return name;
    }

    public String getValidateType() {
        return VALIDATE_TYPE_BEFORE_OP;
    }

    public String getLevel() {
        return LEVEL_ERROR;
    }

    public String getServiceClass() {
        return SERVICE_CLASS;
    }

    public String getApplyOperation() {
        return applyOperation;
    }

    /**
     * 规则可停用
     */
    public boolean getAllowDisable() {
        return true;
    }
}
