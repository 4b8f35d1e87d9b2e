/* Stand-in for the host platform: the versions to delete for one history entity. */
package kd.hr.hbp.common.model.history.param;

public class HisDeleteParam extends HisVersionsParam {
}
