/* Stand-in for the host platform: what the history engine hands an effect plug-in. */
package kd.hr.hbp.common.model.history.task;

import kd.hr.hbp.common.model.history.param.HisEffectVersionParam;

public class HisEffectDoEffectArgs {

    private final HisEffectVersionParam taskParam;

    public HisEffectDoEffectArgs(HisEffectVersionParam taskParam) {
        this.taskParam = taskParam;
    }

    public HisEffectVersionParam getTaskParam() {
        return taskParam;
    }
}
