/*
 * One result of a staff-plan validator: the message to show and whether the check passed.
 */
package kd.hr.haos.common.model;

/**
 * 校验结果
 */
public class CalibratorBean {

    private final String message;
    private final Boolean success;

    public CalibratorBean(String message, Boolean success) {
        this.message = message;
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "CalibratorBean{success=" + success + ", message=" + message + "}";
    }
}
