/*
 * Checks each imported row of the use-organization staff table and collects error text per row,
 * keyed by the row's rowNum. validate runs the checks in a fixed order. Required fields come
 * first, then the use-organization number, then integer values, and a failure in any of these
 * stops that row. The later checks only add to the row's message. Page-level settings (unity
 * flags, selected dimensions, org id) are read once from the form's data entity before the loop
 * and are shared by all rows. The init, display and assemble steps call the parent unchanged.
 */
package kd.hr.haos.business.domain.staff.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.importentry.resolving.ImportEntryData;
import kd.hr.haos.business.domain.common.service.impl.SystemParamHelper;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;
import kd.hr.haos.business.domain.staff.service.impl.StaffRepository;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @Description 使用组织导入策略
 */
public class UseOrgEntryImportStrategy extends AbStractStaffEntryImport {

    /**
     * The parent constructor takes the event first, so its argument order differs from this
     * constructor's.
     */
    public UseOrgEntryImportStrategy(Map<String, List<ImportEntryData>> source, IFormView formView, BeforeImportEntryEventArgs event) {
        super(event, source, formView);
    }

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void validAndTreatExcelDisplay() {
        super.validAndTreatExcelDisplay();
    }

    @Override
    public void assembleImportPropValue() {
        super.assembleImportPropValue();
    }

    @Override
    protected Map<Integer, String> validate(List<ImportEntryData> entryEntityImportDataList) {
        // A row that passes every check gets no entry, so an empty map means the whole batch is
        // valid.
        Map<Integer, String> indexVsMsgMap = Maps.newHashMapWithExpectedSize(entryEntityImportDataList.size());

        DynamicObject dataEntity = this.formView.getModel().getDataEntity();
        // Both flags come from the staff project on the page and are passed to the unity checks
        // for every row.
        boolean unityStaffMension = dataEntity.getBoolean("staffproject.unitystaffdimension");
        boolean unityControlMode = dataEntity.getBoolean("staffproject.unitycontrolmode");

        //组织统一才会使用到
        DynamicObjectCollection staffDimensionDynCol = dataEntity.getDynamicObjectCollection("staffdimension");
        // Collects the base-data id of each selected dimension row once, then reuses the list for
        // every row.
        List<Long> staffDimensionFromPageList = staffDimensionDynCol.stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toList());

        for (ImportEntryData importEntryData : entryEntityImportDataList) {
            StringBuilder errorMsg = new StringBuilder();
            JSONObject data = importEntryData.getData();
            Integer rowNum = data.getInteger("rowNum");

            //1.必填校验
            if (!requiredFieldValidate(importEntryData, errorMsg)) {
                // A missing use organization ends the row here, because the next step reads that
                // column's number.
                indexVsMsgMap.put(rowNum, errorMsg.toString());
                continue;
            }

            String useOrgNumber = data.getJSONObject(StaffCommonService.addPrefixAndPostfix(this.prefix, "useorg")).getString("number");
            //2.使用组织编码校验
            if (!useOrgNumberList.contains(useOrgNumber)) {
                // useOrgNumberList is inherited; a number outside it ends the row with only this
                // message.
                errorMsg.append(ResManager.loadKDString("使用组织编码填写不正确，请修改;", "UseOrgEntryImportStrategy_00", "hrmp-haos-business"));
                indexVsMsgMap.put(rowNum, errorMsg.toString());
                continue;
            }

            //3.数值校验
            super.intValidator(errorMsg, data);
            // Integer errors end the row so that the later checks never see bad numbers.
            if (HRStringUtils.isNotEmpty(errorMsg.toString())) {
                indexVsMsgMap.put(rowNum, errorMsg.toString());
                continue;
            }

            //4.含下级编制校验
            Object staffNumWithSub = data.get(this.entryStaffYearNumWithSub);
            // A with-subordinates count is checked only when it is filled. It is rejected when the
            // org is not in the inherited hasSubUseOrgNumberList, and the row still goes on so
            // further messages are collected.
            if (Objects.nonNull(staffNumWithSub) && !hasSubUseOrgNumberList.contains(useOrgNumber)) {
                errorMsg.append(ResManager.loadKDString("组织为最末级节点，不可设置含下级编制，请修改;", "AbStractStaffEntryImport_18", "hrmp-haos-business"));
            }

            //5.过往年月修改
            boolean existEnableOrDisableDyn = StaffRepository.getInstance().isExistEnableOrDisableDynById(dataEntity.getLong("id"));
            // The past year and month are checked only when the org's parameter forbids past-month
            // changes and the record already has enable or disable data. Both values depend on the
            // page, not on the row.
            long orgId = dataEntity.getLong("org.id");
            Boolean enableModify = SystemParamHelper.getStaffPastMonthModifyParameter(orgId);
            if (!enableModify && existEnableOrDisableDyn) {
                validatePastYearAndMonth(dataEntity, errorMsg, data);
            }

            //6.维度统一性
            unityStaffDimensionValidate(unityStaffMension, staffDimensionFromPageList, errorMsg, data);

            //7.管控模式统一性
            unityControlModeValidate(unityControlMode, errorMsg, data);

            //8.非字符串类型管控
            notStringControlValidate(errorMsg, data);

            // Steps 4 to 8 all append to the same builder, so one row can report several problems
            // at once.
            if (HRStringUtils.isNotEmpty(errorMsg.toString())) {
                indexVsMsgMap.put(rowNum, errorMsg.toString());
            }
        }
        return indexVsMsgMap;
    }

    @Override
    protected Boolean requiredFieldValidate(ImportEntryData importEntryData, StringBuilder errorMsg) {
        StringBuilder emptyField = new StringBuilder();
        JSONObject data = importEntryData.getData();
        if (Objects.isNull(data.getJSONObject(StaffCommonService.addPrefixAndPostfix(this.prefix, "useorg")))) {
            emptyField.append(ResManager.loadKDString("使用组织", "UseOrgEntryImportStrategy_01", "hrmp-haos-business"));
        }

        if (HRStringUtils.isNotEmpty(emptyField.toString())) {
            errorMsg.append(String.format(ResManager.loadKDString("请填写“%s”。", "UseOrgEntryImportStrategy_02", "hrmp-haos-business"), emptyField.toString()));
        }

        // Returns true only when the builder is still empty, so the caller must pass a fresh
        // builder for each row, as validate does.
        return HRStringUtils.isEmpty(errorMsg.toString());
    }

}
