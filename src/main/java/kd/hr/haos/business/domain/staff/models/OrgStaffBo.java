/*
 * Carries one administrative organization's staffing figures for counting across
 * sub-organizations: its ids, its parent, its structure numbers, its own staff count and the count
 * that includes sub-organizations. The two-argument constructor fills most fields by looking up
 * the given bo id in the maps of a StaffIncludeSubCountContext. It leaves structNumber and
 * statisticalStaffCount for the setters. An id absent from a map leaves the matching field null
 * rather than failing.
 */
package kd.hr.haos.business.domain.staff.models;

public class OrgStaffBo {
    Long adminOrgId;
    Long adminOrgBoId;
    Long parentOrgBoId;
    String structNumber;
    String longStructNumber;
    Integer staffCount;
    Long dutyOrgId;
    Integer includeSubStaffCount;
    Integer statisticalStaffCount;

    public OrgStaffBo() {
    }

    /**
     * Each field is read from a separate context map keyed by adminOrgBoId, so the maps must
     * already hold that id. For example, bo id 100 with a staff count map of {100 -> 5} gives
     * staffCount 5, and a missing entry gives null.
     */
    public OrgStaffBo(Long adminOrgBoId, StaffIncludeSubCountContext staffIncludeSubCountContext) {
        this.adminOrgId = staffIncludeSubCountContext.getUseOrgBoIdVsUseOrgMap().get(adminOrgBoId);
        this.adminOrgBoId = adminOrgBoId;
        this.parentOrgBoId = staffIncludeSubCountContext.getUseOrgBoIdVsParentOrgIdMap().get(
                adminOrgBoId);
        this.longStructNumber = staffIncludeSubCountContext.getAdminOrgBoIdVsLongStructNumberMap()
                .get(adminOrgBoId);
        this.staffCount = staffIncludeSubCountContext.getUseOrgBoIdVsStaffCountMap().get(
                adminOrgBoId);
        // The duty organization is resolved first because includeSubStaffCount is keyed by duty
        // organization id, not by the bo id, so organizations that share a duty organization get
        // the same included count.
        Long dutyOrgId = staffIncludeSubCountContext.getUseOrgBoIdVsDutyOrgMap().get(adminOrgBoId);
        this.dutyOrgId = dutyOrgId;
        this.includeSubStaffCount = staffIncludeSubCountContext.getDutyOrgIdVsIncludeSubCountMap()
                .get(dutyOrgId);
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getAdminOrgBoId() {
        return adminOrgBoId;
    }

    public void setAdminOrgBoId(Long adminOrgBoId) {
        this.adminOrgBoId = adminOrgBoId;
    }

    public Long getParentOrgBoId() {
        return parentOrgBoId;
    }

    public void setParentOrgBoId(Long parentOrgBoId) {
        this.parentOrgBoId = parentOrgBoId;
    }

    public String getStructNumber() {
        return structNumber;
    }

    public void setStructNumber(String structNumber) {
        this.structNumber = structNumber;
    }

    public String getLongStructNumber() {
        return longStructNumber;
    }

    public void setLongStructNumber(String longStructNumber) {
        this.longStructNumber = longStructNumber;
    }

    public Integer getStaffCount() {
        return staffCount;
    }

    public void setStaffCount(Integer staffCount) {
        this.staffCount = staffCount;
    }

    public Long getDutyOrgId() {
        return dutyOrgId;
    }

    public void setDutyOrgId(Long dutyOrgId) {
        this.dutyOrgId = dutyOrgId;
    }

    public Integer getIncludeSubStaffCount() {
        return includeSubStaffCount;
    }

    public void setIncludeSubStaffCount(Integer includeSubStaffCount) {
        this.includeSubStaffCount = includeSubStaffCount;
	}

	public Integer getStatisticalStaffCount() {
		return statisticalStaffCount;
	}

	public void setStatisticalStaffCount(Integer statisticalStaffCount) {
		this.statisticalStaffCount = statisticalStaffCount;
	}

    

}
