/*
 * Parameter object for one row of the duty-organization staff entry table. It adds the org's total
 * staff count, distributable count and structure long number to the common row data. addField
 * fixes the column order, and both row builders must supply values in exactly that order, either
 * from this object's fields or from the held dyn.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.List;

import kd.bos.entity.datamodel.TableValueSetter;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;

/**
 * @Description 职能组织实体
 */
public class DutyOrgEntryParamBO extends StaffEntryParamBO {

    /**
     * 合计含下级编制
     */
    private int staffCount;

    /**
     * 可分配编制数
     */
    private int distributable;

    /**
     * 组织结构长编码
     */
    private String structLongNumber;

    public DutyOrgEntryParamBO() {
    }

    public DutyOrgEntryParamBO(String entryName, String keyField, long adminOrgId) {
        super(entryName, keyField, adminOrgId);
    }

    @Override
    public void addField(TableValueSetter tableValueSetter) {
        String prefix = StaffExtEntryHelper.getPrefix(this.entryName);
        // The count, distributable and long-number columns use fixed names, while only the
        // dimension column and the project fields use the prefix derived from entryName.
        tableValueSetter.addField("id")
                .addField(this.keyField)
                .addField("astaffcount")
                .addField("adistributable")
                .addField(prefix + "staffdimension")
                .addField("astructlongnumber")
        ;
        List<String> staffProjectField = StaffCommonService.getStaffProjectField(prefix);
        staffProjectField.forEach(field -> tableValueSetter.addField(field));
    }

    @Override
    public void addRow(TableValueSetter tableValueSetter) {
        if (this.staffProjectBo == null) {
            // Defaulting the project keeps addRow from failing when none was set; the row then
            // gets the default project's values.
            this.staffProjectBo = new StaffProjectBo();
        }
        // Values go in column order: id, adminOrgId for the key, the two counts, the project's
        // dimensions, the long number, then the three project settings.
        tableValueSetter.addRow(
                new Object[]{this.id,
                        this.adminOrgId,
                        this.staffCount,
                        this.distributable,
                        this.staffProjectBo.getStaffDimensions(),
                        this.structLongNumber,
                        this.staffProjectBo.getControlStrategy(),
                        this.staffProjectBo.getElasticControl(),
                        this.staffProjectBo.getElasticCount()
                });
    }

    @Override
    public void addRowFromDyn(TableValueSetter tableValueSetter) {
        // Uses the same order as addRow, but every value except structLongNumber is read from dyn,
        // so the long number must be set on this object before calling.
        tableValueSetter.addRow(
                new Object[]{
                        this.dyn.get("id"),
                        this.dyn.getLong(StaffExtEntryHelper.removePrefix(this.keyField) + ".id"),
                        this.dyn.get("staffcount"),
                        this.dyn.get("distributable"),
                        this.dyn.get("staffdimension"),
                        this.structLongNumber,
                        this.dyn.get("controlstrategy"),
                        this.dyn.get("elasticcontrol"),
                        this.dyn.get("elasticcount")
                });
    }

    public int getStaffCount() {
        return staffCount;
    }

    public void setStaffCount(int staffCount) {
        this.staffCount = staffCount;
    }

    public int getDistributable() {
        return distributable;
    }

    public void setDistributable(int distributable) {
        this.distributable = distributable;
    }

    public String getStructLongNumber() {
        return structLongNumber;
    }

    public void setStructLongNumber(String structLongNumber) {
        this.structLongNumber = structLongNumber;
    }


}
