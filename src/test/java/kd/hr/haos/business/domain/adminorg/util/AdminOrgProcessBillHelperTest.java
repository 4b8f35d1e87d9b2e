package kd.hr.haos.business.domain.adminorg.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.adminorg.models.OrgBatchCheckDto;
import kd.hr.haos.business.domain.adminorg.models.OrgBatchStructDto;
import standin.Host;

/** Q2: check data of change bills in status B or D, read by raw SQL. */
class AdminOrgProcessBillHelperTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("q2-process-bills.json");
    }

    @Test
    void mergeAndSplitEntriesTakeTheOrgFieldsFromAnEarlierEntryOrTheOrg() throws Exception {
        Host.run(job());
        List<OrgBatchCheckDto> dtos = AdminOrgProcessBillHelper.queryBillOrgList();

        // The draft bill (A) is left out. The merge entry of 401 repeats the change entry before it
        // (new name, number, flag, parent) but keeps its own new parent; the split entry of 403 has
        // no earlier entry and takes the org's current fields.
        assertEquals(List.of(
                "611 BILL-61 Change 401 D-NEW Dept renamed true 402 402 402",
                "612 BILL-61 Merge 401 D-NEW Dept renamed true 402 402 403",
                "621 BILL-62 Split 403 B Branch true 402 402 402"),
                dtos.stream().map(d -> d.getEntryId() + " " + d.getBillNo() + " " + d.getChangeTypeName() + " " + d.getOrgBoId()
                        + " " + d.getNumber() + " " + d.getName() + " " + d.isTobeDisableFlag() + " " + d.getParentOrgId()
                        + " " + d.getParentOrgBoId() + " " + d.getAfterParentBoId()).collect(Collectors.toList()));
    }

    @Test
    void structureEntriesGetTheParentsLongNumberInTheAskedProjects() throws Exception {
        Host.run(job());
        List<OrgBatchStructDto> dtos = AdminOrgProcessBillHelper.queryBillOrgStructList(List.of(1010L));

        // The merge entry's structure line is skipped; the parent's row of project 2020 is not read.
        assertEquals(List.of("BILL-61 401 402 1010 402!401"), dtos.stream().map(d -> d.getBillNo() + " " + d.getOrgBoId()
                + " " + d.getParentOrgBoId() + " " + d.getStructProjectId() + " " + d.getStructLongNumber()).collect(Collectors.toList()));

        // Asked for both projects, the line of project 1010 still pairs only with the parent's row of 1010.
        List<OrgBatchStructDto> both = AdminOrgProcessBillHelper.queryBillOrgStructList(List.of(1010L, 2020L));
        assertEquals(List.of("1010 402!401"), both.stream().map(d -> d.getStructProjectId() + " " + d.getStructLongNumber()).collect(Collectors.toList()));
    }
}
