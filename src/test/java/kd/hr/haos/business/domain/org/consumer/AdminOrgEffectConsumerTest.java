/*
 * Feeds admin-org change messages straight to the effect consumer and checks which org-unit and
 * strategy service calls it records. consume loads the T6 job, merges any extra entity rows into
 * its data, then swaps in a run whose single event source carries the given message list. detail
 * collects one position from every recorded call of a kind, so position 0 gives the operation
 * names and position 2 the org ids, in call order.
 */
package kd.hr.haos.business.domain.org.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Recorder;

/** E1 on its own: the branches of the org-unit and strategy sync, with T6's org data. */
class AdminOrgEffectConsumerTest {

    private static List<Object> detail(String kind, int index) {
        return Recorder.sent(kind).stream().map(e -> ((List<?>) e.get("details")).get(index)).collect(Collectors.toList());
    }

    private static void consume(String data, String extraData) throws Exception {
        JSONObject job = JobFiles.job("t6-admin-org-msg.json");
        if (extraData != null) {
            job.getJSONObject("data").putAll(JSON.parseObject(extraData));
        }
        // The message list is spliced in as raw text, so data must already be a valid JSON array.
        job.put("run", JSON.parseObject("{\"event\": \"" + AdminOrgEffectConsumer.class.getName() + "\", \"source\": [{\"data\": " + data + "}]}"));
        Host.run(job);
    }

    @Test
    void anAddedOrgThatIsAlreadyAnAdministrativeUnitIsUpdatedAndGetsAStrategy() throws Exception {
        consume("[{\"boid\": 201, \"afterversion\": 201, \"beforeversion\": 0, \"changescene\": 1010}]",
                "{\"bos_adminorg\": [{\"id\": 201, \"fisadministrative\": true}]}");

        assertEquals(List.of("update"), detail("orgunit", 0));
        assertEquals(List.of("addStrategyByNewOrg"), detail("hrmservice", 2));
    }

    @Test
    void futureVersionsAreNeitherUpdatedNorFrozen() throws Exception {
        // Both after-versions have datastatus "0" and dates far ahead; the test expects neither
        // message to produce an org-unit call or a strategy call.
        consume("[{\"afterversion\": 2999, \"beforeversion\": 2021, \"changescene\": 1020}, {\"afterversion\": 2998, \"changescene\": 1040}]",
                "{\"haos_adminorgdetail\": [{\"id\": 2999, \"boid\": 202, \"datastatus\": \"0\", \"enable\": \"1\", \"parentorg\": {\"id\": 100}, \"adminorgtype\": {\"id\": 5}, \"bsed\": \"2999-01-01\", \"bsled\": \"2999-12-31\"},"
                        + "{\"id\": 2998, \"boid\": 203, \"datastatus\": \"0\", \"enable\": \"0\", \"parentorg\": {\"id\": 100}, \"adminorgtype\": {\"id\": 5}, \"bsed\": \"2999-01-01\", \"bsled\": \"2999-12-31\"}]}");

        assertEquals(List.of(), detail("orgunit", 0));
        assertEquals(List.of(), Recorder.sent("hrmservice"));
    }

    @Test
    void orgsWhoseTypeIsNotFoundAreStillAddedAndUpdated() throws Exception {
        // Emptying the org-type rows leaves both orgs without a type, yet the add and the update
        // still go out, in message order.
        consume("[{\"afterversion\": 201, \"beforeversion\": 0, \"changescene\": 1010}, {\"afterversion\": 202, \"beforeversion\": 2021, \"changescene\": 1020}]",
                "{\"haos_adminorgtype\": []}");

        assertEquals(List.of("add", "update"), detail("orgunit", 0));
        assertEquals(List.of(201L, 202L), detail("orgunit", 2));
    }
}
