/*
 * Runs a batch operation on organization records through a pre-transaction hook, a transactional
 * doChangeOp and two post-transaction hooks, with subclasses supplying execute and the org setter.
 * Each public step wraps its hook with elapsed-time logging and a before/after count of database
 * queries under the step's name. When an event caster is supplied, runAsync hands this instance to
 * a thread-pool task, and asyncLog dispatches progress events once per caster context.
 */
package kd.hr.haos.business.domain.org.abs;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.hr.haos.business.domain.org.async.AsyncEffectingContext;
import kd.hr.haos.business.domain.org.async.AsyncEffectingMultiCaster;
import kd.hr.haos.business.domain.org.async.AsyncEffectingReformHelper;
import kd.hr.haos.business.domain.org.async.AsyncEffectingTask;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent;
import kd.hr.haos.business.domain.org.setter.OrgSetter;
import kd.hr.haos.common.util.counter.DbQueryCounter;
import kd.hr.haos.common.util.counter.IncrementCounterRecorder;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.time.CostTimeHelper;

/**
 * 行政组织批量操作抽象服务
 *
 */
public abstract class AbsBatchOrgOpService implements IBatchOrgOpService {

    private static final Log LOGGER = LogFactory.getLog(AbsBatchOrgOpService.class);
    /**
     * 执行耗时工具类
     */
    protected final CostTimeHelper costTimeHelper = CostTimeHelper.create(AbsBatchOrgOpService.class);
    /**
     * DB查询次数工具类
     */
    protected final IncrementCounterRecorder dbQueryRecorder =  new IncrementCounterRecorder(AbsBatchOrgOpService.class, DbQueryCounter::getQueryCount);
    /**
     * 组织变更数据
     */
    private final DynamicObject[] opData;
    /**
     * 是否已初始化
     */
    private boolean init = false;
    /**
     * 组织设置器 不能随便初始化变量
     */
    protected final OrgSetter orgSetter;
    /**
     * 异步事件转发器
     */
    private AsyncEffectingMultiCaster asyncCaster;
    /**
     * 操作参数
     */
    protected final OperateOption operateOption;
    /**
     * 组织结构方案ID
     */
    protected Long structProjectId;

    /**
     * 抽象构造器
     *
     * @param data          组织数据（必传）
     * @param operateOption 操作参数
     * @param structProjectId 组织结构方案ID（操作参数中有值时以操作参数为准）
     */
    public AbsBatchOrgOpService(DynamicObject[] data, OperateOption operateOption, Long structProjectId) {
        // Every mark is closed by a diff with the same label at the end of its step. The
        // "initConstruction" label is reused by diffBetween in doAfterTransDoOp to span the whole
        // lifecycle.
        this.dbQueryRecorder.mark("initConstruction");
        this.costTimeHelper.nestedStart();
        this.opData = data;
        this.operateOption = operateOption;
        // 初始化时赋值
        this.orgSetter = getOrgSetter(this.opData, operateOption);
        // The option variable wins over the argument: option "123" with argument 5 yields 123. An
        // empty option with a null argument falls through to 0, so structProjectId is never null
        // after construction. A non-numeric option makes Long.parseLong throw
        // NumberFormatException.
        String opStructProjectId = this.operateOption.getVariableValue("OP_STRUCT_PROJECT_ID_KEY", "");
        if(HRStringUtils.isNotEmpty(opStructProjectId)){
            this.structProjectId = Long.parseLong(opStructProjectId);
        }else{
            this.structProjectId = structProjectId;
        }
        if(this.structProjectId == null){
            this.structProjectId = 0L;
        }
        this.costTimeHelper.logCost("initConstruction", "initConstruction");
        this.dbQueryRecorder.diff("initConstruction");
    }

    /**
     * 抽象构造器
     *
     * @param data          组织数据（必传）
     * @param asyncCaster   事件派发器
     * @param operateOption 操作参数
     * @param structProjectId 组织结构方案ID（操作参数中有值时以操作参数为准）
     */
    public AbsBatchOrgOpService(DynamicObject[] data, AsyncEffectingMultiCaster asyncCaster, OperateOption operateOption, Long structProjectId) {
        this(data, operateOption, structProjectId);
        // Set only after the delegated constructor returns, so isAsync() is false while
        // getOrgSetter runs.
        this.asyncCaster = asyncCaster;
    }

    /**
     * 在事务之前执行业务逻辑前事件
     */
    @Override
    public void doBeforeTransDoOp() {
        this.dbQueryRecorder.mark("doBeforeTransDoOp");
        this.costTimeHelper.nestedStart();
        this.beforeTransDoOp();
        this.costTimeHelper.logCost("doBeforeTransDoOp", "doBeforeTransDoOp");
        this.dbQueryRecorder.diff("doBeforeTransDoOp");
    }

    /**
     * 执行业务逻辑
     *
     */
    @Override
    public final void doChangeOp() {
        this.dbQueryRecorder.mark("doChangeOp");
        this.costTimeHelper.nestedStart();
        // beforeExecute, execute and afterExecute share one transaction. Any exception marks it
        // for rollback and is rethrown as KDBizException whose message carries the full stack
        // trace. On that path the timing and query-count logging below is skipped.
        try (TXHandle txHandle = TX.required()) {
            try {
                this.beforeExecute();
                this.execute();
                this.afterExecute();
            } catch (Exception e) {
                // 业务异常事务强制回滚
                txHandle.markRollback();
                LOGGER.error("doChangeOp_error_", e);
                throw new KDBizException(e, new ErrorCode("doChangeOp_error", "doChangeOp_error" + ExceptionUtils.getExceptionStackTraceMessage(e)));
            }
        }
        this.costTimeHelper.logCost("doChangeOp", "doChangeOp");
        this.dbQueryRecorder.diff("doChangeOp");
    }

    /**
     * 在事务之后执行业务逻辑后事件
     */
    @Override
    public void doEndDoChangeOp() {
        this.dbQueryRecorder.mark("doEndDoChangeOp");
        this.costTimeHelper.nestedStart();
        this.endDoChangeOp();
        this.costTimeHelper.logCost("doEndDoChangeOp", "doEndDoChangeOp");
        this.dbQueryRecorder.diff("doEndDoChangeOp");
    }

    /**
     * 在doChangeOp方法之后执行
     */
    @Override
    public void doAfterTransDoOp() {
        this.dbQueryRecorder.mark("doAfterTransDoOp");
        this.costTimeHelper.nestedStart();
        this.afterTransDoOp();
        this.costTimeHelper.logCost("doAfterTransDoOp", "doAfterTransDoOp");
        this.dbQueryRecorder.diff("doAfterTransDoOp");
        // Measures from the constructor's mark to now, giving the query count of the whole
        // operation.
        this.dbQueryRecorder.diffBetween("initConstruction", "doAfterTransDoOp");
    }

    /**
     * 在事务之前执行业务逻辑前事件
     */
    public void beforeTransDoOp() {
        // The init flag lets the setter run at most once per instance, and it is set even when
        // there is no setter. With a non-null setter, opData must be non-null or the loop throws.
        if (!this.init && this.orgSetter != null) {
            for (DynamicObject orgDy : this.opData) {
                this.orgSetter.setValue(orgDy);
            }
        }
        this.init = true;
    }

    /**
     * 在事务之后执行业务逻辑后事件
     */
    public void endDoChangeOp() {
    }

    /**
     * 在事务之后执行业务逻辑后事件
     */
    public void afterTransDoOp() {
    }

    /**
     * 核心业务逻辑
     */
    protected abstract void execute();

    /**
     * 获取组织设置器
     *
     * @param data          组织
     * @param operateOption 操作参数
     * @return 组织设置器
     */
    protected abstract OrgSetter getOrgSetter(DynamicObject[] data, OperateOption operateOption);

    /**
     * 核心业务逻辑执行前
     */
    protected void beforeExecute() {
    }

    /**
     * 核心业务逻辑执行后
     */
    protected void afterExecute() {
    }

    /**
     * 获取业务数据
     *
     * @return 组织变更数据
     */
    public DynamicObject[] getOpData() {
        return this.opData;
    }

    @Override
    public boolean isAsync() {
        return this.asyncCaster != null;
    }

    @Override
    public void runAsync() {
        // The isAsyncRun check keeps the same operation from being submitted twice. Because
        // asyncLog dispatches nothing while isAsyncRun() is false, the start and first-step events
        // are logged only after asyncRun. The first step is logged as started and ended before the
        // task is submitted.
        if (this.asyncCaster != null && !this.asyncCaster.isAsyncRun()) {
            this.asyncCaster.asyncRun();
            // 标记异步主任务开始
            this.asyncLog(AsyncEffectingEvent.AsyncEffectingStartedEvent.class, AsyncEffectingContext::resetToStarted);

            // 标记1步：处理级联任务开始结束 （为了记录任务整体情况）
            this.asyncLog(AsyncEffectingEvent.AsyncEffectingHandleCascadeEvent.class, AsyncEffectingContext::resetToStartFirstStep);
            this.asyncLog(AsyncEffectingEvent.AsyncEffectingHandleCascadeEvent.class, AsyncEffectingContext::resetToEndFirstStep);

            // 异步操作执行
            AsyncEffectingReformHelper.SUBMIT_TASK_THREAD_POOL.execute(new AsyncEffectingTask(this));
        }
    }

    @Override
    public void asyncLog(Class<? extends AsyncEffectingEvent> clazz, Function<AsyncEffectingContext, AsyncEffectingContext> func) {
        // Calls in synchronous mode, or before runAsync, are no-ops, so subclasses may call
        // asyncLog unconditionally.
        if (this.asyncCaster == null || !this.asyncCaster.isAsyncRun()) { // 不存在异步操作不进行异步操作
            return;
        }

        AsyncEffectingEvent effectingEvent = null;
        try {
            List<AsyncEffectingContext> contexts = this.asyncCaster.getContexts();
            for (AsyncEffectingContext context : contexts) {
                // 按上下文构建事件并派发
                effectingEvent = clazz.getDeclaredConstructor(Object.class).newInstance(func.apply(context));
                this.asyncCaster.dispatchEvent(effectingEvent);
            }
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Reflection failures are logged and rethrown as KDBizException, with this class name
            // as the error code and the exception message as text.
            LOGGER.error(e);
            throw new KDBizException(new ErrorCode("kd.hr.haos.business.domain.org.abs.AbsBatchOrgOpService", e.getMessage()));
        }
    }
}
