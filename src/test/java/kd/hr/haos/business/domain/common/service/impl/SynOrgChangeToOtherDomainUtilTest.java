/*
 * Retries one logged org-change sync and checks the log row afterwards. The first test expects a
 * true result, status "1", an empty error and one recorded business-service call carrying the org
 * ids. The second edits the log's org text so the retry throws, and expects status "2", an error
 * starting with a trace id, and no call at all.
 */
package kd.hr.haos.business.domain.common.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Recorder;
import standin.Store;

/** O7: a logged sync to another domain retried, the log's status updated. */
class SynOrgChangeToOtherDomainUtilTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("o7-retry-sync-log.json");
    }

    private static DynamicObject log() {
        return Store.rows("haos_synorgchangelog").get(0);
    }

    @Test
    void aFailedLogRetriedCallsTheLoggedServiceAndIsMarkedSynced() throws Exception {
        assertEquals(true, Host.run(job()).get("result"));

        assertEquals("1", log().getString("synstatus"));
        assertEquals("", log().getString("errorinfo"));
        // The first four details name the call target; the fifth holds the argument list, whose
        // first entry is the set of org ids read from the log.
        List<?> call = (List<?>) Recorder.sent("bizservice").get(0).get("details");
        assertEquals(List.of("hr", "hpfs", "IOrgChangeSyncService", "syncOrgChange"), call.subList(0, 4));
        assertEquals(Set.of(101L, 102L), ((List<?>) call.get(4)).get(0));
    }

    @Test
    void aLogThatCannotBeRetriedStaysFailedWithTheTraceAndTheError() throws Exception {
        JSONObject job = job();
        job.getJSONObject("run").getJSONArray("args").getJSONObject(0).put("adminorgtext", "101, 102");

        assertThrows(KDBizException.class, () -> Host.run(job));
        assertEquals("2", log().getString("synstatus"));
        assertTrue(log().getString("errorinfo").startsWith("traceId:"), log().getString("errorinfo"));
        assertEquals(List.of(), Recorder.sent("bizservice"));
    }
}
