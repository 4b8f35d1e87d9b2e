/*
 * Parameter object for one row of a multi-dimension staff entry table. addField declares the
 * columns of a TableValueSetter, and addRow or addRowFromDyn writes one row whose values follow
 * that column order. The tab page, dimension id and key-field ids are carried values that the row
 * builders do not use.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.List;
import java.util.Set;

import kd.bos.entity.datamodel.TableValueSetter;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;

/**
 * @Description 多维度编制
 */
public class DimensionEntryParamBO extends StaffEntryParamBO {

    /**
     * 多维度标签页标识
     */
    private String tabPageName;
    /**
     * 多维度字段id
     */
    private long dimensionId;
    /**
     * 多维度字段值
     */
    private Set<Long> keyFieldIds;

    public DimensionEntryParamBO() {
    }

    public DimensionEntryParamBO(String entryName, String keyField, long adminOrgId) {
        super(entryName, keyField, adminOrgId);
    }

    @Override
    public void addField(TableValueSetter tableValueSetter) {
        // Columns are id, the key field, the prefixed direct count, then the staff project fields
        // for the same prefix; the value arrays below must keep this order.
        String prefix = StaffExtEntryHelper.getPrefix(this.entryName);
        tableValueSetter.addField("id")
                .addField(this.keyField)
                .addField(prefix + "directnum")
        ;
        List<String> staffProjectField = StaffCommonService.getStaffProjectField(prefix);
        staffProjectField.forEach(field -> tableValueSetter.addField(field));
    }

    @Override
    public void addRow(TableValueSetter tableValueSetter) {
        if (this.staffProjectBo == null) {
            // A missing project gets a default so that the three project values can still be read.
            this.staffProjectBo = new StaffProjectBo();
        }
        // The key-field column receives adminOrgId, and the last three values fill the project
        // columns in order.
        tableValueSetter.addRow(
                new Object[]{this.id,
                        this.adminOrgId,
                        this.directNum,
                        this.staffProjectBo.getControlStrategy(),
                        this.staffProjectBo.getElasticControl(),
                        this.staffProjectBo.getElasticCount()
                });
    }

    @Override
    public void addRowFromDyn(TableValueSetter tableValueSetter) {
        // Copies id and the project values from the held dyn. The key column gets the id of the
        // key field's reference after removePrefix strips its prefix, while directNum still comes
        // from this object.
        tableValueSetter.addRow(
                new Object[]{
                        this.dyn.get("id"),
                        this.dyn.getLong(StaffExtEntryHelper.removePrefix(this.keyField) + ".id"),
                        this.directNum,
                        this.dyn.get("controlstrategy"),
                        this.dyn.get("elasticcontrol"),
                        this.dyn.get("elasticcount")
                });
    }

    public String getTabPageName() {
        return tabPageName;
    }

    public void setTabPageName(String tabPageName) {
        this.tabPageName = tabPageName;
    }

    public long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public Set<Long> getKeyFieldIds() {
        return keyFieldIds;
    }

    public void setKeyFieldIds(Set<Long> keyFieldIds) {
        this.keyFieldIds = keyFieldIds;
    }
}
