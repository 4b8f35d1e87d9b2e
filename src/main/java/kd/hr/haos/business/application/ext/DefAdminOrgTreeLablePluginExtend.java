/*
 * Empty implementation of the admin org tree label extension point.
 */
package kd.hr.haos.business.application.ext;

import kd.sdk.hr.haos.formplugin.extpoint.IAdminOrgTreeLabelExtPlugin;

public class DefAdminOrgTreeLablePluginExtend implements IAdminOrgTreeLabelExtPlugin {
}
