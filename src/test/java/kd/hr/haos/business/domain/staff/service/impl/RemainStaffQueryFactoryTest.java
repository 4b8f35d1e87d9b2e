package kd.hr.haos.business.domain.staff.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;

/**
 * S6 (job s6-remain-staff.json): the remaining-staff list of plan 2 (yearly figures) lists the duty org Plant and the
 * use orgs Plant, Plant East and Stores, in the orgs' sort-code order, counted and paged as the list page does.
 */
class RemainStaffQueryFactoryTest {

    /** The job's results: its count, then "org number, stafftype" of each row of its page. */
    @SuppressWarnings("unchecked")
    private static List<Object> countAndPage(JSONObject job) throws Exception {
        List<Object> results = (List<Object>) Host.run(job).get("result");
        List<Object> page = ((List<Map<String, Object>>) results.get(3)).stream()
                .map(row -> row.get("adminorg.number") + " " + row.get("stafftype")).collect(Collectors.toList());
        return List.of(results.get(2), page);
    }

    /** The job with the list's filter and the page's start and limit set for both queries. */
    private static JSONObject job(String filter, int start, int limit) throws Exception {
        JSONObject job = JobFiles.job("s6-remain-staff.json");
        for (int call : new int[] {2, 4}) {
            JSONObject query = job.getJSONObject("run").getJSONArray("calls").getJSONObject(call).getJSONArray("args").getJSONObject(0);
            query.getJSONArray("filters").add(JSON.parseObject(filter));
            query.putAll(Map.of("start", start, "limit", limit));
        }
        return job;
    }

    @Test
    void countAndPageListTheDutyOrgAndTheUseOrgsInSortCodeOrder() throws Exception {
        assertEquals(List.of(4, List.of("D203 2", "D204 2")), countAndPage(JobFiles.job("s6-remain-staff.json")));
        assertEquals(List.of(4, List.of("D203 1", "D203 2", "D204 2", "D205 2")),
                countAndPage(job("{\"property\": \"staff\", \"cp\": \"=\", \"value\": 2}", 0, 10)));
    }

    @Test
    void anOrgPickedInTheFilterAndAStaffTypeNarrowTheList() throws Exception {
        assertEquals(List.of(1, List.of("D204 2")), countAndPage(job("{\"property\": \"adminorg.id\", \"cp\": \"in\", \"value\": [204]}", 0, 10)));
        assertEquals(List.of(1, List.of("D203 1")), countAndPage(job("{\"property\": \"stafftype\", \"cp\": \"=\", \"value\": 1010}", 0, 10)));
        // a staff type as the list's only filter
        JSONObject onlyStaffType = job("{\"property\": \"stafftype\", \"cp\": \"=\", \"value\": 1010}", 0, 10);
        for (int call : new int[] {2, 4}) {
            onlyStaffType.getJSONObject("run").getJSONArray("calls").getJSONObject(call).getJSONArray("args").getJSONObject(0).getJSONArray("filters").remove(0);
        }
        assertEquals(List.of(1, List.of("D203 1")), countAndPage(onlyStaffType));
    }
}
