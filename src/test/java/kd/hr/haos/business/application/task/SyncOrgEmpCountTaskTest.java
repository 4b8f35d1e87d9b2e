/*
 * Runs the head-count task from the t2 example job and reads the count table back as org → count.
 * The stored row for 101 starts at 7. A normal run overwrites it in place and adds rows for 102
 * and 103. The other tests vary the structure rows or the `enable` parameter to show which orgs
 * get counted at all.
 */
package kd.hr.haos.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Store;

/** T2: direct head count per admin org, run as the scheduler runs the task (the README's example job). */
class SyncOrgEmpCountTaskTest {

    private static JSONObject exampleJob() throws Exception {
        return JobFiles.job("examples/t2-sync-org-emp-count.json");
    }

    /**
     * `Collectors.toMap` throws on a repeated `useorgbo`, so each comparison also requires one
     * count row per org.
     */
    private static Map<Long, Long> countsByOrg() {
        return Store.rows("haos_stafforgempcount").stream()
                .collect(Collectors.toMap(row -> row.getLong("useorgbo"), row -> row.getLong("count")));
    }

    @Test
    void countsDirectPersonsPerOrgUpdatingTheExistingRow() throws Exception {
        Host.run(exampleJob());

        // 101 has one placed person (its old count 7 is overwritten), 102 two (a non-primary one is
        // not counted), 103 none: it still gets a row with 0.
        assertEquals(Map.of(101L, 1L, 102L, 2L, 103L, 0L), countsByOrg());
        // Row 901 is the stored count row of org 101. The run updates it instead of replacing it,
        // so its id and creator 2 survive.
        List<Long> ids = Store.rows("haos_stafforgempcount").stream().map(row -> row.getLong("id")).collect(Collectors.toList());
        assertTrue(ids.contains(901L), "the existing row keeps its id");
        assertEquals(2L, Store.rows("haos_stafforgempcount").stream()
                .filter(row -> row.getLong("id") == 901L).findFirst().get().getLong("creator"), "and its creator");
    }

    @Test
    void aStructureRowWithoutAnOrgGetsNoCountRow() throws Exception {
        JSONObject job = exampleJob();
        // A structure row whose admin org is 0, placed under org 101. The counts stay exactly as
        // in the plain run, with no row for org 0.
        job.getJSONObject("data").getJSONArray("haos_adminorgstruct").add(JSONObject.parseObject("{\"id\": 14, \"structproject\": {\"id\": 1010},"
                + " \"otclassify\": {\"id\": 1010}, \"adminorg\": {\"id\": 0}, \"parentorg\": {\"id\": 101}, \"structlongnumber\": \"101!0\","
                + " \"startdate\": \"2020-01-01\", \"enddate\": \"2999-12-31\"}"));
        Host.run(job);

        assertEquals(Map.of(101L, 1L, 102L, 2L, 103L, 0L), countsByOrg());
    }

    @Test
    void enableZeroChangesNothing() throws Exception {
        JSONObject job = exampleJob();
        // With `enable` "0" only the stored row of org 101 remains, still holding 7.
        job.getJSONObject("run").getJSONObject("params").put("enable", "0");
        Host.run(job);

        assertEquals(Map.of(101L, 7L), countsByOrg());
    }

    @Test
    void onlyCurrentRowsOfTheAdminStructureAreCounted() throws Exception {
        JSONObject job = exampleJob();
        // The second structure row now ends 2021-01-01 and the third belongs to project 1020. Only
        // org 101 is counted after the edited list is put back into the data.
        List<JSONObject> structs = job.getJSONObject("data").getJSONArray("haos_adminorgstruct").toJavaList(JSONObject.class);
        structs.get(1).put("enddate", "2021-01-01");
        structs.get(2).put("structproject", JSONObject.parseObject("{\"id\": 1020}"));
        job.getJSONObject("data").put("haos_adminorgstruct", structs);
        Host.run(job);

        assertEquals(Map.of(101L, 1L), countsByOrg());
    }
}
