package kd.hr.haos.business.domain.staff.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.domain.staff.models.UseOrgEntryParamBO;
import standin.Host;
import standin.Recorder;
import standin.RecordingDataModel;
import standin.RecordingFormView;
import standin.Store;

/** S9: the use-org entry tree of staff plan 1 of BU01, read by raw SQL from the current admin orgs. */
class StaffCommonServiceTest {

    /** BU01: 201 > 202 > 203, and 206 (disabled) under 201; BU02: 204. Org 202 has seven people. */
    private static final String DATA = """
            {"data": {
              "haos_adminorgdetail": [
                {"id": 201, "boid": 201, "sourcevid": 1201, "org": 100000, "parentorg": 0, "level": 1, "structlongnumber": "201", "iscurrentversion": "1", "enable": "1", "otclassify": 1010, "sortcode": "01"},
                {"id": 202, "boid": 202, "sourcevid": 1202, "org": 100000, "parentorg": 201, "level": 2, "structlongnumber": "201!202", "iscurrentversion": "1", "enable": "1", "otclassify": 1010, "sortcode": "02"},
                {"id": 203, "boid": 203, "sourcevid": 1203, "org": 100000, "parentorg": 202, "level": 3, "structlongnumber": "201!202!203", "iscurrentversion": "1", "enable": "1", "otclassify": 1010, "sortcode": "03"},
                {"id": 206, "boid": 206, "sourcevid": 1206, "org": 100000, "parentorg": 201, "level": 2, "structlongnumber": "201!206", "iscurrentversion": "1", "enable": "0", "otclassify": 1010, "sortcode": "04"},
                {"id": 204, "boid": 204, "sourcevid": 1204, "org": 100001, "parentorg": 0, "level": 1, "structlongnumber": "204", "iscurrentversion": "1", "enable": "1", "otclassify": 1010, "sortcode": "05"}],
              "haos_adminorgstruct": [
                {"id": 301, "adminorg": 201, "structproject": 1010, "structlongnumber": "201", "iscurrentdata": "1", "otclassify": 1010},
                {"id": 302, "adminorg": 202, "structproject": 1010, "structlongnumber": "201!202", "iscurrentdata": "1", "otclassify": 1010},
                {"id": 303, "adminorg": 203, "structproject": 1010, "structlongnumber": "201!202!203", "iscurrentdata": "1", "otclassify": 1010}],
              "haos_orgfullnameconfig": [{"id": 1010, "configtype": "orgstruct", "startlevel": 1, "joinsymbol": "_"}],
              "haos_orgfullname": [
                {"id": 81, "adminorg": 201, "startdate": "2020-01-01", "enddate": "2999-12-31", "fullname": "Sales"},
                {"id": 82, "adminorg": 202, "startdate": "2020-01-01", "enddate": "2999-12-31", "fullname": "Sales_East"}],
              "haos_stafforgempcount": [{"id": 1, "useorgbo": 202, "count": 7}],
              "haos_staff": [{"id": 1, "org": 100000, "enable": "1"}, {"id": 2, "org": 100000, "enable": "1"}]}}""";

    private static List<UseOrgEntryParamBO> tree(JSONObject job, List<UseOrgEntryParamBO> saved) throws Exception {
        Host.run(job);
        RecordingFormView view = new RecordingFormView();
        view.setModel(new RecordingDataModel(Store.find("haos_staff", 1L)));
        return StaffCommonService.getStaffEntryInfo(view, 100000L, saved, true);
    }

    private static List<Long> boIds(List<UseOrgEntryParamBO> entries) {
        return entries == null ? null : entries.stream().map(UseOrgEntryParamBO::getBoId).collect(Collectors.toList());
    }

    @Test
    void theEnabledOrgsOfTheBuFormATreeInSortOrderWithNamesAndCounts() throws Exception {
        List<UseOrgEntryParamBO> entries = tree(JSON.parseObject(DATA), null);

        assertEquals(List.of(201L, 202L, 203L), boIds(entries));
        assertEquals(List.of(1202L, 2, "201!202"), List.of(entries.get(1).getAdminOrgId(), entries.get(1).getLevel(), entries.get(1).getStructLongNumber()));
        assertEquals(List.of(202L), boIds(entries.get(0).getChildEntryInfos()));
        assertEquals(List.of(203L), boIds(entries.get(1).getChildEntryInfos()));
        assertEquals(List.of(0L, entries.get(0).getId(), entries.get(1).getId()),
                entries.stream().map(UseOrgEntryParamBO::getParentEntryId).collect(Collectors.toList()));
        assertEquals(List.of("Sales", "Sales_East"), List.of(entries.get(1).getLongName(), entries.get(2).getLongName()));
        assertEquals(7, entries.get(1).getDirectNum());
        assertEquals(3, Recorder.sent("ui").stream().filter(s -> ((List<?>) s.get("details")).contains("need_sync")).count());
    }

    @Test
    void aSavedEntryKeepsItsIdAndOnlyNewOnesAskForASync() throws Exception {
        UseOrgEntryParamBO saved = new UseOrgEntryParamBO("bentryentity", "buseorg", 1202L);
        saved.setId(77L);
        saved.setBoId(202L);
        List<UseOrgEntryParamBO> entries = tree(JSON.parseObject(DATA), List.of(saved));

        assertEquals(77L, entries.get(1).getId());
        assertEquals(77L, entries.get(2).getParentEntryId());
        assertEquals(2, Recorder.sent("ui").stream().filter(s -> ((List<?>) s.get("details")).contains("need_sync")).count());
    }

    @Test
    void aRuleConfigEntryLimitsThePlanToItsSubtreeLessOrgsOtherEntriesClaim() throws Exception {
        JSONObject job = JSON.parseObject(DATA);
        job.getJSONObject("data").put("haos_staffruleconfigentry", JSON.parseArray("""
                [{"id": 1, "staffruleconfig": 5, "refstaff": {"id": 1, "$entity": "haos_staff"}, "includesub": "1",
                  "staffruleorg": [{"fbasedataid": {"id": 202, "$entity": "haos_adminorgdetail"}}]},
                 {"id": 2, "staffruleconfig": 5, "refstaff": {"id": 2, "$entity": "haos_staff"}, "includesub": "0",
                  "staffruleorg": [{"fbasedataid": {"id": 203, "$entity": "haos_adminorgdetail"}}]}]"""));
        assertEquals(List.of(202L), boIds(tree(job, null)));

        job.getJSONObject("data").getJSONArray("haos_staff").getJSONObject(1).put("enable", "0");
        assertEquals(List.of(202L, 203L), boIds(tree(job, null)), "the entry of a disabled plan claims nothing");
    }
}
