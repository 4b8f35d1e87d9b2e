package kd.hr.haos.business.domain.structproject.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;


import kd.hr.haos.business.JobFiles;
import standin.Store;

/** T11: the scheduler deletes every temporary (status A) virtual org with its versions, structure rows and relations. */
class DeleteVirtualOrgTempOrgTaskTest {

    static List<Long> ids(String entity) {
        return Store.rows(entity).stream().map(row -> row.getLong("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void deletesTemporaryVirtualOrgsAndTheirSubtreeRowsOnly() throws Exception {
        JobFiles.run("t11-delete-virtual-temp-org.json");

        // 200 (virtual, status A) goes with both versions, its relation and the rows of its subtree in
        // project 5001; the real org 100 keeps its own structure row, the virtual org 300 in status C stays,
        // and so does 400, whose long number holds 200's struct number only inside another segment.
        assertEquals(List.of(100L, 300L, 400L), ids("haos_adminorgdetail"));
        assertEquals(List.of(902L, 903L, 904L), ids("haos_adminorgstruct"));
        assertEquals(List.of(), ids("haos_orgteamcooprel"));
    }
}
