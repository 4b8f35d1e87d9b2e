/*
 * Loads haos_remainstafflist records that match a filter list, through one shared instance. The
 * holder class creates INSTANCE on the first getInstance call, so every caller uses the same
 * service helper.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RemainStaffRepository {

    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_remainstafflist");
    public DynamicObject[] load(List<QFilter> qFilterList) {
        return serviceHelper.loadDynamicObjectArray(QFilterHelper.convert2Array(qFilterList));
    }

    private static class RemainStaffRepositoryInstance {
        private static RemainStaffRepository INSTANCE = new RemainStaffRepository();
    }

    public static RemainStaffRepository getInstance(){
        return RemainStaffRepositoryInstance.INSTANCE;
    }
}
