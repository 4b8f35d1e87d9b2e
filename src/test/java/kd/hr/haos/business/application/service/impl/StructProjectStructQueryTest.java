/*
 * Runs the structure-project queries through the host and checks the org information they return.
 * `result` loads the job file, optionally swaps in another method and its arguments, runs it and
 * returns the raw `result` value. `run` views that value as a map from org id (as text) to that
 * org's fields. `pick` cuts one org's fields down to the keys under test, so each assertion
 * compares only those fields.
 */
package kd.hr.haos.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;

/** A7: the structure of a structure project on a date: org infos, subtrees by level, root, projects. */
class StructProjectStructQueryTest {

    /**
     * Reads the job file again on every call. With a null method the job's own `run` entry is used
     * unchanged, which is the default query the first test checks. Otherwise `args` is parsed as a
     * JSON array and passed by position.
     */
    private static Object result(String method, String args) throws Exception {
        JSONObject job = JobFiles.job("a7-struct-info.json");
        if (method != null) {
            job.getJSONObject("run").fluentPut("method", method).put("args", JSON.parseArray(args));
        }
        return Host.run(job).get("result");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> run(String method, String args) throws Exception {
        // The unchecked cast assumes every query sent through here returns a map of maps keyed by
        // org id. The `TreeMap` copy keeps those keys in sorted order.
        return new TreeMap<>((Map<String, Map<String, Object>>) result(method, args));
    }

    /**
     * A key absent from `info` still gets an entry with a null value. A `Map.of` expectation holds
     * no nulls, so that assertion then fails instead of passing on a missing field.
     */
    private static Map<String, Object> pick(Map<String, Object> info, String... keys) {
        Map<String, Object> picked = new TreeMap<>();
        for (String key : keys) {
            picked.put(key, info.get(key));
        }
        return picked;
    }

    @Test
    void orgInfosOfTheAdminStructureCarryTheVersionOfTheDateAndTheStoredFullName() throws Exception {
        // Null method and null args run the job file's own call unchanged.
        Map<String, Map<String, Object>> infos = run(null, null);

        assertEquals(Set.of("402", "403"), infos.keySet());
        // 403 was renamed in 2023: on 2021-06-01 it is its 2020 version.
        assertEquals(Map.of("id", 4031L, "name", "华东区", "parentorg", 402L, "structlongnumber", "401!402!403",
                "longname", "集团_销售部_华东区"), pick(infos.get("403"), "id", "name", "parentorg", "structlongnumber", "longname"));
    }

    @Test
    void anotherProjectBuildsLongNamesFromItsOwnPathAndKeepsItsOwnParents() throws Exception {
        // Arguments: org ids, query date, structure project 2001, and a flag asking for long
        // names. Here 403 hangs directly under 401, so its long name skips 销售部.
        Map<String, Map<String, Object>> infos = run("queryStructInfoByProId", "[[403, 404], \"2021-06-01\", 2001, true]");

        assertEquals(Map.of("parentorg", 401L, "longname", "集团_华东区"), pick(infos.get("403"), "parentorg", "longname"));
        assertEquals("集团_华西", infos.get("404").get("longname"));
        // The same query with the flag false still returns the org, but its long name is the empty
        // string.
        assertEquals("", run("queryStructInfoByProId", "[[403], \"2021-06-01\", 2001, false]").get("403").get("longname"),
                "no long name unless asked for");
    }

    @Test
    void byLevelTheTreeIsCutBelowTheGivenOrgsOrBelowTheRoot() throws Exception {
        // No org ids: the cut starts at project 1010's root. With level 2 the result is 401 and
        // 402.
        assertEquals(Set.of("401", "402"), run("queryStructInfoByProIdAndLevel", "[null, \"2024-06-01\", 1010, 2]").keySet());
        // From org 402 with level 1, the result is 402 itself plus its children 403 and 404.
        assertEquals(Set.of("402", "403", "404"), run("queryStructInfoByProIdAndLevel", "[[402], \"2024-06-01\", 1010, 1]").keySet());
        // The root given with level 1 still reaches level 2; another project leaves out the disabled 404.
        assertEquals(Set.of("401", "403"), run("queryStructInfoByProIdAndLevel", "[[401], \"2024-06-01\", 2001, 1]").keySet());
        assertEquals(Set.of("401", "403"), run("queryStructInfoByProIdAndLevel", "[[401, 402], \"2024-06-01\", 2001, 1]").keySet(),
                "402 is not in that project: the root's subtree stays");
        // On 2024-06-01 org 403 carries its renamed version, 华东, not the 2021 name 华东区.
        assertEquals("华东", run("queryStructInfoByProIdAndLevel", "[[402], \"2024-06-01\", 1010, 1]").get("403").get("name"));
    }

    @Test
    void theRootAndTheProjectsThemselves() throws Exception {
        // `queryRootByStructId` returns a single map holding only `id`, not a map keyed by org, so
        // it is read through `result` rather than `run`.
        assertEquals(Map.of("id", 401L), result("queryRootByStructId", "[2001, \"2024-01-01\"]"));
        Map<String, Object> project = run("queryStructProjectById", "[[2001]]").get("2001");
        assertEquals(Map.of("rootorg", 401L, "otclassify", 1010L, "isincludevirtualorg", true, "number", "salesview"),
                pick(project, "rootorg", "otclassify", "isincludevirtualorg", "number"));
        // An empty id list returns every project in the data, here 1010 and 2001.
        assertEquals(Set.of("1010", "2001"), run("queryStructProjectById", "[[]]").keySet(), "no ids: every project");
    }
}
