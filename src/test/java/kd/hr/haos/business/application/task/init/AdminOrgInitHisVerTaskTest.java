/*
 * Runs the org-init history-version job from a JSON job file and checks the haos_adminorgstruct
 * rows it writes, read back per org by line as one string per time slice. The first test checks
 * that a parent change in 2022 cuts the moved org's line and its child's line, and gives each
 * slice its own long number, sort code, level and leaf flag. The second checks that stored rows
 * reused by the job are renumbered and that the run returns within a time bound. The third adds a
 * two-org cycle to the job data and expects the error message in each of its two report modes,
 * with nothing numbered.
 */
package kd.hr.haos.business.application.task.init;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeout;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.haos.business.JobFiles;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Host;
import standin.Store;

/** T1: the structure rows of initialised orgs recomputed per time slice (long number, sort code, level). */
class AdminOrgInitHisVerTaskTest {

    /** An org's structure rows in date order as "start..end parent sln sortcode level". */
    static List<String> line(long orgId) {
        // Filters every stored structure row down to one org, sorts them by startdate and formats
        // each as "start..end parent longnumber sortcode level"; an org without rows gives an
        // empty list.
        return Store.rows("haos_adminorgstruct").stream().filter(row -> row.getLong("adminorg") == orgId)
                .sorted(Comparator.comparing((DynamicObject row) -> row.getDate("startdate")))
                .map(row -> HRDateTimeUtils.formatDate(row.getDate("startdate")) + ".." + HRDateTimeUtils.formatDate(row.getDate("enddate"))
                        + " " + row.getLong("parentorg") + " " + row.getString("structlongnumber") + " " + row.getString("sortcode")
                        + " " + row.getInt("level"))
                .collect(Collectors.toList());
    }

    @Test
    void longNumbersFollowEachSliceOfTheTree() throws Exception {
        JobFiles.run("t1-admin-org-init-his-ver.json");

        // 103 moves from 101 to 102 in 2022; 104 below it follows, so both lines are cut there and
        // the old unnumbered rows are gone.
        assertEquals(List.of("2020-01-01..2021-12-31 101 101!103 00001!00002 2",
                "2022-01-01..2999-12-31 102 101!102!103 00001!00001!00001 3"), line(103));
        // In each slice 104's long number and sort code are 103's with one segment added, and its
        // level is 103's plus one: 3 before 2022 and 4 after.
        assertEquals(List.of("2020-01-01..2021-12-31 103 101!103!104 00001!00002!00001 3",
                "2022-01-01..2999-12-31 103 101!102!103!104 00001!00001!00001!00001 4"), line(104));
        assertEquals(List.of("2020-01-01..2999-12-31 101 101!102 00001!00001 2"), line(102));
        assertEquals(1, line(101).size());
        // Only the prefix is compared for the root, so its level and anything after it are left
        // open; its parent reads as 0.
        assertTrue(line(101).get(0).startsWith("2020-01-01..2999-12-31 0 101 00001 "));
        // 104 never has a child; 103 has one in every slice.
        assertTrue(Store.rows("haos_adminorgstruct").stream().filter(row -> row.getLong("adminorg") == 104L)
                .allMatch(row -> row.getBoolean("isleaf")));
        // The leaf flag is checked on all of an org's rows, so a single slice with a stale flag
        // fails the test.
        assertTrue(Store.rows("haos_adminorgstruct").stream().filter(row -> row.getLong("adminorg") == 103L)
                .noneMatch(row -> row.getBoolean("isleaf")));
    }

    /**
     * assertTimeout runs the job on the calling thread and fails only once it has returned after
     * more than ten seconds, so a run that never ends hangs the test instead of failing it.
     */
    @Test
    void keptRowsAreRenumberedAndTheRunEndsWithTheirParallelStream() {
        // Two stored rows are reused, so they are gathered by a parallel stream; the run must not wait for its workers.
        assertTimeout(Duration.ofSeconds(10), () -> JobFiles.run("t1-admin-org-init-kept-rows.json"));

        // Root 201 keeps one row at level 1, and 202 below it gets the long number R!P with one
        // sort-code segment per level.
        assertEquals(List.of("2015-01-01..2999-12-31 0 R 00001 1"), line(201));
        assertEquals(List.of("2015-01-01..2999-12-31 201 R!P 00001!00001 2"), line(202));
    }

    @Test
    void aCycleIsReportedFirstOrAfterAllSlicesAndNothingIsSaved() throws Exception {
        JSONObject job = JobFiles.job("t1-admin-org-init-his-ver.json");
        JSONObject data = job.getJSONObject("data");
        data.getJSONArray("haos_adminorg").add(JSON.parseObject("{\"id\": 105, \"number\": \"E\", \"name\": \"Loop E\", \"structnumber\": \"105\", \"initdatasource\": \"1\"}"));
        data.getJSONArray("haos_adminorg").add(JSON.parseObject("{\"id\": 106, \"number\": \"F\", \"name\": \"Loop F\", \"structnumber\": \"106\", \"initdatasource\": \"1\"}"));
        // Rows 16 and 17 make 105 and 106 each other's parent from 2021-01-01, so every slice from
        // then on holds a cycle; the first of these ends on 2021-12-31 because 103 moves on
        // 2022-01-01.
        data.getJSONArray("haos_adminorgstruct").add(JSON.parseObject("{\"id\": 16, \"structproject\": {\"id\": 1010}, \"adminorg\": {\"id\": 105, \"$entity\": \"haos_adminorg\"},"
                + " \"parentorg\": {\"id\": 106}, \"startdate\": \"2021-01-01\", \"enddate\": \"2999-12-31\"}"));
        data.getJSONArray("haos_adminorgstruct").add(JSON.parseObject("{\"id\": 17, \"structproject\": {\"id\": 1010}, \"adminorg\": {\"id\": 106, \"$entity\": \"haos_adminorg\"},"
                + " \"parentorg\": {\"id\": 105}, \"startdate\": \"2021-01-01\", \"enddate\": \"2999-12-31\"}"));

        KDBizException first = assertThrows(KDBizException.class, () -> Host.run(job));
        // The default report stops at the first slice with a cycle and names its date range, then
        // the orgs in it as id|name|number.
        assertTrue(first.getMessage().startsWith("LocalDateRange:2021-01-01/2021-12-31,org cycle:"), first.getMessage());
        assertTrue(first.getMessage().contains("105|Loop E|E") && first.getMessage().contains("106|Loop F|F"), first.getMessage());
        // No stored row has a long number, so the run that failed saved none of its results.
        assertTrue(Store.rows("haos_adminorgstruct").stream().allMatch(row -> row.getString("structlongnumber") == null));

        // The same mutated job is run again with the config value orgInitHisVerLoopCheckLog set to
        // 1, and then a single summary error is expected instead of the per-slice one.
        data.put("haos_odcconfigparam", JSON.parseArray("[{\"id\": 1, \"number\": \"orgInitHisVerLoopCheckLog\", \"value\": \"1\"}]"));
        KDBizException all = assertThrows(KDBizException.class, () -> Host.run(job));
        assertTrue(all.getMessage().startsWith("The organization has multiple rings"), all.getMessage());
    }
}
