/*
 * Abstract base for the parameters of one staffing entry row. It carries the entry name and key
 * field, the administrative organization (as an id, an object, or both), the project, cycle, row
 * index, direct number and rounding settings. Writing is left to subclasses: they supply addField,
 * addRow and addRowFromDyn, each taking a TableValueSetter. Most fields are protected so those
 * implementations can read them directly; rowIndex is the exception.
 */
package kd.hr.haos.business.domain.staff.models;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;

/**
 * Implementing OrgStaffConstants lets this class and its subclasses use that interface's members
 * without qualifying them.
 */
public abstract class StaffEntryParamBO implements OrgStaffConstants {

    protected long id;

    protected String entryName;

    protected String keyField;

    protected DynamicObject adminOrgDyn;

    protected long adminOrgId;

    protected long boId;

    protected StaffProjectBo staffProjectBo;

    /**
     * Unlike the other fields this one is private, so subclasses reach it only through getRowIndex
     * and setRowIndex; it defaults to 0.
     */
    private int rowIndex;

    protected DynamicObject dyn;
    /**
     * This is boxed, so it stays null until it is set, whereas the long fields default to 0.
     */
    protected Integer directNum;

    protected String roundType;

    protected long staffCycleId;

    protected boolean keepOriginalData;


    public StaffEntryParamBO() {
    }

    /**
     * Only the organization id is known here, so adminOrgDyn stays null and boId stays 0.
     */
    public StaffEntryParamBO(String entryName, String keyField, long adminOrgId) {
        this.entryName = entryName;
        this.keyField = keyField;
        this.adminOrgId = adminOrgId;
    }

    /**
     * Reads adminOrgId and boId from the object's "id" and "boid" properties once. A null
     * adminOrgDyn throws NullPointerException at that point.
     */
    public StaffEntryParamBO(String entryName, String keyField, DynamicObject adminOrgDyn) {
        this.entryName = entryName;
        this.keyField = keyField;
        this.adminOrgDyn = adminOrgDyn;
        this.adminOrgId = adminOrgDyn.getLong("id");
        this.boId = adminOrgDyn.getLong("boid");
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getKeyField() {
        return keyField;
    }

    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    public long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public abstract void addField(TableValueSetter pkInfoBuilder);

    public StaffProjectBo getStaffProjectBo() {
        return staffProjectBo;
    }

    public void setStaffProjectBo(StaffProjectBo staffProjectBo) {
        this.staffProjectBo = staffProjectBo;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public abstract void addRow(TableValueSetter pkInfoBuilder);

    public abstract void addRowFromDyn(TableValueSetter pkInfoBuilder);


    public DynamicObject getDyn() {
        return dyn;
    }

    public void setDyn(DynamicObject dyn) {
        this.dyn = dyn;
    }

    public Integer getDirectNum() {
        return directNum;
    }

    public void setDirectNum(Integer directNum) {
        this.directNum = directNum;
    }

    public String getRoundType() {
        return roundType;
    }

    public void setRoundType(String roundType) {
        this.roundType = roundType;
    }

    public long getStaffCycleId() {
        return staffCycleId;
    }

    public void setStaffCycleId(long staffCycleId) {
        this.staffCycleId = staffCycleId;
    }

    public DynamicObject getAdminOrgDyn() {
        return adminOrgDyn;
    }

    /**
     * This replaces only the object; adminOrgId and boId keep the values they had, because only
     * the constructor derives them from it.
     */
    public void setAdminOrgDyn(DynamicObject adminOrgDyn) {
        this.adminOrgDyn = adminOrgDyn;
    }

    public boolean isKeepOriginalData() {
        return keepOriginalData;
    }

    public void setKeepOriginalData(boolean keepOriginalData) {
        this.keepOriginalData = keepOriginalData;
    }
}
