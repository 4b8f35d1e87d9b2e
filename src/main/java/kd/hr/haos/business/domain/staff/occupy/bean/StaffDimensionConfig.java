/*
 * Bundles what one establishment dimension needs for a query: the entity name, the id and name
 * field names in that entity, the converters that bind dimension fields to input values, and the
 * dimension id. Its fields line up with QueryStaffDetailParam's entityName, keyFieldIdPropName,
 * keyFieldNamePropName and staffDimenPropertyBOs. Every field stays writable through setters.
 */
package kd.hr.haos.business.domain.staff.occupy.bean;

import java.util.List;

/**
 * @Description 维度字段和实体对象信息
 */
public class StaffDimensionConfig {

    /** 实体对象标识*/
    private String entityName;

    /** 字段名称*/
    private String keyFieldIdPropName;

    /** 维度字段名称*/
    private String keyFieldNamePropName;


    /** 入参实体对象中维度字段名称和维度值绑定bo*/
    private List<StaffDimenPropertyBO> staffDimenPropertyBOs;

    /** 维度标识*/
    private long dimensionId;


    /**
     * Leaves keyFieldNamePropName null, so readers of that field must handle a dimension with no
     * name field.
     */
    public StaffDimensionConfig(String entityName,String keyFieldIdPropName,
                                List<StaffDimenPropertyBO> staffDimenPropertyBOs,long dimensionId) {
        this.entityName = entityName;
        this.keyFieldIdPropName = keyFieldIdPropName;
        this.staffDimenPropertyBOs = staffDimenPropertyBOs;
        this.dimensionId = dimensionId;
    }

    /**
     * Full form that also records which field in the entity holds the dimension's name.
     */
    public StaffDimensionConfig(String entityName,String keyFieldIdPropName,String keyFieldNamePropName,
                                List<StaffDimenPropertyBO> staffDimenPropertyBOs,long dimensionId) {
        this.entityName = entityName;
        this.keyFieldIdPropName = keyFieldIdPropName;
        this.keyFieldNamePropName = keyFieldNamePropName;
        this.staffDimenPropertyBOs = staffDimenPropertyBOs;
        this.dimensionId = dimensionId;
    }

    /**
     * Leaves every reference field null and dimensionId at 0 until the setters fill them.
     */
    public StaffDimensionConfig() {

    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<StaffDimenPropertyBO> getStaffDimenPropertyBOs() {
        return staffDimenPropertyBOs;
    }

    /**
     * Stores the caller's list itself; changes made to it later are seen by every reader of this
     * config.
     */
    public void setStaffDimenPropertyBOs(List<StaffDimenPropertyBO> staffDimenPropertyBOs) {
        this.staffDimenPropertyBOs = staffDimenPropertyBOs;
    }

    public long getDimensionId() {
        return dimensionId;
    }

    public void setDimensionId(long dimensionId) {
        this.dimensionId = dimensionId;
    }

    public String getKeyFieldIdPropName() {
        return keyFieldIdPropName;
    }

    public void setKeyFieldIdPropName(String keyFieldIdPropName) {
        this.keyFieldIdPropName = keyFieldIdPropName;
    }

    public String getKeyFieldNamePropName() {
        return keyFieldNamePropName;
    }

    public void setKeyFieldNamePropName(String keyFieldNamePropName) {
        this.keyFieldNamePropName = keyFieldNamePropName;
    }
}
