package kd.hr.haos.business.domain.staff.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import standin.Host;
import standin.Store;

/** S8: the occupation rules of a staff project, kept as policies of the rule engine. */
class StaffProjectServiceImplTest {

    /** BU01 plans with project 9, whose policy 77 frees clerks (position 501) of org 201. */
    private static final String DATA = """
            {"bos_org": [{"id": 100000, "number": "BU01"}],
             "haos_adminorgdetail": [{"id": 201, "boid": 201, "org": {"id": 100000, "$entity": "bos_org"}, "iscurrentversion": "1"},
                                     {"id": 202, "boid": 202, "org": {"id": 100000, "$entity": "bos_org"}, "iscurrentversion": "1"}],
             "haos_staffproject": [{"id": 9, "number": "P9", "policy": 77}, {"id": 10, "number": "P10", "policy": 0}],
             "haos_staff": [{"id": 1, "org": {"id": 100000, "$entity": "bos_org"}, "enable": "1", "staffproject": {"id": 9, "$entity": "haos_staffproject"}}],
             "hrcs_policy": [{"id": 77, "number": "R77", "bizapp": "homs", "scene": "UncontrolledHeadcount", "bunumber": "BU01", "enable": "1",
                              "conditions": [{"id": 771, "param": "position", "ids": "501"}, {"id": 772, "param": "orgteam", "ids": "201"}]}]}""";

    private static Map<String, Object> run(String run) throws Exception {
        JSONObject job = new JSONObject();
        job.put("data", JSON.parseObject(DATA));
        job.put("run", JSON.parseObject(run));
        return Host.run(job);
    }

    private static List<Long> ids(Object rows) {
        return ((List<?>) rows).stream().map(row -> ((Map<?, ?>) row).get("id")).map(id -> Long.valueOf(id.toString()))
                .collect(Collectors.toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void personsMatchingAPolicyOfTheirOrgAreSetApart() throws Exception {
        Map<String, Object> report = run("""
                {"call": "kd.hr.haos.business.domain.staff.service.impl.StaffProjectServiceImpl", "method": "batchCallRuleEngineFromSync",
                 "args": [[{"$entity": "haos_orgpersonstaffinfo", "id": 1, "orgteam": 201, "position": 501, "empposorgrel": 11},
                           {"$entity": "haos_orgpersonstaffinfo", "id": 2, "orgteam": 201, "position": 502, "empposorgrel": 12},
                           {"$entity": "haos_orgpersonstaffinfo", "id": 3, "orgteam": 202, "position": 501, "empposorgrel": 13}]]}""");

        Map<String, Object> result = (Map<String, Object>) report.get("result");
        assertEquals(List.of(1L), ids(result.get("match")));
        assertEquals(List.of(2L, 3L), ids(result.get("notmatch")));
    }

    @Test
    void addingAPolicyLinksItToTheProjectAndDeletingRemovesIt() throws Exception {
        Map<String, Object> report = run("""
                {"call": "kd.hr.haos.business.domain.staff.service.impl.StaffProjectServiceImpl", "method": "addPolicy",
                 "args": [{"number": "R10", "name": "Drivers", "buNumber": "BU01", "staffproject": 10, "conditions": {"position": [502]}}]}""");

        long policyId = Long.parseLong(report.get("result").toString());
        assertEquals(policyId, Store.find("haos_staffproject", 10L).getLong("policy"));
        assertEquals("502", Store.find("hrcs_policy", policyId).getDynamicObjectCollection("conditions").get(0).getString("ids"));

        run("""
                {"call": "kd.hr.haos.business.domain.staff.service.impl.StaffProjectServiceImpl", "method": "delPolicy", "args": [9]}""");
        assertEquals(0L, Store.find("haos_staffproject", 9L).getLong("policy"));
        assertEquals(0, Store.rows("hrcs_policy").size());
    }
}
