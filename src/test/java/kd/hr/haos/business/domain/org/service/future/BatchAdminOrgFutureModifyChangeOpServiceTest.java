package kd.hr.haos.business.domain.org.service.future;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;

/**
 * O5 (job o5-future-modify-change.json): D (200, child E 300) has a pending move from C (100) under F (400)
 * from 2990-01-01; the pending version is revised to move D under H (500) instead.
 */
class BatchAdminOrgFutureModifyChangeOpServiceTest {

    @Test
    void theOldStructureIsRestoredAndTheRevisedParentTakesItsPlace() throws Exception {
        JobFiles.run("o5-future-modify-change.json");

        DynamicObject d = JobFiles.rows("haos_adminorgdetail", row -> row.getLong("id") == 250L).get(0);
        assertEquals(List.of("0", 500L, 500L), List.of(d.getString("datastatus"), d.getLong("parentorg.id"), d.getLong("belongcompany.id")));
        assertEquals(List.of("C0!D0 2020-01-01..2989-12-31", "C0!H0!D0 2990-01-01..2999-12-31"),
                JobFiles.spans("haos_adminorgstruct", "adminorg", 200L, "structlongnumber", "startdate", "enddate"));
        assertEquals(List.of("C0!D0!E0 2020-01-01..2989-12-31", "C0!H0!D0!E0 2990-01-01..2999-12-31"),
                JobFiles.spans("haos_adminorgstruct", "adminorg", 300L, "structlongnumber", "startdate", "enddate"));
        assertEquals(List.of("100 2020-01-01..2989-12-31", "500 2990-01-01..2999-12-31"),
                JobFiles.spans("haos_orgteamcooprel", "org", 200L, "cooporgteam.id", "startdate", "enddate"));
        // A pending change does not reach the child's company yet.
        assertEquals(List.of(301L), JobFiles.rows("haos_adminorgdetail", row -> row.getLong("boid") == 300L
                && !row.getBoolean("iscurrentversion")).stream().map(row -> row.getLong("id")).collect(Collectors.toList()));
    }
}
