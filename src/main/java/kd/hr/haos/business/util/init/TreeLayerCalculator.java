/*
 * Checks parent-child links for cycles and throws on the first one found, with the cycle's ids as
 * the message. The public method groups nodes by parentLayer into a child lookup, then runs a
 * depth-first walk from every node's curLayer. The current walk is kept in an insertion-ordered
 * set, and the method returns normally when no cycle exists.
 */
package kd.hr.haos.business.util.init;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 检测父-子关系中的环，发现环时立即报错，异常信息为环上的节点
 */
public class TreeLayerCalculator {
    public static void detectAllCycles(List<TreeNode> nodes) {
        Map<Long, List<TreeNode>> childrenMap = Maps.newHashMapWithExpectedSize(16);
        for (TreeNode node : nodes) {
            childrenMap.computeIfAbsent(node.parentLayer, (k) -> new ArrayList<>()).add(node);
        }
        detectAllCycles(nodes, childrenMap);
    }

    private static void detectAllCycles(List<TreeNode> nodes, Map<Long, List<TreeNode>> childrenMap) {
        for (TreeNode node : nodes) {
            detectCycleDFS(node.curLayer, childrenMap, new LinkedHashSet<>());
        }
    }

    private static void detectCycleDFS(Long current, Map<Long, List<TreeNode>> childrenMap, LinkedHashSet<Long> path) {
        // Example: links 1 to parent 3, 2 to parent 1 and 3 to parent 2; the walk from 1 builds
        // path 1,2,3, meets 1 again and throws "1,3,2,1", so each id is followed by its parent.
        if (path.contains(current)) {
            // 发现环
            List<Long> cycle = new ArrayList<>(path);
            cycle = cycle.subList(cycle.indexOf(current), cycle.size());
            cycle.add(current);  // 添加回到起点
            Collections.reverse(cycle);
            throw new RuntimeException(cycle.stream().map(Object::toString).collect(Collectors.joining(",")));
        }
        path.add(current);
        if (childrenMap.containsKey(current)) {
            for (TreeNode child : childrenMap.get(current)) {
                detectCycleDFS(child.curLayer, childrenMap, path);
            }
        }
        // Removing on the way back lets separate branches revisit an id without it being reported
        // as a cycle.
        path.remove(current);
    }
}
