/* Stand-in for the host platform: a plug-in the history engine calls to make queued versions effective. */
package kd.hr.hbp.business.service.history.task;

import kd.hr.hbp.common.model.history.task.HisEffectDoEffectArgs;

public interface IHisVersionEffectPlugin {

    void doEffect(HisEffectDoEffectArgs args);
}
