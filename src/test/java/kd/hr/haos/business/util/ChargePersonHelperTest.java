/*
 * Checks ChargePersonHelper.getCurrentOrgMainDutyPosition against the data of q6-positions.json:
 * org 102 is expected to give true and org 103 false.
 */
package kd.hr.haos.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;

/** Q6: whether an org has a current leader position (hbpm). */
class ChargePersonHelperTest {

    private static Object hasLeaderPosition(long orgId) throws Exception {
        JSONObject job = JobFiles.job("q6-positions.json");
        // The run entry names the class, the method and one argument, the org id spliced into the
        // JSON text as a bare number.
        job.put("run", JSON.parseObject("{\"call\": \"kd.hr.haos.business.util.ChargePersonHelper\", "
                + "\"method\": \"getCurrentOrgMainDutyPosition\", \"args\": [" + orgId + "]}"));
        return Host.run(job).get("result");
    }

    @Test
    void onlyOrgsWithACurrentLeaderPositionHaveOne() throws Exception {
        assertEquals(true, hasLeaderPosition(102));
        assertEquals(false, hasLeaderPosition(103));
    }
}
