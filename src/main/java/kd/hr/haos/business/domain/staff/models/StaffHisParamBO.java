/*
 * Groups the inputs for one staff history step: a staff id, an entity name, the data objects to
 * process, and two id lists, noChangeIdList and onlyOrgVersionChangeList. It has no behavior of
 * its own, and callers read and replace the values through the accessors.
 */
package kd.hr.haos.business.domain.staff.models;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class StaffHisParamBO {

    private long staffId;
    private String entityName;
    private List<DynamicObject> dyns;
    /**
     * Both lists start empty, from Guava's factory pre-sized for 16, so the no-arg and
     * two-argument constructors never leave them null. The five-argument constructor replaces them
     * with the caller's lists as given.
     */
    private List<Long> noChangeIdList = Lists.newArrayListWithExpectedSize(16);
    private List<Long> onlyOrgVersionChangeList = Lists.newArrayListWithExpectedSize(16);

    public StaffHisParamBO() {
    }

    /**
     * dyns is kept by reference rather than copied, and staffId stays 0.
     */
    public StaffHisParamBO(String entityName, List<DynamicObject> dyns) {
        this.entityName = entityName;
        this.dyns = dyns;
    }

    public StaffHisParamBO(String entityName, List<DynamicObject> dyns, List<Long> noChangeIdList, List<Long> onlyOrgVersionChangeList, long staffId) {
        this.entityName = entityName;
        this.dyns = dyns;
        this.noChangeIdList = noChangeIdList;
        this.onlyOrgVersionChangeList = onlyOrgVersionChangeList;
        this.staffId = staffId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<DynamicObject> getDyns() {
        return dyns;
    }

    public void setDyns(List<DynamicObject> dyns) {
        this.dyns = dyns;
    }

    public List<Long> getNoChangeIdList() {
        return noChangeIdList;
    }

    public void setNoChangeIdList(List<Long> noChangeIdList) {
        this.noChangeIdList = noChangeIdList;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public List<Long> getOnlyOrgVersionChangeList() {
        return onlyOrgVersionChangeList;
    }

    public void setOnlyOrgVersionChangeList(List<Long> onlyOrgVersionChangeList) {
        this.onlyOrgVersionChangeList = onlyOrgVersionChangeList;
    }
}
