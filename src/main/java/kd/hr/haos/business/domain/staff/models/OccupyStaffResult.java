/*
 * Result holder for staff occupation, with one map for duty organizations and one for use
 * organizations, each keyed by string.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 占用编制结果对象
 */
public class OccupyStaffResult {
    /**
     * 职能组织的编制变更情况
     */
    Map<String, Map<String, Object>> dutyOrgMap = new ConcurrentHashMap<>(16);

    /**
     * 使用组织的编制管控情况
     */
    Map<String, Map<String, Object>> useOrgMap = new ConcurrentHashMap<>(16);

    public Map<String, Map<String, Object>> getUseOrgMap() {
        return useOrgMap;
    }

    /**
     * The setters replace a map outright, so the map stays concurrent only if the caller passes a
     * concurrent one.
     */
    public void setUseOrgMap(Map<String, Map<String, Object>> useOrgMap) {
        this.useOrgMap = useOrgMap;
    }

    public Map<String, Map<String, Object>> getDutyOrgMap() {
        return dutyOrgMap;
    }

    public void setDutyOrgMap(Map<String, Map<String, Object>> dutyOrgMap) {
        this.dutyOrgMap = dutyOrgMap;
    }

}
