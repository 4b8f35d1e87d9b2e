/*
 * Runs job t8-org-struct-update.json and reads the rebuilt haos_adminorgstruct rows along with the
 * detail rows they are copied onto. The first test sorts the rows by org and start date and
 * renders each as "org start..end longnumber sortcode level", so the whole table is compared in
 * one list. The second test adds org 304 to the job JSON before running it.
 */
package kd.hr.haos.business.domain.org.service.struct;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Host;
import standin.Store;

/** T8: a structure project's tree rows rebuilt from the org versions, then copied onto the current versions. */
class OrgStructUpdateTaskTest {

    @Test
    void anOrgThatChangedParentGetsOneRowPerParentAndItsVersionsTheNewLongNumber() throws Exception {
        JobFiles.run("t8-org-struct-update.json");

        // Sorting makes the comparison independent of the order in which the store returns rows;
        // the start date separates the two rows of org 303.
        List<String> rows = Store.rows("haos_adminorgstruct").stream()
                .sorted(Comparator.comparing((DynamicObject row) -> row.getLong("adminorg")).thenComparing(row -> row.getDate("startdate")))
                .map(row -> row.getLong("adminorg") + " " + HRDateTimeUtils.formatDate(row.getDate("startdate")) + ".."
                        + HRDateTimeUtils.formatDate(row.getDate("enddate")) + " " + row.getString("structlongnumber")
                        + " " + row.getString("sortcode") + " " + row.getInt("level"))
                .collect(Collectors.toList());
        // 303 was under 301 until 2022 and is under 302 since 2023; the stale row 53 is gone.
        assertEquals(List.of("301 2020-01-01..2999-12-31 301 00001 1",
                "302 2020-01-01..2999-12-31 301!302 00001!00001 2",
                "303 2020-01-01..2022-12-31 301!303 00001!00002 2",
                "303 2023-01-01..2999-12-31 301!302!303 00001!00001!00002 3"), rows);
        // The current row and the version it mirrors take today's structure; the older version keeps its own.
        assertEquals(List.of("301!302!303 3", "301!302!303 3", "null 0"), List.of(303L, 3032L, 3031L).stream()
                .map(id -> Store.find("haos_adminorgdetail", id))
                .map(org -> org.getString("structlongnumber") + " " + org.getInt("level")).collect(Collectors.toList()));
    }

    @Test
    void aStructureNumberInsideAnotherSegmentOfTheParentsLongNumberIsNotSkipped() throws Exception {
        JSONObject job = JobFiles.job("t8-org-struct-update.json");
        // Two rows for 304: the current row and version 3041, which the current row names as
        // sourcevid. Both have structnumber "30", parent 301 and index 3.
        job.getJSONObject("data").getJSONArray("haos_adminorgdetail").addAll(JSON.parseArray("["
                + "{\"id\": 304, \"boid\": 304, \"sourcevid\": 3041, \"iscurrentversion\": true, \"datastatus\": \"1\", \"otclassify\": {\"id\": 1010}, \"structnumber\": \"30\", \"index\": 3, \"parentorg\": {\"id\": 301}, \"bsed\": \"2020-01-01\", \"bsled\": \"2999-12-31\"},"
                + "{\"id\": 3041, \"boid\": 304, \"iscurrentversion\": false, \"datastatus\": \"1\", \"otclassify\": {\"id\": 1010}, \"structnumber\": \"30\", \"index\": 3, \"parentorg\": {\"id\": 301}, \"bsed\": \"2020-01-01\", \"bsled\": \"2999-12-31\"}]"));
        // The expected single row is "301!30" with sortcode "00003", taken from index 3, at level
        // 2.
        Host.run(job);

        // "30" is within the parent's "301" but is no segment of it.
        assertEquals(List.of("301!30 00001!00003 2"), Store.rows("haos_adminorgstruct").stream().filter(row -> row.getLong("adminorg") == 304L)
                .map(row -> row.getString("structlongnumber") + " " + row.getString("sortcode") + " " + row.getInt("level"))
                .collect(Collectors.toList()));
    }
}
