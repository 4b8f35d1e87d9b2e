/*
 * Runs the steps of an asynchronous org operation after its transaction-start step, logging each
 * step, or the rollback on failure.
 */
package kd.hr.haos.business.domain.org.async;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.org.abs.IBatchOrgOpService;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent;

/**
 * 组织数据异步生效任务：执行业务逻辑并记录各步骤进度，异常时记录回滚
 */
public class AsyncEffectingTask implements Runnable {

    /**
     * Logs the failure before the rollback is recorded, so the cause is kept even if recording the
     * rollback fails.
     */
    private static final Log LOGGER = LogFactory.getLog(AsyncEffectingTask.class);

    /**
     * The same service whose before-transaction step has already run; this task continues its
     * lifecycle from step 2.
     */
    private final IBatchOrgOpService opService;

    public AsyncEffectingTask(IBatchOrgOpService opService) {
        this.opService = opService;
    }

    @Override
    public void run() {
        // Catching Throwable covers Errors as well, so any failure ends in a rollback record.
        // Example: if doChangeOp throws, step 2 gets a start record but no end record, followed by
        // a rollback carrying the exception.
        try {
            // 第2步：保存行政组织（第3步由业务逻辑内部记录）
            opService.asyncLog(AsyncEffectingEvent.AsyncEffectingSaveAdminEvent.class, AsyncEffectingContext::resetToStartSecondStep);
            // The business change runs between the start and end records of step 2.
            opService.doChangeOp();
            opService.asyncLog(AsyncEffectingEvent.AsyncEffectingSaveAdminEvent.class, AsyncEffectingContext::resetToEndSecondStep);
            // 第4步：保存变更明细
            opService.doEndDoChangeOp();
            // 第5步：事务后处理（消息、全称等）
            opService.asyncLog(AsyncEffectingEvent.AsyncEffectingSendMessageEvent.class, AsyncEffectingContext::resetToStartFifthStep);
            // Runs only after steps 2 and 4 have finished without error.
            opService.doAfterTransDoOp();
            opService.asyncLog(AsyncEffectingEvent.AsyncEffectingSendMessageEvent.class, AsyncEffectingContext::resetToEndFifthStep);
        } catch (Throwable e) {
            LOGGER.error("AsyncEffectingTask_run_error", e);
            // The lambda captures e, and resetToRollBack stores it on the context for the rollback
            // listener.
            opService.asyncLog(AsyncEffectingEvent.AsyncEffectingSaveRollBackEvent.class, context -> context.resetToRollBack(e));
        }
    }
}
