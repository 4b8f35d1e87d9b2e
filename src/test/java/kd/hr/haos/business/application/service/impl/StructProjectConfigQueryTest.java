/*
 * Runs the structure-project config query job read from a6-struct-project-config.json through
 * Host.run with different methods and arguments. It checks which project ids each field is
 * offered. run flattens each result entry into a key of field, base data type and allowmodify,
 * mapped to the entry's project ids joined by commas. Two tests read the raw result instead, and
 * one rewrites a stored config parameter between runs.
 */
package kd.hr.haos.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;

/** A6: which structure projects an entity's fields may use, from the structure-project config. */
class StructProjectConfigQueryTest {

    @SuppressWarnings("unchecked")
    private static Map<String, String> run(String method, Object... args) throws Exception {
        JSONObject job = JobFiles.job("a6-struct-project-config.json");
        // A null method keeps the method and arguments the job file gives.
        if (method != null) {
            // Each vararg becomes one positional argument; a null stays null.
            job.getJSONObject("run").fluentPut("method", method).put("args", new JSONArray(Arrays.asList(args)));
        }
        // "propkey baseDataType allowmodify" -> the ids of the projects offered
        Map<String, String> result = new TreeMap<>();
        ((List<Map<String, Object>>) Host.run(job).get("result")).forEach(config -> result.put(
                config.get("propkey") + " " + config.get("baseDataType") + " " + config.get("allowmodify"),
                ((List<Map<String, Object>>) config.get("structproject")).stream().map(p -> String.valueOf(p.get("id")))
                        .collect(Collectors.joining(","))));
        return result;
    }

    @Test
    void aConfiguredFieldGetsTheProjectsOfItsClassificationThatAreOpenToAllAreas() throws Exception {
        assertEquals(Map.of("adminorg  true", "1010"), run(null));
    }

    @Test
    void inABatchListedProjectsComeFirstAndAnUnconfiguredFieldFallsBackToItsBaseEntity() throws Exception {
        JSONArray params = JSON.parseArray("[{\"entityType\": \"hrpi_empposorgrel\", \"propKeys\": [\"adminorg\", \"salesorg\", \"team\"]}]");
        // salesorg lists project 2001 though it is not open to all areas; team refers to a team, so team projects.
        assertEquals(Map.of("adminorg  true", "1010", "salesorg  false", "2001", "team haos_projteam false", "1020"),
                run("queryBatchStructProConfig", params, false));
        // Config only: classified fields get no projects, and a field resolved by its base entity is left out.
        assertEquals(Map.of("adminorg  true", "", "salesorg  false", "2001"), run("queryBatchStructProConfig", params, true));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aProjectListedByIdComesWithItsNameNumberAndClass() throws Exception {
        JSONObject job = JobFiles.job("a6-struct-project-config.json");
        job.getJSONObject("run").fluentPut("method", "queryBatchStructProConfig")
                .put("args", JSON.parseArray("[[{\"entityType\": \"hrpi_empposorgrel\", \"propKeys\": [\"salesorg\"]}], false]"));
        // The first entry's first project, salesorg's 2001.
        Map<String, Object> project = ((List<Map<String, List<Map<String, Object>>>>) Host.run(job).get("result")).get(0).get("structproject").get(0);
        assertEquals(List.of("销售视图", "salesview", 1010L), List.of(project.get("name"), project.get("number"), project.get("otclassify")));
    }

    @Test
    void aBaseDataTypeOfBothMappingsGetsBothProjectsAndAClearedMappingGivesNone() throws Exception {
        JSONObject job = JobFiles.job("a6-struct-project-config.json");
        // The second haos_odcconfigparam row holds the comma-separated team entity types; the test
        // rewrites its value between the two runs.
        JSONObject teamParam = job.getJSONObject("data").getJSONArray("haos_odcconfigparam").getJSONObject(1);
        // Arguments are the entity type, two nulls, and the base data type.
        job.getJSONObject("run").fluentPut("method", "queryStructProConfig").put("args", JSON.parseArray("[\"hrpi_other\", null, null, \"bos_adminorg\"]"));
        // bos_adminorg now counts as both a team and an org type, so it gets 1010 and 1020.
        teamParam.put("value", "haos_projteam,bos_adminorg");
        assertEquals(List.of("1010", "1020"), projectIds(Host.run(job)));
        // With the list empty, haos_projteam is no longer a team type and gets nothing.
        teamParam.put("value", "");
        job.getJSONObject("run").put("args", JSON.parseArray("[\"hrpi_other\", null, null, \"haos_projteam\"]"));
        assertEquals(List.of(), projectIds(Host.run(job)), "haos_projteam is no longer a team entity");
    }

    @SuppressWarnings("unchecked")
    private static List<String> projectIds(Map<String, Object> run) {
        // Unlike run, this keeps result order and duplicates across all entries.
        return ((List<Map<String, List<Map<String, Object>>>>) run.get("result")).stream().flatMap(config -> config.get("structproject").stream())
                .map(p -> String.valueOf(p.get("id"))).collect(Collectors.toList());
    }

    @Test
    void aBaseDataTypeAloneGivesItsStructureProjectsAndAllAreasCanBeAskedFor() throws Exception {
        // The key starts with a space: no field, base data type bos_adminorg, allowmodify false.
        assertEquals(Map.of(" bos_adminorg false", "1010"), run("queryStructProConfig", "hrpi_other", null, null, "bos_adminorg"));
        // Maps entity type to field keys; needToAllAreasStructProject true adds 2001, which is not
        // open to all areas, beside 1010.
        Object param = JSON.parseObject("{\"hrpi_empposorgrel\": {\"propkey\": [\"adminorg\"], \"needToAllAreasStructProject\": true}}");
        assertEquals(Map.of("adminorg  true", "1010,2001"), run("batchQueryStructProConfig", param));
        assertEquals(Map.of(), run("queryStructProConfig", "hrpi_empposorgrel", null, null, null), "neither a field nor a type");
    }
}
