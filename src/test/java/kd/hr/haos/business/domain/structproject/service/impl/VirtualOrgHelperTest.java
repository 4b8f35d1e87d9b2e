/*
 * Tests VirtualOrgHelper and the parent-org picker filter of AdminOrgDetailHelper on the q5 job
 * data for structure project 2001. Each test first loads the job through Host.run. It then either
 * reads the job's own result or calls the helpers directly against the data that run loaded.
 * Permission requests and other outgoing service calls are read back from Recorder by kind, as a
 * list of their details.
 */
package kd.hr.haos.business.domain.structproject.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgDetailHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Recorder;
import standin.RecordingDataModel;
import standin.RecordingFormView;
import standin.Store;

/** Q5: orgs of a structure project for its pages: subtrees, the parent-org F7 filters, permission, orgs in change bills. */
class VirtualOrgHelperTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("q5-virtual-org.json");
    }

    /**
     * A TreeSet keeps the ids in natural order, so collection values in the filters print the same
     * way on every run; all elements must be comparable with each other.
     */
    private static Set<Object> sorted(Object ids) {
        return new TreeSet<>((Collection<?>) ids);
    }

    @Test
    void theParentOrgPickerOffersOrgsOfTheProjectsRootTreeButNotTheOrgItselfOrItsDescendants() throws Exception {
        Host.run(job());
        RecordingFormView view = new RecordingFormView();
        // The form model holds org 101, linked to project 2001, so the picker is built for
        // choosing a parent of 101 inside that project.
        view.setModel(new RecordingDataModel(Store.fromMap("haos_adminorgdetail", JSON.parseObject("""
            {"id": 101, "boid": 101, "struct_project_entry": [ {"struct_project": {"$entity": "haos_structure", "id": 2001}} ]}"""))));
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(0);

        // The helper adds its filters to the event's custom QFilters, which are read back below.
        AdminOrgDetailHelper.showStructParentOrgF7(event, view);

        // 104 left the tree in 2022, 105 is in another project, 106 moved under 101 in 2025, 107 is disabled.
        List<String> filters = event.getCustomQFilters().stream().filter(f -> f.getProperty().matches("boid|id"))
                .map(f -> f.getProperty() + " " + f.getCP() + " " + (f.getValue() instanceof Collection ? sorted(f.getValue()) : f.getValue()))
                .collect(Collectors.toList());
        // Only filters on boid or id are compared. The first allows the orgs of the project's
        // current tree. The second and third exclude 101 itself and its descendants 102 and 106,
        // and the last list also holds the disabled 107.
        assertEquals(List.of("boid in [100, 101, 102, 103, 106]", "id != 101", "boid not in [101, 102, 106]",
                "boid in [100, 101, 102, 103, 106, 107]"), filters);
        // Applying all custom filters together as a query on haos_adminorgdetail leaves 100 and
        // 103, the tree's orgs that are neither 101 nor below it.
        assertEquals(List.of(100L, 103L), Arrays.stream(new HRBaseServiceHelper("haos_adminorgdetail")
                .query("id", event.getCustomQFilters().toArray(new QFilter[0]))).map(o -> o.getLong("id")).collect(Collectors.toList()));
    }

    @Test
    void aSubtreeHoldsTheDescendantsOnTheDateOrLaterInTheProject() throws Exception {
        // The job's own arguments give 101 with 102 and 106. The same call with the date moved
        // back to 2021-06-01 also returns 104, which only left the tree in 2022.
        assertEquals(Set.of(101L, 102L, 106L), sorted(Host.run(job()).get("result")));

        JSONObject job = job();
        job.getJSONObject("run").put("args", List.of(101, 2001, "2021-06-01"));
        assertEquals(Set.of(101L, 102L, 104L, 106L), sorted(Host.run(job).get("result")), "104 still there in 2021");
    }

    @Test
    void structureOrgsAreTheProjectsEnabledOrgsMatchingAFilterOnNumberOrName() throws Exception {
        Host.run(job());
        // A null filter returns every enabled org of the project, so the disabled 107 is absent.
        // The number-or-name filter narrows the result to 100 and 103.
        assertEquals(Set.of(100L, 101L, 102L, 103L, 106L), sorted(VirtualOrgHelper.getStructOrgSet(2001L, null)));
        assertEquals(Set.of(100L, 103L), sorted(VirtualOrgHelper.getStructOrgSet(2001L, QFilter.of("number like ? or name like ?", "F%", "Head%"))));
    }

    /**
     * Loads the job, calls setPermFilter for project 2001 and app haos, and returns the details of
     * each call sent to hrmservice, so an empty list means no permission was asked.
     */
    private static List<?> permissionAsked(JSONObject job) throws Exception {
        Host.run(job);
        List<QFilter> filters = new ArrayList<>();
        VirtualOrgHelper.setPermFilter(filters, 2001L, "haos");
        assertEquals(List.of(), filters, "the stand-in permits all orgs");
        return Recorder.sent("hrmservice").stream().map(e -> (List<?>) e.get("details")).collect(Collectors.toList());
    }

    @Test
    void permissionIsAskedForTheProjectUnlessItIsBeingEnabledOrTheCreatorMayManageIt() throws Exception {
        // By default one request is sent for user 1, asking for the admin orgs of
        // haos_structorgdetail by boid, restricted to project 2001.
        assertEquals(List.of(List.of("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs", List.of(1L, "haos", "haos_structorgdetail",
                "47150e89000000ac", "boid", Map.of("hr_dataperm_structprojectid_prop_boid", List.of(2001L))))), permissionAsked(job()));

        JSONObject creator = job();
        // User 7 is treated as the project's creator. With creatorhaspermission set to true no
        // request is sent, and once the parameter is removed a request is sent again.
        creator.put("user", 7);
        creator.put("params", Map.of("creatorhaspermission", true));
        assertEquals(List.of(), permissionAsked(creator));
        creator.remove("params");
        assertEquals(1, permissionAsked(creator).size(), "the creator without the parameter is asked");

        JSONObject enabling = job();
        // Setting the project's enable value to 10 also skips the request.
        enabling.getJSONObject("data").getJSONArray("haos_structure").getJSONObject(0).put("enable", "10");
        assertEquals(List.of(), permissionAsked(enabling));
    }

    @Test
    void numbersInSubmittedOrAuditingChangeBillsGiveTheirBillNumbers() throws Exception {
        JSONObject job = job();
        job.put("run", JSON.parseObject("""
            {"call": "kd.hr.haos.business.domain.structproject.service.impl.VirtualOrgHelper", "method": "checkProcessNumber", "args": [["S1", "S2", "F1"]]}"""));
        // S1 and S2 appear in submitted or auditing change bills, giving BILL-61 and BILL-62,
        // while F1 adds nothing. An empty input returns an empty set without needing a job run.
        assertEquals(Set.of("BILL-61", "BILL-62"), sorted(Host.run(job).get("result")));
        assertEquals(Set.of(), VirtualOrgHelper.checkProcessNumber(Set.of()));
    }
}
