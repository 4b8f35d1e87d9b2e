/*
 * Carries the data that non-create events of a structure project pass along: a list of
 * OtherStructVO entries plus event-level settings such as effective date, root org, event id, and
 * deletion and import flags. Entries are grouped by change type on the first lookup and the
 * grouping is cached. getStatusChangeOrg builds on that grouping to collect the org ids whose
 * change type is INFO or DISABLE. The cache is built only once, so the list must be complete
 * before the first type lookup.
 */
package kd.hr.haos.business.domain.structproject.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.common.constants.changetransaction.ChangeTransactionConstants;

/**
 * 组织架构母版非新增事件会传递的数据实体
 *
 */
public class OtherStructEntity {

    public OtherStructEntity() {
        // The no-argument constructor uses an immutable empty list. Adding entries therefore means
        // calling setOtherStructList, not adding to this list.
        this(Collections.emptyList());
    }

    public OtherStructEntity(OtherStructVO otherStructVO) {
        // singletonList is also immutable and holds exactly the one given entry.
        this(Collections.singletonList(otherStructVO));
    }

    public OtherStructEntity(List<OtherStructVO> otherStructList) {
        this.otherStructList = otherStructList;
    }

    public Boolean getDeleteFlag() {
        return deleteFlag;
    }
    public void setDeleteFlag(Boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
    /**
     * 实动机构分配到的其他架构明细信息
     */
    private List<OtherStructVO> otherStructList;
    /**
     * 生效日期
     */
    private Date effectDate;
    /**
     * 架构母版
     */
    private Long structProjectId;
    /**
     * 启用标志
     */
    private String enable;
    /**
     * 根组织
     */
    private Long rootOrgId;
    /**
     * 事件id
     */
    private Long eventId;
    /**
     * 是否需要删除之前的关联关系
     */
    private Boolean deleteFlag = Boolean.TRUE;

    /**
     * Defaults to TRUE, like deleteFlag, so both deletions apply unless a caller turns them off.
     */
    private Boolean deleteAll = Boolean.TRUE;

    /**
     * A lazy cache keyed by change type id, filled by getOtherStructByType. setOtherStructList
     * does not rebuild it, so later lookups keep returning the groups from the list seen at the
     * first lookup.
     */
    private Map<Long, List<OtherStructVO>> otherStructMap;

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public void setStructProjectId(Long structProjectId) {
        this.structProjectId = structProjectId;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setRootOrgId(Long rootOrgId) {
        this.rootOrgId = rootOrgId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getEventId() {
        return eventId;
    }

    public List<OtherStructVO> getOtherStructList() {
        return otherStructList;
    }

    public void setOtherStructList(List<OtherStructVO> otherStructList) {
        this.otherStructList = otherStructList;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public Long getStructProjectId() {
        return structProjectId;
    }

    /**
     * For example, entries with type ids 1, 1 and 2 group as {1: [a, b], 2: [c]}. A lookup of 3
     * then returns an empty list, not null.
     */
    public List<OtherStructVO> getOtherStructByType(Long changeTypeId) {
        if (otherStructMap == null)
            otherStructMap = this.otherStructList.stream().collect(Collectors.groupingBy(OtherStructVO::getChangeTypeId));

        return otherStructMap.getOrDefault(changeTypeId, Collections.emptyList());
    }

    public Set<Long> getStatusChangeOrg() {
        // Orgs that appear under both types are counted once because the result is a Set. An entry
        // with a null org id adds a null element.
        return Stream.of(getOtherStructByType(ChangeTransactionConstants.INFO), getOtherStructByType(ChangeTransactionConstants.DISABLE))
                .flatMap(Collection::stream).map(OtherStructVO::getOrgId).collect(Collectors.toSet());
    }

    public String getEnable() {
        return enable;
    }

    public Long getRootOrgId() {
        return rootOrgId;
    }

    /**
     * Defaults to false; the import, deleteRoot and virtual flags are all off until set.
     */
    private boolean isIncludeVirtual;

    private List<DynamicObject> dyList;

    public List<DynamicObject> getDyList() {
        return dyList;
    }

    public void setDyList(List<DynamicObject> dyList) {
        this.dyList = dyList;
    }

    public boolean isIncludeVirtual() {
        return isIncludeVirtual;
    }

    public void setIncludeVirtual(boolean includeVirtual) {
        isIncludeVirtual = includeVirtual;
    }

    public Boolean getDeleteAll() {
        return deleteAll;
    }

    public void setDeleteAll(Boolean deleteAll) {
        this.deleteAll = deleteAll;
    }

    private boolean deleteRoot;

    public boolean isDeleteRoot() {
        return deleteRoot;
    }

    public void setDeleteRoot(boolean deleteRoot) {
        this.deleteRoot = deleteRoot;
    }

    private boolean isImport = false;

    public boolean isImport() {
        return isImport;
    }

    public void setImport(boolean anImport) {
        isImport = anImport;
    }
}
