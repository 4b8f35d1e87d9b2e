/* Stand-in for the host platform: the org teams a user is permitted on (all, or the listed ids; the code only passes it on). */
package kd.hr.hbp.common.model;

public class AuthorizedOrgTeamResult extends AuthorizedOrgResult {
}
