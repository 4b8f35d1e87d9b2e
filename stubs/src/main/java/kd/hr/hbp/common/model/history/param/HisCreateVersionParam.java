/* Stand-in for the host platform: the versions to create for one history entity. */
package kd.hr.hbp.common.model.history.param;

public class HisCreateVersionParam extends HisVersionsParam {
}
