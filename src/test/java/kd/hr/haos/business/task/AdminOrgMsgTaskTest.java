/*
 * Runs the org change message task on the t6 job, then reads what it did from Recorder and Store.
 * The published event carries a JSON string whose data array lists the messages in send order.
 * detail picks one argument position from every recorded call of a kind, such as event, orgunit or
 * hrmservice. After the run, each message row's sendstate and index show whether it was sent and
 * at which place. The later tests add or replace message rows to check grouping by trace and the
 * order within a group.
 */
package kd.hr.haos.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Recorder;
import standin.Store;

/** T6 then E1: pending org change messages published in order, marked sent, and consumed by the org-unit sync. */
class AdminOrgMsgTaskTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("t6-admin-org-msg.json");
    }

    private static List<Object> detail(String kind, int index) {
        // Maps each recorded call of the kind to the entry of its details at the given index; a
        // call with fewer details throws IndexOutOfBoundsException.
        return Recorder.sent(kind).stream().map(e -> ((List<?>) e.get("details")).get(index)).collect(Collectors.toList());
    }

    private static List<Long> publishedBoids() {
        // The second detail of the first event call is the published JSON, and the boid of each
        // message in its data array is listed in order.
        return JSON.parseObject((String) detail("event", 1).get(0)).getJSONArray("data").stream()
                .map(m -> ((JSONObject) m).getLong("boid")).collect(Collectors.toList());
    }

    @Test
    void publishesNewChangedDisabledInOrderAndTheConsumerSyncsThem() throws Exception {
        Host.run(job());

        // the new org (parent of the changed one) first, the disabled org last
        assertEquals(List.of(201L, 202L, 203L), publishedBoids());
        Map<Long, String> sendState = Store.rows("haos_adminorg_msgdetail").stream()
                .collect(Collectors.toMap(r -> r.getLong("id"), r -> r.getString("sendstate") + r.get("index")));
        // Sendstate and index are joined into one string per message. Messages 1 and 2 get indexes
        // 1 and 2, message 3 gets 0 and message 4 none, all with sendstate 1.
        assertEquals(Map.of(1L, "11", 2L, "12", 3L, "10", 4L, "1null"), sendState);

        // platform org units: add, update (with the default extension's "extend"), freeze
        assertEquals(List.of("add", "update", "freeze"), detail("orgunit", 0));
        // The org unit calls act on 201, 202 and 203 in that order, and the seventh detail of the
        // update for 202 carries the extend value x-202.
        assertEquals(List.of(201L, 202L, 203L), detail("orgunit", 2));
        assertEquals("x-202", ((Map<?, ?>) detail("orgunit", 6).get(1)).get("extend"));

        // hrcs strategies: the new org, the parent change read from the before version, the disable
        assertEquals(List.of("addStrategyByNewOrg", "batchModifyStrategyByOrg", "disableStrategy"),
                detail("hrmservice", 2));
        // The fourth detail of the second hrmservice call is re-parsed through JSON, and its first
        // change reports that the parent changed to 201.
        JSONObject change = JSON.parseArray(JSON.toJSONString(detail("hrmservice", 3).get(1))).getJSONArray(0).getJSONObject(0);
        assertEquals(true, change.getBoolean("parentChange"));
        assertEquals(201L, change.getLongValue("parentOrgTeamId"));
    }

    @Test
    void groupsGoByEarliestMessageAndDisablesRunChildBeforeParent() throws Exception {
        JSONObject job = job();
        JSONArray msgs = new JSONArray();
        // trace t2 starts later than t1; in t1 the disabled parent 201 and its disabled child 202
        msgs.add(JSON.parseObject("{\"id\": 11, \"sendstate\": \"0\", \"traceid\": \"t2\", \"createtime\": \"2026-03-01 09:00:00\", \"bo\": {\"id\": 100}, \"afterversion\": {\"id\": 100}, \"changeoperate\": {\"id\": 1030}, \"changescene\": {\"id\": 1020}}"));
        msgs.add(JSON.parseObject("{\"id\": 12, \"sendstate\": \"0\", \"traceid\": \"t1\", \"createtime\": \"2026-03-01 08:00:00\", \"bo\": {\"id\": 201}, \"afterversion\": {\"id\": 201}, \"changeoperate\": {\"id\": 1040}, \"changescene\": {\"id\": 1040}}"));
        msgs.add(JSON.parseObject("{\"id\": 13, \"sendstate\": \"0\", \"traceid\": \"t1\", \"createtime\": \"2026-03-01 08:30:00\", \"bo\": {\"id\": 202}, \"afterversion\": {\"id\": 2022}, \"changeoperate\": {\"id\": 1040}, \"changescene\": {\"id\": 1040}}"));
        job.getJSONObject("data").put("haos_adminorg_msgdetail", msgs);
        Host.run(job);

        // Group t1 is sent first because its earliest message (08:00) precedes t2's (09:00), even
        // though t2 is listed first. Inside t1, the disabled child 202 goes before its disabled
        // parent 201.
        assertEquals(List.of(202L, 201L, 100L), publishedBoids());
    }

    @Test
    void twoMessagesOfOneOrgInOneGroupAreBothSentInTheirOrder() throws Exception {
        JSONObject job = job();
        // a second change of 202 in trace t1, made after the first
        job.getJSONObject("data").getJSONArray("haos_adminorg_msgdetail").add(JSON.parseObject("{\"id\": 5, \"sendstate\": \"0\", \"traceid\": \"t1\", \"createtime\": \"2026-02-01 10:05:00\", \"bo\": {\"id\": 202}, \"beforeversion\": {\"id\": 2022}, \"afterversion\": {\"id\": 202}, \"changeoperate\": {\"id\": 1020}, \"changescene\": {\"id\": 1020}}"));
        Host.run(job);

        // Both changes of 202 are published, one after the other, between 201 and 203.
        assertEquals(List.of(201L, 202L, 202L, 203L), publishedBoids());
        List<Long> afterVersions = JSON.parseObject((String) detail("event", 1).get(0)).getJSONArray("data").stream()
                .map(m -> ((JSONObject) m).getLong("afterversion")).collect(Collectors.toList());
        // The two messages for 202 publish their own after versions, 2022 and then 202; the second
        // change started from version 2022, so it follows the first.
        assertEquals(List.of(201L, 2022L, 202L, 2031L), afterVersions);
        Map<Long, String> sendState = Store.rows("haos_adminorg_msgdetail").stream()
                .collect(Collectors.toMap(r -> r.getLong("id"), r -> r.getString("sendstate") + r.get("index")));
        // Adding message 5 moves message 2 from index 2 to index 3, while messages 3 and 4 keep
        // the states from the first test.
        assertEquals(Map.of(1L, "11", 5L, "12", 2L, "13", 3L, "10", 4L, "1null"), sendState);
    }
}
