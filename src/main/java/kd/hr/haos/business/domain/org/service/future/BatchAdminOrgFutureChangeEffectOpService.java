/*
 * Runs the batch parent-change operation for records whose future version must take effect first.
 * execute makes the pending haos_adminorgdetailfuture versions effective and then hands the same
 * records to the parent-change logic.
 */
package kd.hr.haos.business.domain.org.service.future;

import java.util.ArrayList;
import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.org.helper.HisModelHelper;
import kd.hr.haos.business.domain.org.service.BatchAdminOrgChangeParentOpService;

public class BatchAdminOrgFutureChangeEffectOpService extends BatchAdminOrgChangeParentOpService {

    public BatchAdminOrgFutureChangeEffectOpService(DynamicObject[] data, OperateOption operateOption) {
        super(data,false, operateOption);
    }

    @Override
    protected void execute() {
        // 生效未来版
        HisModelHelper.effectToBeEffectVersions("haos_adminorgdetailfuture", new ArrayList<>(Arrays.asList(getOpData())));

        // The parent's logic runs only after every record's future version has been made
        // effective.
        super.execute();
    }
}
