/*
 * Marker of the charge-person (负责人) application and domain services; they spell out their own
 * field names, so nothing is declared here.
 */
package kd.hr.haos.common.constants;

/**
 * 负责人常量
 */
public interface HAOSChargePersonConstants {
}
