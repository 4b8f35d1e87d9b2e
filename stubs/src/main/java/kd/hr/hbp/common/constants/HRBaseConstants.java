/* Stand-in for the host platform: base constants interface (the code only implements it). */
package kd.hr.hbp.common.constants;

public interface HRBaseConstants {
}
