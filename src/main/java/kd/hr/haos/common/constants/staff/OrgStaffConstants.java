/*
 * Constants shared by the staff (编制) services and models that implement this interface. The
 * staff cycle ids are the preset rows of the staff cycle base data; StaffCycleEnum uses the same
 * ids.
 */
package kd.hr.haos.common.constants.staff;

/**
 * 组织编制常量
 */
public interface OrgStaffConstants {

    /**
     * 编制周期：月度
     */
    Long STAFF_CYCLE_MONTH = 1010L;

    /**
     * 编制周期：年度
     */
    Long STAFF_CYCLE_YEAR = 1020L;
}
