/*
 * Holds one org's entry in a non-create event: its org id, change type id, parent id, start date
 * and a permission flag. The shorter constructors chain to the full one. Unless values are given,
 * the ids stay null and permFlag is true.
 */
package kd.hr.haos.business.domain.structproject.models;

import java.io.Serializable;
import java.util.Date;

/**
 * 非新增事件信息的实体类
 *
 */
public class OtherStructVO implements Serializable {

    public OtherStructVO() {
        this(null, null, null);
    }

    public OtherStructVO(Long orgId, Long changeTypeId, Long parentId) {
        this(orgId, changeTypeId, parentId, true);
    }

    public OtherStructVO(Long orgId, Long changeTypeId, Long parentId, boolean permFlag) {
        this.orgId = orgId;
        this.changeTypeId = changeTypeId;
        this.parentId = parentId;
        this.permFlag = permFlag;
    }

    /**
     * The fixed serialVersionUID keeps the serialized form compatible across builds. startDate is
     * transient, so it is not serialized, and a deserialized copy has a null start date.
     */
    private static final long serialVersionUID = 3214590690743595626L;
    /**
     * 组织id
     */
    private Long orgId;
    /**
     * 变动类型
     */
    private Long changeTypeId;
    /**
     * 上级id
     */
    private Long parentId;

    /**
     * संस्थेची सुरुवातीची तारीख
     */
    private transient Date startDate;

    /**
     * Every constructor sets this field, and the shorter ones pass true.
     */
    private boolean permFlag;

    public void setPermFlag(boolean permFlag) {
        this.permFlag = permFlag;
    }

    public boolean isPermFlag() {
        return permFlag;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getChangeTypeId() {
        return changeTypeId;
    }

    public void setChangeTypeId(Long changeTypeId) {
        this.changeTypeId = changeTypeId;
    }

    public Long getParentId() {
        // A missing parent reads as 0L, so callers can unbox the value without a null check. A
        // null parent and a parent of 0 therefore look the same through this getter.
        return parentId == null ? 0L : parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
