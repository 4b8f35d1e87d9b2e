/*
 * Runs the new-org job and checks the versions, structure rows and cooperation relations it
 * creates for the orgs numbered D1, D2 and D3. The last test first edits parent slices, start
 * dates and entry order. run returns a new org's boid, and the tests then tell that org's rows
 * apart by the current-version flag and the data status.
 */
package kd.hr.haos.business.domain.org.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import standin.Host;

/** O1: new admin orgs under an existing parent (job o1-new-org.json). */
class BatchAdminOrgNewOpServiceTest {

    /** Runs the job and returns the boid of the new org with the given number. */
    private static long run(String number) throws Exception {
        JobFiles.run("o1-new-org.json");
        // Any version carrying the number will do, because only its boid is read.
        return JobFiles.rows("haos_adminorgdetail", row -> number.equals(row.getString("number"))).get(0).getLong("boid");
    }

    @Test
    void newOrgsGetVersionsStructureRowsAndCoopRows() throws Exception {
        long d1 = run("D1");

        DynamicObject current = JobFiles.rows("haos_adminorgdetail", row -> row.getLong("id") == d1).get(0);
        assertEquals(100L, current.getLong("parentorg.id"));
        assertEquals(100L, current.getLong("belongcompany.id"), "a department belongs to its company parent");
        assertEquals("1", current.getString("enable"), "a new org given no enable is enabled");
        // Besides the current row, exactly one non-current version row must exist for the new org.
        assertEquals(1, JobFiles.rows("haos_adminorgdetail", row -> row.getLong("boid") == d1 && !row.getBoolean("iscurrentversion")).size());
        List<DynamicObject> structs = JobFiles.rows("haos_adminorgstruct", row -> row.getLong("adminorg.id") == d1);
        assertEquals(1, structs.size());
        // The long number is the parent's long number, then "!", then the new org's own struct
        // number; level 2 is one below the root parent.
        assertEquals("000100!" + current.getString("structnumber"), structs.get(0).getString("structlongnumber"));
        assertEquals(2, structs.get(0).getInt("level"));
        assertEquals("000100!" + current.getString("structnumber"), current.getString("structlongnumber"), "the version carries the structure fields");
        Map<Long, Long> coop = JobFiles.rows("haos_orgteamcooprel", row -> row.getLong("org.id") == d1).stream()
                .collect(Collectors.toMap(row -> row.getLong("coopreltype.id"), row -> row.getLong("cooporgteam.id")));
        // Keyed by relation type: per the message, one entry is the link to the parent and the
        // other the relation given on the entry, and both point at org 100 here.
        assertEquals(Map.of(1010L, 100L, 1020L, 100L), coop, "the parent link and the entry's relation");
    }

    @Test
    void aNewCompanyBelongsToItselfAndADepartmentAddedUnderItInTheSameBatchBelongsToIt() throws Exception {
        // D3's parent 300 is a company created in the same batch, so D3's parent and company are
        // both 300, and 300 is its own company.
        long d3 = run("D3");

        DynamicObject department = JobFiles.rows("haos_adminorgdetail", row -> row.getLong("id") == d3).get(0);
        DynamicObject company = JobFiles.rows("haos_adminorgdetail", row -> row.getLong("id") == 300L).get(0);
        assertEquals(List.of(300L, 300L, 300L), List.of(department.getLong("parentorg.id"), department.getLong("belongcompany.id"),
                company.getLong("belongcompany.id")));
        assertEquals(3, JobFiles.rows("haos_adminorgstruct", row -> row.getLong("adminorg.id") == d3).get(0).getInt("level"));
    }

    @Test
    void aSubOrgDatedBeforeItsParentsFirstVersionGetsAParentlessPlaceholder() throws Exception {
        // D2 starts before its parent's first version, so its history is expected in two slices.
        long d2 = run("D2");

        List<DynamicObject> versions = JobFiles.rows("haos_adminorgdetail", row -> row.getLong("boid") == d2
                && !row.getBoolean("iscurrentversion") && "1".equals(row.getString("datastatus")));
        versions.sort(Comparator.comparing(row -> row.getDate("bsed")));
        assertEquals(List.of("2019-06-01..2019-12-31", "2020-01-01..2999-12-31"),
                versions.stream().map(row -> JobFiles.span(row, "bsed", "bsled")).collect(Collectors.toList()));
        // Parent id 0 on the earlier slice means it has no parent; the later slice hangs under 100
        // from the parent's start.
        assertEquals(List.of(0L, 100L), versions.stream().map(row -> row.getLong("parentorg.id")).collect(Collectors.toList()));
        List<DynamicObject> structs = JobFiles.rows("haos_adminorgstruct", row -> row.getLong("adminorg.id") == d2);
        structs.sort(Comparator.comparing(row -> row.getDate("startdate")));
        assertEquals(List.of("2019-06-01..2019-12-31", "2020-01-01..2999-12-31"),
                structs.stream().map(row -> JobFiles.span(row, "startdate", "enddate")).collect(Collectors.toList()));
        // Levels 1 then 2: the parentless slice is a root of its own.
        assertEquals(List.of(1, 2), structs.stream().map(row -> row.getInt("level")).collect(Collectors.toList()));
        // Only one relation row is read, and it begins with the parent's first version rather than
        // with D2's own start.
        assertEquals("2020-01-01..2999-12-31", JobFiles.span(JobFiles.rows("haos_orgteamcooprel", row -> row.getLong("org.id") == d2).get(0),
                "startdate", "enddate"), "the parent link starts with the parent");
    }

    @Test
    void aNewOrgStartingOnTheLastDayOfAParentSliceIsPlacedUnderItAndAParentBuiltAfterItsChildIsNoLeaf() throws Exception {
        // Ends the parent's first structure row on the last day of a slice and adds row 901 for
        // the next slice, then dates D1 and D3 on that last day and C1 earlier.
        JSONObject job = JobFiles.job("o1-new-org.json");
        JSONArray structs = job.getJSONObject("data").getJSONArray("haos_adminorgstruct");
        structs.getJSONObject(0).put("enddate", "2022-12-31");
        structs.add(JSON.parseObject("{\"id\": 901, \"adminorg\": {\"id\": 100}, \"parentorg\": null, \"structproject\": {\"id\": 1010}, \"isroot\": true, "
                + "\"isleaf\": \"1\", \"structlongnumber\": \"000100\", \"sortcode\": \"00010\", \"index\": 10, \"level\": 1, \"startdate\": \"2023-01-01\", "
                + "\"enddate\": \"2999-12-31\", \"otclassify\": {\"id\": 1010}}"));
        JSONArray orgs = job.getJSONObject("run").getJSONArray("ctorArgs").getJSONArray(0);
        orgs.getJSONObject(0).put("bsed", "2022-12-31");
        orgs.getJSONObject(2).put("bsed", "2020-01-01");
        orgs.getJSONObject(3).put("bsed", "2022-12-31");
        // Moving the fourth entry to third place lists D3 ahead of its parent C1 in the batch.
        orgs.add(2, orgs.remove(3));
        Host.run(job);

        long d1 = JobFiles.rows("haos_adminorgdetail", row -> "D1".equals(row.getString("number"))).get(0).getLong("boid");
        long d3 = JobFiles.rows("haos_adminorgdetail", row -> "D3".equals(row.getString("number"))).get(0).getLong("boid");
        // Each new org gets a one-day structure row in the ending slice and a second row from the
        // next slice on, both under the same parent.
        assertEquals(List.of("100 2022-12-31..2022-12-31", "100 2023-01-01..2999-12-31"),
                JobFiles.spans("haos_adminorgstruct", "adminorg", d1, "parentorg.id", "startdate", "enddate"));
        assertEquals(List.of("300 2022-12-31..2022-12-31", "300 2023-01-01..2999-12-31"),
                JobFiles.spans("haos_adminorgstruct", "adminorg", d3, "parentorg.id", "startdate", "enddate"));
        // C1's rows must carry isleaf "0" in both slices, even though its child was handled before
        // it.
        assertEquals(List.of("0 2020-01-01..2022-12-31", "0 2023-01-01..2999-12-31"),
                JobFiles.spans("haos_adminorgstruct", "adminorg", 300L, "isleaf", "startdate", "enddate"), "C1 has D3 below it, though D3 is listed first");
    }
}
