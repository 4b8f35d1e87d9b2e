/*
 * Marker of the staff case repository; it spells out its own field names, so nothing is
 * declared here.
 */
package kd.hr.haos.common.constants.staff;

/**
 * 编制方案常量
 */
public interface StaffCaseConstants {
}
