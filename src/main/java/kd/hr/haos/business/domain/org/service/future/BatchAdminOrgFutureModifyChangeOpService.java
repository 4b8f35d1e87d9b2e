/*
 * Revises the future version of organizations whose parent change is being edited. It restores the
 * collaboration relations and structures that the earlier change replaced, then runs the
 * parent-change operation. The maps passed to FutureRevokeHelper are inherited fields of
 * BatchAdminOrgChangeParentOpService. This method reads them but never fills them.
 */
package kd.hr.haos.business.domain.org.service.future;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.org.helper.FutureRevokeHelper;
import kd.hr.haos.business.domain.org.helper.HisModelHelper;
import kd.hr.haos.business.domain.org.service.BatchAdminOrgChangeParentOpService;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

public class BatchAdminOrgFutureModifyChangeOpService extends BatchAdminOrgChangeParentOpService {

    public BatchAdminOrgFutureModifyChangeOpService(DynamicObject[] data, OperateOption operateOption) {
        super(data,false, operateOption);
    }

    @Override
    protected void execute() {
        //修订未来版
        HisReviseParam hisReviseParam = HisModelHelper.buildOneReviseParam("haos_adminorgdetailfuture", Arrays.asList(getOpData()));
        // The revision of all records happens before either restore step runs.
        HisModelServiceHelper.reviseVersions(hisReviseParam);
        // 恢复原协作关系数据
        FutureRevokeHelper.recovery2OldCoopRel(getOpData(),oldOrgId2coolRelTypeId2RelMap,orgId2DBcoolRelsMap);
        // 恢复原组织结构
        FutureRevokeHelper.revoke2OldStruct(opDataMap, oldOrgMap,oldOrgId2structId2ParentIdMap);
        // The parent-change logic runs only after the relations and structures have been restored.
        super.execute();
    }
}
