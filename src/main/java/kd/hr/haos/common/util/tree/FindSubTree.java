/*
 * A tree built from an id -> parent id map and an id -> data map, walked from the leaves up.
 * initSub() hands every node to the visitor after all of its children have been handed over, so
 * a visitor that adds each child's data into its parent's data leaves every node with the total
 * of its whole subtree. Ids whose parent is missing from the data map are roots; a cycle is
 * visited once, starting at the node where it is entered.
 */
package kd.hr.haos.common.util.tree;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * 查找下级树
 */
public class FindSubTree<T> {

    private final Map<Long, FindSubNode<T>> nodeMap;
    private final Map<Long, Long> idVsPid;
    private Consumer<FindSubNode<T>> findSubVisitor = node -> { };

    private FindSubTree(Map<Long, Long> idVsPid, Map<Long, T> idVsData) {
        this.idVsPid = idVsPid;
        this.nodeMap = new LinkedHashMap<>(idVsData.size());
        idVsData.forEach((id, data) -> nodeMap.put(id, new FindSubNode<>(id, data)));
        nodeMap.forEach((id, node) -> {
            Long parentId = idVsPid.get(id);
            FindSubNode<T> parent = parentId == null || parentId.equals(id) ? null : nodeMap.get(parentId);
            if (parent != null) {
                parent.getChildList().add(node);
            }
        });
    }

    public static <T> FindSubTree<T> create(Map<Long, Long> idVsPid, Map<Long, T> idVsData) {
        return new FindSubTree<>(idVsPid, idVsData);
    }

    public void setFindSubVisitor(Consumer<FindSubNode<T>> findSubVisitor) {
        this.findSubVisitor = findSubVisitor;
    }

    /**
     * 自下而上访问所有节点
     */
    public void initSub() {
        Set<Long> visited = new HashSet<>(nodeMap.size());
        for (FindSubNode<T> node : nodeMap.values()) {
            Long parentId = idVsPid.get(node.getId());
            if (parentId == null || !nodeMap.containsKey(parentId)) {
                visit(node, visited);
            }
        }
        // Nodes not reached from a root lie on a cycle.
        for (FindSubNode<T> node : nodeMap.values()) {
            visit(node, visited);
        }
    }

    private void visit(FindSubNode<T> node, Set<Long> visited) {
        if (!visited.add(node.getId())) {
            return;
        }
        for (FindSubNode<T> child : node.getChildList()) {
            visit(child, visited);
        }
        findSubVisitor.accept(node);
    }

    /**
     * 获取节点数据
     */
    public T get(Long id) {
        FindSubNode<T> node = nodeMap.get(id);
        return node == null ? null : node.getData();
    }
}
