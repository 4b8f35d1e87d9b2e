/*
 * One org in the search for the company or group it belongs to: its id, its parent's id (0 for
 * a root) and the standard type of its org type.
 */
package kd.hr.haos.common.model.adminorg;

/**
 * 查找所属公司的组织
 */
public class FindBelongCompanyModel {

    private long id;
    private long parentId;
    private long typeStdId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getTypeStdId() {
        return typeStdId;
    }

    public void setTypeStdId(long typeStdId) {
        this.typeStdId = typeStdId;
    }
}
