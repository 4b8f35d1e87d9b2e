/*
 * Stand-in for the host platform: the HR data access helper bound to one entity, over standin.Store.
 * Typed reads (query, load*, queryOne) give whole rows with references as DynamicObjects; flat reads
 * (queryOriginal*) give exactly the selected keys.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import standin.DataSets;
import standin.Store;

/**
 * Typed reads that take selectFields ignore it and return whole rows, unlike the platform, which
 * loads only the listed fields into the returned objects.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    /** Filters for a primary key (a QFilter or QFilter[] given in its place is used as is). */
    private static QFilter[] byPk(Object pk) {
        if (pk instanceof QFilter) {
            return ((QFilter) pk).toArray();
        }
        return pk instanceof QFilter[] ? (QFilter[]) pk : new QFilter("id", "=", pk).toArray();
    }

    private static QFilter[] nonNull(QFilter[] filters) {
        return filters == null ? new QFilter[0] : filters;
    }

    // ---- new objects ----

    public DynamicObject generateEmptyDynamicObject() {
        return (DynamicObject) EntityMetadataCache.getDataEntityType(entityName).createInstance();
    }

    public DynamicObject generateEmptyDynamicObject(String entity) {
        return (DynamicObject) EntityMetadataCache.getDataEntityType(entity).createInstance();
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName).getEntryType(entryName));
    }

    // ---- typed reads ----

    public DynamicObject[] query(QFilter[] filters) {
        return Store.load(entityName, nonNull(filters), null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return Store.load(entityName, nonNull(filters), null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return Store.load(entityName, nonNull(filters), orderBy);
    }

    public DynamicObject queryOne(Object pk) {
        return first(Store.load(entityName, byPk(pk), null, 0, 1));
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(Store.load(entityName, nonNull(filters), null, 0, 1));
    }

    public DynamicObject[] load(QFilter[] filters) {
        return Store.load(entityName, nonNull(filters), null);
    }

    public DynamicObject[] load(List<QFilter> filters) {
        return Store.load(entityName, filters.toArray(new QFilter[0]), null);
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters) {
        return Store.load(entityName, nonNull(filters), null);
    }

    public DynamicObject[] load(String selectFields, QFilter[] filters, String orderBy) {
        return Store.load(entityName, nonNull(filters), orderBy);
    }

    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(filter == null ? new QFilter[0] : filter.toArray());
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(Store.load(entityName, nonNull(filters), null, 0, 1));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return Store.load(entityName, nonNull(filters), null);
    }

    public DynamicObject[] loadDynamicObjectArray(String entity, QFilter[] filters) {
        return Store.load(entity, nonNull(filters), null);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return pks == null ? new DynamicObject[0] : Store.loadByIds(entityName, Arrays.asList(pks));
    }

    public DynamicObject loadOne(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadOne(String selectFields, QFilter[] filters) {
        return queryOne(selectFields, filters);
    }

    // ---- flat reads ----

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters) {
        return queryOriginalArray(selectFields, filters, null);
    }

    public DynamicObject[] queryOriginalArray(String selectFields, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(selectFields, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters) {
        return queryOriginalCollection(selectFields, filters, null);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectFields, QFilter[] filters, String orderBy) {
        return Store.query(entityName, selectFields, nonNull(filters), orderBy, 0, -1);
    }

    public DynamicObject queryOriginalOne(String selectFields, Object pk) {
        return queryOriginalOne(selectFields, byPk(pk));
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter filter) {
        return queryOriginalOne(selectFields, byPk(filter));
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters) {
        return queryOriginalOne(selectFields, filters, null);
    }

    public DynamicObject queryOriginalOne(String selectFields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = Store.query(entityName, selectFields, nonNull(filters), orderBy, 0, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return toDataSet(Store.query(entityName, selectFields, nonNull(filters), null, 0, -1));
    }

    /** Fields of another entity ("haos_adminorgdetail.name") are read through this entity's reference to it. */
    public DataSet queryMultiEntityDataSet(String selectFields, QFilter[] filters, String orderBy, boolean distinct,
                                           int start, int limit) {
        StringBuilder select = new StringBuilder();
        for (String field : selectFields.split(",")) {
            String path = Store.joinPath(entityName, field.trim());
            select.append(select.length() == 0 ? "" : ",").append(path).append(' ').append(field.trim().replace(' ', '_'));
        }
        StringBuilder order = new StringBuilder();
        if (orderBy != null) {
            for (String part : orderBy.split(",")) {
                order.append(order.length() == 0 ? "" : ",").append(Store.joinPath(entityName, part.trim()));
            }
        }
        // distinct drops repeated rows before the page is cut
        DynamicObjectCollection rows = Store.query(entityName, select.toString(), nonNull(filters), order.toString(), 0, -1);
        Set<Map<String, Object>> seen = new HashSet<>();
        rows.removeIf(row -> distinct && !seen.add(row.values()));
        return toDataSet(rows).limit(start, limit > 0 ? limit : rows.size());
    }

    private static DataSet toDataSet(DynamicObjectCollection rows) {
        List<String> fields = rows.getDynamicObjectType().propertyNames();
        List<java.util.Map<String, Object>> maps = new java.util.ArrayList<>();
        for (DynamicObject row : rows) {
            maps.add(row.values());
        }
        return DataSets.fromMaps(fields, maps);
    }

    // ---- counts ----

    public int count(String entity, QFilter[] filters) {
        return Store.count(entity, nonNull(filters));
    }

    public boolean isExists(QFilter filter) {
        return isExists(filter == null ? new QFilter[0] : filter.toArray());
    }

    public boolean isExists(QFilter[] filters) {
        return Store.exists(entityName, nonNull(filters));
    }

    // ---- writes ----

    public DynamicObject[] save(DynamicObject[] objects) {
        return Store.save(entityName, objects);
    }

    public DynamicObject saveOne(DynamicObject object) {
        return save(new DynamicObject[]{object})[0];
    }

    public DynamicObject[] update(DynamicObject[] objects) {
        return save(objects);
    }

    public void delete(Object[] pks) {
        Store.delete(entityName, pks == null ? Collections.emptyList() : Arrays.asList(pks));
    }

    public void delete(Collection<?> pks) {
        Store.delete(entityName, pks);
    }

    public void deleteByFilter(QFilter[] filters) {
        Store.delete(entityName, nonNull(filters));
    }

    private static DynamicObject first(DynamicObject[] rows) {
        return rows.length == 0 ? null : rows[0];
    }
}
