/*
 * Checks the validation that runs before a staff plan is saved. It builds a run section that
 * constructs OrgStaffValidContext with the plan and the operation key "save", then calls valid on
 * it. Each test edits the first plan in the A5 job's arguments before the run, so the edited field
 * is the only difference from the valid case.
 */
package kd.hr.haos.business.domain.staff.valid.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import kd.hr.haos.common.model.CalibratorBean;
import standin.Host;

/** S4: checks before a staff plan is saved, on the data of the A5 job (plan 2 "Plant plan" uses org 203 in 2025). */
class OrgStaffValidContextTest {

    /** Validates the A5 job's plan, changed by the caller, and returns the messages (null: valid). */
    @SuppressWarnings("unchecked")
    private static Object validate(java.util.function.Consumer<JSONObject> change) throws Exception {
        JSONObject job = JobFiles.job("a5-save-staff.json");
        // The plan is the first element of the first argument of the job's own run section, and
        // that run section is replaced afterwards, so only the plan is taken from it.
        JSONObject plan = job.getJSONObject("run").getJSONArray("args").getJSONArray(0).getJSONObject(0);
        change.accept(plan);
        JSONObject run = new JSONObject();
        run.put("call", OrgStaffValidContext.class.getName());
        run.put("method", "valid");
        run.put("ctorArgs", new JSONArray(List.of(plan, "save")));
        job.put("run", run);
        Object result = Host.run(job).get("result");
        // Only the first message is returned, so a plan with several faults shows just one, and a
        // null result means the plan passed.
        return result == null ? null : ((List<CalibratorBean>) result).get(0).getMessage();
    }

    @Test
    void aPlanWithNewOrgsAndANewNameIsValid() throws Exception {
        assertNull(validate(plan -> { }));
    }

    @Test
    void aUseOrgAlreadyPlannedInTheYearOrATakenNameIsRefused() throws Exception {
        // Pointing the second entry's use org at 203 makes it clash with plan 2, which already
        // uses org 203 for 2025.
        Object duplicateOrg = validate(plan -> plan.getJSONArray("bentryentity").getJSONObject(1)
                .put("buseorg", JSON.parseObject("{\"id\": 203, \"$entity\": \"haos_adminorgdetail\"}")));
        assertEquals("人事管理组织“Plant”存在已启用的年份为“2025”的人力编制，不能重复设置。", duplicateOrg);
        assertEquals("名称“Plant plan”已存在，请修改。", validate(plan -> plan.put("name", "Plant plan")));
    }
}
