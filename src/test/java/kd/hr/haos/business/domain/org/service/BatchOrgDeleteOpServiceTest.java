package kd.hr.haos.business.domain.org.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.hr.haos.business.JobFiles;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import standin.Host;
import standin.Store;

/** O4: deleting orgs through BatchOrgDeleteOpService run by BatchOrgExecuteOpService. */
class BatchOrgDeleteOpServiceTest {

    /** The data of the T11 job, without its run. */
    private static JSONObject job() throws Exception {
        JSONObject job = JobFiles.job("t11-delete-virtual-temp-org.json");
        job.remove("run");
        return job;
    }

    private static List<Long> ids(String entity) {
        return Store.rows(entity).stream().map(row -> row.getLong("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void deleteTempVirtualOrgRemovesTheVirtualOrgAndItsSubtreeInTheProject() throws Exception {
        JSONObject job = job();
        job.put("run", JSON.parseObject("{\"call\": \"kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository\","
                + " \"method\": \"deleteTempVirtualOrg\", \"args\": [5001, [200, 100, 300]]}"));
        Host.run(job);

        // Only 200 is virtual and in status A: its versions and relation go, and in project 5001 the
        // row of the real org 100 below it goes too; 100's row in project 1010 stays.
        assertEquals(List.of(100L, 300L, 400L), ids("haos_adminorgdetail"));
        assertEquals(List.of(902L, 903L, 904L), ids("haos_adminorgstruct"));
        assertEquals(List.of(), ids("haos_orgteamcooprel"));
    }

    @Test
    void deletingARealOrgWithoutCascadeKeepsTheRowsBelowIt() throws Exception {
        Host.run(job());
        OperateOption option = OperateOption.create();
        new BatchOrgExecuteOpService(new BatchOrgDeleteOpService(
                OrgRepository.getInstance().loadByPks(List.of(200L)), true, option, 5001L, false)).execute();

        // Without the temp tag any org's data is deleted; without cascade the row of 100 under 200 stays.
        assertEquals(List.of(100L, 300L, 400L), ids("haos_adminorgdetail"));
        assertEquals(List.of(901L, 902L, 903L, 904L), ids("haos_adminorgstruct"));
    }

    @Test
    void withTheTempTagARealOrgLosesOnlyItsStructureRowsInTheProject() throws Exception {
        Host.run(job());
        OperateOption option = OperateOption.create();
        option.setVariableValue("OP_ADD_ORG_TEMP_TAG", "true");
        new BatchOrgExecuteOpService(new BatchOrgDeleteOpService(
                OrgRepository.getInstance().loadByPks(List.of(100L)), true, option, 5001L, true)).execute();

        assertEquals(List.of(100L, 200L, 201L, 300L, 400L), ids("haos_adminorgdetail"));
        assertEquals(List.of(900L, 902L, 903L, 904L), ids("haos_adminorgstruct"));
    }
}
