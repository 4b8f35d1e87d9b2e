/*
 * Asks the coding rule service whether a numbering rule exists for an entity and organization and,
 * if so, reserves a batch of numbers. Both paths pass the service a new DynamicObject of an empty
 * BillEntityType as the bill.
 */
package kd.hr.haos.business.domain.staff.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * 编码规则相关的帮助方法
 */
public class StaffRuleConfigHelper {

    public static String[] getNumbers(String entityId, int size, Long orgId) {
        BillEntityType billEntityType = new BillEntityType();
        DynamicObject dynamicObject = new DynamicObject(billEntityType);
        if (codeRuleExistFlag(entityId, dynamicObject, orgId)) {
            return CodeRuleServiceHelper.getBatchNumber(entityId, dynamicObject, String.valueOf(orgId), size);
        }
        // Null, not an empty array, when no rule exists, so callers must check before indexing.
        return null;
    }
    public static Boolean codeRuleExistFlag(String entityId, DynamicObject dynamicObject, Long orgId) {
        // A null organization id is passed on as null rather than turned into text.
        return CodeRuleServiceHelper.isExist(entityId, dynamicObject , orgId == null ? null : String.valueOf(orgId));
    }

    public static Boolean codeRuleExistFlag(String entityId, Long orgId) {
        BillEntityType billEntityType = new BillEntityType();
        DynamicObject dynamicObject = new DynamicObject(billEntityType);
        return codeRuleExistFlag(entityId, dynamicObject, orgId);
    }
}
