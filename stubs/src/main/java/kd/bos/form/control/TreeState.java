/* Stand-in for the host platform: the state of a tree control: its focused node (null when none), plain data. */
package kd.bos.form.control;

import java.util.Map;

public class TreeState {

    private Map<String, Object> focusNode;

    public Map<String, Object> getFocusNode() {
        return focusNode;
    }

    public void setFocusNode(Map<String, Object> focusNode) {
        this.focusNode = focusNode;
    }
}
