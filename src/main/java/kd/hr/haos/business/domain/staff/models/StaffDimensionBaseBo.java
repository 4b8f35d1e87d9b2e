/*
 * Adds a list of dimension ids to the control settings inherited from StaffControlBo, so control
 * and count objects can carry the dimensions they apply to. The list is stored and returned as
 * given, and may be null.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.List;

/**
 * 封装控制维度和人数Bo的基类
 */
public class StaffDimensionBaseBo extends StaffControlBo {
    private static final long serialVersionUID = 7897881876548910411L;
    /**
     * 维度id集合
     */
    private List<Long> staffDimensionIdList;

    public List<Long> getStaffDimensionIdList() {
        return staffDimensionIdList;
    }

    public void setStaffDimensionIdList(List<Long> staffDimensionIdList) {
        this.staffDimensionIdList = staffDimensionIdList;
    }
}
