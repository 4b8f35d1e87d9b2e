/*
 * Wraps one HRBaseServiceHelper, bound to the entity name given at construction, and exposes the
 * save, update, delete, load and query calls that subclasses build on. Id-based lookups all wrap
 * the keys in one "id" filter before delegating. Reusable filters cover enable flags and date
 * ranges. Every instance method uses the same helper, so a subclass always works against the
 * single entity chosen in its constructor.
 */
package kd.hr.haos.business.domain.common.service.impl;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.IRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * description: 组织发展领域的全局性仓库基类.
 * @see kd.hr.hbp.business.servicehelper.HRBaseServiceHelper
 *
 */
public class HAOSBaseRepository implements IRepository{

    /**
     * Set once by the constructor and read by subclasses through this protected field, so every
     * call targets the same entity.
     */
    protected HRBaseServiceHelper serviceHelper;

    public HAOSBaseRepository(final String entityName) {
        serviceHelper = new HRBaseServiceHelper(entityName);
    }

    /**
     * 保存数据.
     *
     * @param dynamicObjects 要保存的dynamicObjects
     */
    public void save(DynamicObject[] dynamicObjects) {
        serviceHelper.save(dynamicObjects);
    }

    /**
     * 保存一条数据.
     *
     * @param dynamicObject 要保存的dynamicObject
     */
    public void saveOne(DynamicObject dynamicObject) {
        serviceHelper.saveOne(dynamicObject);
    }

    public HRBaseServiceHelper getServiceHelper() {
        return serviceHelper;
    }

    /**
     * 生成只包含指定字段的空对象
     * @param fieldList 字段列表
     * @return 空对象
     */
    public DynamicObject genEmptyDy(List<String> fieldList) {
        // The sub-type holds only the listed fields, so setting any other property on the returned
        // object is not backed by this type.
        DynamicObjectType subDataEntityType = EntityMetadataCache.getSubDataEntityType(serviceHelper.getEntityName(),
                fieldList);
        return new DynamicObject(subDataEntityType);
    }

    public DynamicObject genEmptyDy() {
        return serviceHelper.generateEmptyDynamicObject();
    }

    public DynamicObject queryOriginalOneByPk(String selectFields, Object pk) {
        return this.serviceHelper.queryOriginalOne(selectFields, pk);
    }

    public DynamicObject[] queryOriginalByPks(final String selectFields, final Collection<Long> pks) {
        // All id-list lookups build the same "in" filter, so an empty key collection is passed on
        // unchanged to the helper.
        QFilter idFilter = new QFilter("id", "in", pks);
        return this.serviceHelper.queryOriginalArray(selectFields, new QFilter[]{idFilter});
    }

    public DynamicObjectCollection queryOriginalColByPks(final String selectFields, final Collection<Long> pks) {
        QFilter idFilter = new QFilter("id", "in", pks);
        return this.serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{idFilter});
    }

    public DynamicObjectCollection queryColByPks(final String selectFields, final Collection<Long> pks,final String orderBys) {
        QFilter idFilter = new QFilter("id", "in", pks);
        // orderBys is passed through as the ordering clause of the query and is not checked here.
        return this.serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{idFilter}, orderBys);
    }

    /**
     * 根据主键查询对象.
     *
     * @param fields 要查询的字段
     * @param pk     主键
     * @return 查询到的数据
     */
    public DynamicObject queryByPk(final String fields, final Object pk) {
        // Matches on "=" rather than "in", so pk is expected to be a single key value, not a
        // collection.
        QFilter idFilter = new QFilter("id", "=", pk);
        return serviceHelper.queryOne(fields, new QFilter[]{idFilter});
    }


    /**
     * 根据主键集合查询对象.
     *
     * @param fields 要查询的字段
     * @param pks    主键集合
     * @return 查询到的对象数组
     */
    public DynamicObject[] queryByPks(final String fields, final Collection<Long> pks) {
        QFilter idFilter = new QFilter("id", "in", pks);
        return serviceHelper.query(fields, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryByFilter(final String fields, final QFilter qFilter, final String order) {
        // The always-true base lets a null qFilter load every row of the entity, while a non-null
        // one is appended with and.
        QFilter filter = QFilter.of("1 = 1");
        if (qFilter != null) {
            filter.and(qFilter);
        }
        return serviceHelper.load(fields, new QFilter[]{filter}, order);
    }

    /**
     * 根据id加载对象
     *
     * @param idSet id集合
     * @return dynamicObject[]
     */
    public DynamicObject[] loadByIds(Collection<Long> idSet) {
        // Unlike queryByPks, which takes a field list, this goes through loadDynamicObjectArray
        // with only the id filter.
        QFilter idFilter = new QFilter("id", "in", idSet);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter});
    }

    /**
     * 根据过滤条件加载对象
     *
     * @param qFilter 过滤条件
     * @return DynamicObject[]
     */
    public DynamicObject[] loadByQFilter(QFilter qFilter) {
        // Same always-true base as queryByFilter: passing null loads the whole entity.
        QFilter filter = QFilter.of("1 = 1");
        if (qFilter != null) {
            filter.and(qFilter);
        }
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
    }

    public Object[] update(final DynamicObject[] dynamicObjects) {
        return this.serviceHelper.update(dynamicObjects);
    }

    /**
     * 根据ids删除数据
     *
     * @param ids ids
     */
    public void deleteByIds(Object[] ids) {
        serviceHelper.delete(ids);
    }

    /**
     * 启用数据过滤条件.
     * @return qfilter
     */
    public QFilter enabledFilter() {
        // The enable flag is compared as the string "1", and disabledFilter below uses "0".
        return new QFilter("enable", "=","1");
    }

    /**
     * 停用数据过滤条件.
     * @return qfilter
     */
    public QFilter disabledFilter() {
        return new QFilter("enable", "=","0");
    }

    /**
     * 生效日期 <= accessDate
     *
     * @param bsed accessDate
     * @return QFilter
     */
    public QFilter startDateFilter(Date bsed) {
        // Truncating to the day means a value of 15:30 on some day becomes midnight of that day,
        // so a record whose startdate is that day still matches "<=".
        Date date = HRDateTimeUtils.truncateDate(bsed);
        return new QFilter("startdate", "<=", date);
    }

    /**
     * 失效日期 >= accessDate
     *
     * @param blsed accessDate
     * @return endDateFilter
     */
    public QFilter endDateFilter(Date blsed) {
        // Truncated the same way, so "enddate >= date" keeps records that end on the given day.
        Date date = HRDateTimeUtils.truncateDate(blsed);
        return new QFilter("enddate", ">=", date);
    }

}
