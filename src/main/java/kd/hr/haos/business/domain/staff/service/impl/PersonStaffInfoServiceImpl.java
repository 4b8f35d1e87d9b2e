/*
 * Thin service over haos_personstaffinfo that converts lists to arrays and saves, updates or
 * deletes them through the helper without further checks or default values.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.staff.service.IPersonStaffInfoService;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Description 人员主仓库Service接口实现类
 *
 */
public class PersonStaffInfoServiceImpl implements IPersonStaffInfoService, OrgStaffConstants {

    protected HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_personstaffinfo");

    @Override
    public void save(List<DynamicObject> personStaffInfoList) {
        serviceHelper.save(personStaffInfoList.toArray(new DynamicObject[0]));
    }

    @Override
    public void update(List<DynamicObject> personStaffInfoList) {
        serviceHelper.update(personStaffInfoList.toArray(new DynamicObject[0]));
    }

    @Override
    public void deleteByIds(List<Long> ids) {
        // Removes every record whose id is in the list with one filter-based delete.
        QFilter idsFilter = new QFilter("id", "in", ids);
        serviceHelper.deleteByFilter(new QFilter[]{idsFilter});
    }
}
