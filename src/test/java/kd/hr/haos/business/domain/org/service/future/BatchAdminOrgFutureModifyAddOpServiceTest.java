/*
 * Runs job o5-future-modify-add.json once and checks the revised pending version 650 of G. It is
 * still pending ("0"), both its parent and its company are H (500), and it starts on 2990-02-01.
 * The structure table and the relation table each hold exactly one span for G.
 */
package kd.hr.haos.business.domain.org.service.future;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/** O5 (job o5-future-modify-add.json): the pending new org G (600, under F 400 from 2990-01-01) is moved under H (500) from 2990-02-01. */
class BatchAdminOrgFutureModifyAddOpServiceTest {

    @Test
    void theRevisedNewOrgGetsOnlyTheStructureAndLinkOfItsNewParentAndDate() throws Exception {
        JobFiles.run("o5-future-modify-add.json");

        DynamicObject g = JobFiles.rows("haos_adminorgdetail", row -> row.getLong("id") == 650L).get(0);
        assertEquals(List.of("0", 500L, 500L, "2990-02-01"), List.of(g.getString("datastatus"), g.getLong("parentorg.id"),
                g.getLong("belongcompany.id"), HRDateTimeUtils.formatDate(g.getDate("bsed"))));
        // A one-element list, so a leftover span under F or from 2990-01-01 would make the list
        // longer and fail the test.
        assertEquals(List.of("C0!H0!G0 2990-02-01..2999-12-31"),
                JobFiles.spans("haos_adminorgstruct", "adminorg", 600L, "structlongnumber", "startdate", "enddate"));
        assertEquals(List.of("500 2990-02-01..2999-12-31"),
                JobFiles.spans("haos_orgteamcooprel", "org", 600L, "cooporgteam.id", "startdate", "enddate"));
    }
}
