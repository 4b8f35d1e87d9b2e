/*
 * Checks the staff occupancy service against the job s1-staff-occupy.json. S1 tests run the job's
 * own method on a batch of requests and read one StaffQueryOutParam per request, keyed by "D" plus
 * the request's empposorgrelId; S2 tests swap in another method and arguments and read the figures
 * it returns. Helpers edit the job's data before the run: held adds a person-staff record with a
 * held use-org detail, request builds one occupancy request, and requests exposes the batch the
 * service is built from. counts reduces a figure to staffNum, holdStaff, inTranHoldStaff and
 * remainStaffNum, in that order. The last test first runs a5-save-staff.json and copies the stored
 * plan rows into this job.
 */
package kd.hr.haos.business.domain.staff.occupy.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.staff.models.OccupyStaffResult;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.sdk.hr.haos.common.dto.StaffOccupyQueryOutParam;
import standin.Host;
import standin.Store;

/**
 * S1 (occupancy check) and S2 (occupancy figures) on plan 2 "Plant plan" (2025): use orgs Plant 203 (3 places,
 * 2 held), Plant East 204 (3 places, 1 held, 1 entry in transit) and Stores 205 (1 place), all under duty org
 * Plant (5 in total); position Clerk 501 at Plant (1 place, held); job Fitter 301 at Plant East (2 places, 1 held).
 */
class StaffOccupyServiceImplTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("s1-staff-occupy.json");
    }

    /** One more person holding a place of the use org (detail bo) from 2025. */
    private static JSONObject held(JSONObject job, long person, long useOrg, long bo) {
        JSONObject data = job.getJSONObject("data");
        // Ids are derived from the person so several holders never collide: person 8005 gives
        // person-staff record 605, use-org detail 705 and relation 9005, the same relation id that
        // request gives that person.
        data.getJSONArray("haos_personstaffinfo").add(JSON.parseObject("{\"id\": " + (person - 7400) + ", \"employee\": {\"id\": " + person
                + "}, \"status\": \"1\"}"));
        // The detail has stafftype 1 and status 1 and runs from 2025-01-01 to 2999-12-31, so it
        // covers the 2025-06-01 request date.
        data.getJSONArray("haos_orgusestaffdetail").add(JSON.parseObject("{\"id\": " + (person - 7300) + ", \"bo\": " + bo + ", \"useorg\": {\"id\": "
                + useOrg + "}, \"personstaffinfo\": {\"id\": " + (person - 7400) + "}, \"empposorgrel\": {\"id\": " + (person + 1000)
                + "}, \"stafftype\": \"1\", \"status\": \"1\", \"effdt\": \"2025-01-01\", \"leffdt\": \"2999-12-31\"}"));
        return job;
    }

    private static JSONArray requests(JSONObject job) {
        // The first constructor argument is the request batch; adding to it or replacing element 0
        // changes who is checked.
        return job.getJSONObject("run").getJSONArray("ctorArgs").getJSONArray(0);
    }

    private static JSONObject request(long person, long orgTeam) {
        // empposorgrelId is person + 1000, matching held, and the result keys the request by it;
        // e.g. person 8006 comes back under D9006.
        return JSON.parseObject("{\"employeeId\": " + person + ", \"empposorgrelId\": " + (person + 1000) + ", \"orgTeamId\": " + orgTeam
                + ", \"effDate\": \"2025-06-01\"}");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, StaffQueryOutParam> check(JSONObject job) throws Exception {
        // The job's own method returns a map from each request's key to its verdict.
        return (Map<String, StaffQueryOutParam>) Host.run(job).get("result");
    }

    /** Runs another method of the service built from the job's requests. */
    private static Object figures(JSONObject job, String method, Object... args) throws Exception {
        // Only the method and its arguments change; the constructor arguments, and so the request
        // batch, stay as the job has them.
        job.getJSONObject("run").put("method", method);
        job.getJSONObject("run").put("args", new JSONArray(List.of(args)));
        return Host.run(job).get("result");
    }

    private static List<Object> counts(Map<?, ?> figure) {
        // Order is total, held, held in transit, remaining; e.g. Plant East reads [3, 1, 1, 1].
        return List.of(figure.get("staffNum"), figure.get("holdStaff"), figure.get("inTranHoldStaff"), figure.get("remainStaffNum"));
    }

    // ---- S1 ----

    @Test
    void aPersonFitsWhilePlacesRemain() throws Exception {
        // D9003 is checked against Plant, which has 3 places with 2 held, so one remains.
        StaffQueryOutParam out = check(job()).get("D9003");

        assertEquals(List.of(true, true, false), List.of(out.isControl(), out.isAllow(), out.isOverStaffing()));
    }

    @Test
    void aFullUseOrgRefusesThePersonAsOverStaffing() throws Exception {
        // A third holder at Plant 203 takes the last place, so the request is refused with no
        // direct place left.
        StaffQueryOutParam out = check(held(job(), 8005, 203, 9921)).get("D9003");

        assertEquals(List.of(false, true), List.of(out.isAllow(), out.isOverStaffing()));
        assertTrue(out.getReasonList().contains("“Plant”编制不足（空余直属编制：0）。"), out.getReasonList().toString());
    }

    @Test
    void aWarnOnlyStrategyFlagsOverStaffingButAllows() throws Exception {
        JSONObject job = held(job(), 8005, 203, 9921);
        // controlstrategy 1 on the first use-org detail and the first duty-org detail turns
        // refusal into a warning: the request is still flagged as over staffing but allowed, with
        // no reasons.
        job.getJSONObject("data").getJSONArray("haos_useorgdetail").getJSONObject(0).put("controlstrategy", "1");
        job.getJSONObject("data").getJSONArray("haos_dutyorgdetail").getJSONObject(0).put("controlstrategy", "1");
        StaffQueryOutParam out = check(job).get("D9003");

        assertEquals(List.of(true, true, List.of()), List.of(out.isAllow(), out.isOverStaffing(), out.getReasonList()));
    }

    @Test
    void aPersonsOwnPlaceAndPlacesOfPeopleOnAStaffCaseAreNotCountedAgainstThem() throws Exception {
        JSONObject moving = held(job(), 8005, 203, 9921);
        // Plant is full again, but the request now comes from 8001, whose own held place is not
        // counted against them.
        requests(moving).set(0, request(8001, 203));
        assertTrue(check(moving).get("D9001").isAllow());
        JSONObject movingFromAnOldVersion = held(job(), 8005, 203, 9921);
        // The first held detail is moved to use org 1203, and 8001 is still let through.
        movingFromAnOldVersion.getJSONObject("data").getJSONArray("haos_orgusestaffdetail").getJSONObject(0).getJSONObject("useorg").put("id", 1203);
        requests(movingFromAnOldVersion).set(0, request(8001, 203));
        assertTrue(check(movingFromAnOldVersion).get("D9001").isAllow());

        JSONObject onCase = held(job(), 8005, 203, 9921);
        // An enabled staff case in status C for 8002 from 2025-01-01 takes 8002's place out of the
        // count, freeing one for D9003 although Plant has three holders.
        onCase.getJSONObject("data").put("haos_staffcase", JSON.parseArray(
                "[{\"id\": 1, \"employee\": {\"id\": 8002}, \"enable\": \"1\", \"status\": \"C\", \"bsed\": \"2025-01-01\"}]"));
        assertTrue(check(onCase).get("D9003").isAllow());
    }

    @Test
    void everyRequestOfTheBatchCountsForTheLastPlace() throws Exception {
        JSONObject job = job();
        // A second request for Plant in the same batch: with one place left, D9003 and D9006 are
        // both refused, since the requests of one batch count against each other.
        requests(job).add(request(8006, 203));
        Map<String, StaffQueryOutParam> out = check(job);

        assertEquals(List.of(false, false), List.of(out.get("D9003").isAllow(), out.get("D9006").isAllow()));
        assertTrue(out.get("D9006").getReasonList().contains("“Plant”编制不足（空余直属编制：1）。"));
    }

    @Test
    void theDutyOrgTotalAndThePositionFigureRefuseWhileTheUseOrgHasPlaces() throws Exception {
        // A holder at Plant East leaves it a place but fills the duty org: 2 held at Plant, 1 held
        // and 1 in transit at Plant East, plus this one, make 5 of 5.
        StaffQueryOutParam dutyFull = check(held(job(), 8005, 204, 9922)).get("D9003");
        assertEquals(List.of(false, List.of("“Plant”编制总额不足（空余编制：0）。")), List.of(dutyFull.isAllow(), dutyFull.getReasonList()));
        // the same with the place held at Plant East's older version
        StaffQueryOutParam dutyFullAtOldVersion = check(held(job(), 8005, 1204, 9922)).get("D9003");
        assertEquals(List.of(false, List.of("“Plant”编制总额不足（空余编制：0）。")), List.of(dutyFullAtOldVersion.isAllow(),
                dutyFullAtOldVersion.getReasonList()));

        JSONObject clerk = job();
        // positionId 501 puts Clerk's single, already held place in play, so the request is
        // refused while Plant itself still has one place.
        requests(clerk).getJSONObject(0).put("positionId", 501);
        StaffQueryOutParam positionFull = check(clerk).get("D9003");
        assertEquals(List.of(false, List.of("岗位“Clerk”编制不足，空余编制人数：0。")), List.of(positionFull.isAllow(), positionFull.getReasonList()));
    }

    // ---- S2 ----

    @Test
    void useOrgFiguresCountHeldAndInTransitPlaces() throws Exception {
        // Plant gives 3 places, 2 held, none in transit, 1 left; Plant East gives 3 - 1 held - 1
        // in transit = 1 left, so in-transit places reduce what remains.
        Map<?, ?> figures = (Map<?, ?>) figures(job(), "queryUseStaffInfo", "2025-06-01", List.of(203, 204));

        assertEquals(List.of(3, 2, 0, 1), counts((Map<?, ?>) figures.get("203")));
        assertEquals(List.of(3, 1, 1, 1), counts((Map<?, ?>) figures.get("204")));
        assertEquals(1, ((Map<?, ?>) figures.get("204")).get("entryInTransit"));
    }

    @Test
    void entriesInTransitTakeNoPlaceWhenTheParameterIsOff() throws Exception {
        JSONObject job = job();
        // The whole params object is replaced; with effectoccupation off, the in-transit entry is
        // neither shown nor counted, so Plant East's remainder rises from 1 to 2.
        job.put("params", JSON.parseObject("{\"effectoccupation\": false}"));
        Map<?, ?> figures = (Map<?, ?>) figures(job, "queryUseStaffInfo", "2025-06-01", List.of(204));

        assertEquals(List.of(3, 1, 0, 2), counts((Map<?, ?>) figures.get("204")));
    }

    @Test
    void positionDutyOrgAndDimensionFigures() throws Exception {
        Map<?, ?> positions = (Map<?, ?>) figures(job(), "queryPositionStaffInfo", "2025-06-01", List.of(501));
        // Clerk 501 has one place, held, so none remains.
        assertEquals(List.of(1, 1, 0, 0), counts((Map<?, ?>) positions.get("501")));

        OccupyStaffResult plan = (OccupyStaffResult) figures(job(), "queryUseAndDutyStaffInfo", "2025-06-01", 2, "2025-01-01");
        // The duty-org figure sits under key 203 and gives the plan total: 5 places, 3 held, 1 in
        // transit, 5 - 3 - 1 = 1 left.
        assertEquals(List.of(5, 3, 1, 1), counts(plan.getDutyOrgMap().get("203")));
        assertEquals(List.of(203L, 204L, 205L), new TreeMap<>(plan.getUseOrgMap()).keySet().stream().map(Long::valueOf).toList());

        // queryAllDim returns every dimension figure of the listed orgs, keyed
        // org-dimension-value; e.g. 204-job-301 has 2 places with 1 held, leaving 1.
        StaffOccupyQueryOutParam all = (StaffOccupyQueryOutParam) figures(job(), "queryDimStaffInfo",
                JSON.parseObject("{\"queryDate\": \"2025-06-01\", \"adminOrgList\": [203, 204], \"queryAllDim\": true}"));
        assertEquals(List.of(1, 1), List.of(all.getAdminOrgStaffData().get("203").getRemainStaffNum(), all.getAdminOrgStaffData().get("204").getRemainStaffNum()));
        assertEquals(Map.of("203-position-501", 0, "204-job-301", 1), remaining(all));
        // Listing one dimension in dimParamList returns only that figure.
        StaffOccupyQueryOutParam asked = (StaffOccupyQueryOutParam) figures(job(), "queryDimStaffInfo", JSON.parseObject(
                "{\"queryDate\": \"2025-06-01\", \"dimParamList\": [{\"adminOrgId\": 204, \"dimName\": \"job\", \"dimValueId\": 301}]}"));
        assertEquals(Map.of("204-job-301", 1), remaining(asked));

        JSONObject byJob = job();
        // A request with jobId 301 at org 204 makes the job-dimension query key its figure as
        // 204-301.
        requests(byJob).set(0, JSON.parseObject("{\"orgTeamId\": 204, \"jobId\": 301, \"effDate\": \"2025-06-01\"}"));
        Map<?, ?> jobs = (Map<?, ?>) figures(byJob, "queryDimensionStaffInfo", "job");
        assertEquals(List.of(2, 1, 0, 1), counts((Map<?, ?>) jobs.get("204-301")));
    }

    private static Map<String, Integer> remaining(StaffOccupyQueryOutParam out) {
        Map<String, Integer> result = new TreeMap<>();
        out.getDimStaffData().forEach((key, figure) -> result.put(key, figure.getRemainStaffNum()));
        return result;
    }

    @Test
    void aPositionFigureSavedWithAPlanIsCounted() throws Exception {
        JSONObject save = JobFiles.job("a5-save-staff.json");
        // Saving the plan first puts its plan rows and dimension details in the store, to be
        // copied into this job's data.
        Host.run(save);
        JSONObject job = job();
        // Stored rows go through JSON text so they enter the job as plain JSON arrays, replacing
        // the job's own rows of that entity.
        job.getJSONObject("data").put("haos_staff", JSON.parseArray(JSON.toJSONString(Store.dump("haos_staff"))));
        job.getJSONObject("data").put("haos_muldimendetail", JSON.parseArray(JSON.toJSONString(Store.dump("haos_muldimendetail"))));
        Map<?, ?> positions = (Map<?, ?>) figures(job, "queryPositionStaffInfo", "2025-06-01", List.of(501));

        // With the saved figure, Clerk 501 reads 4 places, none held, 4 left.
        assertEquals(List.of(4, 0, 0, 4), counts((Map<?, ?>) positions.get("501")));
    }
}
