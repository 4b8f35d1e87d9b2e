/*
 * Calls the position query service through Host.run on the q6 positions job, replacing the method
 * and arguments for each test. The ids of the returned positions are compared as sets, so neither
 * order nor repeats matter.
 */
package kd.hr.haos.business.infrastructure.client.position;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;

/** Q6: positions of orgs from hbpm, standard positions dropped. */
class HaosPositionQueryServiceTest {

    private static JSONObject job(String method, String args) throws Exception {
        JSONObject job = JobFiles.job("q6-positions.json");
        job.getJSONObject("run").put("method", method);
        job.getJSONObject("run").put("args", JSON.parseArray(args));
        return job;
    }

    @SuppressWarnings("unchecked")
    private static Set<Object> ids(Object positions) {
        // Each result is a list of position maps, and only their ids are kept.
        return ((List<Map<String, Object>>) positions).stream().map(p -> p.get("id")).collect(Collectors.toSet());
    }

    @Test
    void currentNonStandardPositionsOfTheOrgs() throws Exception {
        // Among the positions of orgs 101 and 102, only 1 and 4 are both current and non-standard.
        assertEquals(Set.of(1L, 4L), ids(Host.run(job("queryPositionUnderAdminorg", "[[101, 102]]")).get("result")));
    }

    @Test
    @SuppressWarnings("unchecked")
    void leaderPositionsOnADateGroupedByOrgBoid() throws Exception {
        // Org 102 is passed twice but appears once as a key. Org 101 is absent from the map
        // instead of holding an empty list, since no position matches it on 2021-06-01.
        Map<Object, Object> byOrg = (Map<Object, Object>) Host.run(
                job("queryPositionHisUnderAdminOrg", "[[101, 102, 102], \"2021-06-01\"]")).get("result");

        assertEquals(Set.of(102L), byOrg.keySet());
        assertEquals(Set.of(3L), ids(byOrg.get(102L)));
    }
}
