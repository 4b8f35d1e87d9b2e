/*
 * Saves a new root organisation for a structure project through the platform's local save
 * operation, passing the project id and an "ishasright" value of "true" as operation variables. A
 * root has no parent, so the required flag on the parentothorg property is switched off for the
 * save and switched on again in a finally block.
 */
package kd.hr.haos.business.domain.otherstruct.service.impl;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.operation.OperationServiceImpl;
import kd.hr.haos.business.domain.otherstruct.service.IOtherOrgStructService;
import kd.hr.haos.business.domain.otherstruct.util.StructErrorMsgUtil;

/**
 * description: 其他组织结构服务实现
 */
public class OtherOrgStructServiceImpl implements IOtherOrgStructService {

    private static Log LOGGER = LogFactory.getLog(OtherOrgStructServiceImpl.class);

    /**
     * 新增根节点组织
     *
     * @param currentOrgDy  根节点组织
     * @param structProject 所属组织项目
     */
    @Override
    public void createRootOrg(DynamicObject currentOrgDy, DynamicObject structProject) {

        BasedataProp parentOrgProp = (BasedataProp) currentOrgDy.getDataEntityType().getProperties().get("parentothorg");
        try {
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("structprojectid", structProject.getString("id"));
            operateOption.setVariableValue("ishasright", "true");
            // Cleared just before the save. The finally block then sets it to true whether the
            // save succeeds, fails or throws, rather than restoring whatever value it held before.
            parentOrgProp.setMustInput(false);
            OperationResult result = new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[]{currentOrgDy}, operateOption);
            if (!result.isSuccess()) {
                throw new KDBizException(StructErrorMsgUtil.getErrorMsg(result));
            }
        } catch (Exception ex) {
            // Any exception lands here, including the one thrown above for an unsuccessful result.
            // It is logged with its cause and rethrown carrying only this generic localized
            // message, so the detailed result text reaches the log but not the caller.
            String msg = ResManager.loadKDString("新增组织失败。", "OtherOrgStructServiceImpl_1", "hrmp-haos-business", new Object[0]);
            LOGGER.error(msg, ex);
            throw new KDBizException(msg);
        } finally {
            parentOrgProp.setMustInput(true);
        }
    }

}
