/*
 * Saves a structure project from a node list through Host.run on the x4 job, then checks the
 * structure rows of project 2001. projectRows renders each row as admin org, long number and date
 * range, sorted by org and then start date. A moved node therefore shows as its closed row
 * followed by its new one. The enable value put on the first constructor argument selects between
 * the normal save and the save of a project that is still being enabled.
 */
package kd.hr.haos.business.domain.structproject.service.impl;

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

/**
 * X4: the nodes of a structure project saved from a node list (stored: 101 root, 102, 103, 105 under it;
 * given: 101, 103 under 101, 102 under 103, 104 under 101; effective 2024-01-01).
 */
class OtherStructServiceTest {

    private static List<String> projectRows(String enable) throws Exception {
        JSONObject job = JobFiles.job("x4-other-struct-save.json");
        // The tests use "1" and "10" for the project's enable value, which is set on the first
        // constructor argument before the run.
        job.getJSONObject("run").getJSONArray("ctorArgs").getJSONObject(0).put("enable", enable);
        return projectRows(job);
    }

    private static List<String> projectRows(JSONObject job) throws Exception {
        Host.run(job);
        // Only rows of project 2001 are kept, and sorting by org and then start date puts the
        // closed version of a moved node first, e.g. 102 ending 2023-12-31 before 102 under 103
        // from 2024-01-01.
        return Store.rows("haos_adminorgstruct").stream().filter(r -> r.getLong("structproject") == 2001L)
                .sorted(Comparator.comparing((DynamicObject r) -> r.getLong("adminorg")).thenComparing(r -> r.getDate("startdate")))
                .map(r -> r.getLong("adminorg") + " " + r.getString("structlongnumber") + " "
                        + HRDateTimeUtils.formatDate(r.getDate("startdate")) + ".." + HRDateTimeUtils.formatDate(r.getDate("enddate")))
                .collect(Collectors.toList());
    }

    @Test
    void movesReparentedNodesAddsNewOnesAndDetachesTheOnesLeftOut() throws Exception {
        // 102 moved under 103 and 105 was left out of the node list. Each gets its old row closed
        // on the day before the effective date and a new row from that date, with 105 now carrying
        // only its own number. 104 is simply added.
        assertEquals(List.of("101 000101 2023-01-01..2999-12-31",
                "102 000101!000102 2023-01-01..2023-12-31", "102 000101!000103!000102 2024-01-01..2999-12-31",
                "103 000101!000103 2023-01-01..2999-12-31",
                "104 000101!000104 2024-01-01..2999-12-31",
                "105 000101!000105 2023-01-01..2023-12-31", "105 000105 2024-01-01..2999-12-31"), projectRows("1"));
    }

    @Test
    void whileTheProjectIsBeingEnabledTheStoredNodesAreReplacedButTheRootIsKept() throws Exception {
        // With enable 10 the old rows of 102, 103 and 105 are gone instead of being closed, and
        // 103 now starts on the effective date. Root 101 is the only row that keeps its 2023
        // start.
        assertEquals(List.of("101 000101 2023-01-01..2999-12-31",
                "102 000101!000103!000102 2024-01-01..2999-12-31",
                "103 000101!000103 2024-01-01..2999-12-31",
                "104 000101!000104 2024-01-01..2999-12-31"), projectRows("10"));
    }

    @Test
    void aStoredNodeLeftOutWhoseOrgHasNoCurrentVersionIsSkipped() throws Exception {
        JSONObject job = JobFiles.job("x4-other-struct-save.json");
        // Node 106 is stored under 101 but is absent from the node list. Because its org has no
        // current version, its row is expected to stay open instead of being closed like 105's.
        job.getJSONObject("data").getJSONArray("haos_adminorgstruct").add(JSON.parseObject("{\"id\": 954, \"adminorg\": {\"id\": 106}, "
                + "\"parentorg\": {\"id\": 101}, \"structproject\": {\"id\": 2001}, \"isroot\": false, \"isleaf\": \"1\", \"structlongnumber\": \"000101!000106\", "
                + "\"sortcode\": \"00001!00005\", \"index\": 4, \"level\": 2, \"startdate\": \"2023-01-01\", \"enddate\": \"2999-12-31\", \"otclassify\": {\"id\": 1010}, \"enable\": \"1\"}"));

        assertEquals(List.of("101 000101 2023-01-01..2999-12-31",
                "102 000101!000102 2023-01-01..2023-12-31", "102 000101!000103!000102 2024-01-01..2999-12-31",
                "103 000101!000103 2023-01-01..2999-12-31",
                "104 000101!000104 2024-01-01..2999-12-31",
                "105 000101!000105 2023-01-01..2023-12-31", "105 000105 2024-01-01..2999-12-31",
                "106 000101!000106 2023-01-01..2999-12-31"), projectRows(job));
    }
}
