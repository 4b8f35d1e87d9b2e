/*
 * Fills an organization number field on a form from the coding rule service. setOrgNumber leaves a
 * filled field alone and disables the field when no org is chosen. Otherwise it asks whether a
 * rule exists for that org. With a rule it fetches a number, locks the field if the rule forbids
 * edits, and retries while an effective record already uses that number; without a rule the field
 * is enabled for manual input.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 行政组织编码规则服务帮助类
 */
public class AdminOrgCodeRuleServiceHelper {

    private IFormView formView;

    private IDataModel dateModel;

    public static AdminOrgCodeRuleServiceHelper create(IFormView formView, IDataModel dateModel) {
        return new AdminOrgCodeRuleServiceHelper(formView, dateModel);
    }

    /**
     * Both the form view and the data model are required; a null for either fails here with
     * KDBizException rather than later in setOrgNumber.
     */
    public AdminOrgCodeRuleServiceHelper(IFormView formView, IDataModel dateModel) {
        if (formView == null || dateModel == null) {
            throw new KDBizException("code rule service helper need formView and dataModel!");
        }
        this.formView = formView;
        this.dateModel = dateModel;
    }

    /**
     * 调用编码组件，自动赋值组织编码字段
     *
     * @param hrDy            实体对象
     * @param numberColumnName 编码组件id
     */
    public void setOrgNumber(DynamicObject hrDy, String numberColumnName) {
        DynamicObject currentDy = dateModel.getDataEntity();
        // A number already present, whether typed or set earlier, is never overwritten.
        if (!HRStringUtils.isEmpty(currentDy.getString(numberColumnName))) {
            return;
        }
        DynamicObject org = currentDy.getDynamicObject("org");
        if (org == null) {
            formView.setEnable(Boolean.FALSE, numberColumnName);
            return;
        }
        String orgStr = org.getString("id");
        boolean flag = CodeRuleServiceHelper.isExist("haos_adminorgdetail", hrDy, orgStr);
        if (flag) {
            String orgNumber = CodeRuleServiceHelper.getNumber("haos_adminorgdetail", hrDy, orgStr);
            boolean modifyFlag = CodeRuleServiceHelper.isModifiable("haos_adminorgdetail", hrDy, orgStr);
            if (!modifyFlag) {
                formView.setEnable(Boolean.FALSE, numberColumnName);
            }
            QFilter qFilter = new QFilter("number", "=", orgNumber);
            qFilter.and("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
            // Only records in effecting status count as duplicates.
            DynamicObject[] array = AdOrgRepository.getInstance().queryOriginalArray("id", qFilter.toArray());
            if (array.length != 0) {
                // 编码重复重载
                setOrgNumber(hrDy, numberColumnName);
                return;
            }
            dateModel.setValue(numberColumnName, orgNumber);
        } else {
            formView.setEnable(Boolean.TRUE, numberColumnName);
        }
    }
}
