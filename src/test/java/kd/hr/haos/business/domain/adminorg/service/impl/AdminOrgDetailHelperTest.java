/*
 * Drives AdminOrgDetailHelper through Host.run with the q5 admin-org forms job, and checks the
 * stored rows and the ui messages that the Recorder captures. run puts a call of the named method
 * into the job, with its arguments serialised to JSON, and returns the result. ui keeps only the
 * recorded ui messages of one action. The tests cover initialising the root org from the platform
 * structure, the fallback when that structure is absent, and the selected rows passed to the
 * disable page.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Recorder;
import standin.Store;

/** Q5: form and list support of the admin-org pages: root org initialised, pages opened, messages, filters. */
class AdminOrgDetailHelperTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("q5-admin-org-forms.json");
    }

    /**
     * Each call overwrites the job's run section, so a job object could be run again with a
     * different method.
     */
    private static Object run(JSONObject job, String cls, String method, Object... args) throws Exception {
        job.put("run", new JSONObject(Map.of("call", "kd.hr.haos.business.domain.adminorg.service.impl." + cls, "method", method,
                "args", JSON.parseArray(JSON.toJSONString(Arrays.asList(args), com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue)))));
        return Host.run(job).get("result");
    }

    /**
     * Element 0 of a recorded details list names the ui action and the later elements are its
     * arguments; for showErrorNotification, element 2 holds the message text.
     */
    private static List<List<?>> ui(String what) {
        return Recorder.sent("ui").stream().map(e -> (List<?>) e.get("details")).filter(d -> what.equals(d.get(0))).collect(Collectors.toList());
    }

    @Test
    void theOnePlatformRootOrgBecomesTheRootAdminOrg() throws Exception {
        assertEquals(true, run(job(), "AdminOrgDetailHelper", "initXKRootOrg", null, null));

        DynamicObject root = Store.rows("haos_adminorgdetail").stream().filter(r -> r.getLong("id") == 100000L).findFirst().get();
        assertEquals("Group HQ", root.getString("name"));
        assertTrue(root.getBoolean("isroot"));
        assertEquals(1020L, root.getLong("adminorgtype.id"), "org pattern 1 (company) gives the company type");
        assertEquals(1010L, root.getLong("changescene.id"));
    }

    @Test
    void withoutPlatformRootTheInitPageOpensAndTheListSaysThereIsNoRoot() throws Exception {
        JSONObject job = job();
        job.getJSONObject("data").remove("bos_org_structure");
        // With bos_org_structure removed there is no platform root to copy, so initXKRootOrg
        // returns false and opens haos_adminorg_initadd instead.
        assertEquals(false, run(job, "AdminOrgDetailHelper", "initXKRootOrg", null, null));
        assertTrue(ui("showForm").get(0).toString().contains("haos_adminorg_initadd"), ui("showForm").toString());
        assertEquals(0, Store.rows("haos_adminorgdetail").size(), "nothing saved");

        // checkRootInit reports false and sends an error notification whose text is checked only
        // by its opening.
        assertEquals(false, run(job(), "AdminOrgDetailHelper", "checkRootInit", null, false));
        assertTrue(String.valueOf(ui("showErrorNotification").get(0).get(2)).startsWith("无根组织"));
    }

    @Test
    void disablePageGetsTheSelectedOrgs() throws Exception {
        run(job(), "AdminOrgDetailHelper", "showDisableInfoPage", null, "haos_adminorgtreelist", List.of(2, 3));

        String page = ui("showForm").get(0).toString();
        assertTrue(page.contains("haos_orgfastdisable") && page.contains("selectRowIds") && page.contains("[2, 3]"), page);
    }
}
