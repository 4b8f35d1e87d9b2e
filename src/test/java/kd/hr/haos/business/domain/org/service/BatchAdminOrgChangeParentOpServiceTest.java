/*
 * Runs the change-parent job once and checks the rows it leaves: each moved org's structure rows,
 * the current versions of D and its child E, and the cooperation relation that starts on the move
 * date. structs lists an org's structure rows as "long number start..end". The old slice is
 * expected to end the day before the new one starts, and in the new long number F's segment comes
 * before D's, and before E's for the child.
 */
package kd.hr.haos.business.domain.org.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/** O3: department D (200, child E 300) moves from C (100) under company F (400) from 2024-01-01 (job o3-change-parent.json). */
class BatchAdminOrgChangeParentOpServiceTest {

    private static List<String> structs(long orgId) {
        List<DynamicObject> rows = JobFiles.rows("haos_adminorgstruct", row -> row.getLong("adminorg.id") == orgId);
        // Sorting by start date makes the result independent of the order the rows come back in,
        // so it can be compared with a fixed list.
        rows.sort(Comparator.comparing(row -> row.getDate("startdate")));
        return rows.stream().map(row -> row.getString("structlongnumber") + " " + HRDateTimeUtils.formatDate(row.getDate("startdate"))
                + ".." + HRDateTimeUtils.formatDate(row.getDate("enddate"))).collect(Collectors.toList());
    }

    @Test
    void theOrgAndItsChildFollowTheNewParent() throws Exception {
        JobFiles.run("o3-change-parent.json");

        assertEquals(List.of("C0!D0 2020-01-01..2023-12-31", "C0!F0!D0 2024-01-01..2999-12-31"), structs(200L));
        assertEquals(List.of("C0!D0!E0 2020-01-01..2023-12-31", "C0!F0!D0!E0 2024-01-01..2999-12-31"), structs(300L));
        DynamicObject d = JobFiles.rows("haos_adminorgdetail", row -> row.getLong("id") == 200L).get(0);
        // Level 3 matches the three segments of the new long number.
        assertEquals(List.of(400L, 400L, "C0!F0!D0", 3), List.of(d.getLong("parentorg.id"), d.getLong("belongcompany.id"),
                d.getString("structlongnumber"), d.getInt("level")));
        // E's company follows the move as well; its parent link still points at D.
        DynamicObject e = JobFiles.rows("haos_adminorgdetail", row -> row.getLong("id") == 300L).get(0);
        assertEquals(List.of(200L, 400L, "C0!F0!D0!E0"), List.of(e.getLong("parentorg.id"), e.getLong("belongcompany.id"), e.getString("structlongnumber")));
        assertEquals(List.of(400L), JobFiles.rows("haos_orgteamcooprel", row -> row.getLong("org.id") == 200L
                && "2024-01-01".equals(HRDateTimeUtils.formatDate(row.getDate("startdate")))).stream().map(row -> row.getLong("cooporgteam.id")).collect(Collectors.toList()));
    }
}
