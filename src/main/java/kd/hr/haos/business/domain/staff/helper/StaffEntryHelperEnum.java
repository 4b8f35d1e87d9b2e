/*
 * The fixed staff entry tables (duty org, use org, position, job, labor relation type) with their
 * field prefix, key field, the base data entity of the key field and its display name. Extension
 * dimensions are not listed here; StaffExtEntryHelper falls back to their configured names.
 */
package kd.hr.haos.business.domain.staff.helper;

import kd.bos.dataentity.resource.ResManager;

/**
 * 编制分录辅助枚举（固定分录）
 */
public enum StaffEntryHelperEnum {

    dutyOrgEntry("a", "dutyorg", "haos_adminorgdetail"),
    useOrgEntry("b", "useorg", "haos_adminorgdetail"),
    positionEntry("c", "position", "hbpm_positionhr"),
    jobEntry("d", "job", "hbjm_jobhr"),
    laborRelTypeEntry("e", "laborreltype", "hbss_laborreltype");

    private final String prefix;
    private final String keyField;
    private final String keyFieldEntityName;

    StaffEntryHelperEnum(String prefix, String keyField, String keyFieldEntityName) {
        this.prefix = prefix;
        this.keyField = keyField;
        this.keyFieldEntityName = keyFieldEntityName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getKeyField() {
        return keyField;
    }

    public String getKeyFieldEntityName() {
        return keyFieldEntityName;
    }

    /**
     * 分录关键字段的显示名称
     */
    public String getkeyFieldLocale() {
        switch (this) {
            case dutyOrgEntry:
                return ResManager.loadKDString("职责组织", "StaffEntryHelperEnum_0", "hrmp-haos-business");
            case useOrgEntry:
                return ResManager.loadKDString("使用组织", "StaffEntryHelperEnum_1", "hrmp-haos-business");
            case positionEntry:
                return ResManager.loadKDString("岗位", "StaffEntryHelperEnum_2", "hrmp-haos-business");
            case jobEntry:
                return ResManager.loadKDString("职位", "StaffEntryHelperEnum_3", "hrmp-haos-business");
            default:
                return ResManager.loadKDString("用工关系类型", "StaffEntryHelperEnum_4", "hrmp-haos-business");
        }
    }
}
