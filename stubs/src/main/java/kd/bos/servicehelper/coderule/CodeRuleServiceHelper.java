/*
 * Stand-in for the host platform: code rules. Every entity has a rule; its numbers are a serial
 * ("000001", "000002", ...) kept, as the platform keeps it, with the data (standin.Store entity
 * "standin_coderule": one row per numbered entity), so a number is never handed out twice in a run.
 * A recycled number is recorded and not handed out again.
 */
package kd.bos.servicehelper.coderule;

import java.util.Map;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Recorder;
import standin.Store;

public final class CodeRuleServiceHelper {

    private static final String SERIALS = "standin_coderule";

    private CodeRuleServiceHelper() {
    }

    private static synchronized String next(String entityNumber) {
        DynamicObject rule = Store.rows(SERIALS).stream().filter(row -> entityNumber.equals(row.getString("entity")))
                .findFirst().orElseGet(() -> Store.fromMap(SERIALS,
                        Map.of("id", (long) Store.rows(SERIALS).size() + 1, "entity", entityNumber, "serial", 0L)));
        long serial = rule.getLong("serial") + 1;
        rule.set("serial", serial);
        Store.save(SERIALS, new DynamicObject[] {rule});
        return String.format("%06d", serial);
    }

    public static boolean isExist(String entityNumber, DynamicObject data, String orgId) {
        return true;
    }

    public static boolean isModifiable(String entityNumber, DynamicObject data, String orgId) {
        return true;
    }

    public static CodeRuleInfo getCodeRule(String entityNumber, DynamicObject data, String orgId) {
        CodeRuleInfo rule = new CodeRuleInfo();
        rule.setBizObjectId(entityNumber);
        return rule;
    }

    public static String getNumber(String entityNumber, DynamicObject data, String orgId) {
        return next(entityNumber);
    }

    public static String getNumber(CodeRuleInfo codeRule, DynamicObject data) {
        return codeRule == null ? null : next(codeRule.getBizObjectId());
    }

    public static String[] getBatchNumber(String entityNumber, DynamicObject data, String orgId, int size) {
        String[] numbers = new String[size];
        for (int i = 0; i < size; i++) {
            numbers[i] = next(entityNumber);
        }
        return numbers;
    }

    public static void recycleNumber(String entityNumber, DynamicObject data, String orgId, String number) {
        Recorder.record("coderule.recycle", entityNumber, orgId, number);
    }
}
