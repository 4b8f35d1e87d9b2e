package kd.hr.haos.business.domain.org.service.fullname;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;

/** Q3: the stored full names of given orgs (version ids or boids) on a date. */
class OrgFullNameServiceWrapperTest {

    private static Object run(String date) throws Exception {
        JSONObject job = JobFiles.job("q3-org-full-names.json");
        job.getJSONObject("run").getJSONArray("args").set(1, date);
        return Host.run(job).get("result");
    }

    @Test
    void givesTheNameValidOnTheDateUnderBothTheVersionIdAndTheBoid() throws Exception {
        assertEquals(Map.of(402L, "集团_销售部", 4031L, "集团_销售部_华东区", 403L, "集团_销售部_华东区"), run("2021-06-01"));
        // A version id stands for its org: 4031's org has been renamed since.
        assertEquals(Map.of(402L, "集团_销售部", 4031L, "集团_销售部_华东", 403L, "集团_销售部_华东"), run("2024-01-01"));
        assertEquals(Map.of(), run(null));
    }
}
