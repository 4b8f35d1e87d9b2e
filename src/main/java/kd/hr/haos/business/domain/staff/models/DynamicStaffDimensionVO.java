/*
 * Copies six properties of one staff dimension setting from a DynamicObject into plain fields, so
 * callers can read them without the object.
 */
package kd.hr.haos.business.domain.staff.models;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicStaffDimensionVO {

    /**
     * 编制维度
     */
    private String staffDimension;

    /**
     * 人员信息
     */
    private String mappersoninfo;

    /**
     * 映射字段
     */
    private String mapfieldflag;

    /**
     * 根据岗位职务下属任职编制
     */
    private boolean byposorgrestaff;

    /**
     * 编制匹配开始单据状态
     */
    private String staffstartflag;

    /**
     * 编制匹配截止单据状态
     */
    private String staffendflag;

    /**
     * Values are read once here, so later changes to dimensionInfo are not seen, and the setters
     * change only this object.
     */
    public DynamicStaffDimensionVO(DynamicObject dimensionInfo) {
        this.staffDimension = dimensionInfo.getString("staffdimension");
        this.mappersoninfo = dimensionInfo.getString("mappersoninfo");
        this.mapfieldflag = dimensionInfo.getString("mapfieldflag");
        // Only byposorgrestaff is read as a boolean; the other five are kept as the strings stored
        // on the source object.
        this.byposorgrestaff = dimensionInfo.getBoolean("byposorgrestaff");
        this.staffstartflag = dimensionInfo.getString("staffstartflag");
        this.staffendflag = dimensionInfo.getString("staffendflag");
    }

    public String getStaffDimension() {
        return staffDimension;
    }

    public void setStaffDimension(String staffDimension) {
        this.staffDimension = staffDimension;
    }

    public String getMappersoninfo() {
        return mappersoninfo;
    }

    public void setMappersoninfo(String mappersoninfo) {
        this.mappersoninfo = mappersoninfo;
    }

    public String getMapfieldflag() {
        return mapfieldflag;
    }

    public void setMapfieldflag(String mapfieldflag) {
        this.mapfieldflag = mapfieldflag;
    }

    public boolean isByposorgrestaff() {
        return byposorgrestaff;
    }

    public void setByposorgrestaff(boolean byposorgrestaff) {
        this.byposorgrestaff = byposorgrestaff;
    }

    public String getStaffstartflag() {
        return staffstartflag;
    }

    public void setStaffstartflag(String staffstartflag) {
        this.staffstartflag = staffstartflag;
    }

    public String getStaffendflag() {
        return staffendflag;
    }

    public void setStaffendflag(String staffendflag) {
        this.staffendflag = staffendflag;
    }
}
