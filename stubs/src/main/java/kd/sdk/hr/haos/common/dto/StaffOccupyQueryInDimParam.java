/* Stand-in for the host platform: one (org, dimension, value) asked for in a head-count query, plain data. */
package kd.sdk.hr.haos.common.dto;

public class StaffOccupyQueryInDimParam {

    private long adminOrgId;
    private String dimName;
    private long dimValueId;

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public String getDimName() {
        return dimName;
    }

    public void setDimName(String dimName) {
        this.dimName = dimName;
    }

    public long getDimValueId() {
        return dimValueId;
    }

    public void setDimValueId(long dimValueId) {
        this.dimValueId = dimValueId;
    }
}
