/*
 * Carries structure data for one administrative organization in a batch. It holds the
 * organization's id and boid, its parent's id and boid, the structure project, the source bill, a
 * start and end date, and three structure codes: its own short number, its own long number and the
 * parent's long number. It has no behaviour; callers fill and read it through setters and getters,
 * and no relation between the parent long number and the organization's long number is enforced
 * here.
 */
package kd.hr.haos.business.domain.adminorg.models;

import java.util.Date;

public class OrgBatchStructDto {
    private Long orgId;
    private Long orgBoId;
    private Long parentOrgId;
    private Long parentOrgBoId;
    private String orgName;
    /**
     * Names the structure project to which the structure numbers below belong.
     */
    private Long structProjectId;
    private String billNo;
    /**
     * startDate and endDate are stored as given; nothing here checks that the start precedes the
     * end.
     */
    private Date startDate;
    private Date endDate;

    // 行政组织的架构的简称
    private String structNumber;
    // 行政组织的架构的全编码
    private String structLongNumber;
    // 行政组织的上级的架构的全编码
    private String parentStructLongNumber;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getOrgBoId() {
        return orgBoId;
    }

    public void setOrgBoId(Long orgBoId) {
        this.orgBoId = orgBoId;
    }

    public Long getParentOrgId() {
        return parentOrgId;
    }

    public void setParentOrgId(Long parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

    public Long getParentOrgBoId() {
        return parentOrgBoId;
    }

    public void setParentOrgBoId(Long parentOrgBoId) {
        this.parentOrgBoId = parentOrgBoId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Long getStructProjectId() {
        return structProjectId;
    }

    public void setStructProjectId(Long structProjectId) {
        this.structProjectId = structProjectId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStructNumber() {
        return structNumber;
    }

    public void setStructNumber(String structNumber) {
        this.structNumber = structNumber;
    }

    public String getStructLongNumber() {
        return structLongNumber;
    }

    public void setStructLongNumber(String structLongNumber) {
        this.structLongNumber = structLongNumber;
    }

    public String getParentStructLongNumber() {
        return parentStructLongNumber;
    }

    public void setParentStructLongNumber(String parentStructLongNumber) {
        this.parentStructLongNumber = parentStructLongNumber;
    }
}
