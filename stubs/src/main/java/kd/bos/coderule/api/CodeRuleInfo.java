/* Stand-in for the host platform: a code rule, plain data. */
package kd.bos.coderule.api;

public class CodeRuleInfo {

    private String id;
    private String number;
    private String bizObjectId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBizObjectId() {
        return bizObjectId;
    }

    public void setBizObjectId(String bizObjectId) {
        this.bizObjectId = bizObjectId;
    }
}
