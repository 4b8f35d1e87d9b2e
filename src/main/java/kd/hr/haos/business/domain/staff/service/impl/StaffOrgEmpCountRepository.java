/*
 * Reads and saves haos_stafforgempcount records, which hold count and containsubcount per
 * useorgbo, through one lazily created shared instance.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StaffOrgEmpCountRepository {

    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_stafforgempcount");

    public static StaffOrgEmpCountRepository getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Returns a new object of the haos_stafforgempcount entity for callers to fill in and pass to
     * saveStaffEmpCount.
     */
    public DynamicObject generateEmptyDynamicObject() {
        return serviceHelper.generateEmptyDynamicObject();
    }

    public DynamicObject[] queryStaffEmpCountByOrgId(List<Long> orgIds) {
        // Matches rows whose useorgbo is any of orgIds and fetches only the listed fields,
        // including the creator and modifier fields.
        QFilter filter = new QFilter("useorgbo", "in", orgIds);
        DynamicObject[] hrbsRspbaseElements =
                serviceHelper.query(
                        "id, useorgbo, count, containsubcount, createtime, creator, modifytime, modifier",
                        new QFilter[] {filter});
        return hrbsRspbaseElements;
    }

    public void saveStaffEmpCount(DynamicObject[] dynamicObjects) {
        serviceHelper.save(dynamicObjects);
    }

    private static class Instance {
        private static StaffOrgEmpCountRepository INSTANCE = new StaffOrgEmpCountRepository();
    }
}
