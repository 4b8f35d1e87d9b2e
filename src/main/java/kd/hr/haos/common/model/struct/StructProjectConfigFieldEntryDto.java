/*
 * One configured field of an entity: the property and column, the business classifications
 * it refers to, whether users may change it, and its per-project settings.
 */
package kd.hr.haos.common.model.struct;

import java.util.List;

/**
 * 字段配置分录
 */
public class StructProjectConfigFieldEntryDto {

    /**
     * The entity property this entry configures. Getters and setters store and return values as
     * given, with no checks or copies, so the list getters hand back the very lists that were set.
     */
    private String propKey;
    private String columnName;
    /**
     * Ids of the business classifications the field refers to. This is null until set, not an
     * empty list.
     */
    private List<Long> otClassifyIds;
    private String description;
    /**
     * Boxed, so it stays null when never set, unlike the primitive entryIsSysPreset below, which
     * reads false until set.
     */
    private Boolean isAllowModify;
    private boolean entryIsSysPreset;
    /**
     * One StructProjectConfigSubEntryDto per structure project configured for this field.
     */
    private List<StructProjectConfigSubEntryDto> subEntryEntity;

    public String getPropKey() {
        return propKey;
    }

    public void setPropKey(String propKey) {
        this.propKey = propKey;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public List<Long> getOtClassifyIds() {
        return otClassifyIds;
    }

    public void setOtClassifyIds(List<Long> otClassifyIds) {
        this.otClassifyIds = otClassifyIds;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getIsAllowModify() {
        return isAllowModify;
    }

    public void setIsAllowModify(Boolean isAllowModify) {
        this.isAllowModify = isAllowModify;
    }

    public boolean isEntryIsSysPreset() {
        return entryIsSysPreset;
    }

    public void setEntryIsSysPreset(boolean entryIsSysPreset) {
        this.entryIsSysPreset = entryIsSysPreset;
    }

    public List<StructProjectConfigSubEntryDto> getSubEntryEntity() {
        return subEntryEntity;
    }

    public void setSubEntryEntity(List<StructProjectConfigSubEntryDto> subEntryEntity) {
        this.subEntryEntity = subEntryEntity;
    }
}
