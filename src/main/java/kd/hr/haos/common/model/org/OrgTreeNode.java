/*
 * A node of an org tree in one structure project. A node of newly added orgs carries its parent
 * org id; a node of an existing org carries the org's structure rows (one per time span) instead.
 */
package kd.hr.haos.common.model.org;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 组织树节点
 */
public class OrgTreeNode {

    private final Long id;
    private final Long parentId;
    private final Long structProjectId;
    private final List<DynamicObject> structDys;

    public OrgTreeNode(Long id, Long parentId, Long structProjectId) {
        this.id = id;
        this.parentId = parentId;
        this.structProjectId = structProjectId;
        this.structDys = null;
    }

    public OrgTreeNode(Long id, Long structProjectId, List<DynamicObject> structDys) {
        this.id = id;
        this.parentId = null;
        this.structProjectId = structProjectId;
        this.structDys = structDys;
    }

    public Long getId() {
        return id;
    }

    public Long getParentId() {
        return parentId;
    }

    public Long getStructProjectId() {
        return structProjectId;
    }

    public List<DynamicObject> getStructDys() {
        return structDys;
    }
}
