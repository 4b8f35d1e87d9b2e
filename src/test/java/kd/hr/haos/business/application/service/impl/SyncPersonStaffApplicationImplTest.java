/*
 * Checks the rebuild of head-count occupation from person records. Each test takes the a10 job,
 * appends or edits rows in its `data` section, runs it through the host, then reads the stored
 * rows back. `occupation` renders each occupation detail row as one text line sorted by assignment
 * and then by effective date, so expected lists do not depend on storage order. `kept` tells
 * whether a seeded row id survived the run. Replaced rows therefore show up as gone, while rebuilt
 * rows appear again under the same assignment.
 */
package kd.hr.haos.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Host;
import standin.Store;

/** A10: head-count occupation rebuilt from the person records (assignments, labour relations) of a business unit. */
class SyncPersonStaffApplicationImplTest {

    static JSONObject job() throws Exception {
        return JobFiles.job("a10-sync-person-staff.json");
    }

    /**
     * Creates the entity's array when the job file has none, then appends the parsed rows after
     * any rows already there.
     */
    static void add(JSONObject job, String entity, String rowsJson) {
        JSONObject data = job.getJSONObject("data");
        data.computeIfAbsent(entity, k -> new JSONArray());
        data.getJSONArray(entity).addAll(JSON.parseArray(rowsJson));
    }

    /**
     * True while a row with this id is still in the store after the run. A row deleted and rebuilt
     * under a new id reads false.
     */
    static boolean kept(String entity, long id) {
        return Store.find(entity, id) != null;
    }

    /** "assignment useorg stafftype effdt..leffdt" per occupation detail row. */
    static List<String> occupation() {
        // Sorts by assignment first, then by start date, so the pieces of a split assignment come
        // out in date order. Example line: "11 201 1 2024-06-01..2999-12-31", meaning assignment
        // 11 holds a type-1 place of use org 201 from 2024-06-01 on.
        return Store.rows("haos_orgusestaffdetail").stream()
                .sorted(Comparator.comparing((DynamicObject r) -> r.getLong("empposorgrel")).thenComparing(r -> r.getDate("effdt")))
                .map(r -> r.getLong("empposorgrel") + " " + r.getLong("useorg") + " " + r.getString("stafftype") + " "
                        + HRDateTimeUtils.formatDate(r.getDate("effdt")) + ".." + HRDateTimeUtils.formatDate(r.getDate("leffdt")))
                .collect(Collectors.toList());
    }

    @Test
    void eachAssignmentOfTheBuOccupiesAPlaceOfItsUseOrg() throws Exception {
        Host.run(job());

        // The default data yields one open-ended type-1 row per assignment: 11 in org 201 and 12
        // in org 202.
        assertEquals(List.of("11 201 1 2024-06-01..2999-12-31", "12 202 1 2025-03-01..2999-12-31"), occupation());
        DynamicObject clerk = Store.rows("haos_orgusestaffdetail").stream().filter(r -> r.getLong("empposorgrel") == 11L).findFirst().get();
        // Assignment 11's detail row points at use-org detail 21 and business object 9021.
        assertEquals(List.of(21L, 9021L), List.of(clerk.getLong("useorgdetail"), clerk.getLong("bo")));
        // The staff-person record named by that detail row belongs to employee 1001.
        assertEquals(1001L, Store.find("haos_personstaffinfo", clerk.getLong("personstaffinfo")).getLong("employee"));
        DynamicObject dimensions = Store.rows("haos_orgpersonstaffinfo").stream().filter(r -> r.getLong("empposorgrel") == 11L).findFirst().get();
        // The dimension row of assignment 11 holds the person, org, position, job and
        // labour-relation type, and links the same staff-person record as its detail row.
        assertEquals(List.of(1001L, 201L, 501L, 601L, 3L, clerk.getLong("personstaffinfo")), List.of(dimensions.getLong("employee"),
                dimensions.getLong("orgteam"), dimensions.getLong("position"), dimensions.getLong("job"), dimensions.getLong("laborreltype"),
                dimensions.getLong("personstaffinfo")));
        // the clerk also occupies the position figure of his use org; the driver's position has none
        DynamicObject figure = Store.rows("haos_muldimusestaff").get(0);
        // Exactly one position-figure row exists, and it points back to the clerk's detail row by
        // id.
        assertEquals(List.of(1, 31L, 9031L, clerk.getLong("id")), List.of(Store.rows("haos_muldimusestaff").size(),
                figure.getLong("muldimendetail"), figure.getLong("bo"), figure.getLong("orgusestaffdetail")));
    }

    @Test
    void aLabourRelationChangeDuringAnAssignmentSplitsItsOccupation() throws Exception {
        JSONObject job = job();
        // The first labour relation now ends 2025-03-31, and a type-4 relation for employee 1001
        // follows from 2025-04-01. Assignment 11's single row should therefore split at
        // 2025-04-01.
        JSONObject relation = job.getJSONObject("data").getJSONArray("hrpi_empentrel").getJSONObject(0);
        relation.put("enddate", "2025-03-31");
        add(job, "hrpi_empentrel", """
                [{"id": 33, "employee": {"id": 1001}, "laborreltype": {"id": 4}, "startdate": "2025-04-01", "enddate": "2999-12-31", "ishired": "1"}]""");
        Host.run(job);

        assertEquals(List.of("11 201 1 2024-06-01..2025-03-31", "11 201 1 2025-04-01..2999-12-31", "12 202 1 2025-03-01..2999-12-31"), occupation());
        // The two dimension rows of assignment 11, in date order, carry labour-relation types 3
        // and then 4.
        assertEquals(List.of(3L, 4L), Store.rows("haos_orgpersonstaffinfo").stream().filter(r -> r.getLong("empposorgrel") == 11L)
                .sorted(Comparator.comparing(r -> r.getDate("effdt"))).map(r -> r.getLong("laborreltype")).collect(Collectors.toList()));
    }

    @Test
    void anAssignmentWithAPendingReleaseEndsItsDimensionRowTheDayBefore() throws Exception {
        JSONObject job = job();
        // Seeds a stored type-3 occupation row for assignment 11 starting 2025-09-01.
        add(job, "haos_orgusestaffdetail", """
                [{"id": 907, "empposorgrel": 11, "useorg": 201, "stafftype": "3", "effdt": "2025-09-01", "leffdt": "2999-12-31", "status": "1"}]""");
        Host.run(job);

        DynamicObject dimensions = Store.rows("haos_orgpersonstaffinfo").stream().filter(r -> r.getLong("empposorgrel") == 11L).findFirst().get();
        // The dimension row ends the day before that row starts, 2025-08-31, and takes status "2".
        assertEquals(List.of("2025-08-31", "2"), List.of(HRDateTimeUtils.formatDate(dimensions.getDate("leffdt")), dimensions.getString("status")));
    }

    @Test
    void aResyncReplacesTheSyncedRowsKeepsBillRowsAndTheStaffPersonOfAKnownEmployee() throws Exception {
        JSONObject job = job();
        // Seeds a staff-person record 904 for employee 1001, a synced dimension row 901 and two
        // detail rows. Row 902 is type 1; row 903 is type 2 and covers 2024-01-01..2024-05-31.
        add(job, "haos_personstaffinfo", """
                [{"id": 904, "employee": 1001, "status": "1"}]""");
        add(job, "haos_orgpersonstaffinfo", """
                [{"id": 901, "employee": 1001, "empposorgrel": 11, "orgteam": 201, "effdt": "2024-06-01", "leffdt": "2999-12-31", "status": "1", "personstaffinfo": 904}]""");
        add(job, "haos_orgusestaffdetail", """
                [{"id": 902, "empposorgrel": 11, "useorg": 201, "stafftype": "1", "personstaffinfo": 904, "effdt": "2024-06-01", "leffdt": "2999-12-31", "status": "1"},
                 {"id": 903, "empposorgrel": 11, "useorg": 201, "stafftype": "2", "personstaffinfo": 904, "effdt": "2024-01-01", "leffdt": "2024-05-31", "status": "1"}]""");
        Host.run(job);

        // The type-2 row 903 keeps its period alongside the rebuilt type-1 row of assignment 11.
        assertEquals(List.of("11 201 2 2024-01-01..2024-05-31", "11 201 1 2024-06-01..2999-12-31", "12 202 1 2025-03-01..2999-12-31"), occupation());
        // The synced rows 902 and 901 are deleted; their replacements carry new ids.
        assertEquals(List.of(false, false), List.of(kept("haos_orgusestaffdetail", 902L), kept("haos_orgpersonstaffinfo", 901L)));
        // Both detail rows of assignment 11 still point at the seeded staff-person record 904.
        assertEquals(List.of(904L, 904L), Store.rows("haos_orgusestaffdetail").stream().filter(r -> r.getLong("empposorgrel") == 11L)
                .map(r -> r.getLong("personstaffinfo")).collect(Collectors.toList()));
        assertEquals(2, Store.rows("haos_personstaffinfo").size());
    }

    @Test
    void personsFreedByAPolicyOrInAnOrgWithoutAPlanOccupyNothing() throws Exception {
        JSONObject job = job();
        // Gives the first staff plan project 9, whose policy 77 lists position 502 under the
        // "UncontrolledHeadcount" scene for business unit BU01.
        job.getJSONObject("data").getJSONArray("haos_staff").getJSONObject(0).put("staffproject", JSON.parseObject("{\"id\": 9}"));
        add(job, "haos_staffproject", "[{\"id\": 9, \"number\": \"P9\", \"policy\": 77}]");
        add(job, "hrcs_policy", """
                [{"id": 77, "number": "R77", "bizapp": "homs", "scene": "UncontrolledHeadcount", "bunumber": "BU01", "enable": "1",
                  "conditions": [{"id": 771, "param": "position", "ids": "502"}]}]""");
        // Admin org 203 belongs to org 100000 and has no plan.
        add(job, "haos_adminorgdetail", """
                [{"id": 203, "boid": 203, "number": "D203", "org": {"id": 100000, "$entity": "bos_org"}, "iscurrentversion": "1"}]""");
        // A copy of the first assignment made through a JSON text round trip. Editing it leaves
        // the original untouched before it is added as assignment 13 of employee 1003 in org 203.
        JSONObject third = JSON.parseObject(job.getJSONObject("data").getJSONArray("hrpi_empposorgrel").getJSONObject(0).toJSONString());
        third.fluentPut("id", 13).fluentPut("employee", JSON.parseObject("{\"id\": 1003}")).put("adminorg", JSON.parseObject("{\"id\": 203}"));
        job.getJSONObject("data").getJSONArray("hrpi_empposorgrel").add(third);
        Host.run(job);

        // Only assignment 11 keeps an occupation row. Assignment 12 and the new assignment 13 get
        // neither detail nor dimension rows.
        assertEquals(List.of("11 201 1 2024-06-01..2999-12-31"), occupation());
        assertEquals(List.of(11L), Store.rows("haos_orgpersonstaffinfo").stream().map(r -> r.getLong("empposorgrel")).collect(Collectors.toList()));
    }

    @Test
    void byPersonOnlyThatPersonsOccupationFromTheDateIsRebuiltBillRowsIncluded() throws Exception {
        JSONObject job = job();
        // Replaces the default call with a sync for person 1001 from 2025-01-01, with the trailing
        // flag set to true.
        job.put("run", JSON.parseObject("""
                {"call": "kd.hr.haos.business.application.service.impl.SyncPersonStaffApplicationImpl", "method": "doSyncByPersonId",
                 "args": [[1001], "2025-01-01", true]}"""));
        // Seeds rows for both employees. Rows 901–903 belong to 1001 and include the type-2 row
        // 903; rows 905 and 906 belong to 1002.
        add(job, "haos_orgpersonstaffinfo", """
                [{"id": 901, "employee": 1001, "empposorgrel": 11, "orgteam": 201, "effdt": "2024-06-01", "leffdt": "2999-12-31", "status": "1"},
                 {"id": 906, "employee": 1002, "empposorgrel": 12, "orgteam": 202, "effdt": "2025-03-01", "leffdt": "2999-12-31", "status": "1"}]""");
        add(job, "haos_orgusestaffdetail", """
                [{"id": 902, "empposorgrel": 11, "useorg": 201, "stafftype": "1", "effdt": "2024-06-01", "leffdt": "2999-12-31", "status": "1"},
                 {"id": 903, "empposorgrel": 11, "useorg": 201, "stafftype": "2", "effdt": "2024-06-01", "leffdt": "2999-12-31", "status": "1"},
                 {"id": 905, "empposorgrel": 12, "useorg": 202, "stafftype": "1", "effdt": "2025-03-01", "leffdt": "2999-12-31", "status": "1"}]""");
        Host.run(job);

        assertEquals(List.of("11 201 1 2024-06-01..2999-12-31", "12 202 1 2025-03-01..2999-12-31"), occupation());
        // All three of 1001's rows are replaced, type-2 row 903 included. Employee 1002's rows 905
        // and 906 keep their ids.
        assertEquals(List.of(false, false, false, true, true), List.of(kept("haos_orgusestaffdetail", 902L),
                kept("haos_orgusestaffdetail", 903L), kept("haos_orgpersonstaffinfo", 901L),
                kept("haos_orgusestaffdetail", 905L), kept("haos_orgpersonstaffinfo", 906L)));
    }
}
