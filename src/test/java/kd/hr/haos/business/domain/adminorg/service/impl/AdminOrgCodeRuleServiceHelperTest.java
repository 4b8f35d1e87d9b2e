package kd.hr.haos.business.domain.adminorg.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Recorder;

/** Q4 on the org form (job q4-org-number.json): new orgs get fresh numbers, skipping one an effective org already holds. */
class AdminOrgCodeRuleServiceHelperTest {

    @Test
    void twoNewOrgsGetFreshNumbersSkippingATakenOne() throws Exception {
        JSONObject job = JobFiles.job("q4-org-number.json");
        JSONArray calls = job.getJSONObject("run").getJSONArray("calls");
        calls.addAll(List.copyOf(calls));
        Host.run(job);

        // 000003 belongs only to a version no longer in effect, so it may be given again
        assertEquals(List.of("000002", "000003"), Recorder.sent("ui").stream().map(s -> ((List<?>) s.get("details")).get(2))
                .collect(Collectors.toList()));
    }
}
