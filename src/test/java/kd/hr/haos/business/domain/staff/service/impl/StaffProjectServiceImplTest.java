/*
 * Runs calls of the staff project service through Host.run on the s8 job and checks the result and
 * the rows left in Store. The run helper loads a fresh copy of the job and swaps only the method
 * and arguments of its run section. The call target and data named in the job file stay as they
 * are.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Store;

/** S8 (job s8-staff-project-rules.json): the occupation rules of a staff project, kept as policies of the rule engine;
 * BU01 plans with project 9, whose policy 77 frees clerks (position 501) of org 201. */
class StaffProjectServiceImplTest {

    /** The job's data with another call of the service. */
    private static Map<String, Object> run(String method, String args) throws Exception {
        JSONObject job = JobFiles.job("s8-staff-project-rules.json");
        // putAll replaces only the method and args keys, so the other keys of the job's run
        // section still decide which service is called.
        job.getJSONObject("run").putAll(Map.of("method", method, "args", JSON.parseArray(args)));
        return Host.run(job);
    }

    /**
     * Reads the id of each row map and parses it through its string form, so Integer, Long or
     * String ids all compare equal to Long values; a row without an id throws a
     * NullPointerException here.
     */
    private static List<Long> ids(Object rows) {
        return ((List<?>) rows).stream().map(row -> ((Map<?, ?>) row).get("id")).map(id -> Long.valueOf(id.toString()))
                .collect(Collectors.toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void personsMatchingAPolicyOfTheirOrgAreSetApart() throws Exception {
        // The job's own run section is used unchanged, and its result is a map whose match and
        // notmatch entries are lists of person rows.
        Map<String, Object> result = (Map<String, Object>) Host.run(JobFiles.job("s8-staff-project-rules.json")).get("result");

        assertEquals(List.of(1L), ids(result.get("match")));
        assertEquals(List.of(2L, 3L), ids(result.get("notmatch")));
    }

    @Test
    void addingAPolicyLinksItToTheProjectAndDeletingRemovesIt() throws Exception {
        Map<String, Object> report = run("addPolicy",
                "[{\"number\": \"R10\", \"name\": \"Drivers\", \"buNumber\": \"BU01\", \"staffproject\": 10, \"conditions\": {\"position\": [502]}}]");

        // The id of the added policy comes back as the call result and is parsed from its string
        // form, whatever number type it has.
        long policyId = Long.parseLong(report.get("result").toString());
        assertEquals(policyId, Store.find("haos_staffproject", 10L).getLong("policy"));
        // The position condition of the new policy is stored as the text of the position id, so
        // 502 reads back as "502".
        assertEquals("502", Store.find("hrcs_policy", policyId).getDynamicObjectCollection("conditions").get(0).getString("ids"));

        // Deleting policy 9 clears the link on project 9, which reads back as 0, and no policy
        // rows are left.
        run("delPolicy", "[9]");
        assertEquals(0L, Store.find("haos_staffproject", 9L).getLong("policy"));
        assertEquals(0, Store.rows("hrcs_policy").size());
    }
}
