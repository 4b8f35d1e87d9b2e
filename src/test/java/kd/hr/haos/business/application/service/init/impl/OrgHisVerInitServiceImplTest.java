/*
 * Saves initial history versions of an admin org from the a11 job and checks the version, relation
 * and structure rows written beside them. `rows` turns one entity's non-current, not-deleted rows
 * of an org into sorted "start..end field…" lines, and `day` formats one date field. The first
 * test then runs the task that numbers the structure rows and checks their long numbers and sort
 * codes.
 */
package kd.hr.haos.business.application.service.init.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.application.task.init.AdminOrgInitHisVerTask;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Host;
import standin.Store;

/** A11: initial history versions of an org saved with their relation and structure rows (then T1 numbers them). */
class OrgHisVerInitServiceImplTest {

    private static String day(DynamicObject row, String field) {
        return HRDateTimeUtils.formatDate(row.getDate(field));
    }

    /**
     * Keeps rows of the given org whose `iscurrentversion` is false and whose `datastatus` is not
     * "-2", and sorts them by the start field. Each row becomes its start and end days followed by
     * the listed fields, e.g. "2015-01-01..2999-12-31 201".
     */
    private static List<String> rows(String entity, String orgField, long orgId, String start, String end, String... fields) {
        return Store.rows(entity).stream().filter(row -> row.getLong(orgField) == orgId)
                .filter(row -> !row.getBoolean("iscurrentversion") && !"-2".equals(row.getString("datastatus")))
                .sorted(Comparator.comparing((DynamicObject row) -> row.getDate(start)))
                .map(row -> day(row, start) + ".." + day(row, end) + List.of(fields).stream()
                        .map(f -> " " + row.getString(f)).collect(Collectors.joining()))
                .collect(Collectors.toList());
    }

    @Test
    void versionsBeforeTheParentExistAreSplitOffAndTheStructureFollows() throws Exception {
        JobFiles.run("a11-save-org-his-version.json");

        // The parent 201 starts on 2015-01-01: the first given version is cut there and its earlier
        // part has no parent; the stored version from 2023 stays and is still the current one.
        assertEquals(List.of("2010-01-01..2014-12-31 0 Sales (old) 1", "2015-01-01..2015-12-31 201 Sales (old) 1",
                "2016-01-01..2022-12-31 201 Sales (mid) 1", "2023-01-01..2999-12-31 201 Sales 1"),
                rows("haos_adminorgdetail", "boid", 202, "bsed", "bsled", "parentorg", "name", "datastatus"));
        DynamicObject current = Store.find("haos_adminorgdetail", 202L);
        // The row with id 202 records source version 2021 and takes 2010-01-01, the earliest
        // version start, as its first effective date.
        assertEquals(List.of(2021L, "2010-01-01"), List.of(current.getLong("sourcevid"), day(current, "firstbsed")));
        // Disabled from its own start.
        assertEquals(1L, Store.rows("haos_adminorgdetail").stream()
                .filter(row -> "2016-01-01".equals(day(row, "disabledate"))).count());
        // One subordination row from the parent's first day, taking the stored row's end.
        assertEquals(List.of("2015-01-01..2999-12-31 201"), rows("haos_orgteamcooprel", "org", 202, "startdate", "enddate", "cooporgteam"));
        // Structure rows follow the parent: no parent (0) before 2015. After that, one row covers
        // both 201-parented versions up to 2022, and a separate row starts 2023.
        assertEquals(List.of("2010-01-01..2014-12-31 0", "2015-01-01..2022-12-31 201", "2023-01-01..2999-12-31 201"),
                rows("haos_adminorgstruct", "adminorg", 202, "startdate", "enddate", "parentorg"));

        // Runs the numbering task with an empty parameter map.
        new AdminOrgInitHisVerTask().execute(RequestContext.get(), new HashMap<>());

        // After numbering, the two consecutive rows with parent 201 appear as one row to
        // 2999-12-31. The pre-2015 row is numbered as a top-level org: "202", sort code "00001".
        assertEquals(List.of("2010-01-01..2014-12-31 0 202 00001", "2015-01-01..2999-12-31 201 201!202 00001!00001"),
                rows("haos_adminorgstruct", "adminorg", 202, "startdate", "enddate", "parentorg", "structlongnumber", "sortcode"));
    }

    @Test
    void anOpenLastVersionIsCutAndTheLatestStoredRelationGivesTheEnd() throws Exception {
        JSONObject job = JobFiles.job("a11-save-org-his-version.json");
        // Drops the second version from the first argument list. The stored relation now starts
        // 2019-01-01, and an older relation 30 covers 2015-01-01..2018-12-31.
        job.getJSONObject("run").getJSONArray("args").getJSONArray(0).remove(1);
        JSONArray rels = job.getJSONObject("data").getJSONArray("haos_orgteamcooprel");
        rels.getJSONObject(0).put("startdate", "2019-01-01");
        rels.add(0, JSON.parseObject("{\"id\": 30, \"org\": {\"id\": 202}, \"cooporgteam\": {\"id\": 201}, \"coopreltype\": {\"id\": 1010},"
                + " \"startdate\": \"2015-01-01\", \"enddate\": \"2018-12-31\"}"));
        Host.run(job);

        // Versions and structure still split at 2015-01-01 and 2023-01-01.
        assertEquals(List.of("2010-01-01..2014-12-31 0", "2015-01-01..2022-12-31 201", "2023-01-01..2999-12-31 201"),
                rows("haos_adminorgdetail", "boid", 202, "bsed", "bsled", "parentorg"));
        // The two relations give a single subordination row from 2015-01-01 to the end.
        assertEquals(List.of("2015-01-01..2999-12-31 201"), rows("haos_orgteamcooprel", "org", 202, "startdate", "enddate", "cooporgteam"));
    }
}
