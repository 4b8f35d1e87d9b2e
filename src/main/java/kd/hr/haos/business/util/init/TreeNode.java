/*
 * Holds one child-to-parent link, read directly by TreeLayerCalculator's cycle search.
 */
package kd.hr.haos.business.util.init;

public class TreeNode {
    Long curLayer;
    Long parentLayer;

    public TreeNode(Long curLayer, Long parentLayer) {
        this.curLayer = curLayer;
        this.parentLayer = parentLayer;
    }
}
