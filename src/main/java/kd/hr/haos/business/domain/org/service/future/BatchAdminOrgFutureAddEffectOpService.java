/*
 * Runs the batch new-organization operation for records whose future version must take effect
 * first. execute makes the pending versions of haos_adminorgdetailfuture effective and then runs
 * the parent's logic on the same records.
 */
package kd.hr.haos.business.domain.org.service.future;

import java.util.ArrayList;
import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.org.helper.HisModelHelper;
import kd.hr.haos.business.domain.org.service.BatchAdminOrgNewOpService;

public class BatchAdminOrgFutureAddEffectOpService extends BatchAdminOrgNewOpService {


    public BatchAdminOrgFutureAddEffectOpService(DynamicObject[] data, OperateOption operateOption) {
        super(data,false, operateOption);
    }

    /**
     * The array is copied into an ArrayList so the helper gets a resizable list.
     */
    @Override
    protected void execute() {
        // 生效未来版
        HisModelHelper.effectToBeEffectVersions("haos_adminorgdetailfuture", new ArrayList<>(Arrays.asList(getOpData())));
        // This call comes after the versions are made effective.
        super.execute();
    }
}
