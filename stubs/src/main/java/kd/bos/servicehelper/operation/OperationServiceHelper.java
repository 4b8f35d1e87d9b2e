/*
 * Stand-in for the host platform: runs an operation on data entities. "save" and "delete" act on
 * standin.Store; any other operation key is recorded. The result reports success and the ids.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import standin.Recorder;
import standin.Store;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        DynamicObject[] data = dataEntities == null ? new DynamicObject[0] : dataEntities;
        if ("save".equals(operationKey)) {
            if (data.length > 0) {
                Store.save(entityNumber, data);
            }
        } else if ("delete".equals(operationKey)) {
            Store.delete(entityNumber, ids(data));
        } else {
            Recorder.record("operation", entityNumber, operationKey, ids(data),
                    option == null ? null : option.getVariables());
        }
        OperationResult result = new OperationResult();
        result.getSuccessPkIds().addAll(ids(data));
        return result;
    }

    private static List<Object> ids(DynamicObject[] data) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject object : data) {
            ids.add(object.getPkValue());
        }
        return ids;
    }
}
