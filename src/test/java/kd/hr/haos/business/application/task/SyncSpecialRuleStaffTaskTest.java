/*
 * Checks the re-sync of occupation after a rule change, both when dispatched for a staff plan and
 * when the task runs with org ids. `job` reuses the a10 person-staff data with a different `run`
 * entry. `occupiedAssignments` lists the assignment of every occupation detail row, sorted. The
 * first test follows dispatch, task completion, the clearing of the sync mark and the click
 * handler's message. The second shows org ids given as text, a rejected date and a failing sync,
 * each checked through the stored rows.
 */
package kd.hr.haos.business.application.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.staff.service.impl.SyncPersonStaffServiceImpl;
import standin.Host;
import standin.Jobs;
import standin.Recorder;
import standin.RecordingFormView;
import standin.Store;

/** T3: the occupation of a staff plan's or a business unit's orgs re-synced after a rule change. */
class SyncSpecialRuleStaffTaskTest {

    private static JSONObject job(String run) throws Exception {
        JSONObject job = JobFiles.job("a10-sync-person-staff.json");
        job.put("run", JSON.parseObject(run));
        return job;
    }

    /**
     * Duplicates stay, so an assignment split into two rows appears twice.
     */
    private static List<Long> occupiedAssignments() {
        return Store.rows("haos_orgusestaffdetail").stream().map(r -> r.getLong("empposorgrel")).sorted().collect(Collectors.toList());
    }

    @Test
    void aRuleChangeOfAPlanDispatchesTheSyncWhichRebuildsItsOrgsAndClearsTheMark() throws Exception {
        // Dispatches the sync for plan 1 of entity `haos_staff`, starting 2025-01-01.
        JSONObject job = job("""
                {"call": "kd.hr.haos.business.domain.staff.service.impl.SyncPersonStaffServiceImpl", "method": "dispatchSyncSpecialRuleStaffTask",
                 "args": [1, "haos_staff", null, null, "2025-01-01"]}""");
        // a second plan of the BU covers org 202 only
        job.getJSONObject("data").getJSONArray("haos_useorgdetail").getJSONObject(1).put("staff", JSON.parseObject("{\"id\": 2}"));
        Host.run(job);

        // The recorded job dispatch lists the task class first and its parameter map third.
        List<?> details = (List<?>) Recorder.sent("job").get(0).get("details");
        assertEquals(SyncSpecialRuleStaffTask.class.getName(), details.get(0));
        assertEquals("1", ((Map<?, ?>) details.get(2)).get("sourceType"));
        // the page handed in shows the job's progress form
        assertEquals(List.of("showJobForm"), Recorder.sent("ui").stream().map(e -> ((List<?>) e.get("details")).get(0)).collect(Collectors.toList()));
        assertEquals(List.of(11L), occupiedAssignments());
        TaskInfo task = Jobs.tasks().get(0);
        assertEquals(TaskInfo.COMPLETED, task.getStatus());
        // the background subscriber may hold the mark for up to one pass after the task
        for (int i = 0; i < 30 && new SyncPersonStaffServiceImpl().isStaffSyncIng(1L); i++) {
            Thread.sleep(100);
        }
        assertFalse(new SyncPersonStaffServiceImpl().isStaffSyncIng(1L));

        SyncSpecialRuleStaffTaskClick click = new SyncSpecialRuleStaffTaskClick();
        // Wires the click handler to the finished task's id, with two recording views.
        click.setContext(new JobFormInfo(new JobInfo()), task.getId(), new RecordingFormView(), new RecordingFormView());
        ClickEventArgs args = new ClickEventArgs();
        // Clears earlier recordings so that index 0 below is the click's own message.
        Recorder.clear();
        click.click(args);
        // The click clears the task and reports the finished batch sync.
        assertTrue(args.isClearTask());
        assertEquals("[批量同步]-员工占编信息任务完成", ((List<?>) Recorder.sent("ui").get(0).get("details")).get(2));
    }

    @Test
    void orgIdsGivenAsTextAreSyncedAndABadDateOrAFailingSyncEndTheJobWithoutChanges() throws Exception {
        // Org 100000 given as text covers both assignments 11 and 12.
        Host.run(job("""
                {"task": "kd.hr.haos.business.application.task.SyncSpecialRuleStaffTask",
                 "params": {"orgId": ["100000"], "startDate": "2025-01-01", "jobNumber": "J1"}}"""));
        assertEquals(List.of(11L, 12L), occupiedAssignments());

        JSONObject badDate = job("""
                {"task": "kd.hr.haos.business.application.task.SyncSpecialRuleStaffTask", "params": {"orgId": [100000], "startDate": "01/01/2025"}}""");
        // A date not written as yyyy-MM-dd is rejected with a business exception, and the run
        // leaves no occupation detail rows.
        assertThrows(KDBizException.class, () -> Host.run(badDate));
        assertEquals(List.of(), occupiedAssignments());

        // without the labour-relation dimension the person records cannot be split: the old rows stay
        JSONObject failing = job("""
                {"task": "kd.hr.haos.business.application.task.SyncSpecialRuleStaffTask",
                 "params": {"orgId": [100000], "startDate": "2025-01-01", "jobNumber": "J7"}}""");
        // Removes the dimension data and seeds one dimension row and one detail row for assignment
        // 11.
        failing.getJSONObject("data").remove("haos_dynamicdimension");
        failing.getJSONObject("data").put("haos_orgpersonstaffinfo", JSON.parseArray("""
                [{"id": 901, "employee": 1001, "empposorgrel": 11, "orgteam": 201, "effdt": "2024-06-01", "leffdt": "2999-12-31", "status": "1"}]"""));
        failing.getJSONObject("data").put("haos_orgusestaffdetail", JSON.parseArray("""
                [{"id": 902, "empposorgrel": 11, "useorg": 201, "stafftype": "1", "effdt": "2024-06-01", "leffdt": "2999-12-31", "status": "1"}]"""));
        KDBizException error = assertThrows(KDBizException.class, () -> Host.run(failing));
        // The error message names the job number J7.
        assertTrue(error.getMessage().contains("J7"), error.getMessage());
        // The seeded rows remain: one detail row for assignment 11 and one dimension row.
        assertEquals(List.of(11L), occupiedAssignments());
        assertEquals(1, Store.rows("haos_orgpersonstaffinfo").size());
    }
}
