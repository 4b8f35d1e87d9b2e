package kd.hr.haos.business.infrastructure.client.person;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;

/** Q6: charge persons of orgs (hrpi) joined with the count of distinct employed persons (raw SQL). */
class HRPIRPCServiceHelperTest {

    @Test
    @SuppressWarnings("unchecked")
    void oneRowPerChargePersonOrOrgWithItsDistinctEmployedCount() throws Exception {
        Map<String, Object> report = Host.run(JobFiles.job("q6-persons.json"));

        // 101: the charge person in effect (not the ended one), employee 1 counted once, employee 2
        // not employed; 102: no charge person, still one row
        List<String> rows = ((List<Map<String, Object>>) report.get("result")).stream()
                .map(r -> r.get("adminorg") + "/" + r.get("id") + "/" + r.get("count")).collect(Collectors.toList());
        assertEquals(List.of("101/50/1", "102/null/1"), rows);
    }

    @Test
    void noOrgsGiveNoRows() throws Exception {
        JSONObject job = JobFiles.job("q6-persons.json");
        job.getJSONObject("run").put("args", JSON.parseArray("[[], \"2024-06-01\"]"));
        Map<String, Object> report = Host.run(job);

        assertEquals(List.of(), report.get("result"));
    }
}
