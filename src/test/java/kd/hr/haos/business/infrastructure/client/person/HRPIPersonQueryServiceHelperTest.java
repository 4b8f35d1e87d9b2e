/*
 * Calls HRPI person query helpers through Host.run on the q6 assignments job, replacing the method
 * and arguments of its run section for each test. The call helper can first merge extra entity
 * rows into the job data, which is how a configured staff org key is supplied. The set helper
 * copies a collection result into a HashSet, so the order of the result does not matter.
 */
package kd.hr.haos.business.infrastructure.client.person;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;

/** Q6: assignment queries on hrpi_empposorgrel (primary, full-time, employed, not deleted). */
class HRPIPersonQueryServiceHelperTest {

    private static Object call(String method, String args, String extraData) throws Exception {
        JSONObject job = JobFiles.job("q6-assignments.json");
        if (extraData != null) {
            // putAll on the data section adds the given entity lists and replaces any list already
            // held under the same entity name.
            job.getJSONObject("data").putAll(JSON.parseObject(extraData));
        }
        job.getJSONObject("run").put("method", method);
        job.getJSONObject("run").put("args", JSON.parseArray(args));
        return Host.run(job).get("result");
    }

    private static Set<Object> set(String method, String args, String extraData) throws Exception {
        return new HashSet<>((Collection<?>) call(method, args, extraData));
    }

    @Test
    void countsPrimaryFullTimeEmployedAssignmentsPerOrg() throws Exception {
        // 83 is not employed, 84 not primary, 85 not full-time; 102 is absent rather than 0
        assertEquals(Map.of(101L, 2L), call("getAdminorgToEmpposorgrelMap", "[[101, 102]]", null));
    }

    @Test
    void employeesWhoseAssignmentOverlapsTheRange() throws Exception {
        // 82 ended in 2022; 84 and 85 are of org 102
        assertEquals(Set.of(1L, 3L), set("getEmployeeByAdminorgAndTime", "[[101], \"2023-01-01\", \"2023-06-30\"]", null));
        // Widening the start to 2022-06-01 also brings in employee 2, whose assignment 82 ended in
        // 2022 and so now overlaps the range.
        assertEquals(Set.of(1L, 2L, 3L), set("getEmployeeByAdminorgAndTime", "[[101], \"2022-06-01\", \"2023-06-30\"]", null));
    }

    @Test
    void staffOrgKeyIsTheConfiguredOneElseAdminorg() throws Exception {
        // Without a staff_adminorg row in hpfs_devconfig the key defaults to adminorg, and a row
        // whose value is org switches it to org.
        assertEquals("adminorg", call("getStaffAdminorgKey", "[]", null));
        assertEquals("org", call("getStaffAdminorgKey", "[]",
                "{\"hpfs_devconfig\": [{\"id\": 1, \"businesskey\": \"staff_adminorg\", \"businessvalue\": \"org\"}]}"));
    }
}
