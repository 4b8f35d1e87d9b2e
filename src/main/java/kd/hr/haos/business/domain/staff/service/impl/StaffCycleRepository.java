/*
 * Gives one lazily created shared instance that loads every haos_staffcycle record as full
 * objects.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人员周期仓储服务
 */
public class StaffCycleRepository {

    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_staffcycle");

    /**
     * The first call triggers initialisation of the holder class; every later call returns the
     * same object.
     */
    public static StaffCycleRepository getInstance() {
        return StaffCycleInstance.INSTANCE;
    }

    private static class StaffCycleInstance {
        private static StaffCycleRepository INSTANCE = new StaffCycleRepository();
    }

    /**
     * 查询所有人员周期
     */
    public DynamicObject[] loadAllDynamicObjectArray() {
        // The constant 1 = 1 condition restricts nothing, so the result holds every row of
        // haos_staffcycle.
        QFilter alwaysEqualsFilter = new QFilter("1", "=", 1);
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {alwaysEqualsFilter});
    }
}
