/* Stand-in for the host platform: history-model constants interface (the code only implements it). */
package kd.hr.hbp.common.constants.history;

public interface HisModelConstants {
}
