/*
 * Runs the full-name update job with its config edited per case and reads the stored full-name
 * rows back through fullNames, sorted by org and then by start date. The cases cover naming by
 * structure from a start level, by org layer, and by org type with an ignored type. They also
 * cover the lockId and splitCheckSync parameters under the config lock, and the job dispatched for
 * chosen orgs together with the click that reports its end.
 */
package kd.hr.haos.business.domain.org.service.fullname.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.org.helper.OrgFullNameHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Host;
import standin.Jobs;
import standin.Recorder;
import standin.RecordingFormView;
import standin.Store;

/** T9: org full names recomputed by the full-name config (by structure, by layer, by org type). */
class OrgFullNameUpdateTaskTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("t9-org-full-name-update.json");
    }

    /**
     * Returns the config at that position in the job data, so edits to it change what the next run
     * reads.
     */
    private static JSONObject config(JSONObject job, int index) {
        return job.getJSONObject("data").getJSONArray("haos_orgfullnameconfig").getJSONObject(index);
    }

    /** Each org version of the job data gets the given field value. */
    private static void setOnOrgs(JSONObject job, String field, Map<Long, Object> valueByBoid) {
        // An org missing from the map gets null for the field, and every version of an org gets
        // the same value.
        job.getJSONObject("data").getJSONArray("haos_adminorgdetail").forEach(o -> ((JSONObject) o)
                .put(field, valueByBoid.get(((JSONObject) o).getLong("boid"))));
    }

    /** "org startdate fullname / structfullname" per full-name row, by org and start date. */
    private static List<String> fullNames() {
        return Store.rows("haos_orgfullname").stream()
                .sorted(Comparator.comparing((DynamicObject r) -> r.getLong("adminorg")).thenComparing(r -> r.getDate("startdate")))
                .map(r -> r.getLong("adminorg") + " " + HRDateTimeUtils.formatDate(r.getDate("startdate")) + " "
                        + r.getString("fullname") + " / " + r.getString("structfullname"))
                .collect(Collectors.toList());
    }

    @Test
    void recomputesFullNamesByStructureFromTheStartLevelAndCopiesThemOntoTheVersions() throws Exception {
        Host.run(job());

        // startlevel 2: the root's own name, then names from level 2 on; the rename of 403 in 2023 cuts its line.
        assertEquals(List.of("401 2020-01-01 集团 / 集团", "402 2020-01-01 销售部 / 集团_销售部",
                "403 2020-01-01 销售部_华东区 / 集团_销售部_华东区", "403 2023-01-01 销售部_华东 / 集团_销售部_华东"), fullNames());
        // The earlier row of 403 ends one day before the later one starts; the later row stays
        // open to the far end date.
        assertEquals(List.of("2022-12-31", "2999-12-31"), Store.rows("haos_orgfullname").stream().filter(r -> r.getLong("adminorg") == 403L)
                .sorted(Comparator.comparing(r -> r.getDate("startdate"))).map(r -> HRDateTimeUtils.formatDate(r.getDate("enddate")))
                .collect(Collectors.toList()), "403's earlier full name ends the day before the later starts");
        // The value copied onto the version is the fullname column, not the structure name.
        assertEquals("销售部_华东", Store.find("haos_adminorgdetail", 403L).getString("fullname"));
        assertEquals("销售部_华东", Store.find("haos_adminorgdetail", 4032L).getString("fullname"), "the version the current one mirrors");
        assertEquals(null, Store.find("haos_adminorgdetail", 4031L).getString("fullname"), "an older version is not given one");
    }

    @Test
    void byLayerEachLevelTakesTheFirstOrgOfItsLayerOnThePath() throws Exception {
        JSONObject job = job();
        // Level 1 maps to layer 11 and level 2 to layer 13; startlevel 1 takes names from the
        // first level on.
        config(job, 0).fluentPut("configtype", "orglayer").fluentPut("startlevel", 1).put("orglayer", JSON.parseArray(
                "[{\"orglayer_bd\": \"levelorg1\", \"orglayer_field\": {\"id\": 11}}, {\"orglayer_bd\": \"levelorg2\", \"orglayer_field\": {\"id\": 13}}]"));
        setOnOrgs(job, "adminorglayer", Map.of(401L, JSON.parseObject("{\"id\": 11}"), 402L, JSON.parseObject("{\"id\": 12}"),
                403L, JSON.parseObject("{\"id\": 13}")));
        Host.run(job);

        // 402's layer 12 has no level: it is left out of every name, its own included.
        assertEquals(List.of("401 2020-01-01 集团 / 集团", "402 2020-01-01 集团 / 集团_销售部",
                "403 2020-01-01 集团_华东区 / 集团_销售部_华东区", "403 2023-01-01 集团_华东 / 集团_销售部_华东"), fullNames());
    }

    @Test
    void byOrgTypeAnIgnoredTypeIsLeftOutOfTheFullNameButNotOutOfTheStructureName() throws Exception {
        JSONObject job = job();
        // Level 1 maps to type 1020 and level 2 to type 1040, and type 1020 is also listed as
        // ignored.
        config(job, 0).fluentPut("configtype", "orgtype").fluentPut("startlevel", 1).fluentPut("orgtype", JSON.parseArray(
                "[{\"orgtype_bd\": \"levelorg1\", \"orgtype_field\": {\"id\": 1020}}, {\"orgtype_bd\": \"levelorg2\", \"orgtype_field\": {\"id\": 1040}}]"))
                .put("ig_adminorgtype", JSON.parseArray("[1020]"));
        setOnOrgs(job, "adminorgtype", Map.of(401L, JSON.parseObject("{\"id\": 1020}"), 402L, JSON.parseObject("{\"id\": 1040}"),
                403L, JSON.parseObject("{\"id\": 1040}")));
        Host.run(job);

        // Level 2 takes the first org of type 1040 (402), so 403 is in no level; 401 is of an ignored type.
        assertEquals(List.of("401 2020-01-01 null / 集团", "402 2020-01-01 销售部 / 集团_销售部",
                "403 2020-01-01 销售部 / 集团_销售部_华东区", "403 2023-01-01 销售部 / 集团_销售部_华东"), fullNames());
    }

    @Test
    void lockIdRunsOneConfigAndSplitCheckRewritesOnlyConfigsWithAnotherSeparator() throws Exception {
        JSONObject job = job();
        JSONArray configs = job.getJSONObject("data").getJSONArray("haos_orgfullnameconfig");
        // A second config, 1020, is put first with start level 3 and join symbol "-"; with lockId
        // 1010, only config 1010 runs on the first pass.
        configs.add(0, JSON.parseObject("{\"id\": 1020, \"configtype\": \"orgstruct\", \"startlevel\": 3, \"joinsymbol\": \"-\"}"));
        job.getJSONObject("run").getJSONObject("params").put("lockId", 1010);
        Host.run(job);
        assertTrue(fullNames().contains("403 2023-01-01 销售部_华东 / 集团_销售部_华东"), "only config 1010 ran");

        // Replacing params drops lockId, so the second pass looks at every config.
        job.getJSONObject("run").put("params", JSON.parseObject("{\"splitCheckSync\": \"true\"}"));
        Host.run(job);
        // Config 1010 already joins with "_" and is skipped; 1020 (startlevel 3) runs and is saved with "_".
        assertTrue(fullNames().contains("403 2023-01-01 华东 / 集团_销售部_华东"), "config 1020 ran");
        assertEquals(List.of("_", "_"), Store.rows("haos_orgfullnameconfig").stream().map(c -> c.getString("joinsymbol")).collect(Collectors.toList()));

        // While another run holds 1020's lock, its names are not recomputed and its separator is kept.
        DLock lock = DLock.create("orgfullname_config_save_lock_1020");
        // The test takes config 1020's lock before the third run, and the finally block frees it
        // even if the run throws.
        lock.lock();
        try {
            Host.run(job);
        } finally {
            lock.unlock();
        }
        // Each run reloads the job data, where config 1020 still has "-", so the kept "-" shows
        // that the locked run left it alone.
        assertEquals("-", Store.find("haos_orgfullnameconfig", 1020L).getString("joinsymbol"));
    }

    @Test
    void theDispatchedJobRecomputesOnlyTheGivenOrgsAndItsClickReportsCompletion() throws Exception {
        JSONObject job = job();
        // Replaces the run with a call that dispatches the update for org 402 only.
        job.put("run", JSON.parseObject("{\"call\": \"" + OrgFullNameHelper.class.getName() + "\", \"method\": \"dispatchUpdateOrgFullNameJob\", \"args\": [[402]]}"));
        Host.run(job);

        // 402 gets its computed names; 403 was not asked for and keeps the names it had in the job
        // data.
        assertEquals(List.of("402 2020-01-01 销售部 / 集团_销售部", "403 2020-01-01 旧名 / 旧名"), fullNames());
        assertEquals(OrgFullNameUpdateTask.class.getName(), ((List<?>) Recorder.sent("job").get(0).get("details")).get(0));

        OrgFullNameUpdateTaskClick click = new OrgFullNameUpdateTaskClick();
        // The click gets the form info built for the same org list and the id of the newest
        // scheduled task, which is the one just dispatched.
        click.setContext(OrgFullNameHelper.buildJobFormInfo(List.of(402L)), Jobs.tasks().get(Jobs.tasks().size() - 1).getId(),
                new RecordingFormView(), new RecordingFormView());
        ClickEventArgs args = new ClickEventArgs();
        // Clearing the recorder first means the ui message read below can only come from the
        // click.
        Recorder.clear();
        click.click(args);
        // The click must mark the task for clearing, and the third detail of its ui message must
        // be the completion text.
        assertTrue(args.isClearTask());
        assertEquals("组织执行全称更新任务完成", ((List<?>) Recorder.sent("ui").get(0).get("details")).get(2));
    }
}
