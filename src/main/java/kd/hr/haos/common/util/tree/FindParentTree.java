/*
 * Finds the chain of ancestors of a node from an id -> parent id map and an id -> data map. The
 * chain runs upward, nearest first, and stops at a parent without data or at a node already in
 * the chain, so a cycle cannot loop forever.
 */
package kd.hr.haos.common.util.tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查找上级树
 */
public class FindParentTree<T> {

    private final Map<Long, Long> idVsPid;
    private final Map<Long, T> idVsData;

    public FindParentTree(Map<Long, Long> idVsPid, Map<Long, T> idVsData) {
        this.idVsPid = idVsPid;
        this.idVsData = idVsData;
    }

    /**
     * 查找上级链
     *
     * @param id          节点id
     * @param includeSelf 是否包含节点本身
     * @return 自下而上的数据列表
     */
    public List<T> findParentList(Long id, boolean includeSelf) {
        List<T> result = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        Long current = includeSelf ? id : idVsPid.get(id);
        if (!includeSelf) {
            seen.add(id);
        }
        while (current != null && seen.add(current) && idVsData.containsKey(current)) {
            result.add(idVsData.get(current));
            current = idVsPid.get(current);
        }
        return result;
    }
}
