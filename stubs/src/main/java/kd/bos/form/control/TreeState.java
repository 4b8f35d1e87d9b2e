/* Stand-in for the host platform: the state of a tree control; no node has the focus here. */
package kd.bos.form.control;

import java.util.Map;

public class TreeState {

    public Map<String, Object> getFocusNode() {
        return null;
    }
}
