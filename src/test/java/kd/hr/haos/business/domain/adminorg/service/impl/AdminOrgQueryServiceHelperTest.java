/*
 * Calls the admin-org query helpers other modules use, through Host.run on the q1 job file, and
 * checks the maps and lists they return. run optionally merges extra rows into the job's data,
 * names the class and method, serialises the arguments, and returns the result. values pulls one
 * key out of every map in a result list, keeping the list order. The tests cover version lookup by
 * date, structure with long numbers, sub-org walks, paged change queries, cooperation relations,
 * the owning company, permission counts, level filters and future versions.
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Recorder;

/**
 * Q1: admin-org queries other modules call. Data: Root(1, a group) over A(2) and Company B(4); A1(3)
 * under A, B1(6) under B. A was "Dept A" until 2024-02-29 and is "Sales A" since 2024-03-01.
 */
class AdminOrgQueryServiceHelperTest {

    private static final String PKG = "kd.hr.haos.business.domain.";

    /**
     * For each entity in moreData, the rows are appended to that entity's existing array, or
     * become the array when the job has none, so added rows sit beside the file's rows rather than
     * replacing them.
     */
    private static Object run(String cls, String method, String moreData, Object... args) throws Exception {
        JSONObject job = JobFiles.job("q1-admin-org-queries.json");
        if (moreData != null) {
            JSON.parseObject(moreData).forEach((entity, rows) -> {
                JSONArray all = job.getJSONObject("data").getJSONArray(entity);
                job.getJSONObject("data").put(entity, all == null ? rows : all.fluentAddAll((JSONArray) rows));
            });
        }
        job.put("run", new JSONObject(Map.of("call", PKG + cls, "method", method,
                "args", JSON.parseArray(JSON.toJSONString(Arrays.asList(args))))));
        return Host.run(job).get("result");
    }

    private static Object query(String method, Object... args) throws Exception {
        return run("adminorg.service.impl.AdminOrgQueryServiceHelper", method, null, args);
    }

    /**
     * The cast is unchecked, so a result of another shape fails only when an element is used.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> values(Object result, String key) {
        return ((List<Map<String, Object>>) result).stream().map(m -> (T) m.get(key)).collect(Collectors.toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void orgInfoIsTheVersionValidAtEachDate() throws Exception {
        // Given a list of ids, one date and a field list, the result is keyed by id and holds the
        // version valid on that date.
        Map<Long, Map<String, Object>> january = (Map<Long, Map<String, Object>>) query("batchQueryAdminOrgInfo", List.of(2, 4), "2024-01-01", "number,name");
        assertEquals("Dept A", january.get(2L).get("name"));
        assertEquals("Company B", january.get(4L).get("name"));

        // Given a map from id to dates, the result gets one more level keyed by each date string.
        Map<Long, Map<String, Map<String, Object>>> byDates = (Map<Long, Map<String, Map<String, Object>>>) query(
                "batchQueryAdminOrgInfo", Map.of("2", List.of("2024-01-01", "2024-06-01")), "name");
        assertEquals("Dept A", byDates.get(2L).get("2024-01-01").get("name"));
        assertEquals("Sales A", byDates.get(2L).get("2024-06-01").get("name"));

        // A's old version lies inside the span the days of A and B give; the last day of it is asked with a time of day
        Map<Long, Map<String, Map<String, Object>>> spanned = (Map<Long, Map<String, Map<String, Object>>>) query(
                "batchQueryAdminOrgInfo", Map.of("2", List.of("2019-06-01", "2024-02-29 15:00:00"), "4", List.of("2025-01-01")), "name");
        assertEquals("Dept A", spanned.get(2L).get("2024-02-29").get("name"));
        assertEquals("Company B", spanned.get(4L).get("2025-01-01").get("name"));

        // batchQueryOrgInfo returns every version of an org that overlaps the range, here both of
        // A's versions in date order.
        Map<Long, List<Map<String, Object>>> history = (Map<Long, List<Map<String, Object>>>) query(
                "batchQueryOrgInfo", "2024-01-01", "2024-06-01", List.of(2));
        assertEquals(List.of(102L, 105L), values(history.get(2L), "id"), "both versions of the range");
        assertEquals("Department", history.get(2L).get(0).get("adminorgtypename"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void structureWithLongNamesOrPlainAndMissingArgumentsAnError() throws Exception {
        // With the flag set the entries gain a long number joined by "!" and a long name joined by
        // "_", as well as the structure version id.
        Map<String, Map<String, Object>> withLong = (Map<String, Map<String, Object>>) query("queryAdminOrgStruct", List.of(3, 6), "2024-06-01", true);
        assertEquals("R!A!A1", withLong.get("3").get("longnumber"));
        assertEquals("Root_Sales A_Team A1", withLong.get("3").get("longname"));
        assertEquals(16L, withLong.get("6").get("adminorgstructvid"));

        // The duplicate id gives one entry, and Map.of equality means no fields beyond these six
        // may be present.
        Map<String, Map<String, Object>> plain = (Map<String, Map<String, Object>>) query("queryAdminOrgStruct", List.of(2, 2), "2024-01-01", false);
        assertEquals(Map.of("id", 102L, "boid", 2L, "number", "A", "name", "Dept A", "parentorg", 1L, "structnumber", "A"), plain.get("2"));

        // A missing date gives an entry keyed "error" instead of an exception.
        Map<String, Map<String, Object>> error = (Map<String, Map<String, Object>>) query("batchQueryAdminOrgStruct", List.of(2), null, true);
        assertEquals("must input error", error.get("error").get("msg"));
    }

    @Test
    void subOrgsDownToTheLevelAskedAndAllSubOrgsByNumber() throws Exception {
        // A null level walks the whole subtree, 0 returns only the org itself and 1 adds its
        // direct children; the ids are sorted because the query's order is not asserted.
        assertEquals(List.of(1L, 2L, 3L, 4L, 6L), values(query("batchQuerySubOrg", List.of(1), "2024-06-01", null), "orgId").stream().sorted().collect(Collectors.toList()));
        assertEquals(List.of(1L), values(query("batchQuerySubOrg", List.of(1), "2024-06-01", 0), "orgId"));
        assertEquals(List.of(1L, 2L, 4L), values(query("batchQuerySubOrg", List.of(1), "2024-06-01", 1), "orgId").stream().sorted().collect(Collectors.toList()));

        // These results are compared unsorted, so their order is part of what is checked.
        assertEquals(List.of(2L, 6L), run("adminorg.service.impl.AdminOrgAllSubQueryHelper", "getAdminOrgIdByNumber", null, List.of("A", "B1"), "2024-01-01"));
        Object subs = run("adminorg.service.impl.AdminOrgAllSubQueryHelper", "batchQuerySubOrg", null, List.of(2), "2024-01-01");
        assertEquals(List.of("Dept A", "Team A1"), values(subs, "name"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void changedAndNewOrgsOfAPeriodInOrderOfTheirTime() throws Exception {
        // Two summary rows (B1's version 106 created in May and 103 in July) and one change record
        // renaming A in March through bill 51, whose batch entry points at version 105.
        String changes = "{\"haos_changetransum\": [{\"id\": 71, \"afterorg\": 106, \"createtime\": \"2024-05-10 09:00:00\", \"orgchangetype\": {\"$entity\": \"haos_orgchangetype\", \"id\": 1}},"
                + " {\"id\": 72, \"afterorg\": 103, \"createtime\": \"2024-07-10 09:00:00\", \"orgchangetype\": {\"$entity\": \"haos_orgchangetype\", \"id\": 1}}],"
                + " \"haos_orgchangetype\": [{\"id\": 1, \"orgchangetype\": 1010}],"
                + " \"homs_orgchgrecord\": [{\"id\": 41, \"orgchgentry\": [{\"operationtime\": \"2024-03-01 10:00:00\", \"changetype\": {\"id\": 1030}, \"chgbill\": {\"id\": 51},"
                + " \"subentryentity\": [{\"chgpageelement\": \"name\", \"afterchgentity\": 105}]}]}],"
                + " \"homs_batchorgentity\": [{\"id\": 61, \"billid\": 51, \"afterbaseinfoid\": 105, \"afterstructid\": 12}],"
                + " \"homs_orgbatchchgbill\": [{\"id\": 51, \"modifytime\": \"2024-03-01 10:05:00\"}]}";
        // The arguments are the start, the end, offset 0 and page size 10; isover is true because
        // every hit fits on one page.
        Map<String, Object> all = (Map<String, Object>) run("adminorg.service.impl.AdminOrgChangeQueryHelper", "batchGetChangeAdminOrgInfoByDate",
                changes, "2024-02-01", "2024-06-01", 0, 10);
        assertEquals(List.of(105L, 106L), values(all.get("data"), "id"), "A renamed in March, B1 new in May; July is outside");
        assertEquals(true, all.get("isover"));

        // With page size 1 only the earliest hit, A's March rename, comes back, and isover is
        // false.
        Map<String, Object> firstPage = (Map<String, Object>) run("adminorg.service.impl.AdminOrgChangeQueryHelper", "batchGetChangeAdminOrgInfoByDate",
                changes, "2024-02-01", "2024-06-01", 0, 1);
        assertEquals(List.of(105L), values(firstPage.get("data"), "id"));
        assertEquals(false, firstPage.get("isover"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void changesOfOneOrgTwiceOrWithoutTimeOrLevelKeepTheQueryGoing() throws Exception {
        // The data adds a second summary row for 105 in April, a summary row for 107 which has no
        // structure, an entry of record 42 without operationtime next to a timed one, bill 53
        // missing from the bill table, and a record pointing at structure row 19.
        String changes = "{\"haos_changetransum\": [{\"id\": 71, \"afterorg\": 106, \"createtime\": \"2024-05-10 09:00:00\", \"orgchangetype\": {\"$entity\": \"haos_orgchangetype\", \"id\": 1}},"
                + " {\"id\": 73, \"afterorg\": 105, \"createtime\": \"2024-04-01 09:00:00\", \"orgchangetype\": {\"$entity\": \"haos_orgchangetype\", \"id\": 1}},"
                + " {\"id\": 74, \"afterorg\": 107, \"createtime\": \"2024-04-02 09:00:00\", \"orgchangetype\": {\"$entity\": \"haos_orgchangetype\", \"id\": 1}}],"
                + " \"haos_orgchangetype\": [{\"id\": 1, \"orgchangetype\": 1010}],"
                + " \"haos_adminorgdetail\": [{\"id\": 107, \"boid\": 7, \"number\": \"C\", \"name\": \"No structure C\", \"iscurrentversion\": \"0\", \"datastatus\": \"1\"}],"
                + " \"homs_orgchgrecord\": [{\"id\": 41, \"orgchgentry\": [{\"operationtime\": \"2024-03-01 10:00:00\", \"changetype\": {\"id\": 1030}, \"chgbill\": {\"id\": 51},"
                + " \"subentryentity\": [{\"chgpageelement\": \"name\", \"afterchgentity\": 105}]}]},"
                + " {\"id\": 42, \"orgchgentry\": [{\"changetype\": {\"id\": 1030}, \"chgbill\": {\"id\": 52}, \"subentryentity\": [{\"chgpageelement\": \"name\", \"afterchgentity\": 103}]},"
                + " {\"operationtime\": \"2024-04-15 10:00:00\", \"changetype\": {\"id\": 1030}, \"chgbill\": {\"id\": 52}, \"subentryentity\": [{\"chgpageelement\": \"name\", \"afterchgentity\": 103}]}]},"
                + " {\"id\": 43, \"orgchgentry\": [{\"operationtime\": \"2024-04-20 10:00:00\", \"changetype\": {\"id\": 1030}, \"chgbill\": {\"id\": 53},"
                + " \"subentryentity\": [{\"chgpageelement\": \"name\", \"afterchgentity\": 104}]}]},"
                + " {\"id\": 44, \"orgchgentry\": [{\"operationtime\": \"2024-04-25 10:00:00\", \"changetype\": {\"id\": 1030}, \"chgbill\": {\"id\": 54},"
                + " \"subentryentity\": [{\"chgpageelement\": \"name\", \"afterchgentity\": 101}]}]}],"
                + " \"homs_batchorgentity\": [{\"id\": 61, \"billid\": 51, \"afterbaseinfoid\": 105, \"afterstructid\": 12},"
                + " {\"id\": 62, \"billid\": 52, \"afterbaseinfoid\": 103, \"afterstructid\": 13}, {\"id\": 63, \"billid\": 53, \"afterbaseinfoid\": 104, \"afterstructid\": 14},"
                + " {\"id\": 64, \"billid\": 54, \"afterbaseinfoid\": 101, \"afterstructid\": 19}],"
                + " \"homs_orgbatchchgbill\": [{\"id\": 51, \"modifytime\": \"2024-03-01 10:05:00\"}, {\"id\": 52, \"modifytime\": \"2024-04-15 10:05:00\"},"
                + " {\"id\": 54, \"modifytime\": \"2024-04-25 10:05:00\"}]}";
        // A is listed once despite its two hits, and B, whose bill has no time, comes last.
        Map<String, Object> all = (Map<String, Object>) run("adminorg.service.impl.AdminOrgChangeQueryHelper", "batchGetChangeAdminOrgInfoByDate",
                changes, "2024-02-01", "2024-06-01", 0, 10);
        // A renamed in March and again in a summary row, A1 after an entry without time, B1 new in May, then
        // B whose bill is gone and so has no time; C and the Root's structure row 19 are not found
        assertEquals(List.of(105L, 103L, 106L, 104L), values(all.get("data"), "id"));
    }

    @Test
    void superiorOrgTeamsOfTheStructureWithTheirCooperationType() throws Exception {
        // Relations 31 and 32 tie A and A1 to the project team with different type ids.
        String teams = "{\"haos_adminorg\": ["
                + " {\"id\": 202, \"boid\": 2, \"number\": \"A\", \"name\": \"Sales A\", \"structnumber\": \"A\", \"iscurrentversion\": \"0\", \"datastatus\": \"1\", \"bsed\": \"2020-01-01\", \"bsled\": \"2999-12-31\"},"
                + " {\"id\": 203, \"boid\": 3, \"number\": \"A1\", \"name\": \"Team A1\", \"structnumber\": \"A1\", \"iscurrentversion\": \"0\", \"datastatus\": \"1\", \"bsed\": \"2020-01-01\", \"bsled\": \"2999-12-31\"},"
                + " {\"id\": 209, \"boid\": 9, \"number\": \"PT\", \"name\": \"Project team\", \"structnumber\": \"PT\", \"iscurrentversion\": \"0\", \"datastatus\": \"1\", \"bsed\": \"2020-01-01\", \"bsled\": \"2999-12-31\"}],"
                + " \"haos_orgteamcooprel\": ["
                + " {\"id\": 31, \"org\": {\"id\": 2}, \"cooporgteam\": {\"id\": 9}, \"coopreltype\": {\"id\": 1010}, \"startdate\": \"2020-01-01\", \"enddate\": \"2999-12-31\"},"
                + " {\"id\": 32, \"org\": {\"id\": 3}, \"cooporgteam\": {\"id\": 9}, \"coopreltype\": {\"id\": 1020}, \"startdate\": \"2020-01-01\", \"enddate\": \"2999-12-31\"}]}";
        // Asking for A1 with type 1010 returns the relation of its superior A, while A1's own
        // relation, which has the other type, is left out.
        Object result = run("adminorg.service.impl.AdminOrgCoopRelHelper", "batchGetSupOrgTeamInfo", teams, List.of(3), "2024-06-01", 1010);

        assertEquals(List.of(Map.of("orgTeamId", 2L, "orgTeamNumber", "A", "orgTeamName", "Sales A", "coopTypeId", 1010L,
                "coopOrgTeamId", 9L, "coopOrgTeamNumber", "PT", "coopOrgTeamName", "Project team")), result);
    }

    @Test
    @SuppressWarnings("unchecked")
    void belongCompanyIsTheNearestCompanyOrGroupAbove() throws Exception {
        // Each new node gives its parent and type; node 7 under B1 resolves to company B (4), and
        // node 8 under A1 finds no company before the root group (1).
        Map<Long, Long> companies = (Map<Long, Long>) run("adminorg.util.AdminOrgFindBelongCompanyHelper", "findBelongCompanyMap", null,
                List.of(Map.of("id", 7, "parentId", 6, "typeStdId", 1030), Map.of("id", 8, "parentId", 3, "typeStdId", 1030)), List.of());
        assertEquals(Map.of(7L, 4L, 8L, 1L), companies, "under B1 the company B, under A1 only the root group");
    }

    @Test
    void subOrgCountWithPermissionAndLevelFilter() throws Exception {
        // The count is made after the user's permitted orgs are fetched, and that call is recorded
        // on the hrmservice channel.
        Object count = run("adminorg.util.AdminOrgCountSubHelper", "countSubWithAuth",
                "{\"haos_structproject\": [{\"id\": 1010, \"org\": {\"id\": 100000}, \"creator\": {\"id\": 1}, \"enable\": \"1\"}]}", 1, null, "2024-06-01", 1010);
        assertEquals(2, count, "A and B directly under the root");
        assertEquals("getUserAdminOrgsWithSub", ((List<?>) Recorder.sent("hrmservice").get(0).get("details")).get(2));

        // A level filter of 2 becomes the ids of the orgs at levels 1 and 2: the root, A and B.
        JSONObject filter = (JSONObject) JSON.toJSON(run("adminorg.util.AdminOrgFilterCreationHelper", "convertLevelFilter", null, 2, "2024-06-01"));
        assertEquals(List.of(1, 2, 4), filter.getJSONArray("value"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void futureVersionsByParentAndTheLatestPerOrg() throws Exception {
        // 107 is a new future org under the root; 116 and 126 are two future versions of B1,
        // starting in 2030 and 2031.
        String future = "{\"haos_adminorgdetail\": ["
                + " {\"id\": 107, \"boid\": 7, \"name\": \"New C\", \"otclassify\": {\"id\": 1010}, \"enable\": \"1\", \"iscurrentversion\": \"0\", \"datastatus\": \"0\", \"bsed\": \"2030-01-01\", \"parentorg\": {\"id\": 1}},"
                + " {\"id\": 116, \"boid\": 6, \"name\": \"B1 renamed\", \"otclassify\": {\"id\": 1010}, \"enable\": \"1\", \"iscurrentversion\": \"0\", \"datastatus\": \"0\", \"bsed\": \"2030-01-01\", \"parentorg\": {\"id\": 4}},"
                + " {\"id\": 126, \"boid\": 6, \"name\": \"B1 later\", \"otclassify\": {\"id\": 1010}, \"enable\": \"1\", \"iscurrentversion\": \"0\", \"datastatus\": \"0\", \"bsed\": \"2031-01-01\", \"parentorg\": {\"id\": 4}}]}";
        // Future versions are grouped by their parent org id, so both B1 versions fall under B
        // (4).
        Map<Long, List<Map<String, Object>>> byParent = (Map<Long, List<Map<String, Object>>>) run("future.AdminOrgFutureHelper",
                "queryFutureVersionByParentId", future, List.of(1, 4));
        assertEquals(List.of(107L), values(byParent.get(1L), "id"));
        assertEquals(List.of(116L, 126L), values(byParent.get(4L), "id"));

        // Only org ids that have a future version appear, so 4 is absent and 6 maps to its latest
        // version 126.
        Map<Long, Map<String, Object>> latest = (Map<Long, Map<String, Object>>) run("future.AdminOrgFutureHelper",
                "queryExistFutureVersionBoByBoIdList", future, List.of(4, 6));
        assertEquals(Map.of(6L, 126L), latest.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().get("id"))));
    }
}
