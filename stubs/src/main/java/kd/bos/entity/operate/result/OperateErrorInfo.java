/* Stand-in for the host platform: one error of an operation, tied to a record's primary key. */
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {

    private Object pkValue;
    private String message;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getPkValue() {
        return pkValue;
    }
}
