/* Stand-in for the host platform: result payload of the timeline service (the code reads nothing from it). */
package kd.hr.hbp.common.constants.timeline.api;

public class TimelineResultInfo {
}
