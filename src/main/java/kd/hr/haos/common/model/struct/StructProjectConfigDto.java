/*
 * The structure-project field config (haos_structproconfig) of one entity: which of its
 * fields refer to orgs of which structure projects.
 */
package kd.hr.haos.common.model.struct;

import java.util.List;

/**
 * 组织架构方案字段配置
 */
public class StructProjectConfigDto {

    private String entityNumber;
    private List<StructProjectConfigFieldEntryDto> fieldEntry;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<StructProjectConfigFieldEntryDto> getFieldEntry() {
        return fieldEntry;
    }

    public void setFieldEntry(List<StructProjectConfigFieldEntryDto> fieldEntry) {
        this.fieldEntry = fieldEntry;
    }
}
