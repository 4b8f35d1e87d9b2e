package kd.hr.haos.business.domain.org.abs;

import java.util.function.Function;

import kd.hr.haos.business.domain.org.async.AsyncEffectingContext;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent;

/**
 * 行政组织操作执行接口
 *
 */
public interface IBatchOrgOpService {

    /**
     * 在事务之前执行业务逻辑前事件
     */
    void doBeforeTransDoOp();

    /**
     * 执行业务逻辑
     */
    void doChangeOp();

    /**
     * 在事务之后执行业务逻辑后事件
     */
    void doEndDoChangeOp();

    /**
     * 在doChangeOp方法之后执行
     */
    void doAfterTransDoOp();

    /**
     * 是否是异步操作
     *
     * @return 是否异步
     */
    boolean isAsync();

    /**
     * 异步执行操作 如果需要 需要实现此方法进行异步执行操作逻辑
     */
    void runAsync();

    /**
     * 异步操作日志
     *
     * @param clazz 异步日志类型
     * @param func  令异步生效上下文更新的方法
     */
    void asyncLog(Class<? extends AsyncEffectingEvent> clazz, Function<AsyncEffectingContext, AsyncEffectingContext> func);
}
