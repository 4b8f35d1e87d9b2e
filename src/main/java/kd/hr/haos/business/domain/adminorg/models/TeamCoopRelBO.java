/*
 * Describes one cooperation relation between an organization and a cooperating organization of a
 * given type. It also carries a position index, a boid, an effect date, the previous relation
 * record as a DynamicObject, a change description and a usage status. Identity depends only on the
 * three ids, so collections of these objects deduplicate by relation regardless of dates, status
 * or index.
 */
package kd.hr.haos.business.domain.adminorg.models;

import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class TeamCoopRelBO {

    private Long orgTeamId;
    private Long coopTypeId;
    private Long coopTeamId;
    private int index;
    /**
     * Starts at 0L rather than null, so an unset boid reads as zero.
     */
    private Long boId = 0L;
    private Date effDate;
    private DynamicObject oldTeamCoopRelDyn;
    private String changeDescription;
    // 使用状态
    private String enable = "1";


    /**
     * Leaves all three identity ids null, so they must be set before equals runs on this instance.
     */
    public TeamCoopRelBO() {
    }

    public TeamCoopRelBO(Long orgTeamId, Long coopTypeId, Long coopTeamId, int index) {
        this.orgTeamId = orgTeamId;
        this.coopTypeId = coopTypeId;
        this.coopTeamId = coopTeamId;
        this.index = index;
    }

    public String getChangeDescription() {
        return changeDescription;
    }

    public void setChangeDescription(String changeDescription) {
        this.changeDescription = changeDescription;
    }

    public Long getOrgTeamId() {
        return orgTeamId;
    }

    public void setOrgTeamId(Long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public Long getCoopTypeId() {
        return coopTypeId;
    }

    public void setCoopTypeId(Long coopTypeId) {
        this.coopTypeId = coopTypeId;
    }

    public Long getCoopTeamId() {
        return coopTeamId;
    }

    public void setCoopTeamId(Long coopTeamId) {
        this.coopTeamId = coopTeamId;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public DynamicObject getOldTeamCoopRelDyn() {
        return oldTeamCoopRelDyn;
    }

    public void setOldTeamCoopRelDyn(DynamicObject oldTeamCoopRelDyn) {
        this.oldTeamCoopRelDyn = oldTeamCoopRelDyn;
    }

    public Date getEffDate() {
        return effDate;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so a subclass instance is never equal to a TeamCoopRelBO, unlike
        // the instanceof check in CycleOrgBean.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        TeamCoopRelBO that = (TeamCoopRelBO) o;

        // Calls equals on this instance's own ids, so a null id here throws NullPointerException.
        // index, boId, effDate, enable and the other fields are ignored, so two relations that
        // differ only in index compare equal.
        return orgTeamId.equals(that.orgTeamId) && coopTypeId.equals(that.coopTypeId) && coopTeamId.equals(that.coopTeamId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three ids that equals compares, which keeps the equals and hashCode
        // contract.
        return Objects.hash(orgTeamId, coopTypeId, coopTeamId);
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
