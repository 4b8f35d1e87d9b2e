/* Stand-in for the host platform: the extension point of org full names: each hook may fill in its answer on the argument. */
package kd.sdk.hr.haos.business.extpoint;

public interface IOrgFullNameServiceExtPlugin {

    default void beforeCreateOrgLevelMap(OrgFullNameServiceExtArg args) {
    }

    default void beforeCreateOrgFullNameByRule(OrgFullNameServiceExtArg args) {
    }

    default void beforeValidOrgLevelDy(OrgFullNameServiceExtArg args) {
    }

    default void beforeGetCreateFullNameOrgQFilter(OrgFullNameServiceExtArg args) {
    }

    default void beforeGetOrgFullNameConfigQFilter(OrgFullNameServiceExtArg args) {
    }
}
