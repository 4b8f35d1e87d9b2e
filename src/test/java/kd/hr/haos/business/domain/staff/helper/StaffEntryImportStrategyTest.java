package kd.hr.haos.business.domain.staff.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.hr.haos.business.domain.staff.service.IStaffEntryImportStrategy;
import standin.Host;
import standin.RecordingDataModel;
import standin.RecordingFormView;
import standin.Recorder;
import standin.Store;

/** S5: imported rows of a staff plan's use-org and position entries, as the host's import page hands them over. */
class StaffEntryImportStrategyTest {

    /** Plan 1 of BU01 (already enabled); position P501 is of org D201, P502 of D202. */
    private static final String DATA = """
            {"params": {"staffpastmonthmodify": %s},
             "data": {"bos_org": [{"id": 100000, "number": "BU01"}],
              "hbpm_positionhr": [
                {"id": 501, "number": "P501", "name": "Clerk", "adminorg": {"id": 201}, "isstandardpos": "0", "iscurrentversion": "1"},
                {"id": 502, "number": "P502", "name": "Driver", "adminorg": {"id": 202}, "isstandardpos": "0", "iscurrentversion": "1"}],
              "haos_staff": [{"id": 1, "number": "S1", "org": {"id": 100000}, "year": "%s-01-01", "enable": "1"}]}}""";

    /** The plan on the page: use org D201 with position P501, and D202 under D201. */
    private static final String PLAN = """
            {"id": 1, "org": {"id": 100000, "$entity": "bos_org"}, "year": "%s-01-01", "enable": "1",
             "staffproject": {"id": 9, "unitystaffdimension": "0", "unitycontrolmode": "0"}, "staffdimension": [],
             "bentryentity": [
               {"id": 21, "pid": 0, "buseorg": {"id": 201, "boid": 201, "number": "D201", "$entity": "haos_adminorgdetail"},
                "centryentity": [{"id": 31, "cposition": {"id": 501, "number": "P501", "$entity": "hbpm_positionhr"}}]},
               {"id": 22, "pid": 21, "buseorg": {"id": 202, "boid": 202, "number": "D202", "$entity": "haos_adminorgdetail"}, "centryentity": []}]}""";

    private static List<ImportEntryData> rows(String json) {
        return JSON.parseArray(json).stream().map(row -> new ImportEntryData((JSONObject) row)).collect(Collectors.toCollection(ArrayList::new));
    }

    /** Runs the three steps of the strategy as the import page does; returns the error text shown on the page. */
    private static String importRows(boolean multi, String entry, List<ImportEntryData> rows, int year, boolean pastMonthModify)
            throws Exception {
        Host.run(JSON.parseObject(String.format(DATA, pastMonthModify, year)));
        RecordingFormView view = new RecordingFormView();
        view.setModel(new RecordingDataModel(Store.fromMap("haos_staff", JSON.parseObject(String.format(PLAN, year)))));
        Map<String, List<ImportEntryData>> source = Map.of(entry, rows);
        IStaffEntryImportStrategy strategy = multi ? new MultiEntryImportStrategy(source, view, null)
                : new UseOrgEntryImportStrategy(source, view, null);
        strategy.init();
        strategy.validAndTreatExcelDisplay();
        strategy.assembleImportPropValue();
        return Recorder.sent("ui").stream().filter(s -> ((List<?>) s.get("details")).get(0).equals("showErrorNotification"))
                .map(s -> (String) ((List<?>) s.get("details")).get(2)).collect(Collectors.joining("\n"));
    }

    private static List<Integer> rowNums(List<ImportEntryData> rows) {
        return rows.stream().map(row -> row.getData().getInteger("rowNum")).collect(Collectors.toList());
    }

    @Test
    void aGoodUseOrgRowGetsThePageOrgAndABadOneIsReportedAndDropped() throws Exception {
        List<ImportEntryData> rows = rows("""
                [{"rowNum": 1, "buseorg_import": {"importprop": "number", "number": "D202"}, "byearstaff": 4},
                 {"rowNum": 2, "buseorg_import": {"importprop": "number", "number": "D999"}, "byearstaff": 2}]""");
        String errors = importRows(false, "bentryentity", rows, 2099, true);

        assertEquals("第2行：使用组织编码填写不正确，请修改;", errors);
        assertEquals(List.of(1), rowNums(rows));
        assertEquals(202L, rows.get(0).getData().getJSONObject("buseorg_import").getLongValue("id"));
    }

    @Test
    void useOrgRowsBreakingARuleAreDroppedEachWithItsReason() throws Exception {
        List<ImportEntryData> rows = rows("""
                [{"rowNum": 1, "buseorg_import": {"importprop": "number", "number": "D202"}, "byearstaffnumwithsub": 5},
                 {"rowNum": 2, "buseorg_import": {"importprop": "number", "number": "D201"}, "byearstaffnumwithsub": 5},
                 {"rowNum": 3, "buseorg_import": {"importprop": "number", "number": "D201"}, "byearstaff": -1},
                 {"rowNum": 4, "buseorg_import": {"importprop": "number", "number": "D201"}, "bcontrolstrategy": "1", "belasticcount": 2},
                 {"rowNum": 5, "bcontrolstrategy": "3"},
                 {"rowNum": 6, "buseorg_import": {"importprop": "number", "number": "D201"}, "bcontrolstrategy": "3"}]""");
        String errors = importRows(false, "bentryentity", rows, 2099, true);

        assertEquals(List.of(2), rowNums(rows));
        assertEquals(List.of("第1行：组织为最末级节点，不可设置含下级编制，请修改;", "第3行：“yearstaff”须为非负整数，请修改;",
                "第4行：非弹性控制不可填写弹性方式与弹性数;", "第5行：请填写“使用组织”。", "第6行：弹性控制须填写弹性方式与弹性数;"),
                List.of(errors.split("\n")));
    }

    @Test
    void pastYearsOfAnEnabledPlanCannotBeImportedUnlessTheParameterAllowsIt() throws Exception {
        String rowsJson = """
                [{"rowNum": 1, "buseorg_import": {"importprop": "number", "number": "D201"}, "byearstaff": 3},
                 {"rowNum": 2, "buseorg_import": {"importprop": "number", "number": "D202"}}]""";
        List<ImportEntryData> rows = rows(rowsJson);
        assertEquals("第1行：不允许修改过往年月的编制数，请修改;", importRows(false, "bentryentity", rows, 2020, false));
        assertEquals(List.of(2), rowNums(rows));

        List<ImportEntryData> allowed = rows(rowsJson);
        assertEquals("", importRows(false, "bentryentity", allowed, 2020, true));
        assertEquals(List.of(1, 2), rowNums(allowed));
    }

    @Test
    void aPositionRowOfItsUseOrgGetsThePositionIdAndOneOfAnotherOrgIsReported() throws Exception {
        List<ImportEntryData> rows = rows("""
                [{"rowNum": 1, "cuseorg_import": {"importprop": "number", "number": "D201"}, "cposition": {"importprop": "number", "number": "P501"}, "cyearstaff": 3},
                 {"rowNum": 2, "cuseorg_import": {"importprop": "number", "number": "D202"}, "cposition": {"importprop": "number", "number": "P501"}, "cyearstaff": 1}]""");
        String errors = importRows(true, "centryentity", rows, 2099, true);

        assertEquals("第2行：“岗位”编码填写不正确，请修改；", errors);
        assertEquals(List.of(1), rowNums(rows));
        JSONObject data = rows.get(0).getData();
        assertEquals(List.of("id", 501L, 201L), List.of(data.getJSONObject("cposition").getString("importprop"),
                data.getJSONObject("cposition").getLongValue("id"), data.getJSONObject("cuseorg_import").getLongValue("id")));
    }

    @Test
    void duplicatePositionRowsOfOneUseOrgAndUnknownPositionsAreReported() throws Exception {
        List<ImportEntryData> rows = rows("""
                [{"rowNum": 1, "cuseorg_import": {"importprop": "number", "number": "D201"}, "cposition": {"importprop": "number", "number": "P501"}},
                 {"rowNum": 2, "cuseorg_import": {"importprop": "number", "number": "D201"}, "cposition": {"importprop": "number", "number": "P501"}},
                 {"rowNum": 3, "cuseorg_import": {"importprop": "number", "number": "D201"}, "cposition": {"importprop": "number", "number": "P999"}}]""");
        String errors = importRows(true, "centryentity", rows, 2099, true);

        assertEquals(List.of(), rowNums(rows));
        assertEquals(List.of("第1行：同一使用组织下存在两行相同的数据[P501]，请修改;", "第2行：同一使用组织下存在两行相同的数据[P501]，请修改;",
                "第3行：“岗位”编码填写不正确，请修改；"), List.of(errors.split("\n")));
    }
}
