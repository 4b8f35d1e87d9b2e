/*
 * One structure project (组织架构方案) to create in a batch: its own fields, the business
 * unit it belongs to, its root (an existing org, or a virtual root described by number, name and
 * description when the root type is "2") and its business classification.
 */
package kd.hr.haos.common.model.struct;

import java.util.Date;

/**
 * 组织架构方案
 */
public class StructProjectDto {

    /**
     * Every field is a plain value whose getter and setter store and return it as given. Nothing
     * here checks that fields fit together, for example a rootOrgId set alongside the virtual-root
     * texts.
     */
    private String number;
    private String name;
    /**
     * The name and description are plain Strings, not multi-language texts like those
     * LocaleStringUtils compares.
     */
    private String description;
    private String enable;
    /**
     * Primitive flags like this one, syncOrg and includeVirtualOrg read false when never set,
     * while the boxed ids read null.
     */
    private boolean sysPreSet;
    private Long orgId;
    /**
     * Null until set; the DTO does not choose between this and the root* texts by rootType, so
     * both may be filled.
     */
    private Long rootOrgId;
    /**
     * Held as text, not an enum, so the virtual-root case is the exact text "2" and is stored
     * unchecked.
     */
    private String rootType;
    private String rootNumber;
    private String rootName;
    private String rootDescription;
    /**
     * A single classification id, whereas config field entries carry a list of them.
     */
    private Long otClassifyId;
    /**
     * The setter keeps the caller's Date object itself, not a copy, so later changes to that Date
     * show here.
     */
    private Date effDt;
    private boolean syncOrg;
    private boolean includeVirtualOrg;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public boolean isSysPreSet() {
        return sysPreSet;
    }

    public void setSysPreSet(boolean sysPreSet) {
        this.sysPreSet = sysPreSet;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getRootOrgId() {
        return rootOrgId;
    }

    public void setRootOrgId(Long rootOrgId) {
        this.rootOrgId = rootOrgId;
    }

    public String getRootType() {
        return rootType;
    }

    public void setRootType(String rootType) {
        this.rootType = rootType;
    }

    public String getRootNumber() {
        return rootNumber;
    }

    public void setRootNumber(String rootNumber) {
        this.rootNumber = rootNumber;
    }

    public String getRootName() {
        return rootName;
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
    }

    public String getRootDescription() {
        return rootDescription;
    }

    public void setRootDescription(String rootDescription) {
        this.rootDescription = rootDescription;
    }

    public Long getOtClassifyId() {
        return otClassifyId;
    }

    public void setOtClassifyId(Long otClassifyId) {
        this.otClassifyId = otClassifyId;
    }

    public Date getEffDt() {
        return effDt;
    }

    public void setEffDt(Date effDt) {
        this.effDt = effDt;
    }

    public boolean isSyncOrg() {
        return syncOrg;
    }

    public void setSyncOrg(boolean syncOrg) {
        this.syncOrg = syncOrg;
    }

    public boolean isIncludeVirtualOrg() {
        return includeVirtualOrg;
    }

    public void setIncludeVirtualOrg(boolean includeVirtualOrg) {
        this.includeVirtualOrg = includeVirtualOrg;
    }
}
