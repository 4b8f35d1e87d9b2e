/*
 * Data statuses a history row can have before a change takes effect; the values are the codes
 * of the host's history data status (temporary -3, effecting 1, invalided 2).
 */
package kd.hr.haos.common.constants;

/**
 * 事件操作状态枚举
 */
public enum EventOperateEnums {

    /**
     * 变更前状态：暂存
     */
    CHANGE_BEFORE_STATUS_TEMP("-3"),
    /**
     * 变更前状态：生效中
     */
    CHANGE_BEFORE_STATUS_EFFECTING("1"),
    /**
     * 变更前状态：已失效
     */
    CHANGE_BEFORE_STATUS_INVALIDED("2");

    private final String value;

    EventOperateEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
