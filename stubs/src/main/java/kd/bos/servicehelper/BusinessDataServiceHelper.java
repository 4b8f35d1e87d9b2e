/* Stand-in for the host platform: typed reads of whole rows from standin.Store (the "cache" is the store). */
package kd.bos.servicehelper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return (DynamicObject) EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }

    /**
     * In this stub selectFields is ignored here and in the overloads below, so rows come back with
     * every field, while the platform's load fills only the listed fields.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return Store.load(entityName, filters, null);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy, int top) {
        return Store.load(entityName, filters, orderBy, 0, top);
    }

    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        return Store.load(entityName, filters, orderBy, pageIndex * pageSize, pageSize);
    }

    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] rows = Store.load(entityName, filters, null, 0, 1);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject[] rows = Store.loadByIds(entityName, Collections.singletonList(pk));
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return loadSingle(pk, entityName);
    }

    /**
     * selectFields is ignored in this stub, so the whole row is returned, unlike the platform,
     * which loads only the listed fields.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectFields) {
        return loadSingle(pk, entityName);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        return loadFromCache(entityName, null, filters, null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject row : Store.load(entityName, filters, orderBy)) {
            result.put(row.getPkValue(), row);
        }
        return result;
    }
}
