/*
 * Runs an entity operation through the host's operation service. The verify-only form runs the
 * operation in a transaction of its own and always rolls it back, so its validators report
 * their results but nothing it would have written is kept.
 */
package kd.hr.haos.common.util;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * 操作执行工具
 */
public class OpExecuteUtils {

    private OpExecuteUtils() {
    }

    /**
     * 执行操作
     *
     * @param operationKey 操作标识
     * @param entityNumber 实体标识
     * @param dataEntities 数据
     * @param option       操作参数，为空时新建
     * @return 操作结果
     */
    public static OperationResult executeOp(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        return OperationServiceHelper.executeOperate(operationKey, entityNumber, dataEntities, operateOption);
    }

    /**
     * 只校验不保存：在独立事务中执行操作后回滚
     *
     * @param operationKey 操作标识
     * @param entityNumber 实体标识
     * @param dataEntities 数据
     * @param option       操作参数，为空时新建
     * @return 操作结果（含校验结果）
     */
    public static OperationResult executeOpOnlyVerify(String operationKey, String entityNumber,
            DynamicObject[] dataEntities, OperateOption option) {
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                return executeOp(operationKey, entityNumber, dataEntities, option);
            } finally {
                txHandle.markRollback();
            }
        }
    }
}
