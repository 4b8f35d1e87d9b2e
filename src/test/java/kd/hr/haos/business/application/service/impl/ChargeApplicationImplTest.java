/*
 * Each test starts from the a2-charge-person job file and runs it through Host.run, which (as the
 * assertions rely on) resets the store and the recorder from the job every time. A test then reads
 * stored rows through Store, and sent events and service calls through Recorder. run() swaps in a
 * method and its arguments, while positionsChange and chargePersonsByOrgAndDate load only the
 * job's data and call ChargeApplicationImpl directly with raw Java values.
 */
package kd.hr.haos.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Recorder;
import standin.Store;

/**
 * A2-A4: charge persons maintained, following leader positions and queried, called as other modules
 * call IChargeApplication. Data: Root(1) over Sales(100) and Finance(200); Bob heads Finance (801),
 * Cid heads Root (802, from a position change), Dan headed Sales until 2024-02-01 (803).
 */
class ChargeApplicationImplTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("a2-charge-person.json");
    }

    /**
     * Arguments go through a JSON string and back, so Java maps, lists and JSONObjects reach the
     * runner as the same JSON types a job file would hold.
     */
    private static Object run(String method, Object... args) throws Exception {
        JSONObject job = job();
        job.getJSONObject("run").put("method", method);
        job.getJSONObject("run").put("args", JSON.parseArray(JSON.toJSONString(Arrays.asList(args))));
        return Host.run(job).get("result");
    }

    /** A charge person argument: the stored row 801 (Bob heads Finance) with the given changes. */
    private static JSONObject bob(String changes) {
        JSONObject row = JSON.parseObject("{\"$entity\": \"haos_chargeperson\", \"id\": 801, \"adminorg\": {\"id\": 200},"
                + " \"empposorgrel\": {\"id\": 702}, \"effdt\": \"2024-01-01\", \"leffdt\": \"2999-12-31\", \"datastatus\": \"1\","
                + " \"ismain\": \"1\", \"isagencycharge\": \"0\", \"changesource\": {\"id\": 1010}, \"explain\": \"appointed\"}");
        // Keys in changes replace those of row 801. For example, {"id": 0, "adminorg": {"id":
        // 100}} gives a charge of Sales for Bob's assignment 702, which the service stores as a
        // new row.
        row.putAll(JSON.parseObject(changes));
        return row;
    }

    private static JSONObject param(Object... chargePersons) {
        return new JSONObject(Map.of("chargePersons", new JSONArray(Arrays.asList(chargePersons)), "changeSourceEnum", "MANUAL_ENTRY"));
    }

    /**
     * Null when no row with that id is stored.
     */
    private static DynamicObject row(String entity, long id) {
        return Store.rows(entity).stream().filter(r -> r.getLong("id") == id).findFirst().orElse(null);
    }

    /**
     * The job's own charge rows are 801 to 803, so ids above 900 pick out the rows a run wrote,
     * backups included.
     */
    private static List<DynamicObject> newCharges() {
        return Store.rows("haos_chargeperson").stream().filter(r -> r.getLong("id") > 900).collect(Collectors.toList());
    }

    /**
     * Midnight in the JVM's default zone, the form in which stored dates are compared.
     */
    private static Date date(String day) {
        return Date.from(LocalDate.parse(day).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void addsChargePersonsWithStatusLogPerOrgAndDateAndSyncEvent() throws Exception {
        JSONObject job = job();
        JSONArray added = job.getJSONObject("run").getJSONArray("args").getJSONObject(0).getJSONArray("chargePersons");
        // Copied through its JSON text, so the changes below leave the job's first charge as it
        // was. The copy starts on 2023-01-01 and has already ended by 2023-06-30.
        JSONObject ended = JSON.parseObject(added.getJSONObject(0).toJSONString());
        ended.putAll(JSON.parseObject("{\"empposorgrel\": {\"id\": 704}, \"effdt\": \"2023-01-01\", \"leffdt\": \"2023-06-30\"}"));
        added.add(ended);
        Host.run(job);

        List<DynamicObject> charges = newCharges();
        assertEquals(List.of("1", "2"), charges.stream().map(r -> r.getString("datastatus")).collect(Collectors.toList()),
                "open-ended is effecting, already ended is status 2");
        assertEquals(List.of(100L, 100L), charges.stream().map(r -> r.getLong("adminorg.id")).collect(Collectors.toList()));
        List<DynamicObject> logs = Store.rows("haos_chargepersonlog");
        assertEquals(2, logs.size(), "one log row per org and start date");
        // Picks the log of the open-ended charge by its start date; operate type 0 marks an
        // addition.
        DynamicObject log = logs.stream().filter(r -> date("2024-03-01").equals(r.getDate("effdt"))).findFirst().get();
        assertEquals("0", log.getString("operatetype"));
        assertEquals(1010L, log.getLong("changesource"));
        assertEquals(701L, log.getDynamicObjectCollection("employee").get(0).getLong("fbasedataid.id"));
        // The event's details hold the event name first, then a JSON string whose data array
        // carries ids. The ids are sorted so the check does not depend on their order.
        List<Object> event = (List<Object>) Recorder.sent("event").get(0).get("details");
        assertEquals("haos_chargeperson.sync", event.get(0));
        assertEquals(List.of(501, 504), JSON.parseObject((String) event.get(1)).getJSONArray("data").stream().sorted(
                (a, b) -> Integer.compare((Integer) a, (Integer) b)).collect(Collectors.toList()));
    }

    @Test
    void chargePersonOutsideTheHoldersOrgAsksTheOuterDeptParameter() throws Exception {
        // Bob's assignment is in Finance; making him head of Sales by hand reads haos_odcconfigparam.
        run("addChargePerson", new JSONObject(Map.of("chargePersons", List.of(bob("{\"id\": 0, \"adminorg\": {\"id\": 100}}")),
                "changeSourceEnum", "MANUAL_ENTRY", "synPosition", true)));

        // The second element of each hrmservice call's details is the service name; only this one
        // lookup is made.
        assertEquals(List.of("IHAOSOdcConfigParamService"), Recorder.sent("hrmservice").stream()
                .map(e -> ((List<?>) e.get("details")).get(1)).collect(Collectors.toList()));
    }

    @Test
    void withoutAChangeSourceTheChargeIsAddedAndLoggedWithoutOne() throws Exception {
        // The parameter omits changeSourceEnum, which the other calls set to MANUAL_ENTRY.
        run("addChargePerson", new JSONObject(Map.of("chargePersons", List.of(bob("{\"id\": 0, \"adminorg\": {\"id\": 100}}")))));

        assertEquals(1, newCharges().size());
        assertNull(Store.rows("haos_chargepersonlog").get(0).get("changesource"));
    }

    @Test
    void modifyBacksUpTheOldRowAndLogsTheChangedFieldUnchangedWritesNothing() throws Exception {
        // Changing only effdt updates row 801 in place and adds a backup row of its old state with
        // status -2.
        run("modifyChargePerson", bob("{\"effdt\": \"2024-02-01\"}"), "MANUAL_ENTRY", new JSONObject());

        assertEquals(date("2024-02-01"), row("haos_chargeperson", 801).getDate("effdt"));
        DynamicObject backup = newCharges().get(0);
        assertEquals("-2", backup.getString("datastatus"));
        assertEquals(date("2024-01-01"), backup.getDate("effdt"));
        DynamicObject log = Store.rows("haos_chargepersonlog").get(0);
        assertEquals("2", log.getString("operatetype"));
        // The log's entries name just the changed field, by its property name.
        assertEquals(List.of("effdt"), log.getDynamicObjectCollection("entryentity").stream()
                .map(e -> e.getString("modifyfieldname")).collect(Collectors.toList()));

        // "APPOINTED" differs from the stored "appointed" only in case, and the service treats it
        // as no change. No backup, log or event is written, so only the job's three rows remain.
        run("modifyChargePerson", bob("{\"explain\": \"APPOINTED\"}"), "MANUAL_ENTRY", new JSONObject());
        assertEquals(3, Store.rows("haos_chargeperson").size());
        assertTrue(Store.rows("haos_chargepersonlog").isEmpty());
        assertTrue(Recorder.sent("event").isEmpty());
    }

    @Test
    void removeEndsDiscardAndDeleteInvalidateEachWithItsLogType() throws Exception {
        // Ending 801 on 2024-06-30, after its 2024-01-01 start, gives status 2 and a log of
        // operate type 1.
        run("removeChargePerson", param(bob("{\"leffdt\": \"2024-06-30\"}")));
        assertEquals("2", row("haos_chargeperson", 801).getString("datastatus"));
        DynamicObject log = Store.rows("haos_chargepersonlog").get(0);
        assertEquals("1", log.getString("operatetype"));
        assertEquals(date("2024-06-30"), log.getDate("effdt"), "a removal logs the end date");

        // 2023-12-31 is the day before 801's start, so the row gets status -2 instead of 2.
        run("removeChargePerson", param(bob("{\"leffdt\": \"2023-12-31\"}")));
        assertEquals("-2", row("haos_chargeperson", 801).getString("datastatus"), "ended before it began");

        // Discard logs operate type 3 and delete logs type 4; each leaves the row at -2 and sends
        // exactly one event.
        for (String[] op : new String[][] {{"discardChargePerson", "3"}, {"deleteChargePerson", "4"}}) {
            run(op[0], param(bob("{}")));
            assertEquals("-2", row("haos_chargeperson", 801).getString("datastatus"), op[0]);
            assertEquals(op[1], Store.rows("haos_chargepersonlog").get(0).getString("operatetype"), op[0]);
            assertEquals(1, Recorder.sent("event").size(), op[0]);
        }
    }

    /** A3 takes Long ids and Dates in untyped maps, as the RPC layer passes them: run on the job's data. */
    private static void positionsChange(Map<String, Object>... positions) throws Exception {
        JSONObject job = job();
        job.remove("run");
        Host.run(job);
        new ChargeApplicationImpl().setChargePersonByPosition(Arrays.asList(positions));
    }

    @Test
    void leaderPositionMakesItsHolderChargePersonAndLosingItEndsTheCharge() throws Exception {
        // Position 601 becoming a leader position makes its holder, 701, charge of Sales from the
        // position date, with change source 1020. For 603, isleader is the text "false", which
        // counts as losing leadership, so Cid's charge 802 ends that day.
        positionsChange(Map.of("positionId", 601L, "effdt", date("2024-05-01"), "isleader", true),
                Map.of("positionId", 603L, "effdt", date("2024-05-01"), "isleader", "false"));

        DynamicObject added = newCharges().get(0);
        assertEquals(100L, added.getLong("adminorg.id"));
        assertEquals(701L, added.getLong("empposorgrel.id"));
        assertEquals(date("2024-05-01"), added.getDate("effdt"));
        assertEquals(1020L, added.getLong("changesource.id"));
        DynamicObject ended = row("haos_chargeperson", 802);
        assertEquals(date("2024-05-01"), ended.getDate("leffdt"));
        assertEquals("2", ended.getString("datastatus"));
        assertEquals(List.of("0", "1"), Store.rows("haos_chargepersonlog").stream().map(r -> r.getString("operatetype"))
                .sorted().collect(Collectors.toList()));
    }

    @Test
    void holderAlreadyChargeIsKeptAndALaterAssignmentStartWins() throws Exception {
        // For 604, the new charge starts at the latest of three dates: the position date
        // 2022-05-01, Dan's assignment start, and the end of his earlier charge 803. That comes to
        // 2024-02-01.
        positionsChange(Map.of("positionId", 602L, "effdt", date("2024-05-01"), "isleader", true),
                Map.of("positionId", 604L, "effdt", date("2022-05-01"), "isleader", true));

        List<DynamicObject> added = newCharges();
        assertEquals(1, added.size(), "Bob (602) already heads Finance");
        assertEquals(704L, added.get(0).getLong("empposorgrel.id"));
        assertEquals(date("2024-02-01"), added.get(0).getDate("effdt"),
                "Dan's ended charge (803) ends after both the position date and his assignment start");
    }

    @Test
    @SuppressWarnings("unchecked")
    void currentAndPastChargePersonsByOrg() throws Exception {
        Map<Long, List<Map<String, Object>>> current = (Map<Long, List<Map<String, Object>>>) run(
                "queryChargePersonByOrgId", List.of(1, 100, 200), "2024-06-01");
        // On 2024-06-01, Root has 802 and Finance has 801; Sales is left out of the map, not
        // mapped to an empty list.
        assertEquals(Map.of(1L, List.of(802L), 200L, List.of(801L)), ids(current), "Dan's charge of Sales has ended");
        Map<String, Object> bob = current.get(200L).get(0);
        assertEquals("Bob", bob.get("name"));
        assertEquals("Head of finance", bob.get("position"));
        assertEquals("Finance", bob.get("adminorg.name"));

        Map<Long, List<Map<String, Object>>> past = (Map<Long, List<Map<String, Object>>>) run(
                "queryPastChargeByOrgId", List.of(100, 200), "2024-06-01");
        // Past charges include 801, which is still in force, as well as Dan's ended 803; person
        // 504 is Dan's.
        assertEquals(Map.of(100L, List.of(803L), 200L, List.of(801L)), ids(past));
        assertEquals(504L, past.get(100L).get(0).get("person"));
        // An empty org list returns null, not an empty map.
        assertNull(run("queryPastChargeByOrgId", List.of(), "2024-06-01"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void chargePersonsWithTheParentsThroughTheStructureService() throws Exception {
        Map<Long, List<Map<String, Object>>> result = (Map<Long, List<Map<String, Object>>>) run(
                "queryChargeWithParentByOrgId", List.of(100, 200), "2024-06-01");

        // Org 1, asked for only as a parent here, appears with its own charge 802.
        assertEquals(List.of(802L), ids(result).get(1L), "the parent's charge persons are added");
        assertEquals(List.of(Map.of("adminorg", 100L, "parentorg", 1L)), result.get(100L), "no charge person: a placeholder");
        assertEquals(1L, result.get(200L).get(0).get("parentorg"));
        // The parents come from one structure service call, queryStructInfoByProId, which is the
        // third element of its details.
        assertEquals("queryStructInfoByProId", ((List<?>) Recorder.sent("hrmservice").get(0).get("details")).get(2));
    }

    @Test
    void chargePersonsByOrgAndDate() throws Exception {
        JSONObject job = job();
        job.remove("run");
        Host.run(job);
        // A date may be a Date or a "yyyy-MM-dd HH:mm:ss" text. Results are keyed
        // "orgid_yyyy-MM-dd", and a pair with no charge maps to an empty list instead of being
        // left out.
        Map<String, List<Map<String, Object>>> result = new ChargeApplicationImpl().queryChargePersonByOrgIdAndDate(List.of(
                new java.util.HashMap<>(Map.of("orgid", 100L, "date", date("2023-06-01"))),
                new java.util.HashMap<>(Map.of("orgid", 100L, "date", "2024-06-01 00:00:00")),
                new java.util.HashMap<>(Map.of("orgid", 200L, "date", "2024-06-01 00:00:00"))));

        assertEquals(Map.of("100_2023-06-01", List.of(803L), "100_2024-06-01", List.of(), "200_2024-06-01", List.of(801L)),
                result.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                        e -> e.getValue().stream().map(m -> m.get("id")).collect(Collectors.toList()))),
                "Sales had Dan in 2023 and nobody in June 2024");
    }

    /**
     * Reduces each org's charge maps to their ids, keeping their order.
     */
    private static Map<Long, List<Object>> ids(Map<Long, List<Map<String, Object>>> result) {
        return result.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                e -> e.getValue().stream().map(m -> m.get("id")).collect(Collectors.toList())));
    }
}
