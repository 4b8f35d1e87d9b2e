/*
 * Each test loads the A1 example job, replaces the method and arguments in its "run" section, runs
 * it through Host.run and checks the "result" it returns. levelInfo fixes the query date to
 * 2024-06-01 and the project to 0, so the tests vary only the ids, numbers and level. Results come
 * back keyed, as text, by the id or number that was asked for.
 */
package kd.hr.haos.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.hr.haos.business.JobFiles;
import standin.Host;

/** A1: org info at a structure level, and boids by version ids, called as other modules call IAdminOrgApplication. */
class AdminOrgNewApplicationImplTest {

    /**
     * The file is parsed anew on each call, so edits one test makes to the job never reach
     * another.
     */
    private static JSONObject job(String method, Object... args) throws Exception {
        JSONObject job = JobFiles.job("examples/a1-assign-level-org-info.json");
        job.getJSONObject("run").put("method", method);
        job.getJSONObject("run").put("args", new JSONArray(Arrays.asList(args)));
        return job;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> levelInfo(Object ids, Object numbers, int level) throws Exception {
        // Arguments are passed in the order ids, numbers, level, date, project id; the cast is
        // unchecked because the result is read as a plain Object.
        Object result = Host.run(job("queryAssignLevelOrgInfoByIdAndStrProId", ids, numbers, level, "2024-06-01", 0))
                .get("result");
        return (Map<String, Map<String, Object>>) result;
    }

    @Test
    void findsTheAncestorAtTheLevelByIdsThenByNumbers() throws Exception {
        Map<String, Map<String, Object>> byIds = levelInfo(List.of(3, 4), null, 2);
        assertEquals(2L, byIds.get("3").get("id"), "A1's level-2 ancestor is A");
        assertEquals("B", byIds.get("4").get("number"), "B is itself at level 2");
        assertEquals(1010L, byIds.get("3").get("structproject"), "project 0 falls back to the admin structure");

        Map<String, Map<String, Object>> byNumbers = levelInfo(null, List.of("A1", "B"), 2);
        assertEquals("Dept A", byNumbers.get("A1").get("name"));
        assertEquals(2, byNumbers.size());
    }

    @Test
    void orgsAboveTheLevelAreLeftOutAndNoKeysIsAnError() throws Exception {
        Map<String, Map<String, Object>> atLevel3 = levelInfo(List.of(2, 3), null, 3);
        assertEquals(List.of("3"), List.copyOf(atLevel3.keySet()), "A (level 2) has no level-3 ancestor");
        assertEquals(3L, atLevel3.get("3").get("id"));
        // With both key lists empty, the call fails with KDBizException instead of returning an
        // empty map.
        assertThrows(KDBizException.class, () -> levelInfo(List.of(), List.of(), 2));
    }

    @Test
    void boidsOfVersionsAreDistinct() throws Exception {
        JSONObject job = job("queryAdminBoIdByIds", List.of(2, 5));
        // Adds a second version row, id 5, with boid 2 like row 2, so ids 2 and 5 resolve to one
        // boid and the result holds it once.
        job.getJSONObject("data").getJSONArray("haos_adminorgdetail").add(JSON.parseObject(
                "{\"id\": 5, \"boid\": 2, \"number\": \"A\", \"otclassify\": {\"id\": 1010}}"));
        assertEquals(List.of(2L), Host.run(job).get("result"));
    }
}
