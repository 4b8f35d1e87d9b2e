/*
 * Makes queued future versions of administrative organizations take effect when the
 * history-version task framework calls doEffect. It reads the versions from the task parameter and
 * reduces each record to its id. It then passes the whole id list to FutureEffectHelper.doEffect
 * in a single call.
 */
package kd.hr.haos.business.domain.org.service.future;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.org.helper.FutureEffectHelper;
import kd.hr.hbp.business.service.history.task.IHisVersionEffectPlugin;
import kd.hr.hbp.common.model.history.task.HisEffectDoEffectArgs;

public class AdminOrgFutureHisVersionEffectTaskService implements IHisVersionEffectPlugin {

    private final static Log LOGGER = LogFactory.getLog(AdminOrgFutureHisVersionEffectTaskService.class);


    public AdminOrgFutureHisVersionEffectTaskService() {
    }

    /**
     * The stream keeps the queue's order. An empty queue still reaches the helper as an empty id
     * list.
     */
    @Override
    public void doEffect(HisEffectDoEffectArgs args) {
        LOGGER.info("start_doeffect_adminorg");

       //1.提取效力数据
       List<DynamicObject>  toBeEffectVersions =  args.getTaskParam().getToBeEffectVersions();
       //2.转化为id
        List<Long> idList = toBeEffectVersions.stream().map(
                dyn -> dyn.getLong("id")
        ).collect(Collectors.toList());

       //3.未来版生效
        FutureEffectHelper.doEffect(idList);

    }

}
