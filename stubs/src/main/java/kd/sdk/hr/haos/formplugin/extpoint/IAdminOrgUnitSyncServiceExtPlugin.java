/* Stand-in for the host platform: the extension point of the org-unit sync. */
package kd.sdk.hr.haos.formplugin.extpoint;

public interface IAdminOrgUnitSyncServiceExtPlugin {

    default void afterCreateOrgParam(AdminOrgUnitSynServiceEventArgs args) {
    }
}
