/*
 * The staff plan a remaining-staff list is built for: its id, org, modify time (the point in time
 * the org versions are read at) and the staff cycle whose figures are listed.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.Date;

/**
 * 剩余编制查询的编制信息
 */
public class RemainStaffBO {

    private final long staffId;
    private final long orgId;
    private final Date modifyTime;
    private final StaffCycle staffCycle;

    public RemainStaffBO(long staffId, long orgId, Date modifyTime, StaffCycle staffCycle) {
        this.staffId = staffId;
        this.orgId = orgId;
        this.modifyTime = modifyTime;
        this.staffCycle = staffCycle;
    }

    public long getStaffId() {
        return staffId;
    }

    public long getOrgId() {
        return orgId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public StaffCycle getStaffCycle() {
        return staffCycle;
    }
}
