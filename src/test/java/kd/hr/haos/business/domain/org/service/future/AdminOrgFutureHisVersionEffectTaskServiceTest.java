/*
 * Runs job e2-future-effect.json before each test and checks what became effective: detail
 * versions, structure rows and relation spans. version fetches one detail row by id. structs and
 * coops render an org's structure rows and relation rows as "value start..end" strings through
 * JobFiles.spans, so each assertion compares a whole ordered list. The type-change test edits a
 * copy of the job JSON and runs it with Host.run after the shared run has already taken place.
 */
package kd.hr.haos.business.domain.org.service.future;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import standin.Host;

/**
 * E2 (job e2-future-effect.json): due on 2026-12-01 are D's (200) move from C (100) under company F (400),
 * a new org G (500) under F, and a version of K (700) that has no change log.
 */
class AdminOrgFutureHisVersionEffectTaskServiceTest {

    /**
     * Each test begins by running the whole job, and then only reads what the run left behind.
     */
    @BeforeEach
    void run() throws Exception {
        JobFiles.run("e2-future-effect.json");
    }

    private static DynamicObject version(long id) {
        // get(0) fails with an IndexOutOfBoundsException when no detail row has the id, so a
        // missing version fails the test instead of yielding null.
        return JobFiles.rows("haos_adminorgdetail", row -> row.getLong("id") == id).get(0);
    }

    private static List<String> structs(long orgId) {
        // The arguments are the table, the column to filter on, the org id, and then the value,
        // start and end columns that make up each "value start..end" string.
        return JobFiles.spans("haos_adminorgstruct", "adminorg", orgId, "structlongnumber", "startdate", "enddate");
    }

    private static List<String> coops(long orgId) {
        return JobFiles.spans("haos_orgteamcooprel", "org", orgId, "cooporgteam.id", "startdate", "enddate");
    }

    @Test
    void theDueParentChangeBecomesCurrentWithItsStructureRelationsAndCompany() {
        DynamicObject d = version(200L);
        // Three checks in one list: D's current row 200 now names version 250 as its source, its
        // parent is F (400), and version 250 has datastatus "1". The pending case at the end
        // contrasts this with "0".
        assertEquals(List.of(250L, 400L, "1"), List.of(d.getLong("sourcevid"), d.getLong("parentorg.id"), version(250L).getString("datastatus")));
        // Version 201 ends on 2026-11-30, one day before the due date 2026-12-01, so D's versions
        // neither overlap nor leave a gap.
        assertEquals("2026-11-30", HRDateTimeUtils.formatDate(version(201L).getDate("bsled")));
        assertEquals(List.of("C0!D0 2020-01-01..2026-11-30", "C0!F0!D0 2026-12-01..2999-12-31"), structs(200L));
        assertEquals(List.of("C0!D0!E0 2020-01-01..2026-11-30", "C0!F0!D0!E0 2026-12-01..2999-12-31"), structs(300L));
        assertEquals(List.of("100 2020-01-01..2026-11-30", "100 2020-01-01..2999-12-31", "400 2026-12-01..2999-12-31"), coops(200L),
                "the parent link to C ends, the type-1020 relation to C runs on, the link to F starts");
        DynamicObject e = version(300L);
        assertEquals(List.of(400L, "2026-12-01"), List.of(e.getLong("belongcompany.id"),
                HRDateTimeUtils.formatDate(e.getDate("bsed"))), "the child takes the new company once the change is effective");
    }

    @Test
    void aDueTypeChangeToCompanyMakesTheChildrenBelongToIt() throws Exception {
        JSONObject job = JobFiles.job("e2-future-effect.json");
        // Only the due version 250 is switched to type 1020, so D itself becomes a company when
        // the change takes effect.
        job.getJSONObject("data").getJSONArray("haos_adminorgdetail").stream().map(JSONObject.class::cast)
                .filter(o -> o.getLongValue("id") == 250L).forEach(o -> o.put("adminorgtype", JSON.parseObject("{\"id\": 1020}")));
        Host.run(job);

        assertEquals(List.of(200L, "2026-12-01"), List.of(version(300L).getLong("belongcompany.id"),
                HRDateTimeUtils.formatDate(version(300L).getDate("bsed"))), "E belongs to D, now a company, not to F");
    }

    @Test
    void aDueNewOrgTakesEffectWithItsStructureRowAndParentLink() {
        assertEquals("1", version(500L).getString("datastatus"));
        assertEquals(List.of("C0!F0!G0 2026-12-01..2999-12-31"), structs(500L));
        assertEquals(List.of("400 2026-12-01..2999-12-31"), coops(500L));
    }

    @Test
    void aVersionWithoutChangeLogIsLeftPending() {
        // Version 750 keeps datastatus "0" and K's current row 700 still names 701 as its source,
        // so the due version was not applied.
        assertEquals(List.of("0", 701L), List.of(version(750L).getString("datastatus"), version(700L).getLong("sourcevid")));
    }
}
