/*
 * Checks AdminOrgSortUtils against the q5 sort job. Host.run loads the org rows and the sort
 * configuration, and the tests then call the utility directly. The org helper loads an admin org
 * by id through HRBaseServiceHelper so it can be passed in as a DynamicObject.
 */
package kd.hr.haos.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;

/** Q5: sort indexes of admin orgs among their siblings, from the sort configuration. */
class AdminOrgSortUtilsTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("q5-admin-org-sort.json");
    }

    private static DynamicObject org(long id) {
        return new HRBaseServiceHelper("haos_adminorgdetail").loadSingle(id);
    }

    @Test
    void aNewChildComesAfterTheLargestCurrentSiblingByTheStep() throws Exception {
        // Siblings 10, 30, 20; the old version (500) and the project team (900) do not count.
        assertEquals(40, Host.run(job()).get("result"));

        // A childless org gets the initial value 100, and a sibling near the top, such as 99995,
        // gives 99999 instead of 100005.
        assertEquals(100, AdminOrgSortUtils.getOrgIndex(11L), "no children: the initial value");
        assertEquals(99999, AdminOrgSortUtils.getOrgIndex(2L), "99995 + 10 is capped");
    }

    @Test
    void sortFieldsFollowTheLevelsAndOnlyOrderOneIsAscending() throws Exception {
        Host.run(job());
        // Each field is prefixed with the given name and a dot, and an empty prefix leaves the
        // bare field names.
        assertEquals("useorg.number desc,useorg.name asc", AdminOrgSortUtils.getOrgSortRuleDto("useorg").getSortFields());
        assertEquals("number desc,name asc", AdminOrgSortUtils.getOrgSortRuleDto("").getSortFields());
    }

    @Test
    void givenSiblingsAreRenumberedInTheGivenOrderAsModifiedVersions() throws Exception {
        Host.run(job());
        // Orgs 13 and 11, given in that order, are renumbered from the initial value 100 by the
        // step 10, so 13 gets 100 and 11 gets 110.
        List<DynamicObject> saved = AdminOrgSortUtils.getNeedUpdateOrgToMap(new DynamicObject[]{org(13), org(11)});

        // Sibling 12 is not given and stays out; each saved row is a new version of the modify scene.
        assertEquals(List.of("A 110 null 1030", "C 100 null 1030"), saved.stream().map(o -> o.getString("name") + " "
                + o.get("index") + " " + o.get("id") + " " + o.getLong("changescene.id")).collect(Collectors.toList()));

        JSONObject job = job();
        // An initial value of 99990 leaves room for only one step, so the second and third orgs
        // are both capped at 99999.
        job.getJSONObject("data").getJSONArray("haos_orgsortconfig").getJSONObject(0).put("initialvalue", 99990);
        Host.run(job);
        assertEquals(List.of(99990, 99999, 99999), AdminOrgSortUtils.getNeedUpdateOrgToMap(new DynamicObject[]{org(11), org(12), org(13)})
                .stream().map(o -> o.get("index")).collect(Collectors.toList()));
    }
}
