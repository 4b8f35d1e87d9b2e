/* Stand-in for the host platform: the versions to revise for one history entity. */
package kd.hr.hbp.common.model.history.param;

public class HisReviseParam extends HisVersionsParam {
}
