/*
 * Loads every haos_adminorgtype record through an always-true filter and indexes them by id, so
 * callers can look up a type without further queries.
 */
package kd.hr.haos.business.domain.org.helper;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 组织形态帮助类
 */
public class OrgTypeHelper {

    public static Map<Long, DynamicObject> getOrgTypeDyMap() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgtype");
        DynamicObject[] orgTypeDys = helper.loadDynamicObjectArray(new QFilter[]{QFilter.of("1 = 1", new Object[0])});
        // Collectors.toMap throws IllegalStateException if two records return the same id.
        return Arrays.stream(orgTypeDys).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity()));
    }
}
