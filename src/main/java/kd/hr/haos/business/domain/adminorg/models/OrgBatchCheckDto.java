/*
 * A serializable, behaviour-free carrier for one entry in a batch organization check. It holds the
 * organization's ids and boids, its parent before and after the change, the bill and entry it came
 * from, names, the type and its standard id, the change scene and change type, bsed/bsled dates,
 * establishment and effect dates, a disable flag and a position index. Callers fill it through
 * setters and read it back through getters; nothing here validates or links the fields.
 */
package kd.hr.haos.business.domain.adminorg.models;

import java.io.Serializable;
import java.util.Date;

public class OrgBatchCheckDto implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible edits to the class;
     * changing the value makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 6961563910372792212L;

    private Long orgId;
    /**
     * orgBoId and adminOrgBoid are independent fields; no code here keeps them in step, so each
     * must be set on its own.
     */
    private Long orgBoId;
    private Long adminOrgBoid;
    private Long parentOrgId;
    /**
     * Holds the parent's boid as it currently stands, while afterParentBoId holds the parent's
     * boid after the change.
     */
    private Long parentOrgBoId;
    private String parentOrgName;
    /**
     * billId and billNo, together with entryId, identify the source bill and its entry line; the
     * class never derives one of them from another.
     */
    private Long billId;
    private String billNo;
    private Long entryId;
    private String number;
    private String changeTypeName;
    private String localeId;
    private String name;
    private String orgName;
    /**
     * An untyped companion to orgName. Java serialization of this DTO succeeds only if the runtime
     * object stored here is itself serializable.
     */
    private Object orgNameObj;
    private Long orgTypeId;
    private Long orgTypeStdId;
    private Long changeSceneId;
    private Long changeTypeId;
    /**
     * orgBsed and orgBsled form a date pair that is set and read separately; no ordering between
     * them is enforced here.
     */
    private Date orgBsed;
    private Date orgBsled;
    private String orgCoopTypeName;
    /**
     * A primitive boolean, so it reads false until it is set, unlike the wrapper-typed fields,
     * which read null.
     */
    private boolean tobeDisableFlag;
    /**
     * An Integer that stays null until set, so callers that unbox it must set it first.
     */
    private Integer index;
    private Date establishmentDate;
    private Date effectDate;
    //变更后上级组织的boid
    private Long afterParentBoId;


    public Long getAfterParentBoId() {
        return afterParentBoId;
    }

    public void setAfterParentBoId(Long afterParentBoId) {
        this.afterParentBoId = afterParentBoId;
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

    public boolean isTobeDisableFlag() {
        return tobeDisableFlag;
    }

    public void setTobeDisableFlag(boolean tobeDisableFlag) {
        this.tobeDisableFlag = tobeDisableFlag;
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

    public Long getParentOrgId() {
        return parentOrgId;
    }

    public void setParentOrgId(Long parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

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

    public Long getOrgTypeId() {
        return orgTypeId;
    }

    public void setOrgTypeId(Long orgTypeId) {
        this.orgTypeId = orgTypeId;
    }

    public Long getChangeSceneId() {
        return changeSceneId;
    }

    public void setChangeSceneId(Long changeSceneId) {
        this.changeSceneId = changeSceneId;
    }

    public Long getChangeTypeId() {
        return changeTypeId;
    }

    public Long getAdminOrgBoid() {
        return adminOrgBoid;
    }

    public void setAdminOrgBoid(Long adminOrgBoid) {
        this.adminOrgBoid = adminOrgBoid;
    }

    public void setChangeTypeId(Long changeTypeId) {
        this.changeTypeId = changeTypeId;
    }

    public Date getOrgBsed() {
        return orgBsed;
    }

    public void setOrgBsed(Date orgBsed) {
        this.orgBsed = orgBsed;
    }

    public Long getParentOrgBoId() {
        return parentOrgBoId;
    }

    public void setParentOrgBoId(Long parentOrgBoId) {
        this.parentOrgBoId = parentOrgBoId;
    }

    public Object getOrgNameObj() {
        return orgNameObj;
    }

    public void setOrgNameObj(Object orgNameObj) {
        this.orgNameObj = orgNameObj;
    }

    public String getOrgCoopTypeName() {
        return orgCoopTypeName;
    }

    public void setOrgCoopTypeName(String orgCoopTypeName) {
        this.orgCoopTypeName = orgCoopTypeName;
    }

    public Long getOrgTypeStdId() {
        return orgTypeStdId;
    }

    public void setOrgTypeStdId(Long orgTypeStdId) {
        this.orgTypeStdId = orgTypeStdId;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public Date getOrgBsled() {
        return orgBsled;
    }

    public void setOrgBsled(Date orgBsled) {
        this.orgBsled = orgBsled;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getParentOrgName() {
        return parentOrgName;
    }

    public void setParentOrgName(String parentOrgName) {
        this.parentOrgName = parentOrgName;
    }

    public String getChangeTypeName() {
        return changeTypeName;
    }

    public void setChangeTypeName(String changeTypeName) {
        this.changeTypeName = changeTypeName;
    }

}
