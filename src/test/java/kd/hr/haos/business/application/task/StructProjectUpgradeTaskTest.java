/*
 * Runs the structure-project upgrade on the t4 example job with one extra root org that has no
 * establishment date, then reads every project's `effdt` as text. It also checks that the task
 * disables its job and then its schedule through the recorded service calls.
 */
package kd.hr.haos.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Recorder;
import standin.Store;

/** T4: structure projects without effdt take their root org's establishment date; the task then disables itself. */
class StructProjectUpgradeTaskTest {

    @Test
    void fillsMissingEffdtFromTheRootOrgAndDisablesItsJob() throws Exception {
        JSONObject job = JobFiles.job("examples/t4-struct-project-upgrade.json");
        // Adds org 8 with no establishment date, and project 2004 rooted at it.
        job.getJSONObject("data").getJSONArray("haos_adminorgdetail").add(JSON.parseObject("{\"id\": 8, \"boid\": 8, \"number\": \"T\"}"));
        job.getJSONObject("data").getJSONArray("haos_structure").add(JSON.parseObject("{\"id\": 2004, \"number\": \"P4\", \"rootorg\": {\"id\": 8}}"));
        Host.run(job);

        Map<Long, String> effdt = new HashMap<>();
        // Maps each project id to its formatted `effdt`, or to null when the field is empty.
        Store.rows("haos_structure").forEach(row -> effdt.put(row.getLong("id"),
                row.getDate("effdt") == null ? null : HRDateTimeUtils.formatDate(row.getDate("effdt"))));
        assertEquals("2001-05-01", effdt.get(1010L));
        assertEquals("2010-03-15", effdt.get(2001L), "projects sharing a root org take the same date");
        assertEquals("2015-01-01", effdt.get(2002L), "a set effdt is kept");
        assertEquals(null, effdt.get(2003L), "a root org that does not exist leaves it empty");
        assertEquals(null, effdt.get(2004L), "so does a root org without an establishment date");

        // Element 1 of each recorded service call's details is the method name.
        List<Object> calls = Recorder.sent("service").stream().map(call -> ((List<?>) call.get("details")).get(1))
                .collect(Collectors.toList());
        assertEquals(List.of("disableJob", "disableSchedule"), calls);
    }
}
