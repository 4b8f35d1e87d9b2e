/*
 * Carries the inputs for a staff detail query: the entity to read, the effective date with a lower
 * and upper query bound derived from it, the establishment year, person object ids, and the
 * dimension field names with their value converters. The two bounds have no setters and change
 * only inside setRelDate, so they always match the last relDate set.
 */
package kd.hr.haos.business.domain.staff.occupy.bean;

import java.util.Date;
import java.util.List;

import kd.hr.haos.business.util.TimeConvertUtil;

/**
 * @Description 人员查询入参
 */
public class QueryStaffDetailParam {

    /**
     * 实体对象标识
     */
    private String entityName;

    /**
     * '配置'查询时间, 最小值
     */
    private Date minDate;

    /**
     * '配置'查询时间, 最大值
     */
    private Date maxDate;

    /**
     * 查询入口的生效日期
     */
    private Date relDate;

    /**
     * 查询的编制年
     */
    private Date staffYear;

    /**
     * 人员对象id
     */
    private List<Long> entryBoList;

    /**
     * 入参维度字段过滤存放的字段id
     */
    private String keyFieldIdPropName;

    /**
     * 入参维度字段过滤存放的字段名称
     */
    private String keyFieldNamePropName;

    /**
     * 入参维度查询值转换
     */
    private List<StaffDimenPropertyBO> staffDimenPropertyBOs;

    /**
     * Leaves every field null, including minDate and maxDate, until setRelDate is called.
     */
    public QueryStaffDetailParam() {
    }

    /**
     * Goes through setRelDate so the bounds are filled in at construction, not left null.
     */
    public QueryStaffDetailParam(Date relDate) {
        setRelDate(relDate);
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Date getMinDate() {
        return minDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public Date getRelDate() {
        return relDate;
    }

    /**
     * 设置生效日期, 同时按该日期计算查询时间的最小值和最大值
     *
     * @param relDate
     */
    public final void setRelDate(Date relDate) {
        // Both bounds come from TimeConvertUtil applied to the same relDate. The method is final
        // because the constructor calls it, so a subclass cannot override it and run before its
        // own fields are set.
        this.minDate = TimeConvertUtil.getMinDate(relDate);
        this.maxDate = TimeConvertUtil.getMaxDate(relDate);
        this.relDate = relDate;
    }

    public List<StaffDimenPropertyBO> getStaffDimenPropertyBOs() {
        return staffDimenPropertyBOs;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes by the caller show here.
     */
    public void setStaffDimenPropertyBOs(List<StaffDimenPropertyBO> staffDimenPropertyBOs) {
        this.staffDimenPropertyBOs = staffDimenPropertyBOs;
    }

    public String getKeyFieldIdPropName() {
        return keyFieldIdPropName;
    }

    public void setKeyFieldIdPropName(String keyFieldIdPropName) {
        this.keyFieldIdPropName = keyFieldIdPropName;
    }

    public Date getStaffYear() {
        return staffYear;
    }

    public void setStaffYear(Date staffYear) {
        this.staffYear = staffYear;
    }

    public List<Long> getEntryBoList() {
        return entryBoList;
    }

    public void setEntryBoList(List<Long> entryBoList) {
        this.entryBoList = entryBoList;
    }

    public String getKeyFieldNamePropName() {
        return keyFieldNamePropName;
    }

    public void setKeyFieldNamePropName(String keyFieldNamePropName) {
        this.keyFieldNamePropName = keyFieldNamePropName;
    }
}
