/*
 * Tests the person-staff service that records head count for bills by running s3-person-staff.json
 * and, through next, rerunning the job on the store the previous run left. Before each rerun, next
 * reloads the five entities in ENTITIES from Store.dump, sets the method and passes a one-line
 * bill batch, so calls chain as a pre-occupy followed by an effect, a second pre-occupy or an
 * abort. places summarizes a person record's place rows as "bo stafftype status", where the tests
 * read stafftype 2 as in transit and 1 as held, and eventOf finds a bill's change event through
 * perevent.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Store;

/**
 * S3: head-count records from bills at Plant 203 (position Clerk 501): bill 5001 pre-occupies a place for candidate
 * 7001 and is effected for employee 8003; bill 5002 (candidate 7002) was pre-occupied before and is aborted.
 */
class PersonStaffServiceImplTest {

    /**
     * These entities carry state between runs; one left out here would be read from the job file
     * again on a rerun, losing the previous run's changes to it.
     */
    private static final List<String> ENTITIES = List.of("haos_personstaffinfo", "haos_orgusestaffdetail", "haos_muldimusestaff",
            "haos_personchangeevent", "haos_orgpersonstaffinfo");

    private static JSONObject job() throws Exception {
        return JobFiles.job("s3-person-staff.json");
    }

    /** The job run again on the store as the last run left it, calling method with one bill line. */
    private static JSONObject next(JSONObject job, String method, String line) {
        for (String entity : ENTITIES) {
            // Stored rows go through JSON text to become plain job data in place of the job file's
            // rows.
            job.getJSONObject("data").put(entity, JSON.parseArray(JSON.toJSONString(Store.dump(entity))));
        }
        job.getJSONObject("run").put("method", method);
        // args holds one argument, a list with the single bill line.
        job.getJSONObject("run").put("args", new JSONArray(List.of(new JSONArray(List.of(JSON.parseObject(line))))));
        return job;
    }

    /**
     * Effect line for bill 5001: candidate 7001 becomes employee 8003 on relation 9003 at Plant
     * 203, position Clerk 501, from 2025-07-01.
     */
    private static final String EFFECT_5001 = "{\"bizBillId\": 5001, \"changeEventNumber\": \"1020_S\", \"candidateId\": 7001, \"employeeId\": 8003,"
            + " \"empposorgrelId\": 9003, \"orgTeamId\": 203, \"positionId\": 501, \"laborRelTypeId\": 1001, \"effDate\": \"2025-07-01\"}";

    /** "bo stafftype status" of each place record of the bill's person record. */
    private static List<String> places(String entity, long personStaffInfo) {
        // Sorted so assertions don't depend on row order; e.g. a held place at bo 9921 reads "9921
        // 1 1".
        return Store.rows(entity).stream().filter(row -> row.getLong("personstaffinfo") == personStaffInfo)
                .map(row -> row.getLong("bo") + " " + row.getString("stafftype") + " " + row.getString("status")).sorted().collect(Collectors.toList());
    }

    private static DynamicObject eventOf(long bill) {
        // get() fails the test when the bill has no event; with several, only the first match is
        // returned.
        return Store.rows("haos_personchangeevent").stream().filter(row -> row.getLong("perevent") == bill).findFirst().get();
    }

    @Test
    void preOccupyHoldsAPlaceInTransitForTheBill() throws Exception {
        // The job's own run pre-occupies for bill 5001.
        Host.run(job());

        DynamicObject event = eventOf(5001);
        long person = event.getLong("staffperson");
        // The bill's person record belongs to candidate 7001 and not yet to an employee.
        assertEquals(7001L, Store.rows("haos_personstaffinfo").stream().filter(row -> row.getLong("id") == person).findFirst().get().getLong("candidate"));
        // One in-transit place at use-org bo 9921 and one at dimension bo 9931.
        assertEquals(List.of("9921 2 1"), places("haos_orgusestaffdetail", person));
        assertEquals(List.of("9931 2 1"), places("haos_muldimusestaff", person));
        assertEquals(11L, event.getLong("changeevent"));
    }

    @Test
    void preOccupyingTheBillAgainReplacesItsRecords() throws Exception {
        Host.run(job());
        // The same bill again, with another event number, no position and a later date.
        Host.run(next(job(), "staffPreOccupy", "{\"bizBillId\": 5001, \"changeEventNumber\": \"1010_S\", \"candidateId\": 7001,"
                + " \"orgTeamId\": 203, \"effDate\": \"2025-07-15\"}"));

        long person = eventOf(5001).getLong("staffperson");
        // The records are replaced, not added: still one use-org place, no dimension place because
        // the line has no position, and one event for 5001.
        assertEquals(List.of("9921 2 1"), places("haos_orgusestaffdetail", person));
        assertEquals(List.of(), places("haos_muldimusestaff", person));
        assertEquals(1, Store.rows("haos_personchangeevent").stream().filter(row -> row.getLong("perevent") == 5001).count());
    }

    @Test
    void effectTurnsTheBillsPlaceIntoAHeldOneOfTheEmployee() throws Exception {
        Host.run(job());
        // The effect runs on the records the pre-occupy left.
        Host.run(next(job(), "msgEffect", EFFECT_5001));

        long person = eventOf(5001).getLong("staffperson");
        // The same bo rows turn from stafftype 2 to 1, and the person record gains employee 8003.
        assertEquals(List.of("9921 1 1"), places("haos_orgusestaffdetail", person));
        assertEquals(List.of("9931 1 1"), places("haos_muldimusestaff", person));
        assertEquals(8003L, Store.rows("haos_personstaffinfo").stream().filter(row -> row.getLong("id") == person).findFirst().get().getLong("employee"));
        // The on-post record takes employee, relation, org, position and labor relation type from
        // the effect line.
        DynamicObject onPost = Store.rows("haos_orgpersonstaffinfo").get(0);
        assertEquals(List.of(8003L, 9003L, 203L, 501L, 1001L), List.of(onPost.getLong("employee"), onPost.getLong("empposorgrel"),
                onPost.getLong("orgteam"), onPost.getLong("position"), onPost.getLong("laborreltype")));
    }

    @Test
    void effectEndsThePlaceTheEmploymentHeldBeforeTheDayBefore() throws Exception {
        JSONObject job = job();
        JSONObject data = job.getJSONObject("data");
        // Employee 8001 already holds a place at Plant through relation 9001, open-ended.
        data.getJSONArray("haos_personstaffinfo").add(JSON.parseObject("{\"id\": 601, \"employee\": {\"id\": 8001}, \"status\": \"1\"}"));
        data.getJSONArray("haos_orgusestaffdetail").add(JSON.parseObject("{\"id\": 701, \"bo\": 9921, \"useorg\": {\"id\": 203},"
                + " \"personstaffinfo\": {\"id\": 601}, \"empposorgrel\": {\"id\": 9001}, \"stafftype\": \"1\", \"status\": \"1\","
                + " \"effdt\": \"2025-01-01\", \"leffdt\": \"2999-12-31\"}"));
        job.getJSONObject("run").put("method", "msgEffect");
        // Bill 5003 takes effect for 8001 on that same relation from 2025-08-01.
        job.getJSONObject("run").put("args", JSON.parseArray("[[{\"bizBillId\": 5003, \"changeEventNumber\": \"1020_S\", \"employeeId\": 8001,"
                + " \"empposorgrelId\": 9001, \"orgTeamId\": 203, \"effDate\": \"2025-08-01\"}]]"));
        Host.run(job);

        DynamicObject before = Store.rows("haos_orgusestaffdetail").stream().filter(row -> row.getLong("id") == 701).findFirst().get();
        // The earlier place ends on 2025-07-31, the day before, with status 2, and a new held
        // place follows, hence both "9921 1 1" and "9921 1 2".
        assertEquals(List.of("2025-07-31", "2"), List.of(Store.toPlain(before).get("leffdt"), before.getString("status")));
        assertEquals(List.of("9921 1 1", "9921 1 2"), places("haos_orgusestaffdetail", 601));
    }

    @Test
    void aMoveInWhoseOldEmploymentIsLeavingEndsThePlaceHeldBeforeTheDayBeforeTheMove() throws Exception {
        JSONObject job = job();
        JSONObject data = job.getJSONObject("data");
        // Activity 1040_S has controltype 4; event 14 below links it to the pending detail 702.
        data.getJSONArray("haos_staffactivity").add(JSON.parseObject("{\"id\": 14, \"number\": \"1040_S\", \"name\": \"Leave\", \"controltype\": \"4\"}"));
        data.getJSONArray("haos_personstaffinfo").add(JSON.parseObject("{\"id\": 601, \"employee\": {\"id\": 8001}, \"status\": \"1\"}"));
        // Detail 701 is held on relation 9001; detail 702, on old relation 9000, has stafftype 4
        // and status 0 from 2025-09-01.
        data.getJSONArray("haos_orgusestaffdetail").addAll(JSON.parseArray("[{\"id\": 701, \"bo\": 9921, \"useorg\": {\"id\": 203},"
                + " \"personstaffinfo\": {\"id\": 601}, \"empposorgrel\": {\"id\": 9001}, \"stafftype\": \"1\", \"status\": \"1\","
                + " \"effdt\": \"2025-01-01\", \"leffdt\": \"2999-12-31\"},"
                + " {\"id\": 702, \"bo\": 9921, \"useorg\": {\"id\": 203}, \"personstaffinfo\": {\"id\": 601}, \"empposorgrel\": {\"id\": 9000},"
                + " \"stafftype\": \"4\", \"status\": \"0\", \"effdt\": \"2025-09-01\", \"leffdt\": \"2999-12-31\"}]"));
        data.getJSONArray("haos_personchangeevent").add(JSON.parseObject("{\"id\": 14, \"perevent\": 5005, \"changeevent\": {\"id\": 14},"
                + " \"staffperson\": {\"id\": 601}, \"orgusestaffdetail\": {\"id\": 702}, \"effdt\": \"2025-09-01\"}"));
        job.getJSONObject("run").put("method", "msgEffect");
        // A 1060_S move on 2025-08-01 from old relation 9000 to 9001, a month before the pending
        // leave date.
        job.getJSONObject("run").put("args", JSON.parseArray("[[{\"bizBillId\": 5004, \"changeEventNumber\": \"1060_S\", \"employeeId\": 8001,"
                + " \"empposorgrelId\": 9001, \"oldEmpposorgrelId\": 9000, \"orgTeamId\": 203, \"effDate\": \"2025-08-01\"}]]"));
        Host.run(job);

        DynamicObject before = Store.rows("haos_orgusestaffdetail").stream().filter(row -> row.getLong("id") == 701).findFirst().get();
        // 701 still ends on 2025-07-31 with status 2, the day before the move.
        assertEquals(List.of("2025-07-31", "2"), List.of(Store.toPlain(before).get("leffdt"), before.getString("status")));
    }

    @Test
    void abortRemovesTheRecordsOfThatBillOnly() throws Exception {
        Host.run(job());
        // Aborts bill 5002, which the job's data pre-occupied for candidate 7002.
        Host.run(next(job(), "msgAbortProcess", "{\"bizBillId\": 5002, \"changeEventNumber\": \"1010_S\", \"candidateId\": 7002, \"orgTeamId\": 203}"));

        // Person record 612 is left with no place in either entity.
        assertEquals(List.of(), places("haos_orgusestaffdetail", 612));
        assertEquals(List.of(), places("haos_muldimusestaff", 612));
        // Only 5001's event remains, and its in-transit place is untouched.
        assertEquals(List.of(5001L), Store.rows("haos_personchangeevent").stream().map(row -> row.getLong("perevent")).collect(Collectors.toList()));
        assertEquals(List.of("9921 2 1"), places("haos_orgusestaffdetail", eventOf(5001).getLong("staffperson")));
    }
}
