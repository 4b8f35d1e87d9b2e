/*
 * Drives the staff-plan entry import through the job s5-staff-entry-import.json and checks which
 * imported rows survive and which error notifications reach the page. importRows edits the job
 * before the run: it sets the past-month parameter, the plan year and the rows of one entry, and
 * for position rows it switches the called class to MultiEntryImportStrategy. kept reads the
 * surviving rows back out of the run's report, and errors joins the recorded error notifications.
 * Each test compares the surviving rowNum values and the exact message lines, so both the message
 * text and the row order matter.
 */
package kd.hr.haos.business.domain.staff.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.hr.haos.business.JobFiles;
import standin.Host;
import standin.Recorder;

/**
 * S5: imported rows of a staff plan's use-org and position entries, as the host's import page hands them over
 * (job s5-staff-entry-import.json: plan 1 of BU01 on the page, use org D201 with position P501 and D202 under D201;
 * position P501 is of org D201, P502 of D202).
 */
class StaffEntryImportStrategyTest {

    /** The job's import with these rows of entry (by the multi-entry strategy if multi), for a plan of year, with the
     * past-month parameter; returns the rows kept, each as its data. */
    private static List<JSONObject> importRows(boolean multi, String entry, String rows, int year, boolean pastMonthModify)
            throws Exception {
        JSONObject job = JobFiles.job("s5-staff-entry-import.json");
        // staffpastmonthmodify decides whether rows that change figures of past months are
        // accepted; the past-year test runs with it false, then true.
        job.getJSONObject("params").put("staffpastmonthmodify", pastMonthModify);
        JSONObject run = job.getJSONObject("run");
        if (multi) {
            // Without this the job's own call is kept; the centryentity tests pass multi as true,
            // so position rows go through MultiEntryImportStrategy.
            run.put("call", MultiEntryImportStrategy.class.getName());
        }
        // The first constructor argument maps the entry name to its rows, each wrapped as a "data"
        // object; e.g. [{"rowNum": 1, ...}] becomes {entry: [{"data": {"rowNum": 1, ...}}]}.
        run.getJSONArray("ctorArgs").set(0, Map.of(entry, JSON.parseArray(rows).stream().map(row -> Map.of("data", row)).collect(Collectors.toList())));
        // The year goes in as the first of January of that year; 2020 puts the plan in a past
        // year, which the past-month test relies on.
        run.getJSONArray("ctorArgs").getJSONObject(1).getJSONObject("model").getJSONObject("dataEntity").put("year", year + "-01-01");
        // Surviving rows are read from the run's report, not from the input text, so dropped rows
        // show up as missing.
        return kept(Host.run(job), entry);
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> kept(Map<String, Object> report, String entry) {
        // The report's "args" holds the arguments as the strategy left them; its first element is
        // the entry map, whose list for this entry holds only the rows still there after dropping.
        List<ImportEntryData> rows = ((Map<String, List<ImportEntryData>>) ((List<?>) report.get("args")).get(0)).get(entry);
        // Each ImportEntryData is unwrapped to its data object, so tests can read rowNum and the
        // resolved import fields.
        return rows.stream().map(ImportEntryData::getData).collect(Collectors.toList());
    }

    /** The error text shown on the page. */
    private static String errors() {
        // Only ui messages whose first detail is showErrorNotification count, and the third detail
        // is their text; several notifications are joined by newlines, which tests split back into
        // lines, and with none the result is an empty string.
        return Recorder.sent("ui").stream().filter(s -> ((List<?>) s.get("details")).get(0).equals("showErrorNotification"))
                .map(s -> (String) ((List<?>) s.get("details")).get(2)).collect(Collectors.joining("\n"));
    }

    private static List<Integer> rowNums(List<JSONObject> rows) {
        return rows.stream().map(row -> row.getInteger("rowNum")).collect(Collectors.toList());
    }

    @Test
    void aGoodUseOrgRowGetsThePageOrgAndABadOneIsReportedAndDropped() throws Exception {
        List<JSONObject> rows = kept(Host.run(JobFiles.job("s5-staff-entry-import.json")), "bentryentity");

        // The file's own row 2 names a use org the job does not accept, so it is reported and only
        // row 1 survives.
        assertEquals("第2行：使用组织编码填写不正确，请修改;", errors());
        assertEquals(List.of(1), rowNums(rows));
        // The kept row's use-org reference now carries id 202 rather than the import number it
        // came in with.
        assertEquals(202L, rows.get(0).getJSONObject("buseorg_import").getLongValue("id"));
    }

    @Test
    void useOrgRowsBreakingARuleAreDroppedEachWithItsReason() throws Exception {
        // Only row 2 breaks no rule: row 1 sets byearstaffnumwithsub on leaf D202, row 3 has a
        // negative byearstaff, row 4 sets belasticcount under strategy 1, row 5 has no use org,
        // and row 6 sets strategy 3 without elastic fields.
        List<JSONObject> rows = importRows(false, "bentryentity", """
                [{"rowNum": 1, "buseorg_import": {"importprop": "number", "number": "D202"}, "byearstaffnumwithsub": 5},
                 {"rowNum": 2, "buseorg_import": {"importprop": "number", "number": "D201"}, "byearstaffnumwithsub": 5},
                 {"rowNum": 3, "buseorg_import": {"importprop": "number", "number": "D201"}, "byearstaff": -1},
                 {"rowNum": 4, "buseorg_import": {"importprop": "number", "number": "D201"}, "bcontrolstrategy": "1", "belasticcount": 2},
                 {"rowNum": 5, "bcontrolstrategy": "3"},
                 {"rowNum": 6, "buseorg_import": {"importprop": "number", "number": "D201"}, "bcontrolstrategy": "3"}]""", 2099, true);

        // One message per dropped row, in row order, and the rule each row breaks is named in its
        // message.
        assertEquals(List.of(2), rowNums(rows));
        assertEquals(List.of("第1行：组织为最末级节点，不可设置含下级编制，请修改;", "第3行：“yearstaff”须为非负整数，请修改;",
                "第4行：非弹性控制不可填写弹性方式与弹性数;", "第5行：请填写“使用组织”。", "第6行：弹性控制须填写弹性方式与弹性数;"),
                List.of(errors().split("\n")));
    }

    @Test
    void pastYearsOfAnEnabledPlanCannotBeImportedUnlessTheParameterAllowsIt() throws Exception {
        // Row 1 sets a yearly figure while row 2 only names a use org, so only row 1 falls under
        // the past-year rule.
        String rows = """
                [{"rowNum": 1, "buseorg_import": {"importprop": "number", "number": "D201"}, "byearstaff": 3},
                 {"rowNum": 2, "buseorg_import": {"importprop": "number", "number": "D202"}}]""";
        // With the parameter off, row 1 of the 2020 plan is dropped with one message.
        assertEquals(List.of(2), rowNums(importRows(false, "bentryentity", rows, 2020, false)));
        assertEquals("第1行：不允许修改过往年月的编制数，请修改;", errors());

        // With the parameter on, both rows survive and no error is shown.
        assertEquals(List.of(1, 2), rowNums(importRows(false, "bentryentity", rows, 2020, true)));
        assertEquals("", errors());
    }

    @Test
    void aPositionRowOfItsUseOrgGetsThePositionIdAndOneOfAnotherOrgIsReported() throws Exception {
        // Row 2 pairs P501 with D202, although P501 is a position of D201.
        List<JSONObject> rows = importRows(true, "centryentity", """
                [{"rowNum": 1, "cuseorg_import": {"importprop": "number", "number": "D201"}, "cposition": {"importprop": "number", "number": "P501"}, "cyearstaff": 3},
                 {"rowNum": 2, "cuseorg_import": {"importprop": "number", "number": "D202"}, "cposition": {"importprop": "number", "number": "P501"}, "cyearstaff": 1}]""",
                2099, true);

        assertEquals("第2行：“岗位”编码填写不正确，请修改；", errors());
        assertEquals(List.of(1), rowNums(rows));
        JSONObject data = rows.get(0);
        // A kept position is rewritten for import by id: importprop becomes "id" with id 501, and
        // its use org resolves to 201.
        assertEquals(List.of("id", 501L, 201L), List.of(data.getJSONObject("cposition").getString("importprop"),
                data.getJSONObject("cposition").getLongValue("id"), data.getJSONObject("cuseorg_import").getLongValue("id")));
    }

    @Test
    void duplicatePositionRowsOfOneUseOrgAndUnknownPositionsAreReported() throws Exception {
        // Rows 1 and 2 repeat P501 under D201, and row 3 names P999, which no org has.
        List<JSONObject> rows = importRows(true, "centryentity", """
                [{"rowNum": 1, "cuseorg_import": {"importprop": "number", "number": "D201"}, "cposition": {"importprop": "number", "number": "P501"}},
                 {"rowNum": 2, "cuseorg_import": {"importprop": "number", "number": "D201"}, "cposition": {"importprop": "number", "number": "P501"}},
                 {"rowNum": 3, "cuseorg_import": {"importprop": "number", "number": "D201"}, "cposition": {"importprop": "number", "number": "P999"}}]""",
                2099, true);

        // Both duplicate rows are dropped, not just the second one, so nothing remains.
        assertEquals(List.of(), rowNums(rows));
        assertEquals(List.of("第1行：同一使用组织下存在两行相同的数据[P501]，请修改;", "第2行：同一使用组织下存在两行相同的数据[P501]，请修改;",
                "第3行：“岗位”编码填写不正确，请修改；"), List.of(errors().split("\n")));
    }
}
