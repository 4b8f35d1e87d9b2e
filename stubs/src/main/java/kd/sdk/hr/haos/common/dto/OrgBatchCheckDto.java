/* Stand-in for the host platform: the SDK check record of one org change-bill entry (plain data holder). */
package kd.sdk.hr.haos.common.dto;

import java.util.Date;

public class OrgBatchCheckDto {

    private Long billId;
    private String billNo;
    private Long entryId;
    private Long changeTypeId;
    private Long changeSceneId;
    private String changeTypeName;
    private Long orgId;
    private Long orgBoId;
    private Long adminOrgBoid;
    private Long orgTypeId;
    private Long parentOrgId;
    private Long parentOrgBoId;
    private Long afterParentBoId;
    private String number;
    private String name;
    private Object orgNameObj;
    private boolean tobeDisableFlag;
    private Date establishmentDate;
    private Date effectDate;

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Long getEntryId() {
        return entryId;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public Long getChangeTypeId() {
        return changeTypeId;
    }

    public void setChangeTypeId(Long changeTypeId) {
        this.changeTypeId = changeTypeId;
    }

    public Long getChangeSceneId() {
        return changeSceneId;
    }

    public void setChangeSceneId(Long changeSceneId) {
        this.changeSceneId = changeSceneId;
    }

    public String getChangeTypeName() {
        return changeTypeName;
    }

    public void setChangeTypeName(String changeTypeName) {
        this.changeTypeName = changeTypeName;
    }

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

    public Long getAdminOrgBoid() {
        return adminOrgBoid;
    }

    public void setAdminOrgBoid(Long adminOrgBoid) {
        this.adminOrgBoid = adminOrgBoid;
    }

    public Long getOrgTypeId() {
        return orgTypeId;
    }

    public void setOrgTypeId(Long orgTypeId) {
        this.orgTypeId = orgTypeId;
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

    public Long getAfterParentBoId() {
        return afterParentBoId;
    }

    public void setAfterParentBoId(Long afterParentBoId) {
        this.afterParentBoId = afterParentBoId;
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

    public Object getOrgNameObj() {
        return orgNameObj;
    }

    public void setOrgNameObj(Object orgNameObj) {
        this.orgNameObj = orgNameObj;
    }

    public boolean isTobeDisableFlag() {
        return tobeDisableFlag;
    }

    public void setTobeDisableFlag(boolean tobeDisableFlag) {
        this.tobeDisableFlag = tobeDisableFlag;
    }

    public Date getEstablishmentDate() {
        return establishmentDate;
    }

    public void setEstablishmentDate(Date establishmentDate) {
        this.establishmentDate = establishmentDate;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }
}
