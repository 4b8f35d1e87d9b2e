/*
 * Checks the use-org entry tree built for plan 1 of BU01 by running s9-staff-entry-tree.json,
 * either as is or without its haos_staffruleconfigentry data. tree returns the entries as a flat
 * list in tree order, each also holding its children and its parent entry id, and boIds reduces a
 * list to bo ids, passing null through for entries without children. need_sync messages recorded
 * on the ui channel count the entries that have no saved id.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.staff.models.UseOrgEntryParamBO;
import standin.Host;
import standin.Recorder;

/**
 * S9 (job s9-staff-entry-tree.json): the use-org entry tree of staff plan 1 of BU01, read by raw SQL from the current
 * admin orgs. BU01: 201 > 202 > 203, and 206 (disabled) under 201; BU02: 204. Org 202 has seven people. The plan's
 * rule config entry gives it 202 with its subtree; plan 2's entry claims 203.
 */
class StaffCommonServiceTest {

    @SuppressWarnings("unchecked")
    private static List<UseOrgEntryParamBO> tree(JSONObject job) throws Exception {
        return (List<UseOrgEntryParamBO>) Host.run(job).get("result");
    }

    /** The job without a rule config. */
    private static JSONObject withoutRuleConfig() throws Exception {
        JSONObject job = JobFiles.job("s9-staff-entry-tree.json");
        // Without the rule config the plan is not limited to a subtree, so every enabled org of
        // BU01 appears.
        job.getJSONObject("data").remove("haos_staffruleconfigentry");
        return job;
    }

    private static List<Long> boIds(List<UseOrgEntryParamBO> entries) {
        // A null list maps to null rather than an empty list.
        return entries == null ? null : entries.stream().map(UseOrgEntryParamBO::getBoId).collect(Collectors.toList());
    }

    @Test
    void theEnabledOrgsOfTheBuFormATreeInSortOrderWithNamesAndCounts() throws Exception {
        List<UseOrgEntryParamBO> entries = tree(withoutRuleConfig());

        // Disabled 206 and BU02's 204 are left out, and 201, 202, 203 follow sort order.
        assertEquals(List.of(201L, 202L, 203L), boIds(entries));
        // Org 202 resolves to current admin org 1202 at level 2 with structure path 201!202.
        assertEquals(List.of(1202L, 2, "201!202"), List.of(entries.get(1).getAdminOrgId(), entries.get(1).getLevel(), entries.get(1).getStructLongNumber()));
        assertEquals(List.of(202L), boIds(entries.get(0).getChildEntryInfos()));
        assertEquals(List.of(203L), boIds(entries.get(1).getChildEntryInfos()));
        // The root's parent entry is 0, and each other entry points at its parent's entry id.
        assertEquals(List.of(0L, entries.get(0).getId(), entries.get(1).getId()),
                entries.stream().map(UseOrgEntryParamBO::getParentEntryId).collect(Collectors.toList()));
        assertEquals(List.of("Sales", "Sales_East"), List.of(entries.get(1).getLongName(), entries.get(2).getLongName()));
        assertEquals(7, entries.get(1).getDirectNum());
        // One need_sync per entry without a saved id: three entries, none saved.
        assertEquals(3, Recorder.sent("ui").stream().filter(s -> ((List<?>) s.get("details")).contains("need_sync")).count());
    }

    @Test
    void aSavedEntryKeepsItsIdAndOnlyNewOnesAskForASync() throws Exception {
        JSONObject job = withoutRuleConfig();
        // The third argument lists saved entries; here 202 was saved as entry 77 of bentryentity.
        job.getJSONObject("run").getJSONArray("args").set(2, JSON.parseArray("""
                [{"entryName": "bentryentity", "keyField": "buseorg", "adminOrgId": 1202, "id": 77, "boId": 202}]"""));
        List<UseOrgEntryParamBO> entries = tree(job);

        // 202 keeps id 77, 203 points at 77 as parent, and only the two new entries ask for a
        // sync.
        assertEquals(77L, entries.get(1).getId());
        assertEquals(77L, entries.get(2).getParentEntryId());
        assertEquals(2, Recorder.sent("ui").stream().filter(s -> ((List<?>) s.get("details")).contains("need_sync")).count());
    }

    @Test
    void aRuleConfigEntryLimitsThePlanToItsSubtreeLessOrgsOtherEntriesClaim() throws Exception {
        JSONObject job = JobFiles.job("s9-staff-entry-tree.json");
        // The rule config gives 202 with its subtree, but plan 2's entry claims 203, so only 202
        // remains.
        assertEquals(List.of(202L), boIds(tree(job)));

        // Disabling the second haos_staff row releases its claim, so 203 returns.
        job.getJSONObject("data").getJSONArray("haos_staff").getJSONObject(1).put("enable", "0");
        assertEquals(List.of(202L, 203L), boIds(tree(job)), "the entry of a disabled plan claims nothing");
    }
}
