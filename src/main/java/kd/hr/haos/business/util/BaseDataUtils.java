/*
 * Loads every record of a base data entity that matches a filter into a map keyed by id, and the
 * one-argument form keeps enabled records only. Ids are queried first, then the full objects are
 * loaded in batches through BatchExecuteUtils.
 */
package kd.hr.haos.business.util;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.common.util.BatchExecuteUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseDataUtils {

    /**
     * 生效的数据才需要，  全量通用函数
     * @param baseDataName 基础资料实体标识
     * @return id到基础资料的映射
     */
    public static Map<Long, DynamicObject> getBaseDataMap(String baseDataName) {
        QFilter enableFilter = new QFilter("enable", "=", "1");
        return getBaseDataMap(baseDataName, enableFilter);
    }

    public static Map<Long, DynamicObject> getBaseDataMap(String baseDataName, QFilter otherFilter) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(baseDataName);
        // The always-true filter is a base to AND the optional filter onto; a null otherFilter
        // loads every record.
        QFilter filter = QFilter.of("1 = 1");
        if (otherFilter != null) {
            filter.and(otherFilter);
        }
        DynamicObject[] idDys = helper.queryOriginalArray("id", new QFilter[]{filter});
        List<Long> ids = Arrays.stream(idDys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        Map<Long, DynamicObject> tempOrgMap = Maps.newHashMapWithExpectedSize(ids.size());
        // Each batch of ids is loaded as full objects and mapped by id. tempOrgMap is handed over
        // together with the ids and then returned.
        new BatchExecuteUtils().batchExecute(tempOrgMap, ids, tempOrgIds -> {
            return Arrays.stream(helper.loadDynamicObjectArray(tempOrgIds.toArray()))
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy));
        });
        return tempOrgMap;
    }

}
