/*
 * Uses job x2-other-struct-roles.json in two ways. The first test runs it whole, including the run
 * step that moves role holders. The other tests call load, which stores only the data, and then
 * call OtherOrgDataHelper, OtherAdminOrgService and OtherRoleEmpService directly. ids turns any
 * rows into a sorted set of ids, so results are compared regardless of order.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.otherstruct.service.OtherAdminOrgService;
import kd.hr.haos.business.domain.otherstruct.service.OtherRoleEmpService;
import standin.Host;
import standin.Store;

/** X2: a custom structure's orgs, roles and role holders: reads, counts and moving holders to a new role. */
class OtherStructReadsAndRoleMovesTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("x2-other-struct-roles.json");
    }

    /** Loads the job's data only (the tests below call the helpers themselves). */
    private static void load() throws Exception {
        JSONObject job = job();
        // Keeping "run" would also perform the role move, and the reads would then see the copied
        // holders and the changed statuses.
        job.remove("run");
        Host.run(job);
    }

    private static Set<Long> ids(Iterable<DynamicObject> rows) {
        // TreeSet drops duplicates and keeps the ids sorted; assertEquals against Set.of compares
        // by set equality, so the order only affects how a failure is printed.
        Set<Long> ids = new TreeSet<>();
        rows.forEach(row -> ids.add(row.getLong("id")));
        return ids;
    }

    @Test
    void holdersOfTheOldRolesAreEndedAndCopiedToTheNewRoleAndOrg() throws Exception {
        Host.run(job());

        // Rows with ids above 1000 are the copies made by the move; the job's own rows are
        // numbered 71 to 76.
        List<String> copies = Store.rows("haos_othemproleorgrel").stream().filter(r -> r.getLong("id") > 1000)
                .map(r -> r.getLong("employee") + " " + r.getLong("otherrole") + " " + r.getLong("adminorg") + " " + r.getString("businessstatus"))
                .collect(Collectors.toList());
        // 71, 72 are active holders of role 91, 76 starts in the future; 75 has ended already.
        assertEquals(List.of("501 94 703 1", "502 94 703 1", "505 94 703 0"), copies);
        Map<Long, String> status = Store.rows("haos_othemproleorgrel").stream().filter(r -> r.getLong("id") < 1000)
                .collect(Collectors.toMap(r -> r.getLong("id"), r -> r.getString("businessstatus")));
        // Holders of other roles (73, 74) are left alone.
        assertEquals(Map.of(71L, "2", 72L, "2", 73L, "1", 74L, "1", 75L, "2", 76L, "2"), status);
    }

    @Test
    void countsActiveRolesAndDistinctHoldersOfEnabledOrgs() throws Exception {
        load();
        // 92 has ended; 704 is disabled.
        assertEquals(Map.of(702L, 1, 703L, 2), OtherOrgDataHelper.countByOrgForRoleIds(List.of(702L, 703L, 704L)));
        // 501 holds two roles in 702 and counts once; 75 has ended and 76 is not active yet.
        assertEquals(Map.of(702L, 2, 703L, 1), OtherOrgDataHelper.countByOrgForPersonIds(List.of(702L, 703L)));
    }

    @Test
    void readsTakeTheCurrentVersionsOfTheClassification() throws Exception {
        load();
        Set<Long> orgs = new HashSet<>(Set.of(702L));
        // getAllChildOrg adds the children to the set it is given, so the set must be mutable;
        // Set.of would reject the add.
        OtherOrgDataHelper.getAllChildOrg(Set.of(1030L), orgs);
        assertEquals(Set.of(702L, 703L), orgs);

        OtherAdminOrgService orgService = new OtherAdminOrgService();
        // getOtherAdminOrgData returns a single row here, which is wrapped in a list so ids can
        // read it.
        assertEquals(Set.of(701L), ids(List.of(orgService.getOtherAdminOrgData(Set.of(1030L), "id,number"))), "the roots only");
        assertEquals(Set.of(702L, 704L), ids(orgService.getSameParentOtherAdminOrgData(Set.of(701L), "id", Set.of(1030L))));
        // Only one of the two numbers yields an org of type 1030.
        assertEquals(Set.of(702L), ids(orgService.getOtherAdminOrgDataCollectionByNumber(1030L, Set.of("C02", "D01"), "id")));

        OtherRoleEmpService roleService = new OtherRoleEmpService();
        // Relation 71 is passed in and left out, so only 501's other relation 73 is returned.
        assertEquals(Set.of(73L), ids(roleService.queryEmpRoleByEmpNumber("id", "E501", 1030L, 71L)), "501's other roles");
        assertEquals(Set.of(71L, 72L, 73L), ids(List.of(roleService.queryRoleEmpData(702L, "id"))), "active holders only");
    }
}
