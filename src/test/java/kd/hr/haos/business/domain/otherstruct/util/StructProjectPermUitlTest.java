/*
 * Runs job x3-struct-project-perm.json with the structure type id placed in the run's first
 * argument, and reads the report that Host.run returns. Its "result" entry holds the permission
 * map, and its "sent" entry lists the calls made, each with a "details" list.
 */
package kd.hr.haos.business.domain.otherstruct.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;

/** X3: may the user maintain a structure type's orgs, roles and role holders (the platform stand-in permits). */
class StructProjectPermUitlTest {

    private static Map<String, Object> run(long structTypeId) throws Exception {
        JSONObject job = JobFiles.job("x3-struct-project-perm.json");
        // set(0, …) replaces the first argument, so 9999 runs the same job for an id that has no
        // structure type.
        job.getJSONObject("run").getJSONArray("args").set(0, structTypeId);
        return Host.run(job);
    }

    @Test
    void checksViewOnTheTypesThreeEntitiesAndTheDataPermissionOnce() throws Exception {
        Map<String, Object> report = run(1030L);

        assertEquals(Map.of("result", true, "maintainorg", true, "maintainrole", true, "maintainperson", true), report.get("result"));
        @SuppressWarnings("unchecked")
        List<String> checks = ((List<Map<String, List<Object>>>) report.get("sent")).stream()
                .map(sent -> sent.get("details").get(0) + " " + sent.get("details").get(sent.get("details").size() - 2))
                .collect(Collectors.toList());
        // getAllPermOrgs appears once, right after the org form's view check.
        assertEquals(List.of("checkPermission haos_othadminorg_st01", "getAllPermOrgs haos_othadminorg_st01",
                "checkPermission haos_othrole_st01", "checkPermission haos_othemproleorgrel_st01"), checks);
    }

    @Test
    void anUnknownStructureTypeIsNotPermitted() throws Exception {
        // The map holds only "result" set to false; none of the maintain flags appear.
        assertEquals(Map.of("result", false), run(9999L).get("result"));
    }
}
