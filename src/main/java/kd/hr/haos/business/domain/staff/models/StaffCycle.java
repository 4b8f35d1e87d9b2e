/*
 * Pairs a StaffCycleEnum with a cycle value, the year for YEAR or the month 1 to 12 for MONTH. It
 * turns that pair into the use-org query filter and field name. For example MONTH with value 3
 * gives the filter monthstaff3 != null and the field monthstaff3. The duty-org filter and field
 * are the same whatever the cycle.
 */
package kd.hr.haos.business.domain.staff.models;

import kd.bos.orm.query.QFilter;

public class StaffCycle {

    StaffCycleEnum staffCycleEnum;
    int value;

    /**
     * Package-private; outside the package, instances come only from the two factories, which also
     * set value.
     */
    StaffCycle(StaffCycleEnum staffCycle) {
        this.staffCycleEnum = staffCycle;
    }

    /**
     * The value is taken from the current date when called, so a MONTH cycle created in March
     * holds 3.
     */
    public static StaffCycle createWithToday(StaffCycleEnum staffCycleEnum) {
        StaffCycle staffCycle = new StaffCycle(staffCycleEnum);
        staffCycle.value = staffCycleEnum.getTodayValue();
        return staffCycle;
    }

    /**
     * Value is not checked; a month outside 1 to 12 produces a field name such as monthstaff13.
     */
    public static StaffCycle createWithValue(StaffCycleEnum staffCycleEnum, int value) {
        StaffCycle staffCycle = new StaffCycle(staffCycleEnum);
        staffCycle.value = value;
        return staffCycle;
    }

    /**
     * YEAR ignores the value and always filters on yearstaff.
     */
    public QFilter getUseOrgQFilter() {
        return this.staffCycleEnum.getAdminOrgFilter(this.value);
    }

    /**
     * 只取staffcount一个字段，不按年月过滤
     */
    public QFilter getDutyOrgQFilter() {
        return new QFilter("staffcount", "!=", null);
    }

    public StaffCycleEnum getStaffCycleEnum() {
        return staffCycleEnum;
    }

    public int getValue() {
        return value;
    }

    public String getUseOrgSelectFields(){
        return this.staffCycleEnum.getSelectFields(this.value);
    }

    public String getDutyOrgSelectFields() {
        return "staffcount";
    }
}
