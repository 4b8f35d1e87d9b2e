/* Stand-in for the host platform: the extension point of the admin-org tree labels. */
package kd.sdk.hr.haos.formplugin.extpoint;

public interface IAdminOrgTreeLabelExtPlugin {
}
