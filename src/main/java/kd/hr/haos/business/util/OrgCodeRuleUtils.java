/*
 * Wraps the platform code rule service for the entity haos_adminorgdetail, keyed by the business
 * unit id as a String. Callers check isExistCodeRule before calling getNumber. getNumber draws a
 * number and can check it against numbers already used by administrative organizations and
 * organization units. recycleNumber hands a number back to the rule.
 */
package kd.hr.haos.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.UnitAdminOrgRepository;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgCodeRuleUtils {

    /**
     * 是否存在编码规则
     *
     * @param orgUnitId 业务单元
     *
     */
    public static boolean isExistCodeRule(Long orgUnitId) {
        HRBaseServiceHelper helper = OrgRepository.getInstance().getServiceHelper();
        return CodeRuleServiceHelper.isExist("haos_adminorgdetail", helper.generateEmptyDynamicObject(), String.valueOf(orgUnitId));
    }

    /**
     * 判断编码规则编码是否可修改
     *
     * @param orgUnitId 业务单元
     */
    public static boolean isModifiable(Long orgUnitId) {
        HRBaseServiceHelper helper = OrgRepository.getInstance().getServiceHelper();
        return CodeRuleServiceHelper.isModifiable("haos_adminorgdetail", helper.generateEmptyDynamicObject(), String.valueOf(orgUnitId));
    }

    /**
     * 得到根据结构编码规则得到编码数据<br/>
     * {@link #isExistCodeRule(Long)}
     *
     * @param org 行政组织
     * @param unique 是否强制与组织单元编码和行政组织编码唯一
     * @return  返回编码
     */
    public static String getNumber(DynamicObject org, boolean unique) {
        //org是行政组织
        DynamicObject unitOrgDy = org.getDynamicObject("org");
        // The business unit id is read from the org field of the organization, so that field must
        // be set.
        return getNumber(org, unitOrgDy.getLong("id"), unique);
    }

    /**
     * 得到根据结构编码规则得到编码数据<br/>
     * {@link #isExistCodeRule(Long)}
     *
     * @param org 行政组织
     * @param orgUnitId         组织结构 id
     * @param unique 当true时 与组织单元编码和行政组织编码唯一
     */
    public static String getNumber(DynamicObject org, Long orgUnitId, boolean unique) {
        String orgNumber = CodeRuleServiceHelper.getNumber("haos_adminorgdetail", org, String.valueOf(orgUnitId));
        HRBaseServiceHelper orgHelper = OrgRepository.getInstance().getServiceHelper();
        HRBaseServiceHelper unitOrgHelper = UnitAdminOrgRepository.getInstance().getServiceHelper();
        QFilter qFilter = new QFilter("number", "=", orgNumber);
        // A number already used in either repository is rejected only when unique is true. In that
        // case a new number is drawn recursively until a free one comes back; otherwise the
        // duplicate is returned.
        if (orgHelper.isExists(qFilter) || unitOrgHelper.isExists(qFilter)) {
            //编码已存在时递归重新取号，直到得到未被占用的编码
            if (unique) {
                return OrgCodeRuleUtils.getNumber(org, orgUnitId, unique);
            } else {
                return orgNumber;
            }
        } else {
            return orgNumber;
        }
    }

    /**
     * 根据结构编码回收number
     * @param org 行政组织
     * @param orgUnitId 业务单元Id
     * @param number 编码
     */
    public static void recycleNumber(DynamicObject org, Long orgUnitId,String number) {
        // Hands the number back to the code rule of the same business unit.
        CodeRuleServiceHelper.recycleNumber("haos_adminorgdetail", org, String.valueOf(orgUnitId), number);
    }



}
