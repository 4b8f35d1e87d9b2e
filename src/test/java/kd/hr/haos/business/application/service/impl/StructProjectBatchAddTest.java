/*
 * Runs the batch structure-project job read from a9-struct-project-batch.json through Host.run and
 * checks the rows it writes to haos_structure and haos_structproconfig. The first test uses the
 * file's arguments unchanged. The second pads the DTO list past 500. The third swaps in
 * addBatchStructProjectConfig with three entity configs.
 */
package kd.hr.haos.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Store;

/** A9: structure projects and structure-project configs created in a batch from DTOs. */
class StructProjectBatchAddTest {

    private static JSONObject job() throws Exception {
        return JobFiles.job("a9-struct-project-batch.json");
    }

    private static DynamicObject project(String number) {
        // get() throws if no saved project has that number, failing the test there.
        return Store.rows("haos_structure").stream().filter(r -> number.equals(r.getString("number"))).findFirst().get();
    }

    @Test
    void projectsAreSavedWithTheirOrgsAndAVirtualTopDropsARealRootOrg() throws Exception {
        Map<String, Object> report = Host.run(job());

        assertEquals(true, ((OperationResult) report.get("result")).isSuccess());
        DynamicObject real = project("salesview");
        // Org 100000, root org 101 and classification 1010 are saved as given for a real root.
        assertEquals(List.of(100000L, 101L, 1010L), List.of(real.getLong("org"), real.getLong("rootorg"), real.getLong("otclassify")));
        DynamicObject virtual = project("virtualview");
        // A virtual-top project keeps only its root number and date; org 101 is dropped as its
        // root org.
        assertEquals(0L, virtual.getLong("rootorg"), "101 is not a virtual org");
        // substring(0, 10) keeps only the date part of the stored root effective date.
        assertEquals(List.of("V1", "2024-01-01"), List.of(virtual.getString("rootnumber"), virtual.getString("rooteffdt").substring(0, 10)));
    }

    @Test
    void moreThan500ProjectsAreRefused() throws Exception {
        JSONObject job = job();
        JSONArray dtos = job.getJSONObject("run").getJSONArray("args").getJSONArray(0);
        // 499 copies of the first DTO are appended to the file's own, pushing the batch past 500.
        dtos.addAll(Collections.nCopies(499, dtos.get(0)));
        assertThrows(KDBizException.class, () -> Host.run(job));
        // The batch is refused as a whole: no project is saved.
        assertEquals(List.of(), Store.rows("haos_structure"));
    }

    @Test
    void configsUpdateTheStoredOneCreateNewOnesAndSkipUnknownEntities() throws Exception {
        JSONObject job = job();
        // Three configs: hrpi_empposorgrel, which matches stored config 31; hbpm_positionhr, which
        // is new; and nosuch_entity, which the data does not know.
        job.getJSONObject("run").fluentPut("method", "addBatchStructProjectConfig").put("args", JSON.parseArray("[["
                + "{\"entityNumber\": \"hrpi_empposorgrel\", \"fieldEntry\": [{\"propKey\": \"adminorg\", \"otClassifyIds\": [1010, 1020], \"isAllowModify\": false},"
                + " {\"propKey\": \"salesorg\", \"subEntryEntity\": [{\"structProjectId\": 2001, \"enable\": \"1\"}]}]},"
                + "{\"entityNumber\": \"hbpm_positionhr\", \"fieldEntry\": [{\"propKey\": \"adminorg\", \"otClassifyIds\": [1010]}]},"
                + "{\"entityNumber\": \"nosuch_entity\", \"fieldEntry\": [{\"propKey\": \"x\"}]}]]"));
        Host.run(job);

        Map<String, DynamicObject> configs = Store.rows("haos_structproconfig").stream()
                .collect(Collectors.toMap(r -> r.getString("entitytype.id"), r -> r));
        assertEquals(List.of("hbpm_positionhr", "hrpi_empposorgrel"), configs.keySet().stream().sorted().collect(Collectors.toList()));
        DynamicObject updated = configs.get("hrpi_empposorgrel");
        assertEquals(31L, updated.getLong("id"), "the stored config is updated in place");
        // The business app is not in the DTO; it is filled from the entity type.
        assertEquals("hrpi", updated.getString("bizapp.id"));
        List<DynamicObject> entries = updated.getDynamicObjectCollection("entryentity");
        assertEquals(List.of("adminorg", "salesorg"), entries.stream().map(e -> e.getString("propkey")).collect(Collectors.toList()));
        // Classifications stay in the order given, 1010 then 1020.
        assertEquals(List.of(1010L, 1020L), entries.get(0).getDynamicObjectCollection("otclassify").stream()
                .map(o -> o.getLong("fbasedataid_id")).collect(Collectors.toList()));
        // salesorg's sub-entry links it to project 2001.
        assertEquals(2001L, entries.get(1).getDynamicObjectCollection("subentryentity").get(0).getLong("structproject"));
        assertNull(configs.get("nosuch_entity"));
    }
}
