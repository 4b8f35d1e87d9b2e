/*
 * Groups the filters, paging and ordering for a remaining staff quota query with the staff record
 * the query applies to. The use organization, duty organization and sort code filters are kept as
 * separate lists. Staff id, modify time, cycle and organization are not stored here but are read
 * through the RemainStaffBO.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 定编剩余人数查询条件类
 */
public class RemainStaffQueryBO {

    private List<QFilter> useOrgFilter;

    private List<QFilter> dutyOrgFilter;

    private List<QFilter> sortCodeFilter;

    private RemainStaffBO staffBO;

    /**
     * start and limit are 0 until they are set.
     */
    private int start;

    private int limit;

    private String orderBys;

    public List<QFilter> getUseOrgFilter() {
        return useOrgFilter;
    }

    public void setUseOrgFilter(List<QFilter> useOrgFilter) {
        this.useOrgFilter = useOrgFilter;
    }

    public List<QFilter> getDutyOrgFilter() {
        return dutyOrgFilter;
    }

    public void setDutyOrgFilter(List<QFilter> dutyOrgFilter) {
        this.dutyOrgFilter = dutyOrgFilter;
    }

    public List<QFilter> getSortCodeFilter() {
        return sortCodeFilter;
    }

    public void setSortCodeFilter(List<QFilter> sortCodeFilter) {
        this.sortCodeFilter = sortCodeFilter;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getOrderBys() {
        return orderBys;
    }

    public void setOrderBys(String orderBys) {
        this.orderBys = orderBys;
    }

    /**
     * Every staff getter delegates to staffBO, so setStaffBO must be called first; while staffBO
     * is null these calls throw NullPointerException.
     */
    public long getStaffId() {
        return staffBO.getStaffId();
    }

    public Date getModifyTime() {
        return staffBO.getModifyTime();
    }

    public void setStaffBO(RemainStaffBO staffBO) {
        this.staffBO = staffBO;
    }

    public StaffCycle getStaffCycle() {
        return staffBO.getStaffCycle();
    }

    public long getOrgId() {
        return staffBO.getOrgId();
    }

}
