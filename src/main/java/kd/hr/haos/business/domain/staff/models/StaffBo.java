/*
 * Serializable bean carrying one staff plan's header fields and its use-org entries, with plain
 * getters and setters and no logic; it inherits further fields from StaffDimensionBaseBo.
 */
package kd.hr.haos.business.domain.staff.models;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class StaffBo extends StaffDimensionBaseBo implements Serializable {

    /**
     * Java serialization compares this value, so keeping it fixed keeps serialized instances
     * readable after fields change.
     */
    private static final long serialVersionUID = 6969603967779940433L;
    private Long staffId;//ID
    private String number;//	编码
    private String name;//	名称
    private Long orgId;//	业务组织
    private Date year;// 年份
    private String staffStatus;//状态
    /**
     * Kept separate from staffStatus; both are free strings with no checks here.
     */
    private String enable; //启用状态
    private Long staffCycleId;//编制周期
    private Long staffProjectId;//编制项目
    /**
     * Package-private and starts as an empty list pre-sized for 16 entries, so the getter returns
     * non-null until the setter replaces it with another reference, possibly null.
     */
    List<StaffUseOrgBo> useOrgEntryBoList = Lists.newArrayListWithExpectedSize(16);//使用组织分录

    public Long getStaffId() {
        return staffId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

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

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Date getYear() {
        return year;
    }

    public void setYear(Date year) {
        this.year = year;
    }

    public String getStaffStatus() {
        return staffStatus;
    }

    public void setStaffStatus(String staffStatus) {
        this.staffStatus = staffStatus;
    }

    public Long getStaffCycleId() {
        return staffCycleId;
    }

    public void setStaffCycleId(Long staffCycleId) {
        this.staffCycleId = staffCycleId;
    }

    public Long getStaffProjectId() {
        return staffProjectId;
    }

    public void setStaffProjectId(Long staffProjectId) {
        this.staffProjectId = staffProjectId;
    }

    /**
     * Returns the live list, so entries added through it change this object.
     */
    public List<StaffUseOrgBo> getUseOrgEntryBoList() {
        return useOrgEntryBoList;
    }

    public void setUseOrgEntryBoList(List<StaffUseOrgBo> useOrgEntryBoList) {
        this.useOrgEntryBoList = useOrgEntryBoList;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
