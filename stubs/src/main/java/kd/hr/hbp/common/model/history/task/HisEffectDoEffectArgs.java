/* Stand-in for the host platform: what the history engine hands an effect plug-in (the runner builds it from JSON). */
package kd.hr.hbp.common.model.history.task;

import kd.hr.hbp.common.model.history.param.HisEffectVersionParam;

public class HisEffectDoEffectArgs {

    private HisEffectVersionParam taskParam;

    public HisEffectDoEffectArgs() {
    }

    public HisEffectDoEffectArgs(HisEffectVersionParam taskParam) {
        this.taskParam = taskParam;
    }

    public HisEffectVersionParam getTaskParam() {
        return taskParam;
    }

    public void setTaskParam(HisEffectVersionParam taskParam) {
        this.taskParam = taskParam;
    }
}
