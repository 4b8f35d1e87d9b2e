/*
 * Forwards a prompt-text lookup for one page control to IHRCSService.queryPromptForString in the
 * hrcs service, passing the form's current data entity along.
 */
package kd.hr.haos.business.infrastructure.client.perm;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.haos.business.infrastructure.util.constants.RPCConstants;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * <pre>
 * HRCS RPC调用服务
 * </pre>
 *
 */
public class HRCSRPCServiceHelper implements RPCConstants {
    public static List<String> queryPromptForString(IFormView iFormView, String pageName, String controlName) {
        final DynamicObject entityData = iFormView.getModel().getDataEntity();
        // The remote result is cast unchecked to List<String>, so a different element type
        // surfaces only when the caller reads elements.
        return (List<String>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSService",
                "queryPromptForString", new Object[] {pageName, controlName, entityData});
    }
}
