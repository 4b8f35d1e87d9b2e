/*
 * One span of an org's place in a structure: the structure long number and sort code that hold
 * from the start date to the end date (both inclusive).
 */
package kd.hr.haos.common.model.org;

import java.util.Date;

/**
 * 组织结构区间
 */
public class OrgStructBo {

    private Long orgId;
    private String structLongNumber;
    private String sortCode;
    private Date structStartDate;
    private Date structEndDate;

    public OrgStructBo() {
    }

    public OrgStructBo(Long orgId, String structLongNumber, Date structStartDate, Date structEndDate) {
        this.orgId = orgId;
        this.structLongNumber = structLongNumber;
        this.structStartDate = structStartDate;
        this.structEndDate = structEndDate;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getStructLongNumber() {
        return structLongNumber;
    }

    public void setStructLongNumber(String structLongNumber) {
        this.structLongNumber = structLongNumber;
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    public Date getStructStartDate() {
        return structStartDate;
    }

    public void setStructStartDate(Date structStartDate) {
        this.structStartDate = structStartDate;
    }

    public Date getStructEndDate() {
        return structEndDate;
    }

    public void setStructEndDate(Date structEndDate) {
        this.structEndDate = structEndDate;
    }
}
