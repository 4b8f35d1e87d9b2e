/*
 * State of one org in an asynchronous org operation: its operation task, the current step and
 * whether that step starts or ends.
 */
package kd.hr.haos.business.domain.org.async;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.common.constants.OrgOperateTaskConstants;

/**
 * 组织数据异步生效上下文：一个组织的操作任务、当前步骤和事件开关
 */
public class AsyncEffectingContext {

    /**
     * 事件开关类型：1 步骤开始，0 步骤结束，2 无时间逻辑
     */
    private int eventSwitchType = 2;
    /**
     * 操作的组织（org、number、id、structlongnumber 写入操作任务）
     */
    private final DynamicObject org;
    /**
     * 变更操作id
     */
    private final long changeOperateId;
    /**
     * 操作任务id（homs_orgoperatetask），开始事件保存任务后回写
     */
    private Long operatorId;
    /**
     * 当前步骤id（haos_orgoperatesteps）
     */
    private Long step;
    /**
     * 异常回滚时的异常
     */
    private Throwable throwable;

    /**
     * Starts with switch type 2 and no step or operator id; the org and change operation id stay
     * fixed for the context's life, while the step fields are overwritten by each reset.
     */
    public AsyncEffectingContext(DynamicObject org, long changeOperateId) {
        this.org = org;
        this.changeOperateId = changeOperateId;
    }

    /**
     * Clears the step and sets switch type 2, without touching the operator id or any stored
     * throwable.
     */
    public AsyncEffectingContext resetToStarted() {
        return reset(2, null);
    }

    /**
     * Each step has a start and an end reset with the same step id, differing only in switch type
     * (1 to start, 0 to end), so a step's two events can be matched by step id.
     */
    public AsyncEffectingContext resetToStartFirstStep() {
        return reset(1, OrgOperateTaskConstants.SETPS_FIRST);
    }

    public AsyncEffectingContext resetToEndFirstStep() {
        return reset(0, OrgOperateTaskConstants.SETPS_FIRST);
    }

    public AsyncEffectingContext resetToStartSecondStep() {
        return reset(1, OrgOperateTaskConstants.SETPS_SECOND);
    }

    public AsyncEffectingContext resetToEndSecondStep() {
        return reset(0, OrgOperateTaskConstants.SETPS_SECOND);
    }

    public AsyncEffectingContext resetToStartThirdStep() {
        return reset(1, OrgOperateTaskConstants.SETPS_THIRD);
    }

    public AsyncEffectingContext resetToEndThirdStep() {
        return reset(0, OrgOperateTaskConstants.SETPS_THIRD);
    }

    public AsyncEffectingContext resetToStartFourthStep() {
        return reset(1, OrgOperateTaskConstants.SETPS_FOURTH);
    }

    public AsyncEffectingContext resetToEndFourthStep() {
        return reset(0, OrgOperateTaskConstants.SETPS_FOURTH);
    }

    public AsyncEffectingContext resetToStartFifthStep() {
        return reset(1, OrgOperateTaskConstants.SETPS_FIFTH);
    }

    public AsyncEffectingContext resetToEndFifthStep() {
        return reset(0, OrgOperateTaskConstants.SETPS_FIFTH);
    }

    /**
     * 异常回滚：记录异常，由回滚监听器写入操作任务
     */
    public AsyncEffectingContext resetToRollBack(Throwable throwable) {
        // The throwable is stored before the reset, which then clears the step; a rollback event
        // therefore carries switch type 2, no step, and the cause.
        this.throwable = throwable;
        return reset(2, null);
    }

    /**
     * Mutates this context and returns it rather than a copy, so the resets can be passed as
     * method references such as AsyncEffectingContext::resetToStartSecondStep; the throwable is
     * left as it was.
     */
    private AsyncEffectingContext reset(int eventSwitchType, Long step) {
        this.eventSwitchType = eventSwitchType;
        this.step = step;
        return this;
    }

    public int getEventSwitchType() {
        return eventSwitchType;
    }

    public DynamicObject getOrg() {
        return org;
    }

    public long getChangeOperateId() {
        return changeOperateId;
    }

    /**
     * Null until setOperatorId is called.
     */
    public Long getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Long operatorId) {
        this.operatorId = operatorId;
    }

    /**
     * Null after resetToStarted or resetToRollBack.
     */
    public Long getStep() {
        return step;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
