/* Stand-in for the host platform: a tree control holding its state. */
package kd.bos.form.control;

public class TreeView extends Control {

    private final TreeState treeState = new TreeState();

    public TreeView(String key) {
        super(key);
    }

    public TreeState getTreeState() {
        return treeState;
    }
}
