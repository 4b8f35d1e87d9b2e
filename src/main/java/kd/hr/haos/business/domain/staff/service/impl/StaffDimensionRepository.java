/*
 * Reads and saves haos_dynamicdimension records through one shared instance. It offers full loads
 * and lookups by id, staffdimension value, staffbill or mappersoninfo. listAllDimension keeps its
 * result in a thread-local, so later calls on the same thread skip the query until saveDyns clears it.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @Description 组织人员多维度分录仓储服务
 */
public class StaffDimensionRepository {

    /**
     * Per-thread cache for listAllDimension; saveDyns clears it, so the next call on the thread
     * reads the saved dimensions.
     */
    private final static ThreadLocal<DynamicObject[]> dimLocal = new ThreadLocal<>();

    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_dynamicdimension");

    /**
     * 内部类实现单例模式
     */
    private static class StaffDimensionInstance {
        private static StaffDimensionRepository INSTANCE = new StaffDimensionRepository();
    }

    /**
     * 静态方法返回单例对象
     */
    public static StaffDimensionRepository getInstance() {
        return StaffDimensionInstance.INSTANCE;
    }

    /**
     * 查询所有人员维度分录
     */
    public DynamicObject[] loadAllDynamicObjectArray() {
        QFilter alwaysEqualsFilter = new QFilter("1", "=", 1);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{alwaysEqualsFilter});
    }

    /**
     * 查询所有人员维度（排除1010、1020、1050），结果按线程缓存
     */
    public DynamicObject[] listAllDimension() {
        // Returns the cached array itself, so changes one caller makes to its objects are seen by
        // later callers on the same thread.
        if (dimLocal.get() != null) {
            return dimLocal.get();
        }
        QFilter excludeQfilter = new QFilter("id", "not in",
                Lists.newArrayList(Long.valueOf(1010L),
                        Long.valueOf(1020L),
                        Long.valueOf(1050L)));
        DynamicObject[] dims = serviceHelper.loadDynamicObjectArray(new QFilter[] {excludeQfilter});
        // If the load returned null, null is stored, and the next call on this thread queries
        // again.
        dimLocal.set(dims);
        return dims;
    }

    /**
     * 通过维度标识查询维度值字段staffdimension
     */
    public DynamicObject getDimensionByIdentify(String dimensionIdentify) {
        String field = "id,number,name,staffdimension,basedata";
        QFilter dimensionIdentifyQFilter = new QFilter("staffdimension", "=", dimensionIdentify);
        // queryOne yields a single record holding only the five listed fields, matched on
        // staffdimension equal to the given identify value.
        return serviceHelper.queryOne(field, new QFilter[]{dimensionIdentifyQFilter});
    }

    /**
     * 查询staffbill对应的非组合维度的动态维度
     */
    public DynamicObject[] queryStaffDynamicdimensionByStaffbill(String staffbill) {
        QFilter staffbillFilter = new QFilter("entryentity.staffbill", "=", staffbill);
        // Both conditions must hold: an entry row with this staffbill, and iscombdim equal to 0.
        staffbillFilter.and(new QFilter("iscombdim", "=", "0"));
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{staffbillFilter});
    }

    /**
     * 通过维度id查询维度
     */
    public DynamicObject getDimensionById(long id) {
        QFilter idQfilter = new QFilter("id", "=", id);
        return serviceHelper.loadDynamicObject(new QFilter[]{idQfilter});
    }

    /**
     * 通过人员信息id查询辅助信息开始和结束标志属性
     */
    public DynamicObject queryDateFlagByMappersoninfo(String mappersoninfo) {
        String field = "staffstartflag,staffendflag";
        QFilter mappersoninfoQfilter = new QFilter("mappersoninfo", "=", mappersoninfo);
        // Only staffstartflag and staffendflag are fetched, for the first row whose mappersoninfo
        // equals the argument.
        return serviceHelper.queryOne(field, new QFilter[]{mappersoninfoQfilter});
    }

    /**
     * 保存数据
     */
    public void saveDyns(DynamicObject[] dims) {
        serviceHelper.save(dims);
        dimLocal.remove();
    }
}
