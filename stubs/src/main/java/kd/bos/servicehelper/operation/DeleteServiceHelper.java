/* Stand-in for the host platform: deletes rows of standin.Store by id (ids or the objects themselves). */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class DeleteServiceHelper {

    public static int delete(IDataEntityType type, Object[] pks) {
        List<Object> ids = new ArrayList<>();
        for (Object pk : pks) {
            ids.add(pk instanceof DynamicObject ? ((DynamicObject) pk).getPkValue() : pk);
        }
        return Store.delete(type.getName(), ids);
    }

    public static int delete(String entityName, QFilter[] filters) {
        return Store.delete(entityName, filters);
    }
}
