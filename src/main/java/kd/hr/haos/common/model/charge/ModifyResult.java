/*
 * The two rows a charge-person modification produces: the stored row as it was (marked
 * discarded) and the new row saved in its place.
 */
package kd.hr.haos.common.model.charge;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 负责人修改结果
 */
public class ModifyResult {

    private DynamicObject oldCharge;
    private DynamicObject newCharge;

    public DynamicObject getOldCharge() {
        return oldCharge;
    }

    public void setOldCharge(DynamicObject oldCharge) {
        this.oldCharge = oldCharge;
    }

    public DynamicObject getNewCharge() {
        return newCharge;
    }

    public void setNewCharge(DynamicObject newCharge) {
        this.newCharge = newCharge;
    }
}
