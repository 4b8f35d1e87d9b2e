/*
 * One structure row of an org on the structure time line, as the history-version initialisation
 * computes it: the row id (vid, 0 for a piece cut off that still needs an id), the org and its
 * parent, the days the row covers, the org's structure number, and the long number, sort code,
 * level and leaf flag worked out for it. Beans are equal when vid, org, parent and range are.
 */
package kd.hr.haos.business.application.service.init.model;

import java.util.Objects;

import kd.hr.haos.common.util.LocalDateRange;

/**
 * 组织历史结构时间轴信息
 */
public class HisOrgStructTimelineBean implements Cloneable {

    private long vid;
    private final long orgId;
    private final long parentBoId;
    private LocalDateRange effectRange;
    private final String structNumber;
    private String sln;
    private String sortCode;
    private int level;
    private boolean leaf;

    public HisOrgStructTimelineBean(long vid, long orgId, long parentBoId, LocalDateRange effectRange,
            String structNumber) {
        this.vid = vid;
        this.orgId = orgId;
        this.parentBoId = parentBoId;
        this.effectRange = effectRange;
        this.structNumber = structNumber;
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getParentBoId() {
        return parentBoId;
    }

    public LocalDateRange getEffectRange() {
        return effectRange;
    }

    public void setEffectRange(LocalDateRange effectRange) {
        this.effectRange = effectRange;
    }

    public String getStructNumber() {
        return structNumber;
    }

    /**
     * 结构长编码
     */
    public String getSLN() {
        return sln;
    }

    public void setSLN(String sln) {
        this.sln = sln;
    }

    public String getSortCode() {
        return sortCode;
    }

    public void setSortCode(String sortCode) {
        this.sortCode = sortCode;
    }

    /**
     * Children get their level from their long number; a top node, whose level is never set, is
     * at the depth of its own long number (1).
     */
    public int getLevel() {
        return level == 0 && sln != null ? sln.split("!").length : level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean getLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }

    @Override
    public HisOrgStructTimelineBean clone() throws CloneNotSupportedException {
        return (HisOrgStructTimelineBean) super.clone();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HisOrgStructTimelineBean)) {
            return false;
        }
        HisOrgStructTimelineBean bean = (HisOrgStructTimelineBean) other;
        return vid == bean.vid && orgId == bean.orgId && parentBoId == bean.parentBoId
                && Objects.equals(effectRange, bean.effectRange);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vid, orgId, parentBoId, effectRange);
    }

    @Override
    public String toString() {
        return "HisOrgStructTimelineBean{vid=" + vid + ", orgId=" + orgId + ", parentBoId=" + parentBoId
                + ", effectRange=" + effectRange + ", structNumber=" + structNumber + ", sln=" + sln
                + ", sortCode=" + sortCode + ", level=" + level + ", leaf=" + leaf + "}";
    }
}
