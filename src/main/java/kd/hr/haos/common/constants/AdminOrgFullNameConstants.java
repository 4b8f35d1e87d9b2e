/*
 * Marker of the org full-name services and tasks; they read every separator and field name they
 * need from the full-name config rows, so nothing is declared here.
 */
package kd.hr.haos.common.constants;

/**
 * 组织全称常量
 */
public interface AdminOrgFullNameConstants {
}
