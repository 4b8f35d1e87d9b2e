/*
 * A tree node: an id and the data carried for it.
 */
package kd.hr.haos.common.util.tree;

/**
 * 树节点
 */
public class Node<T> {

    private final Long id;
    private final T data;

    public Node(Long id, T data) {
        this.id = id;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public T getData() {
        return data;
    }
}
