package kd.hr.haos.business.domain.org.async;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Store;

/** O6 (job o6-async-update-org.json): the update of job o2-update-org.json run asynchronously, with its progress log in homs_orgoperatetask. */
class AsyncEffectingTaskTest {

    /** Runs the job (the runner waits for the async task) and returns its task record. */
    private static DynamicObject runAsync(JSONObject job) throws Exception {
        Host.run(job);
        return Store.rows("homs_orgoperatetask").get(0);
    }

    private static JSONObject job() throws Exception {
        return JobFiles.job("o6-async-update-org.json");
    }

    private static List<String> stepStatuses(DynamicObject task) {
        return task.getDynamicObjectCollection("entryentity").stream().map(step -> step.getString("stepsstatus")).collect(Collectors.toList());
    }

    @Test
    void theTaskLogsEveryStepAndEndsSaved() throws Exception {
        DynamicObject task = runAsync(job());

        assertEquals(List.of("2", 200L, 1030L, 7L), List.of(task.getString("savestatus"), task.getLong("adminorgid"),
                task.getLong("changeopid"), task.getLong("creator")));
        assertEquals(List.of("2", "2", "2", "2", "2"), stepStatuses(task));
        assertEquals(1, Store.rows("haos_adminorg_msgdetail").size(), "the update itself ran");
    }

    @Test
    void aFailureRollsTheChangeBackAndIsLogged() throws Exception {
        JSONObject job = job();
        // A second current row of E makes the company push-down fail inside the change transaction.
        job.getJSONObject("data").getJSONArray("haos_adminorgdetail").add(JSON.parseObject(
                "{\"id\": 399, \"boid\": 300, \"sourcevid\": 301, \"iscurrentversion\": true, \"datastatus\": \"1\"}"));
        DynamicObject task = runAsync(job);

        assertEquals("3", task.getString("savestatus"));
        assertTrue(task.getString("errormessage").contains("Duplicate key"), task.getString("errormessage"));
        // The cascade step had ended ("2" becomes "4"); the save step had only started; the company
        // step's start was written in the rolled-back transaction.
        assertEquals(List.of("4", "1", "0", "0", "0"), stepStatuses(task));
        assertEquals(0, Store.rows("haos_orgteamcooprel").stream().filter(row -> row.getLong("coopreltype.id") == 1020L).count(),
                "the relation saved before the failure is rolled back");
    }
}
