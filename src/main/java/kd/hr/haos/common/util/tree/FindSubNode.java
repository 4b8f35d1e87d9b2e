/*
 * A node of a FindSubTree: its data and its direct children.
 */
package kd.hr.haos.common.util.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找下级的树节点
 */
public class FindSubNode<T> extends Node<T> {

    private final List<FindSubNode<T>> childList = new ArrayList<>();

    public FindSubNode(Long id, T data) {
        super(id, data);
    }

    public List<FindSubNode<T>> getChildList() {
        return childList;
    }
}
