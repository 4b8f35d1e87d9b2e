/*
 * Saves and deletes staffing data through a new StaffServiceImpl per call, which handles detail
 * entries and base records separately.
 */
package kd.hr.haos.business.application.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.application.service.IStaffInfoApplication;
import kd.hr.haos.business.domain.staff.service.IStaffService;
import kd.hr.haos.business.domain.staff.service.impl.StaffServiceImpl;

/**
 * @desc: 编制模型应用实现
 */
public class StaffInfoApplicationImpl implements IStaffInfoApplication {

    /**
     * 编制信息保存服务
     *
     * @param staffDynArr 编制信息数据包
     */
    @Override
    public void saveStaffInfo(DynamicObject[] staffDynArr) {
        // Entries are saved with the "save" action before the base data.
        IStaffService staffService = new StaffServiceImpl();
        // 提交编制明细信息
        staffService.saveEntryData(staffDynArr, "save");
        // 保存编制基础信息
        staffService.saveBaseData(staffDynArr);
    }

    @Override
    public void deleteStaffInfo(DynamicObject[] staffDyns) {
        // Deletion is driven by the packages' "id" values only.
        List<Long> staffIdList = Arrays.stream(staffDyns)
            .map(dyn -> dyn.getLong("id"))
            .collect(Collectors.toList());
        IStaffService staffService = new StaffServiceImpl();
        // Base data is removed before entries, the reverse of the save order.
        staffService.deleteBaseData(staffIdList);
        staffService.deleteEntryData(staffIdList);
    }

}
