/* Stand-in for the host platform: settings of an org tree view (whether it shows history). */
package kd.hr.hbp.common.util.org.model;

public class OrgTreeModel {

    private boolean hisTree;

    public boolean isHisTree() {
        return hisTree;
    }

    public void setHisTree(boolean hisTree) {
        this.hisTree = hisTree;
    }
}
