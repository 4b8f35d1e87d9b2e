/*
 * Marker of the other-structure (自定义组织架构) services, helpers and tasks; they spell out their
 * own entity and field names, so nothing is declared here.
 */
package kd.hr.haos.common.constants.otherstruct;

/**
 * 其他组织架构常量
 */
public interface OthStructConstants {
}
