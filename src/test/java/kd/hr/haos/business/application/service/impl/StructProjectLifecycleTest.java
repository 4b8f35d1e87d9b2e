/*
 * Runs the structure-project job read from a8-struct-project-add.json through Host.run and checks
 * the haos_adminorgstruct rows each project method leaves, plus the haos_adminorgdetail rows for a
 * virtual top. runOnStoredProjects replaces the job's projects with STORED_PROJECT and adds
 * PROJECT_ROWS to its structure rows. It then swaps in a method and arguments, so the modify,
 * enable and delete tests act on two stored projects. Rows under 1010 are checked alongside to
 * show the admin structure stays as the file gives it.
 */
package kd.hr.haos.business.application.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Store;

/** A8: a structure project's root org follows the project; enabling and deleting the project reach its structure rows. */
class StructProjectLifecycleTest {

    /**
     * 2001 is rooted at org 101 with enable 10; 2002 at org 100 with enable 1. replaceFirst in the
     * virtual-top test changes only 2001's roottype, the first occurrence.
     */
    private static final String STORED_PROJECT = "[{\"id\": 2001, \"number\": \"salesview\", \"otclassify\": {\"id\": 1010}, \"roottype\": \"1\","
            + " \"rootorg\": {\"id\": 101}, \"effdt\": \"2023-01-01\", \"enable\": \"10\"},"
            + " {\"id\": 2002, \"number\": \"other\", \"otclassify\": {\"id\": 1010}, \"roottype\": \"1\", \"rootorg\": {\"id\": 100}, \"enable\": \"1\"}]";

    /**
     * Rows 950 and 951 put 101 at level 1 with 100 under it in project 2001; row 960 is 2002's
     * root 100 with enable 0.
     */
    private static final String PROJECT_ROWS = "[{\"id\": 950, \"adminorg\": {\"id\": 101}, \"parentorg\": {\"id\": 0}, \"structproject\": {\"id\": 2001}, \"isroot\": true,"
            + " \"structlongnumber\": \"000101\", \"level\": 1, \"startdate\": \"2023-01-01\", \"enddate\": \"2999-12-31\", \"enable\": \"10\"},"
            + " {\"id\": 951, \"adminorg\": {\"id\": 100}, \"parentorg\": {\"id\": 101}, \"structproject\": {\"id\": 2001}, \"isroot\": false,"
            + " \"structlongnumber\": \"000101!000100\", \"level\": 2, \"startdate\": \"2023-01-01\", \"enddate\": \"2999-12-31\", \"enable\": \"10\"},"
            + " {\"id\": 960, \"adminorg\": {\"id\": 100}, \"parentorg\": {\"id\": 0}, \"structproject\": {\"id\": 2002}, \"isroot\": true,"
            + " \"structlongnumber\": \"000100\", \"level\": 1, \"startdate\": \"2023-01-01\", \"enddate\": \"2999-12-31\", \"enable\": \"0\"}]";

    private static JSONObject job() throws Exception {
        return JobFiles.job("a8-struct-project-add.json");
    }

    /** The job with project 2001 (and 2002) stored with their structure rows, running method with args. */
    private static Object runOnStoredProjects(String method, String args) throws Exception {
        JSONObject job = job();
        // put replaces any projects the file gives, while addAll keeps the file's own structure
        // rows, those under 1010.
        job.getJSONObject("data").put("haos_structure", JSON.parseArray(STORED_PROJECT));
        job.getJSONObject("data").getJSONArray("haos_adminorgstruct").addAll(JSON.parseArray(PROJECT_ROWS));
        job.getJSONObject("run").fluentPut("method", method).put("args", JSON.parseArray(args));
        // Only the run's result entry is returned; rows are read afterwards from Store.
        return Host.run(job).get("result");
    }

    /** "org parent level" of the project's structure rows. */
    private static List<String> rowsOf(long project) {
        // Rows come in Store order, which the list assertions rely on.
        return Store.rows("haos_adminorgstruct").stream().filter(r -> r.getLong("structproject") == project)
                .map(r -> r.getLong("adminorg") + " " + r.getLong("parentorg") + " " + r.getInt("level")).collect(Collectors.toList());
    }

    @Test
    void aNewProjectGetsItsRootOrgAsItsFirstStructureRow() throws Exception {
        Host.run(job());

        // The new project gets one row: its root org 101 at level 1 with parent 0.
        assertEquals(List.of("101 0 1"), rowsOf(2001L));
        assertEquals(List.of("100 0 1", "101 100 2"), rowsOf(1010L), "the admin structure is untouched");
    }

    @Test
    void aNewProjectWithAVirtualTopCreatesThatOrgFromTheProjectsRootFields() throws Exception {
        JSONObject job = job();
        // roottype 2 with no root org makes the project's root number and name describe a new org.
        job.getJSONObject("run").getJSONArray("args").getJSONObject(0).fluentPut("roottype", "2").fluentPut("rootorg", null)
                .fluentPut("rootnumber", "V1").put("rootname", "Virtual top");
        Host.run(job);

        // Only the current version of org V1 is taken.
        DynamicObject top = Store.rows("haos_adminorgdetail").stream().filter(r -> "V1".equals(r.getString("number"))
                && r.getBoolean("iscurrentversion")).findFirst().get();
        // The new org is marked virtual and starts on 2023-01-01.
        assertEquals(List.of("Virtual top", "1", "2023-01-01"), List.of(top.getString("name"), top.getString("isvirtualorg"),
                top.getString("bsed").substring(0, 10)));
        // The new org's boid is the project's only structure row, at level 1.
        assertEquals(List.of(top.getLong("boid") + " 0 1"), rowsOf(2001L));
    }

    @Test
    void changingTheRootReplacesTheOldRootsRowsByTheNewRoot() throws Exception {
        // Root moves from 101 to 100: rows 950 and 951 give way to a single level 1 row for 100.
        runOnStoredProjects("doWithStructModify", "[{\"$entity\": \"haos_structure\", \"id\": 2001, \"roottype\": \"1\","
                + " \"rootorg\": {\"$entity\": \"haos_adminorgdetail\", \"id\": 100}}]");

        assertEquals(List.of("100 0 1"), rowsOf(2001L));
        assertEquals(List.of("100 0 1", "101 100 2"), rowsOf(1010L));
    }

    @Test
    void editingAVirtualTopKeptVirtualRevisesItsCurrentVersionAndTheVersionItMirrors() throws Exception {
        JSONObject job = job();
        // Stores project 2001 as a virtual top before the edit.
        job.getJSONObject("data").put("haos_structure", JSON.parseArray(STORED_PROJECT.replaceFirst("\"roottype\": \"1\"", "\"roottype\": \"2\"")));
        job.getJSONObject("run").fluentPut("method", "doWithStructModify").put("args", JSON.parseArray("[{\"$entity\": \"haos_structure\","
                + " \"id\": 2001, \"roottype\": \"2\", \"rootorg\": {\"$entity\": \"haos_adminorgdetail\", \"id\": 101},"
                + " \"rootnumber\": \"V2\", \"rootname\": \"Renamed top\", \"effdt\": \"2021-01-01\"}]"));
        Host.run(job);

        // Both org row 101 and row 1011 take the new number, name and date.
        for (long id : new long[] {101L, 1011L}) {
            DynamicObject org = Store.find("haos_adminorgdetail", id);
            assertEquals(List.of("V2", "Renamed top", "2021-01-01"), List.of(org.getString("number"), org.getString("name"),
                    org.getString("bsed").substring(0, 10)), "org row " + id);
        }
        // Row 101 points to 1011 through sourcevid, the version it mirrors.
        assertEquals(1011L, Store.find("haos_adminorgdetail", 101L).getLong("sourcevid"));
    }

    @Test
    void enablingReachesOnlyProjectsBeingEnabledAndDeletingRemovesTheProjectWithItsRows() throws Exception {
        assertEquals(true, runOnStoredProjects("isRootOrgMaintain", "[{\"$entity\": \"haos_structure\", \"id\": 2001}]"));

        // Both projects are passed, but only 2001's rows change from 10 to 1; 2002's project
        // enable is already 1 and its root row keeps 0.
        runOnStoredProjects("doWithEnable", "[[{\"$entity\": \"haos_structure\", \"id\": 2001}, {\"$entity\": \"haos_structure\", \"id\": 2002}]]");
        assertEquals(List.of("1", "1", "0"), Store.rows("haos_adminorgstruct").stream().filter(r -> r.getLong("structproject") != 1010L)
                .map(r -> r.getString("enable")).collect(Collectors.toList()), "2002 is not being enabled");

        // Each call builds a fresh job, so deletion starts from the stored projects again.
        runOnStoredProjects("doWithDelete", "[[{\"$entity\": \"haos_structure\", \"id\": 2001}]]");
        assertEquals(List.of(), rowsOf(2001L));
        assertEquals(List.of(2002L), Store.rows("haos_structure").stream().map(r -> r.getLong("id")).collect(Collectors.toList()));
        assertTrue(Store.has("haos_adminorgdetail", 101L), "the orgs themselves stay");
        assertEquals(List.of("100 0 1", "101 100 2"), rowsOf(1010L));
    }
}
