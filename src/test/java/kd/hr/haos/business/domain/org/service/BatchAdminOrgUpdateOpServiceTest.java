/*
 * Runs the update job, or an edited copy of it, and checks what renaming D and making it a company
 * reaches. The checks cover D's version, a new version and change message for its child E, the
 * entry's relation, the change-detail rows, and the dispatched full-name job. The last test checks
 * the sort codes when D and E are reordered in one batch.
 */
package kd.hr.haos.business.domain.org.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.org.service.fullname.task.OrgFullNameUpdateTask;
import standin.Host;
import standin.Recorder;

/** O2: department D (200, under company C 100, with child E 300) is renamed and becomes a company (job o2-update-org.json). */
class BatchAdminOrgUpdateOpServiceTest {

    @Test
    void renameAndTypeChangeReachVersionsRelationsDescendantsMessagesAndFullNames() throws Exception {
        JobFiles.run("o2-update-org.json");

        DynamicObject d = JobFiles.rows("haos_adminorgdetail", row -> row.getLong("id") == 200L).get(0);
        assertEquals("Sales Company", d.getLocaleString("name").getLocaleValue());
        assertEquals(200L, d.getLong("belongcompany.id"), "a company belongs to itself");
        // E gets a new version from D's date whose company is D, and a change message for it.
        DynamicObject eNew = JobFiles.rows("haos_adminorgdetail", row -> row.getLong("boid") == 300L
                && !row.getBoolean("iscurrentversion") && row.getLong("id") != 301L).get(0);
        assertEquals(200L, eNew.getLong("belongcompany.id"));
        // The single message row links E's boid to its old version 301 and to the new version,
        // with send state "0".
        DynamicObject msg = JobFiles.rows("haos_adminorg_msgdetail", row -> true).get(0);
        assertEquals(List.of(300L, 301L, eNew.getLong("id"), "0"),
                List.of(msg.getLong("bo.id"), msg.getLong("beforeversion.id"), msg.getLong("afterversion.id"), msg.getString("sendstate")));
        // The new relation of the entry, from D's date.
        assertEquals(1, JobFiles.rows("haos_orgteamcooprel", row -> row.getLong("org.id") == 200L
                && row.getLong("coopreltype.id") == 1020L && row.getLong("cooporgteam.id") == 100L).size());
        // toMap throws on a repeated changefield, so each field may appear in at most one
        // change-detail row.
        Map<String, String> detail = JobFiles.rows("haos_adminorgchangedetail", row -> true).stream()
                .collect(Collectors.toMap(row -> row.getString("changefield"), row -> row.getString("beforevalue") + ">" + row.getString("aftervalue")));
        // The relation had no value before, so its before-value is empty and the pair reads
        // ">100".
        assertEquals(Map.of("name", "Sales>Sales Company", "adminorgtype", "1040>1020", "belongcompany", "100>200",
                "cooprel.1020", ">100"), detail);
        List<?> job = (List<?>) Recorder.sent("job").get(0).get("details");
        assertEquals(OrgFullNameUpdateTask.class.getName(), job.get(0));
        // The third detail of the recorded job call is its parameter map; orgIds.ids must hold D
        // and E in any order.
        assertEquals(Set.of(200L, 300L), Set.copyOf((Collection<?>) ((Map<?, ?>) ((Map<?, ?>) job.get(2)).get("orgIds")).get("ids")),
                "the full names of D and its children are rebuilt");
    }

    @Test
    void anOrgWithoutCurrentRelationsGetsTheRelationOfItsEntry() throws Exception {
        JSONObject job = JobFiles.job("o2-update-org.json");
        // Dropping relation row 800 leaves D with no current relation, so the update has to create
        // the entry's relation from D's date.
        job.getJSONObject("data").getJSONArray("haos_orgteamcooprel").removeIf(row -> ((JSONObject) row).getLongValue("id") == 800L);
        Host.run(job);

        assertEquals(List.of("100 2024-01-01..2999-12-31"), JobFiles.spans("haos_orgteamcooprel", "org", 200L, "cooporgteam.id", "startdate", "enddate"));
    }

    @Test
    void reorderingAnOrgAndItsChildAtOnceKeepsTheEarlierRowsAndBothNewOrders() throws Exception {
        JSONObject job = JobFiles.job("o2-update-org.json");
        JSONArray orgs = job.getJSONObject("run").getJSONArray("ctorArgs").getJSONArray(0);
        // D's index becomes 20, and E joins the batch with index 30 from the same date, so both
        // orgs' structure rows split.
        orgs.getJSONObject(0).put("index", 20);
        orgs.add(JSON.parseObject("{\"$entity\": \"haos_adminorgdetail\", \"boid\": 300, \"number\": \"E\", \"name\": \"Sales East\", \"structnumber\": \"E0\", "
                + "\"bsed\": \"2024-01-01\", \"index\": 30, \"adminorgtype\": {\"id\": 1040}, \"parentorg\": {\"id\": 200}, \"otclassify\": {\"id\": 1010}, "
                + "\"enable\": \"1\", \"datastatus\": \"1\"}"));
        Host.run(job);

        // Each sort code is the path of index codes from the root. The old rows keep their codes
        // and end the day before the new ones start. E's new code carries D's new segment 00020
        // and its own 00030.
        assertEquals(List.of("00010!00010 2020-01-01..2023-12-31", "00010!00020 2024-01-01..2999-12-31"),
                JobFiles.spans("haos_adminorgstruct", "adminorg", 200L, "sortcode", "startdate", "enddate"));
        assertEquals(List.of("00010!00010!00010 2020-01-01..2023-12-31", "00010!00020!00030 2024-01-01..2999-12-31"),
                JobFiles.spans("haos_adminorgstruct", "adminorg", 300L, "sortcode", "startdate", "enddate"));
    }
}
