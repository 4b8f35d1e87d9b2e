/* Stand-in for the host platform: the to-be-effective versions of one history entity. */
package kd.hr.hbp.common.model.history.param;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class HisEffectVersionParam {

    private String entityNumber;
    private List<DynamicObject> toBeEffectVersions;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<DynamicObject> getToBeEffectVersions() {
        return toBeEffectVersions;
    }

    public void setToBeEffectVersions(List<DynamicObject> toBeEffectVersions) {
        this.toBeEffectVersions = toBeEffectVersions;
    }
}
