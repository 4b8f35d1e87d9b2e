/*
 * Asks the remote position service whether an administrative organization has a leader position.
 */
package kd.hr.haos.business.util;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;

/*当前组织是否存在负责人职位*/

public class ChargePersonHelper {


    public static boolean getCurrentOrgMainDutyPosition(long adminOrgId) {
        // The remote call gets a one-element id list and null as its second argument.
        HrApiResponse mainDutyPosition = (HrApiResponse) HRMServiceHelper.invokeHRMPService("hbpm", "IPositionService", "queryOrgLeaderPosition", new Object[]{Collections.singletonList(adminOrgId),null});
        String success = "200";
        // Only code "200" counts as success, and then any non-empty result means true. Any other
        // code, including null, ends in a KDBizException.
        if (success.equals(mainDutyPosition.getCode())) {
            List<DynamicObject> result = (List<DynamicObject>)mainDutyPosition.getData();
            return CollectionUtils.isNotEmpty(result);
        }
        throw  new KDBizException(ResManager.loadKDString("调用“IPositionService.queryOrgLeaderPosition”异常。","ChargePersonHelper_0",
                "hrmp-haos-business", new Object[0]));
    }

}
