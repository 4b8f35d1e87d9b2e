/*
 * Bundles the inputs for a strategy change on an organization: the organization id, its parent id
 * with a flag for whether the parent changed, and its new and old type ids with a flag for whether
 * the type changed. The primitive fields read 0 or false when unset, never null. toMap and
 * toString expose the same six values.
 */
package kd.hr.haos.business.domain.adminorg.models;

import java.util.HashMap;
import java.util.Map;

/**
 * 构造策略异变的参数
 */
public class StrategyChangeBo {
    /**
     * 组织ID
     */
    private long orgTeamId;
    /**
     * 上级组织是否变更
     */
    private boolean parentChange;
    /**
     * 上级组织ID
     */
    private long parentOrgTeamId;
    /**
     * 组织形态是否变更
     */
    private boolean orgTypeChange;
    /**
     * 组织形态ID
     */
    private long orgTypeId;
    /**
     * 原组织形态ID
     */
    private long oldOrgTypeId;

    public long getOrgTeamId() {
        return orgTeamId;
    }

    public void setOrgTeamId(long orgTeamId) {
        this.orgTeamId = orgTeamId;
    }

    public boolean isParentChange() {
        return parentChange;
    }

    public void setParentChange(boolean parentChange) {
        this.parentChange = parentChange;
    }

    public long getParentOrgTeamId() {
        return parentOrgTeamId;
    }

    public void setParentOrgTeamId(long parentOrgTeamId) {
        this.parentOrgTeamId = parentOrgTeamId;
    }

    public boolean isOrgTypeChange() {
        return orgTypeChange;
    }

    public void setOrgTypeChange(boolean orgTypeChange) {
        this.orgTypeChange = orgTypeChange;
    }

    public long getOrgTypeId() {
        return orgTypeId;
    }

    public void setOrgTypeId(long orgTypeId) {
        this.orgTypeId = orgTypeId;
    }

    public long getOldOrgTypeId() {
        return oldOrgTypeId;
    }

    public void setOldOrgTypeId(long oldOrgTypeId) {
        this.oldOrgTypeId = oldOrgTypeId;
    }

    /**
     * Builds a new HashMap on every call with keys equal to the field names; the long and boolean
     * values are autoboxed to Long and Boolean, so readers must cast accordingly.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("orgTeamId", orgTeamId);
        map.put("parentChange", parentChange);
        map.put("parentOrgTeamId", parentOrgTeamId);
        map.put("orgTypeChange", orgTypeChange);
        map.put("orgTypeId", orgTypeId);
        map.put("oldOrgTypeId", oldOrgTypeId);
        return map;
    }

    /**
     * Prints all six fields in declaration order, matching the keys of toMap.
     */
    @Override
    public String toString() {
        return "StrategyChangeBo{" +
                "orgTeamId=" + orgTeamId +
                ", parentChange=" + parentChange +
                ", parentOrgTeamId=" + parentOrgTeamId +
                ", orgTypeChange=" + orgTypeChange +
                ", orgTypeId=" + orgTypeId +
                ", oldOrgTypeId=" + oldOrgTypeId +
                '}';
    }
}
