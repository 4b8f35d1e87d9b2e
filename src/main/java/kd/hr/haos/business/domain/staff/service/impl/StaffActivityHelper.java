/*
 * Builds lookup maps over all staff activity records loaded from the haos_staffactivity cache with
 * no filter. One map keys each record by its number, the other by its id. Each method loads the
 * cache again on every call.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class StaffActivityHelper {

    /**
     * 取得所有人员状态事件信息
     * @return DynamicObject<number,staff activity>
     */
    public static Map<String, DynamicObject> getStaffActivityMap(){
        Map<Object, DynamicObject> result = BusinessDataServiceHelper.loadFromCache("haos_staffactivity", new QFilter[0]);
        // Collectors.toMap throws IllegalStateException on a repeated key, so two records with the
        // same number make this call fail.
        return result.entrySet().stream().collect(Collectors.toMap(staffActivity->staffActivity.getValue().getString("number"),staffActivity->staffActivity.getValue()));
    }

    /**
     * 取得所有人员状态事件信息
     * @return DynamicObject<id,staff activity>
     */
    public static Map<Long, DynamicObject> getStaffActivityIdToDynMap(){
        Map<Object, DynamicObject> result = BusinessDataServiceHelper.loadFromCache("haos_staffactivity", new QFilter[0]);
        return result.entrySet().stream().collect(Collectors.toMap(staffActivity->staffActivity.getValue().getLong("id"),staffActivity->staffActivity.getValue()));
    }
}
