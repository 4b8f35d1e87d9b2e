/*
 * A scheduled task that runs CtrlBaseDataUpgradeHelper over a fixed list of nine haos base-data
 * tables inside one required transaction and logs the elapsed time. When every table succeeds, it
 * disables its own job and schedule by fixed ids. Any failure marks the transaction for rollback,
 * logs the error and throws a KDBizException that carries the trace id.
 */
package kd.hr.haos.business.task;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.servicehelper.CtrlBaseDataUpgradeHelper;

/**
 * @Description 补充组织受控基础数据任务的定时任务
 */
public class CtrlBaseDataUpgradeTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(CtrlBaseDataUpgradeTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        // Every name starts with "t_", which the helper strips to get the entity name. For
        // example, t_haos_changescene becomes haos_changescene.
        List<String> needUpdateCtrlBaseDataTableList = Arrays.asList("t_haos_adminorgfunction", "t_haos_adminorglayer",
                "t_haos_adminorgtype", "t_haos_changescene", "t_haos_orgchangereason", "t_haos_staffproject",
                "t_haos_teamcoopreltype", "t_haos_departmenttype", "t_haos_companytype");
        long startTime = System.currentTimeMillis();
        LOG.info("组织受控基础资料数据升级任务 开始执行:");

        executeUpgrade(needUpdateCtrlBaseDataTableList);

        // This line runs only when executeUpgrade returns normally, because a failure is rethrown
        // before it.
        LOG.info("组织受控基础资料数据升级任务: 执行完，共耗时 {} 毫秒", System.currentTimeMillis() - startTime);
    }

    private void executeUpgrade(List<String> needUpdateCtrlBaseDataTableList) {
        try (TXHandle required = TX.required()) {
            try {
                // Disabling happens only after all tables succeed. An exception thrown by
                // disableTask itself also takes the rollback branch.
                CtrlBaseDataUpgradeHelper.upgrade(needUpdateCtrlBaseDataTableList);
                // 停用当前任务
                this.disableTask();
            } catch (Exception ex) {
                // Rollback covers the work done in this transaction for every table, not just the
                // one that failed.
                required.markRollback();
                LOG.error("update error", ex);
                String message = String.format(ResManager.loadKDString("当前功能出现数据库事务异常，请稍后再试；异常traceId：%1$s。", "CtrlBaseDataUpgradeTask_0",
                        "hrmp-haos-business"), TraceIdUtil.getCurrentTraceIdString());
                throw new KDBizException(new ErrorCode("haos_CtrlBaseDataUpgradeTask_SKDJ_S", message));
            }
        }
    }


    private void disableTask() {
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        // Both the job and its schedule are disabled, so the upgrade is not triggered again.
        scheduleManager.disableJob("5=70M4D75DDG");
        scheduleManager.disableSchedule("5=777BA16FY2");
    }
}
