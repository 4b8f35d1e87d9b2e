/*
 * Runs a one-time upgrade of effective dates on structure project data through
 * StructProjectHelper.updateEffdt, inside a transaction, and then disables its own scheduled job
 * and schedule. Any failure rolls back the transaction and is rethrown, so the task stays enabled
 * and can run again.
 */
package kd.hr.haos.business.application.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.hr.haos.business.domain.structproject.service.impl.StructProjectHelper;

/**
 * <p>架构设置生效日期数据升级任务<br/>
 */
public class StructProjectUpgradeTask extends AbstractTask {


    private static final Log LOG = LogFactory.getLog(StructProjectUpgradeTask.class);


    /**
     * If executeUpgrade throws, disableTask is never reached, so the job is only disabled after a
     * successful upgrade.
     */
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDBizException {
        long startTime = System.currentTimeMillis();
        LOG.info("架构设置生效日期数据升级任务 开始执行:");

        /* 执行升级 */
        executeUpgrade();

        /* 任务仅执行一次, 执行后禁用自己 */
        disableTask();

        LOG.info("架构设置生效日期数据升级任务: 执行完，共耗时 {} 毫秒", (System.currentTimeMillis() - startTime));
    }

    /**
     * 执行升级
     */
    private void executeUpgrade() {
        // TX.required joins a current transaction or starts a new one, and try-with-resources
        // closes the handle on every path.
        try (TXHandle required = TX.required()) {
            try {
                StructProjectHelper.updateEffdt();
            } catch (Exception e) {
                // The rollback is marked before the exception is rethrown, so partial updates are
                // not committed.
                required.markRollback();
                LOG.error("updateEffdt error", e);
                throw new KDBizException(new ErrorCode(StructProjectUpgradeTask.class.getName(),
                        e.getMessage()));
            }
        }
    }

    /**
     * 停用任务
     */
    private void disableTask() {
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        scheduleManager.disableJob("3J=DN5+44I/8");
        scheduleManager.disableSchedule("3J=DV9+MWMA6");
    }
}
