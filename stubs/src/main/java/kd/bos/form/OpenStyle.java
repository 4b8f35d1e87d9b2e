/* Stand-in for the host platform: how and where a page is opened, plain data. */
package kd.bos.form;

public class OpenStyle {

    private ShowType showType;
    private String targetKey;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }

    @Override
    public String toString() {
        return targetKey == null ? String.valueOf(showType) : showType + "@" + targetKey;
    }
}
