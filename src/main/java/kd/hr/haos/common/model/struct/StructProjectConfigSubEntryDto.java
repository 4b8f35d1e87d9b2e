/*
 * The setting of one configured field for one structure project.
 */
package kd.hr.haos.common.model.struct;

/**
 * 字段配置子分录
 */
public class StructProjectConfigSubEntryDto {

    /**
     * Boxed project id, null until set.
     */
    private Long structProjectId;
    /**
     * Primitive, so it reads false when never set.
     */
    private boolean subEntryIsSysPreset;
    /**
     * Held as a String rather than a boolean; no value is checked or converted here.
     */
    private String enable;

    public Long getStructProjectId() {
        return structProjectId;
    }

    public void setStructProjectId(Long structProjectId) {
        this.structProjectId = structProjectId;
    }

    public boolean isSubEntryIsSysPreset() {
        return subEntryIsSysPreset;
    }

    public void setSubEntryIsSysPreset(boolean subEntryIsSysPreset) {
        this.subEntryIsSysPreset = subEntryIsSysPreset;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
