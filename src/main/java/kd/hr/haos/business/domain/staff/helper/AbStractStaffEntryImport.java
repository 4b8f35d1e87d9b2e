/*
 * Base of the staff entry import strategies. The import source maps an entry name (for example
 * "bentryentity" or "centryentity") to its imported rows; initFieldName derives the field prefix
 * and the key, dimension-type and with-subordinates column names of that entry. init reads the
 * use orgs on the page. validAndTreatExcelDisplay runs the subclass's validate on every entry,
 * drops the rows that fail and shows their messages on the page. assembleImportPropValue gives
 * each row's use-org cell the id of the page's use org with that number. The shared checks cover
 * staff numbers, past years and months, uniform dimensions and control mode, and control settings.
 */
package kd.hr.haos.business.domain.staff.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.hr.haos.business.domain.staff.service.IStaffEntryImportStrategy;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 编制分录导入策略父类
 */
public abstract class AbStractStaffEntryImport implements IStaffEntryImportStrategy {

    protected BeforeImportEntryEventArgs event;
    /** 分录标识 -> 导入行 */
    protected Map<String, List<ImportEntryData>> source;
    /**
     * The page the import runs on: init and assembleImportPropValue read its bentryentity rows,
     * and validation messages are shown on it.
     */
    protected IFormView formView;

    /** 当前分录字段前缀 */
    protected String prefix;
    /** 当前分录关键字段（岗位、职位等） */
    protected String entryKeyField;
    /** 当前分录编制维度类型字段（自定义维度） */
    protected String entryDimTypeField;
    /** 当前分录含下级编制字段 */
    protected String entryStaffYearNumWithSub;

    /** 页面使用组织编码 */
    protected List<String> useOrgNumberList = Lists.newArrayList();
    /** 有下级使用组织的使用组织编码 */
    protected List<String> hasSubUseOrgNumberList = Lists.newArrayList();

    /**
     * Leaves event, source and formView null, so init, validAndTreatExcelDisplay and
     * assembleImportPropValue fail until those fields are set.
     */
    protected AbStractStaffEntryImport() {
    }

    protected AbStractStaffEntryImport(BeforeImportEntryEventArgs event, Map<String, List<ImportEntryData>> source,
                                       IFormView formView) {
        this.event = event;
        this.source = source;
        this.formView = formView;
    }

    @Override
    public void init() {
        // A row counts as having subordinates when its id appears as another row's pid. For
        // example, rows (id 10, pid 0) and (id 11, pid 10) put only row 10's org number into
        // hasSubUseOrgNumberList.
        DynamicObjectCollection useOrgEntries = formView.getModel().getEntryEntity("bentryentity");
        Set<Long> parentEntryIds = useOrgEntries.stream().map(entry -> entry.getLong("pid")).collect(Collectors.toSet());
        // The lists are appended to and never cleared, so calling init twice lists each number
        // twice.
        for (DynamicObject useOrgEntry : useOrgEntries) {
            String number = useOrgEntry.getString("buseorg.number");
            useOrgNumberList.add(number);
            if (parentEntryIds.contains(useOrgEntry.getLong("id"))) {
                hasSubUseOrgNumberList.add(number);
            }
        }
    }

    /**
     * 校验导入数据，校验不通过的行不导入，并在页面提示原因
     */
    @Override
    public void validAndTreatExcelDisplay() {
        // Shared by all entries, so the page gets one notification that covers every entry.
        StringBuilder message = new StringBuilder();
        for (Map.Entry<String, List<ImportEntryData>> entry : source.entrySet()) {
            // Must run before validate, because the validators read prefix and the derived field
            // names for the entry being checked.
            initFieldName(entry.getKey());
            List<ImportEntryData> rows = entry.getValue();
            // The TreeMap sorts by row number, so messages are listed in ascending row order.
            Map<Integer, String> rowNumVsMsgMap = new TreeMap<>(validate(rows));
            if (rowNumVsMsgMap.isEmpty()) {
                continue;
            }
            // Removes the failing rows from the source list itself, so later steps such as
            // assembleImportPropValue see only the rows that passed. Rows are matched by the
            // rowNum value in their data.
            rows.removeIf(row -> rowNumVsMsgMap.containsKey(row.getData().getInteger("rowNum")));
            rowNumVsMsgMap.forEach((rowNum, msg) -> message.append(String.format(ResManager.loadKDString(
                    "第%1$s行：%2$s", "AbStractStaffEntryImport_0", "hrmp-haos-business"), rowNum, msg)).append('\n'));
        }
        if (message.length() > 0) {
            // trim drops the trailing newline after the last message.
            formView.showErrorNotification(message.toString().trim());
        }
    }

    /**
     * 使用组织按编码转换为页面使用组织
     */
    @Override
    public void assembleImportPropValue() {
        // When two page rows share an org number, the merge keeps the first id.
        Map<String, Long> useOrgNumberVsIdMap = formView.getModel().getEntryEntity("bentryentity").stream()
                .collect(Collectors.toMap(entry -> entry.getString("buseorg.number"), entry -> entry.getLong("buseorg.id"),
                        (v1, v2) -> v1));
        for (Map.Entry<String, List<ImportEntryData>> entry : source.entrySet()) {
            initFieldName(entry.getKey());
            for (ImportEntryData row : entry.getValue()) {
                // The use-org cell name comes from the current entry's prefix, so initFieldName
                // must run first for each entry.
                JSONObject useOrg = row.getData().getJSONObject(StaffCommonService.addPrefixAndPostfix(prefix, "useorg"));
                // A cell whose number matches no page use org is left as imported, without an id.
                if (useOrg != null && useOrgNumberVsIdMap.containsKey(useOrg.getString("number"))) {
                    useOrg.put("id", useOrgNumberVsIdMap.get(useOrg.getString("number")));
                }
            }
        }
    }

    /**
     * @return 行号 -> 校验信息，通过的行不在其中
     */
    protected abstract Map<Integer, String> validate(List<ImportEntryData> entryEntityImportDataList);

    protected abstract Boolean requiredFieldValidate(ImportEntryData importEntryData, StringBuilder errorMsg);

    /**
     * @param entryName 分录标识，如 centryentity
     */
    protected void initFieldName(String entryName) {
        // The other three names are the prefix plus a fixed suffix. For example, prefix "c" gives
        // "centrydimtype" and "cyearstaffnumwithsub".
        this.prefix = StaffExtEntryHelper.getPrefix(entryName);
        this.entryKeyField = prefix + StaffEntryTempHelperEnum.getKeyFieldByPrefix(prefix);
        this.entryDimTypeField = prefix + "entrydimtype";
        this.entryStaffYearNumWithSub = prefix + "yearstaffnumwithsub";
    }

    /**
     * 编制数须为非负整数
     */
    protected void intValidator(StringBuilder errorMsg, JSONObject data) {
        // Only fields that are both import staff-number fields and fields of the current entry are
        // checked, and empty cells are skipped.
        List<String> fields = StaffEntryTempHelperEnum.getEntryFieldsByPrefix(prefix);
        for (String field : StaffEntryTempHelperEnum.staffNumImportFields) {
            Object value = data.get(prefix + field);
            if (fields.contains(field) && value != null && !isNonNegativeInt(value)) {
                // The message names the raw field key, not its display name.
                errorMsg.append(String.format(ResManager.loadKDString("“%s”须为非负整数，请修改;", "AbStractStaffEntryImport_1",
                        "hrmp-haos-business"), field));
            }
        }
    }

    /**
     * 不允许修改过往年月：往年的编制数、当年已过月份的月度编制数不可导入
     */
    protected void validatePastYearAndMonth(DynamicObject dataEntity, StringBuilder errorMsg, JSONObject data) {
        Date now = new Date();
        int staffYear = HRDateTimeUtils.getYear(dataEntity.getDate("year"));
        int nowYear = HRDateTimeUtils.getYear(now);
        int nowMonth = HRDateTimeUtils.getMonth(now);
        for (String field : StaffEntryTempHelperEnum.staffNumImportFields) {
            if (data.get(prefix + field) == null) {
                continue;
            }
            // For the current year only, a monthstaff field whose number is below nowMonth counts
            // as past. With nowMonth 5, monthstaff4 is rejected and monthstaff5 passes; for an
            // earlier staff year, every filled field is rejected.
            boolean pastMonth = field.startsWith("monthstaff") && staffYear == nowYear
                    && Integer.parseInt(field.substring("monthstaff".length())) < nowMonth;
            if (staffYear < nowYear || pastMonth) {
                errorMsg.append(ResManager.loadKDString("不允许修改过往年月的编制数，请修改;", "AbStractStaffEntryImport_2",
                        "hrmp-haos-business"));
                // Stops at the first past field, so a row gets this message at most once however
                // many past fields it fills.
                return;
            }
        }
    }

    /**
     * 编制项目统一编制维度时，导入的编制维度须与页面一致
     */
    protected void unityStaffDimensionValidate(boolean unityStaffDimension, List<Long> staffDimensionFromPageList,
                                               StringBuilder errorMsg, JSONObject data) {
        Object dimensions = data.get(prefix + "staffdimension");
        // Nothing is checked when dimensions are not unified or the row leaves the dimension cell
        // empty.
        if (!unityStaffDimension || dimensions == null) {
            return;
        }
        // Ids are read from each array element and null ids are dropped.
        List<Long> imported = data.getJSONArray(prefix + "staffdimension").stream()
                .map(dim -> ((JSONObject) dim).getLong("id")).filter(Objects::nonNull).collect(Collectors.toList());
        // The two containsAll checks compare as sets, ignoring order and duplicates. Page [1, 2]
        // against imported [2, 1, 1] passes; imported [1] fails.
        if (!imported.containsAll(staffDimensionFromPageList) || !staffDimensionFromPageList.containsAll(imported)) {
            errorMsg.append(ResManager.loadKDString("编制项目统一编制维度，编制维度不可修改;", "AbStractStaffEntryImport_3",
                    "hrmp-haos-business"));
        }
    }

    /**
     * 编制项目统一管控模式时，不可导入管控方式
     */
    protected void unityControlModeValidate(boolean unityControlMode, StringBuilder errorMsg, JSONObject data) {
        // Filling any of the three cells fails the row, even when the value equals the page's.
        if (unityControlMode && (data.get(prefix + "controlstrategy") != null || data.get(prefix + "elasticcontrol") != null
                || data.get(prefix + "elasticcount") != null)) {
            errorMsg.append(ResManager.loadKDString("编制项目统一管控模式，管控方式不可修改;", "AbStractStaffEntryImport_4",
                    "hrmp-haos-business"));
        }
    }

    /**
     * 弹性控制（3）须填写弹性方式与弹性数，其他控制方式不可填写
     */
    protected void notStringControlValidate(StringBuilder errorMsg, JSONObject data) {
        String controlStrategy = data.getString(prefix + "controlstrategy");
        boolean elasticFilled = HRStringUtils.isNotEmpty(data.getString(prefix + "elasticcontrol"))
                && data.get(prefix + "elasticcount") != null;
        // Under strategy "3", both an elastic mode and an elastic count must be filled.
        if ("3".equals(controlStrategy) && !elasticFilled) {
            errorMsg.append(ResManager.loadKDString("弹性控制须填写弹性方式与弹性数;", "AbStractStaffEntryImport_5",
                    "hrmp-haos-business"));
        } else if (!"3".equals(controlStrategy) && (HRStringUtils.isNotEmpty(data.getString(prefix + "elasticcontrol"))
                || data.get(prefix + "elasticcount") != null)) {
            errorMsg.append(ResManager.loadKDString("非弹性控制不可填写弹性方式与弹性数;", "AbStractStaffEntryImport_6",
                    "hrmp-haos-business"));
        }
    }

    /**
     * The value is trimmed before parsing. "3 " passes; "-1", "1.0" and values beyond the int
     * range fail.
     */
    private static boolean isNonNegativeInt(Object value) {
        try {
            return Integer.parseInt(value.toString().trim()) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
