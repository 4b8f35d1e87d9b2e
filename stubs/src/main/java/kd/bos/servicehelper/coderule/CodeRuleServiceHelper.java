/*
 * Stand-in for the host platform: code rules. Every entity has a rule, and numbers come from one
 * counter, so they never repeat in a run. A recycled number is recorded and not handed out again.
 */
package kd.bos.servicehelper.coderule;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.entity.DynamicObject;
import standin.Recorder;

public final class CodeRuleServiceHelper {

    private static final AtomicLong COUNTER = new AtomicLong();

    private CodeRuleServiceHelper() {
    }

    private static String next() {
        return String.format("%06d", COUNTER.incrementAndGet());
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
        return next();
    }

    public static String getNumber(CodeRuleInfo codeRule, DynamicObject data) {
        return codeRule == null ? null : next();
    }

    public static String[] getBatchNumber(String entityNumber, DynamicObject data, String orgId, int size) {
        String[] numbers = new String[size];
        for (int i = 0; i < size; i++) {
            numbers[i] = next();
        }
        return numbers;
    }

    public static void recycleNumber(String entityNumber, DynamicObject data, String orgId, String number) {
        Recorder.record("coderule.recycle", entityNumber, orgId, number);
    }
}
