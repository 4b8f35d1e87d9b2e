/*
 * Reads the admin-org change logs (haos_adminorgchangelog) by version id and writes the effect
 * result back to them.
 */
package kd.hr.haos.business.domain.org.service;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 行政组织变更日志（haos_adminorgchangelog）：一条计划版本（vid）一条日志，记录变更场景、原因与生效结果
 */
public class AdminOrgChangeLogService {

    private final HRBaseServiceHelper logHelper = new HRBaseServiceHelper("haos_adminorgchangelog");

    /**
     * 按版本id加载变更日志
     *
     * @param vids 版本id
     * @return key 版本id，value 变更日志
     */
    public Map<Long, DynamicObject> loadChangeLogMapByVids(Collection<Long> vids) {
        DynamicObject[] logDys = logHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("vid", "in", vids)});
        return Arrays.stream(logDys).collect(Collectors.toMap(dy -> dy.getLong("vid"), Function.identity(), (x, y) -> y));
    }

    /**
     * 回写版本的生效结果
     *
     * @param versions     版本
     * @param effectStatus 生效状态：1 成功，2 失败
     * @param idToMsgMap   版本id对应的错误信息
     */
    public void updateAdminOrgChangeLog(DynamicObject[] versions, String effectStatus, Map<Long, String> idToMsgMap) {
        List<Long> vids = Arrays.stream(versions).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        Map<Long, DynamicObject> logMap = loadChangeLogMapByVids(vids);
        for (Map.Entry<Long, DynamicObject> logEntry : logMap.entrySet()) {
            DynamicObject logDy = logEntry.getValue();
            logDy.set("effectstatus", effectStatus);
            logDy.set("errorinfo", idToMsgMap.getOrDefault(logEntry.getKey(), ""));
        }
        logHelper.update(logMap.values().toArray(new DynamicObject[0]));
    }
}
