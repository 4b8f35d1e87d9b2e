/* Stand-in for the host platform: deletes rows of standin.Store by id (ids or the objects themselves). */
package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class DeleteServiceHelper {

    /** Store.delete takes an object's id (standin.Values.id) in its place. */
    public static int delete(IDataEntityType type, Object[] pks) {
        return Store.delete(type.getName(), Arrays.asList(pks));
    }

    public static int delete(String entityName, QFilter[] filters) {
        return Store.delete(entityName, filters);
    }
}
