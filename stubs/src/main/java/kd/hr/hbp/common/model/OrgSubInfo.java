/* Stand-in for the host platform: one permitted org, its structure long number and whether its subordinates are included. */
package kd.hr.hbp.common.model;

public class OrgSubInfo {

    private Long orgId;
    private String longStructNumber;
    private boolean containsSub;

    public OrgSubInfo() {
    }

    public OrgSubInfo(Long orgId, String longStructNumber, boolean containsSub) {
        this.orgId = orgId;
        this.longStructNumber = longStructNumber;
        this.containsSub = containsSub;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getLongStructNumber() {
        return longStructNumber;
    }

    public void setLongStructNumber(String longStructNumber) {
        this.longStructNumber = longStructNumber;
    }

    public boolean isContainsSub() {
        return containsSub;
    }

    public void setContainsSub(boolean containsSub) {
        this.containsSub = containsSub;
    }
}
