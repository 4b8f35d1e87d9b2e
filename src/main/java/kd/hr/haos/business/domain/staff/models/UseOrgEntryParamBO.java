/*
 * Parameter object for one row of the use-organization staff entry table (bentryentity). Besides the
 * common row data it carries the tree position of the org: parent org, parent entry row, level,
 * structure long number, the parent's full name and the child rows, as
 * StaffCommonService.getStaffEntryInfo builds them. addField fixes the column order that both row
 * builders follow.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.List;

import kd.bos.entity.datamodel.TableValueSetter;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;

/**
 * @Description 使用组织实体
 */
public class UseOrgEntryParamBO extends StaffEntryParamBO {

    /** 上级分录id */
    private long parentEntryId;

    /** 上级组织boid */
    private long parentOrgId;

    /** 组织层级 */
    private int level;

    /** 组织结构长编码 */
    private String structLongNumber;

    /** 上级组织全称 */
    private String longName;

    /** 下级组织分录 */
    private List<UseOrgEntryParamBO> childEntryInfos;

    public UseOrgEntryParamBO(String entryName, String keyField, long adminOrgId) {
        super(entryName, keyField, adminOrgId);
    }

    @Override
    public void addField(TableValueSetter tableValueSetter) {
        String prefix = StaffExtEntryHelper.getPrefix(this.entryName);
        tableValueSetter.addField("id")
                .addField("pid")
                .addField(this.keyField)
                .addField(prefix + "directnum")
                .addField(prefix + "level")
                .addField(prefix + "structlongnumber")
                .addField(prefix + "parentlongname");
        List<String> staffProjectField = StaffCommonService.getStaffProjectField(prefix);
        staffProjectField.forEach(tableValueSetter::addField);
    }

    @Override
    public void addRow(TableValueSetter tableValueSetter) {
        if (this.staffProjectBo == null) {
            this.staffProjectBo = new StaffProjectBo();
        }
        tableValueSetter.addRow(new Object[]{this.id, this.parentEntryId, this.adminOrgId, this.directNum, this.level,
                this.structLongNumber, this.longName, this.staffProjectBo.getControlStrategy(),
                this.staffProjectBo.getElasticControl(), this.staffProjectBo.getElasticCount()});
    }

    @Override
    public void addRowFromDyn(TableValueSetter tableValueSetter) {
        // Same order as addRow; the tree fields come from this object, the rest from dyn.
        tableValueSetter.addRow(new Object[]{this.dyn.get("id"), this.parentEntryId,
                this.dyn.getLong(StaffExtEntryHelper.removePrefix(this.keyField) + ".id"), this.directNum, this.level,
                this.structLongNumber, this.longName, this.dyn.get("controlstrategy"), this.dyn.get("elasticcontrol"),
                this.dyn.get("elasticcount")});
    }

    public long getParentEntryId() {
        return parentEntryId;
    }

    public void setParentEntryId(long parentEntryId) {
        this.parentEntryId = parentEntryId;
    }

    public long getParentOrgId() {
        return parentOrgId;
    }

    public void setParentOrgId(long parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getStructLongNumber() {
        return structLongNumber;
    }

    public void setStructLongNumber(String structLongNumber) {
        this.structLongNumber = structLongNumber;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public List<UseOrgEntryParamBO> getChildEntryInfos() {
        return childEntryInfos;
    }

    public void setChildEntryInfos(List<UseOrgEntryParamBO> childEntryInfos) {
        this.childEntryInfos = childEntryInfos;
    }
}
