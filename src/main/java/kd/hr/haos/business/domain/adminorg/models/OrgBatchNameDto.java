/*
 * Carries a multilingual name for an administrative organization, identified by its id and boid,
 * together with the bill number it belongs to.
 */
package kd.hr.haos.business.domain.adminorg.models;

import kd.bos.dataentity.entity.ILocaleString;

public class OrgBatchNameDto {
    private String billNo;
    private Long adminOrgId;
    private Long adminOrgBoId;
    /**
     * Held as an ILocaleString, so one value can carry the name in several languages.
     */
    private ILocaleString name;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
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

    public ILocaleString getName() {
        return name;
    }

    public void setName(ILocaleString name) {
        this.name = name;
    }
}
