/* Stand-in for the host platform: data status codes of history versions (same codes as the project's EnumHisDataVersionStatus). */
package kd.hr.hbp.common.constants.history;

public enum HisModelDataStatusEnum {
    REVISED("-4"),
    TEMP("-3"),
    DELETED("-2"),
    DISCARDED("-1"),
    TO_BE_EFFECT("0"),
    EFFECTING("1"),
    INVALIDED("2");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
