/*
 * Runs the staff plan save job read from a5-save-staff.json through Host.run, then checks the
 * detail and version rows it leaves in Store for new plan 1 and stored plan 2. Each test reads the
 * job again with job(). The resave and delete tests run it once and fold the saved rows back into
 * a second job with onSavedData. They then edit that job's arguments and run it, so the second run
 * sees the first run's output as stored data.
 */
package kd.hr.haos.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Host;
import standin.Store;

/**
 * A5: a new staff plan saved with its duty org, two use orgs and a position figure, changed, deleted; in the
 * same call a stored plan whose second use org has a new org version and a new position figure.
 */
class StaffInfoApplicationImplTest {

    /**
     * The plan entity plus its duty org, use org and position detail entities and each detail's
     * version entity; onSavedData carries rows of each of these into the next job.
     */
    private static final List<String> ENTITIES = List.of("haos_staff", "haos_dutyorgdetail", "haos_useorgdetail",
            "haos_muldimendetail", "haos_dutyorgdetailhis", "haos_useorgdetailhis", "haos_muldimendetailhis");

    private static JSONObject job() throws Exception {
        return JobFiles.job("a5-save-staff.json");
    }

    private static JSONObject plan(JSONObject job) {
        // args[0] is the list of plans; index 0 is new plan 1, index 1 is stored plan 2.
        return job.getJSONObject("run").getJSONArray("args").getJSONArray(0).getJSONObject(0);
    }

    /** The job again, with the rows the last run saved added to its data (its own rows keep their reference targets). */
    private static JSONObject onSavedData(JSONObject job) {
        // The job is changed in place and returned, not copied.
        JSONObject data = job.getJSONObject("data");
        for (String entity : ENTITIES) {
            // An entity the job file does not list starts empty, so its saved rows still get a
            // place.
            JSONArray rows = data.containsKey(entity) ? data.getJSONArray(entity) : new JSONArray();
            // Ids the job already gives are collected so that a saved row with the same id is
            // skipped and the file's row, with its references, is kept instead of duplicated.
            List<Long> given = rows.stream().map(row -> ((JSONObject) row).getLong("id")).collect(Collectors.toList());
            // The dump is turned into a JSON string and parsed back so each saved row becomes a
            // plain JSONObject that can join the job's own rows.
            JSON.parseArray(JSON.toJSONString(Store.dump(entity))).stream()
                    .filter(row -> !given.contains(((JSONObject) row).getLong("id"))).forEach(rows::add);
            data.put(entity, rows);
        }
        return job;
    }

    private static List<DynamicObject> rowsOfPlan(String entity, long staffId) {
        // Plan 1 is the new plan and plan 2 the stored one.
        return Store.rows(entity).stream().filter(row -> row.getLong("staff") == staffId).collect(Collectors.toList());
    }

    private static Map<Long, Integer> yearStaffByUseOrg() {
        // Collectors.toMap throws on a duplicate key, so this also fails if a use org appears
        // twice for plan 1.
        return rowsOfPlan("haos_useorgdetail", 1).stream()
                .collect(Collectors.toMap(row -> row.getLong("useorgbo"), row -> row.getInt("yearstaff")));
    }

    private static String effectiveDate(String entity, long id) {
        // Gives the date as a string such as 2025-01-01, so tests can compare dates as text.
        return HRDateTimeUtils.formatDate(Store.find(entity, id).getDate("effdt"));
    }

    @Test
    void saveWritesEveryDetailWithOneCurrentVersion() throws Exception {
        Host.run(job());

        assertEquals(Map.of(201L, 6, 202L, 3), yearStaffByUseOrg());
        // Two distinct bo values show each of the two use org rows got its own bo.
        assertEquals(2, rowsOfPlan("haos_useorgdetail", 1).stream().map(row -> row.getLong("bo")).distinct().count());
        assertEquals(List.of(201L), rowsOfPlan("haos_dutyorgdetail", 1).stream().map(row -> row.getLong("dutyorg")).collect(Collectors.toList()));
        DynamicObject position = rowsOfPlan("haos_muldimendetail", 1).get(0);
        assertEquals(List.of(501L, 201L, 4), List.of(position.getLong("position"), position.getLong("useorg"), position.getInt("yearstaff")));
        rowsOfPlan("haos_useorgdetail", 1).forEach(row -> assertEquals("1", row.getString("datastatus")));
        // One current version each: 21 and 22 for plan 1's new rows, 921 and 922 for plan 2's
        // stored rows.
        assertEquals(List.of(21L, 22L, 921L, 922L), Store.rows("haos_useorgdetailhis").stream().filter(v -> "1".equals(v.getString("iscurrentversion")))
                .map(v -> v.getLong("useorgdetail")).sorted().collect(Collectors.toList()));
        assertEquals(2, Store.rows("haos_muldimendetailhis").size());
    }

    @Test
    void theStoredPlanSavedSecondKeepsItsUnchangedRowsAndGivesItsNewRowABo() throws Exception {
        Host.run(job());

        // Its unchanged rows keep their dates and their one stored version, the stored position row its id.
        assertEquals(List.of("2025-01-01", "2025-01-01", "2025-01-01"), List.of(effectiveDate("haos_dutyorgdetail", 911),
                effectiveDate("haos_useorgdetail", 921), effectiveDate("haos_muldimendetail", 931)));
        // Stored row 921 still has only its version 8921, so saving it again opened no new
        // version.
        assertEquals(List.of(8921L), Store.rows("haos_useorgdetailhis").stream().filter(v -> v.getLong("useorgdetail") == 921L)
                .map(v -> v.getLong("id")).collect(Collectors.toList()));
        assertEquals(0, Store.rows("haos_dutyorgdetailhis").stream().filter(v -> v.getLong("staff") == 2L).count());
        List<DynamicObject> positions = rowsOfPlan("haos_muldimendetail", 2);
        // The first position row is stored row 931 with its bo 9931; the second is the new row,
        // whose bo must be set.
        assertEquals(List.of(931L, 9931L), List.of(positions.get(0).getLong("id"), positions.get(0).getLong("bo")));
        assertNotEquals(0L, positions.get(1).getLong("bo"));
    }

    @Test
    void aNewOrgVersionRevisesTheCurrentVersionAndKeepsItsOtherFields() throws Exception {
        Host.run(job());

        // 8922 is stored row 922's current version; the new org version revises it in place, so
        // 922 still has one version, now on org 2041 with control strategy and start date kept.
        DynamicObject version = Store.find("haos_useorgdetailhis", 8922L);
        assertEquals(Arrays.asList(2041L, "1", "1", "2025-01-01"), Arrays.asList(version.getLong("useorg"), version.getString("controlstrategy"),
                version.getString("iscurrentversion"), HRDateTimeUtils.formatDate(version.getDate("bsed"))));
        assertEquals(1, Store.rows("haos_useorgdetailhis").stream().filter(v -> v.getLong("useorgdetail") == 922L).count());
    }

    @Test
    void aUseOrgGivenWithoutItsDutyOrgTakesTheDutyOrgAboveIt() throws Exception {
        JSONObject job = job();
        // Plan 2's second use org entry, the one saved as row 922, loses its bdutyorg.
        job.getJSONObject("run").getJSONArray("args").getJSONArray(0).getJSONObject(1).getJSONArray("bentryentity").getJSONObject(1).remove("bdutyorg");
        Host.run(job);

        assertEquals(203L, Store.find("haos_useorgdetail", 922L).getLong("dutyorg"));
    }

    @Test
    void resavingChangesKeepTheBoAndOpenANewVersionAndDropRemovedUseOrgs() throws Exception {
        Host.run(job());
        // The bo given to use org 201 by the first run; get() throws if no row has useorgbo 201.
        long bo = rowsOfPlan("haos_useorgdetail", 1).stream().filter(row -> row.getLong("useorgbo") == 201L).findFirst().get().getLong("bo");
        // Plan 1 is now stored data in this job, so the run below is a resave.
        JSONObject again = onSavedData(job());
        JSONArray useOrgs = plan(again).getJSONArray("bentryentity");
        // Entry 0 is use org 201, raised from 6 to 8; entry 1 (use org 202) is dropped from the
        // plan.
        useOrgs.getJSONObject(0).put("byearstaff", 8);
        useOrgs.remove(1);
        Host.run(again);

        assertEquals(Map.of(201L, 8), yearStaffByUseOrg());
        assertEquals(bo, rowsOfPlan("haos_useorgdetail", 1).get(0).getLong("bo"));
        // Row 21 is plan 1's use org 201 row; its old version is closed with iscurrentversion 0
        // and a new current one holds 8.
        List<DynamicObject> versions = Store.rows("haos_useorgdetailhis").stream().filter(v -> v.getLong("useorgdetail") == 21L)
                .collect(Collectors.toList());
        assertEquals(List.of("0", "1"), versions.stream().map(v -> v.getString("iscurrentversion")).sorted().collect(Collectors.toList()));
        assertEquals(8, versions.stream().filter(v -> "1".equals(v.getString("iscurrentversion"))).findFirst().get().getInt("yearstaff"));
        // Row 22 (use org 202) is not deleted from the version table; its version is closed and
        // marked datastatus 2.
        DynamicObject removed = Store.rows("haos_useorgdetailhis").stream().filter(v -> v.getLong("useorgdetail") == 22L).findFirst().get();
        assertEquals(List.of("0", "2"), List.of(removed.getString("iscurrentversion"), removed.getString("datastatus")));
        // Checked so that the bo equality above cannot pass with both values unset.
        assertNotEquals(0L, bo);
    }

    @Test
    void deleteRemovesThePlanItsDetailsAndVersionsOnly() throws Exception {
        Host.run(job());
        JSONObject delete = onSavedData(job());
        // Same job with deleteStaffInfo and plan 2 removed from the argument list, so only plan 1
        // is deleted.
        delete.getJSONObject("run").put("method", "deleteStaffInfo");
        delete.getJSONObject("run").getJSONArray("args").getJSONArray(0).remove(1);
        Host.run(delete);

        assertEquals(List.of(2L), Store.rows("haos_staff").stream().map(row -> row.getLong("id")).collect(Collectors.toList()));
        for (String entity : List.of("haos_dutyorgdetail", "haos_useorgdetail", "haos_muldimendetail", "haos_muldimendetailhis")) {
            // The entity name is the failure message, naming which table kept a plan 1 row.
            assertEquals(List.of(2L), Store.rows(entity).stream().map(row -> row.getLong("staff")).distinct().collect(Collectors.toList()), entity);
        }
        // Plan 2's stored use org versions stay; only plan 1 had a duty org version.
        assertEquals(List.of(8921L, 8922L), Store.rows("haos_useorgdetailhis").stream().map(row -> row.getLong("id")).sorted().collect(Collectors.toList()));
        assertEquals(List.of(), Store.rows("haos_dutyorgdetailhis"));
    }
}
