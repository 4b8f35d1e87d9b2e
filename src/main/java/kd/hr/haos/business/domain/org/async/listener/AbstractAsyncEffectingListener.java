/*
 * Runs one step-tracking action per async effecting event, each inside a required database
 * transaction. onEvent filters by event class, casts the event's source to AsyncEffectingContext,
 * and uses the context's event switch type to choose the start-time, end-time or no-time hook. The
 * started listener's no-time hook saves a new operate task with five step entries and writes its
 * id into the context. The shared executeTransaction later loads that task by this id to stamp a
 * step's time and status. The rollback listener's no-time hook sets savestatus "3", stores the
 * error and rewrites finished steps, and a failure in any hook rolls back and is rethrown as
 * KDBizException.
 */
package kd.hr.haos.business.domain.org.async.listener;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgOperateStepsRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgOperateTaskRepository;
import kd.hr.haos.business.domain.org.async.AsyncEffectingContext;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent.AsyncEffectingHandleCascadeEvent;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent.AsyncEffectingHandleOtherEvent;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent.AsyncEffectingSaveAdminEvent;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent.AsyncEffectingSaveChangeDetailEvent;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent.AsyncEffectingSaveOtherEvent;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent.AsyncEffectingSaveRollBackEvent;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent.AsyncEffectingSendMessageEvent;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent.AsyncEffectingStartedEvent;
import kd.hr.haos.common.constants.OrgOperateTaskConstants;
import kd.hr.haos.common.util.AdaptHisUtil;

/**
 * 组织数据异步生效 - 事件已经执行时候的业务处理抽象内部监听器
 *
 */
public abstract class AbstractAsyncEffectingListener<T extends EventObject> implements AsyncEffectingListener{

    /**
     * This is called only after isCanHandleEventObject has returned true, so the cast in each
     * subclass cannot fail for an event that reaches it.
     */
    protected abstract T castEventType(EventObject eventObject);

    /**
     * This template is shared by every listener: filter, open a transaction, cast, dispatch and
     * convert errors. Subclasses supply only the typed cast, the filter and the three hooks.
     */
    @Override
    public void onEvent(EventObject eventObject) {
        // Events of other types return here before any transaction is opened. Every listener can
        // therefore be offered every event, and only the matching one does any work.
        if(!isCanHandleEventObject(eventObject)){
            return;
        }
        // The handle is closed by try-with-resources. The markRollback call in the catch below
        // makes sure that repository writes already made by a hook are not kept when that hook
        // throws.
        try (TXHandle txHandle = TX.required()) {
            try {
                T orgEffectingEvent = castEventType(eventObject);
                // A source that is not an AsyncEffectingContext throws here, and the catch turns
                // that into a rollback. Switch type 1 runs the start hook, 0 the end hook and 2
                // the no-time hook. Any other value is only logged, and the transaction then
                // closes with nothing written.
                AsyncEffectingContext  asyncEffectingContext = castSourceToContext(orgEffectingEvent.getSource());
                // 具体业务处理交由子类实现
                if (1 == asyncEffectingContext.getEventSwitchType()) {
                    // 处理事件开启的时间逻辑
                    executeTransactionStartTime(asyncEffectingContext, orgEffectingEvent);
                }else if(0 == asyncEffectingContext.getEventSwitchType()){
                    // 处理事件关闭的时间逻辑
                    executeTransactionEndTime(asyncEffectingContext, orgEffectingEvent);
                }else if(2 == asyncEffectingContext.getEventSwitchType()){
                    // 处理无时间逻辑
                    executeTransactionNoTime(asyncEffectingContext, orgEffectingEvent);
                }else{
                    // 兜底日志输出
                    getLogger().error("no such event switch type");

                }
            } catch (Throwable e){
                // Throwable is caught, so errors as well as exceptions roll back. The original
                // throwable is only logged, and the caller receives a new exception instead.
                txHandle.markRollback();
                getLogger().error("on event error", e);
                // The thrown KDBizException carries only the localized message with the current
                // trace id. The failing stage and its cause must be found through the log entry
                // written just above.
                String handle = String.format(ResManager.loadKDString("当前功能出现数据库事务异常，请稍后再试；异常traceId：%1$s。", "AbstractAsyncEffectingListener_0", "hrmp-haos-business", new Object[0]), TraceIdUtil.getCurrentTraceIdString());
                throw new KDBizException(new ErrorCode(AbstractAsyncEffectingListener.class.getName(), handle));
            }
        }
    }

    /**
     * This must return true only for the one event class that the subclass's castEventType can
     * cast to. Otherwise onEvent would fail inside the transaction and roll back.
     */
    protected abstract boolean isCanHandleEventObject(EventObject eventObject);

    // 将 EventObject 的 source 转换成 AsyncEffectingContext类型
    protected AsyncEffectingContext castSourceToContext(Object source) {
        // This is a plain cast with no check. The base onEvent relies on it failing inside the try
        // block, so that a wrong source becomes a KDBizException.
        return (AsyncEffectingContext) source;
    }

    /**
     * Each hook receives both the shared context and the typed event. The subclasses shown here
     * use only the context.
     */
    protected abstract void executeTransactionStartTime(AsyncEffectingContext asyncEffectingContext, T orgEffectingEvent);

    protected abstract void executeTransactionEndTime(AsyncEffectingContext asyncEffectingContext, T orgEffectingEvent);

    protected abstract void executeTransactionNoTime(AsyncEffectingContext asyncEffectingContext, T orgEffectingEvent);

    /**
     * Each subclass returns its own static logger, so errors logged by the shared onEvent are
     * attributed to the concrete listener class.
     */
    protected abstract Log getLogger();

    /**
     * Stamps the current time on the task entry whose opstepsid.id equals the context's step.
     * Start sets starttime and stepsstatus "1", end sets endtime and stepsstatus "2", and the
     * whole task is then updated. The task is loaded through the context's operator id, so the
     * started listener's no-time hook must already have set that id.
     */
    public static void executeTransaction(AsyncEffectingContext asyncEffectingContext, boolean isStart){
        Long operateTaskId = asyncEffectingContext.getOperatorId();
        OrgOperateTaskRepository orgOperateTaskRepository = OrgOperateTaskRepository.getInstance();
        // If loading the task returns null or an empty array, this returns silently. A step event
        // raised before the task was saved therefore records nothing.
        DynamicObject[] orgOperateTaskTmpDy = orgOperateTaskRepository.loadByIds(Collections.singleton(operateTaskId));
        if(orgOperateTaskTmpDy==null || orgOperateTaskTmpDy.length<=0){
            return;
        }
        DynamicObject orgOperateTaskDy=orgOperateTaskTmpDy[0];
        if(!isStart){
            // savestatus moves to "2" only when the step being ended equals SETPS_FIFTH. The value
            // is set before the entry lookup, so if no entry matches, the early return skips the
            // update and the change is not saved.
            if(asyncEffectingContext.getStep()!=null && asyncEffectingContext.getStep().equals(OrgOperateTaskConstants.SETPS_FIFTH)) {
                orgOperateTaskDy.set("savestatus", "2");
            }
        }
        // The entry collection belongs to the task object, so changes made to the chosen entry are
        // persisted by the single update of the task.
        DynamicObjectCollection dynamicObjectCollection = orgOperateTaskDy.getDynamicObjectCollection("entryentity");
        // 获取指定操作进度步骤
        DynamicObject steps = null;
        // The linear search stops at the first entry whose step id matches. A null step in the
        // context never matches and leads to the return below.
        for(DynamicObject entity : dynamicObjectCollection){
            if(asyncEffectingContext.getStep()!=null && asyncEffectingContext.getStep().equals(entity.getLong("opstepsid.id"))){
                steps=entity;
                break;
            }
        }
        if(steps==null){
            return;
        }
        // 记录指定进度步骤的开始时间或结束时间
        if(isStart){
            // new Date() is the time at which the hook runs. It replaces the value that
            // createNewOperateTaskDy put into the entry.
            steps.set("starttime",new Date());
            steps.set("stepsstatus","1");
        }else {
            steps.set("endtime",new Date());
            steps.set("stepsstatus","2");
        }

        // 保存
        orgOperateTaskRepository.update(new DynamicObject[]{orgOperateTaskDy});
    }

    /**
     * This no-op serves the hooks a listener does not need. Such switch types still open and close
     * a transaction but write nothing.
     */
    protected void defaultExecuteTransactionImpl(AsyncEffectingContext asyncEffectingContext){
        // 空实现
    }

    /**
     * Only the no-time hook does work here: it creates the operate task that every other listener
     * later loads by id.
     */
    public static class AsyncEffectingStartedListener extends AbstractAsyncEffectingListener<AsyncEffectingStartedEvent>{

        private static final Log LOG = LogFactory.getLog(AsyncEffectingStartedListener.class);
        @Override
        protected AsyncEffectingStartedEvent castEventType(EventObject eventObject) {
            return (AsyncEffectingStartedEvent) eventObject;
        }

        @Override
        protected boolean isCanHandleEventObject(EventObject eventObject) {
            return eventObject instanceof AsyncEffectingStartedEvent;
        }

        @Override
        protected void executeTransactionStartTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingStartedEvent orgEffectingEvent) {
            super.defaultExecuteTransactionImpl(asyncEffectingContext);
        }

        @Override
        protected void executeTransactionEndTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingStartedEvent orgEffectingEvent) {
            super.defaultExecuteTransactionImpl(asyncEffectingContext);
        }

        @Override
        protected void executeTransactionNoTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingStartedEvent orgEffectingEvent) {
            // The context's org object must provide org, number, id and structlongnumber, which
            // are copied onto the new task.
            DynamicObject orgOperateTaskDy = createNewOperateTaskDy(asyncEffectingContext.getOrg(), asyncEffectingContext.getChangeOperateId());
            // 保存
            OrgOperateTaskRepository.getInstance().save(new DynamicObject[]{orgOperateTaskDy});
            // The id was assigned before saving, so it can be read back here. Storing it in the
            // context is what lets executeTransaction and the rollback hook find this task later.
            asyncEffectingContext.setOperatorId(orgOperateTaskDy.getLong("id"));
        }

        @Override
        protected Log getLogger() {
            return LOG;
        }
    }

    /**
     * This listener stamps the step start on switch type 1 and the step end on 0, and does nothing
     * on 2. Which entry gets stamped comes from the context's step, not from the event class.
     */
    public static class AsyncEffectingHandleCascadeListener extends AbstractAsyncEffectingListener<AsyncEffectingHandleCascadeEvent>{

        private static final Log LOG = LogFactory.getLog(AsyncEffectingHandleCascadeListener.class);

        @Override
        protected AsyncEffectingHandleCascadeEvent castEventType(EventObject eventObject) {
            return (AsyncEffectingHandleCascadeEvent) eventObject;
        }

        @Override
        protected boolean isCanHandleEventObject(EventObject eventObject) {
            return eventObject instanceof AsyncEffectingHandleCascadeEvent;
        }

        @Override
        protected void executeTransactionStartTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingHandleCascadeEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, true);
        }

        @Override
        protected void executeTransactionEndTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingHandleCascadeEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, false);
        }

        @Override
        protected void executeTransactionNoTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingHandleCascadeEvent orgEffectingEvent) {
            super.defaultExecuteTransactionImpl(asyncEffectingContext);
        }

        @Override
        protected Log getLogger() {
            return LOG;
        }

    }

    /**
     * Same shape as the cascade listener. Two listeners handling different events with the same
     * context step would stamp the same entry.
     */
    public static class AsyncEffectingSaveAdminListener extends AbstractAsyncEffectingListener<AsyncEffectingSaveAdminEvent>{

        private static final Log LOG = LogFactory.getLog(AsyncEffectingSaveAdminListener.class);

        @Override
        protected AsyncEffectingSaveAdminEvent castEventType(EventObject eventObject) {
            return (AsyncEffectingSaveAdminEvent) eventObject;
        }

        @Override
        protected boolean isCanHandleEventObject(EventObject eventObject) {
            return eventObject instanceof AsyncEffectingSaveAdminEvent;
        }

        @Override
        protected void executeTransactionStartTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveAdminEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, true);
        }

        @Override
        protected void executeTransactionEndTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveAdminEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, false);
        }

        @Override
        protected void executeTransactionNoTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveAdminEvent orgEffectingEvent) {
            super.defaultExecuteTransactionImpl(asyncEffectingContext);
        }

        @Override
        protected Log getLogger() {
            return LOG;
        }
    }

    /**
     * Raising this event with switch type 2 writes nothing, because its no-time hook is the empty
     * default.
     */
    public static class AsyncEffectingSaveOtherListener extends AbstractAsyncEffectingListener<AsyncEffectingSaveOtherEvent>{

        private static final Log LOG = LogFactory.getLog(AsyncEffectingSaveOtherListener.class);

        @Override
        protected AsyncEffectingSaveOtherEvent castEventType(EventObject eventObject) {
            return (AsyncEffectingSaveOtherEvent) eventObject;
        }

        @Override
        protected boolean isCanHandleEventObject(EventObject eventObject) {
            return eventObject instanceof AsyncEffectingSaveOtherEvent;
        }

        @Override
        protected void executeTransactionStartTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveOtherEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, true);
        }

        @Override
        protected void executeTransactionEndTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveOtherEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, false);
        }

        @Override
        protected void executeTransactionNoTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveOtherEvent orgEffectingEvent) {
            super.defaultExecuteTransactionImpl(asyncEffectingContext);
        }

        @Override
        protected Log getLogger() {
            return LOG;
        }
    }

    /**
     * Start and end both delegate to the shared static executeTransaction, so the loading and
     * matching rules described there apply here unchanged.
     */
    public static class AsyncEffectingHandleOtherListener extends AbstractAsyncEffectingListener<AsyncEffectingHandleOtherEvent>{

        private static final Log LOG = LogFactory.getLog(AsyncEffectingHandleOtherListener.class);

        @Override
        protected AsyncEffectingHandleOtherEvent castEventType(EventObject eventObject) {
            return (AsyncEffectingHandleOtherEvent) eventObject;
        }

        @Override
        protected boolean isCanHandleEventObject(EventObject eventObject) {
            return eventObject instanceof AsyncEffectingHandleOtherEvent;
        }

        @Override
        protected void executeTransactionStartTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingHandleOtherEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, true);
        }

        @Override
        protected void executeTransactionEndTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingHandleOtherEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, false);
        }

        @Override
        protected void executeTransactionNoTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingHandleOtherEvent orgEffectingEvent) {
            super.defaultExecuteTransactionImpl(asyncEffectingContext);
        }

        @Override
        protected Log getLogger() {
            return LOG;
        }
    }

    /**
     * The change-detail stage is tracked like the other stages, through executeTransaction's entry
     * stamping; this class keeps no state of its own.
     */
    public static class AsyncEffectingSaveChangeDetailListener extends AbstractAsyncEffectingListener<AsyncEffectingSaveChangeDetailEvent>{

        private static final Log LOG = LogFactory.getLog(AsyncEffectingSaveChangeDetailListener.class);

        @Override
        protected AsyncEffectingSaveChangeDetailEvent castEventType(EventObject eventObject) {
            return (AsyncEffectingSaveChangeDetailEvent) eventObject;
        }

        @Override
        protected boolean isCanHandleEventObject(EventObject eventObject) {
            return eventObject instanceof AsyncEffectingSaveChangeDetailEvent;
        }

        @Override
        protected void executeTransactionStartTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveChangeDetailEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, true);
        }

        @Override
        protected void executeTransactionEndTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveChangeDetailEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, false);
        }

        @Override
        protected void executeTransactionNoTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveChangeDetailEvent orgEffectingEvent) {
            super.defaultExecuteTransactionImpl(asyncEffectingContext);
        }

        @Override
        protected Log getLogger() {
            return LOG;
        }
    }

    /**
     * Ending a step in this listener sets savestatus "2" only if the context's step is
     * SETPS_FIFTH, exactly as for any other stage listener.
     */
    public static class AsyncEffectingSendMessageListener extends AbstractAsyncEffectingListener<AsyncEffectingSendMessageEvent>{

        private static final Log LOG = LogFactory.getLog(AsyncEffectingSendMessageListener.class);

        @Override
        protected AsyncEffectingSendMessageEvent castEventType(EventObject eventObject) {
            return (AsyncEffectingSendMessageEvent) eventObject;
        }

        @Override
        protected boolean isCanHandleEventObject(EventObject eventObject) {
            return eventObject instanceof AsyncEffectingSendMessageEvent;
        }

        @Override
        protected void executeTransactionStartTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSendMessageEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, true);
        }

        @Override
        protected void executeTransactionEndTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSendMessageEvent orgEffectingEvent) {
            executeTransaction(asyncEffectingContext, false);
        }

        @Override
        protected void executeTransactionNoTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSendMessageEvent orgEffectingEvent) {
            super.defaultExecuteTransactionImpl(asyncEffectingContext);
        }

        @Override
        protected Log getLogger() {
            return LOG;
        }
    }

    /**
     * Only the no-time hook does work here. Switch types 1 and 0 leave the task untouched for this
     * event.
     */
    public static class AsyncEffectingSaveRollBackListener extends AbstractAsyncEffectingListener<AsyncEffectingSaveRollBackEvent>{

        private static final Log LOG = LogFactory.getLog(AsyncEffectingSaveRollBackListener.class);

        @Override
        protected AsyncEffectingSaveRollBackEvent castEventType(EventObject eventObject) {
            return (AsyncEffectingSaveRollBackEvent) eventObject;
        }

        @Override
        protected boolean isCanHandleEventObject(EventObject eventObject) {
            return eventObject instanceof AsyncEffectingSaveRollBackEvent;
        }

        @Override
        protected void executeTransactionStartTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveRollBackEvent orgEffectingEvent) {
            super.defaultExecuteTransactionImpl(asyncEffectingContext);
        }

        @Override
        protected void executeTransactionEndTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveRollBackEvent orgEffectingEvent) {
            super.defaultExecuteTransactionImpl(asyncEffectingContext);
        }

        @Override
        protected void executeTransactionNoTime(AsyncEffectingContext asyncEffectingContext, AsyncEffectingSaveRollBackEvent orgEffectingEvent) {
            // The task is loaded the same way as in executeTransaction. If no task is found, this
            // returns without recording the failure anywhere.
            Long operateTaskId = asyncEffectingContext.getOperatorId();
            OrgOperateTaskRepository orgOperateTaskRepository = OrgOperateTaskRepository.getInstance();
            DynamicObject[] orgOperateTaskTmpDy = orgOperateTaskRepository.loadByIds(Collections.singleton(operateTaskId));
            if(orgOperateTaskTmpDy==null || orgOperateTaskTmpDy.length<=0){
                return;
            }
            DynamicObject orgOperateTaskDy=orgOperateTaskTmpDy[0];
            DynamicObjectCollection dynamicObjectCollection = orgOperateTaskDy.getDynamicObjectCollection("entryentity");
            // savestatus "3" is written whether or not the context holds a throwable. The error
            // text is written only when a throwable is present.
            orgOperateTaskDy.set("savestatus","3");
            if(asyncEffectingContext.getThrowable()!=null){
                String errorMessage=asyncEffectingContext.getThrowable().getMessage();
                // Messages are capped at 2000 characters. A 2500-character message keeps its first
                // 2000 characters. A message of exactly 2000 takes the substring branch and is
                // stored whole. A null message stores a fixed hint pointing to the log.
                if(errorMessage!=null && errorMessage.length()<2000) {
                    orgOperateTaskDy.set("errormessage", errorMessage);
                }else if(errorMessage!=null){
                    orgOperateTaskDy.set("errormessage", errorMessage.substring(0, 2000));
                }else{
                    orgOperateTaskDy.set("errormessage", "please check error message in log file");
                }
                // The full throwable, with its stack trace, goes to the log, because the stored
                // message may be cut.
                getLogger().error("AsyncEffectingSaveRollBackListener error: ", asyncEffectingContext.getThrowable());
            }
            // 将状态为 2 的步骤改为 4
            for(DynamicObject entity : dynamicObjectCollection){
                String status = entity.getString("stepsstatus");
                // Only entries that reached "2" through executeTransaction's end path change to
                // "4". Entries still at "0" or "1" keep their status.
                if("2".equals(status)){
                    entity.set("stepsstatus","4");
                }
            }
            // 保存
            orgOperateTaskRepository.update(new DynamicObject[]{orgOperateTaskDy});
        }

        @Override
        protected Log getLogger() {
            return LOG;
        }
    }


    // 创建一个操作任务对象
    public static DynamicObject createNewOperateTaskDy(DynamicObject dy, long changeopid){
        // Builds an unsaved homs_orgoperatetask object. The id is generated here rather than at
        // save time, so the caller can read it right after saving.
        DynamicObject orgOperateTaskDy = new DynamicObject(MetadataServiceHelper.getDataEntityType("homs_orgoperatetask"));
        long id = ORM.create().genLongId("homs_orgoperatetask");
        orgOperateTaskDy.set("id", id);
        orgOperateTaskDy.set("org", dy.get("org"));
        orgOperateTaskDy.set("number", dy.get("number"));
        orgOperateTaskDy.set("name", dy.get("number"));
        orgOperateTaskDy.set("changeopid", changeopid);
        // A new task starts with savestatus "1" and retrycount 0. Only the fifth-step end path and
        // the rollback hook change savestatus later.
        orgOperateTaskDy.set("savestatus", "1");
        orgOperateTaskDy.set("adminorgid", dy.get("id"));
        orgOperateTaskDy.set("structlongnumber", dy.get("structlongnumber"));
        orgOperateTaskDy.set("structlongnumber", dy.get("structlongnumber"));
        orgOperateTaskDy.set("retrycount", 0);
        // creator is taken from RequestContext.get(), which gives the user of the request that
        // runs the started listener.
        orgOperateTaskDy.set("creator", RequestContext.get().getUserId());
        orgOperateTaskDy.set("org", dy.get("org"));

        DynamicObjectCollection dynamicObjectCollection = orgOperateTaskDy.getDynamicObjectCollection("entryentity");
        // Five entries are added in a fixed order. The collection therefore lists them from
        // SETPS_FIRST to SETPS_FIFTH, whatever order the repository returns the steps in.
        DynamicObject dy1= dynamicObjectCollection.addNew();
        DynamicObject dy2= dynamicObjectCollection.addNew();
        DynamicObject dy3= dynamicObjectCollection.addNew();
        DynamicObject dy4= dynamicObjectCollection.addNew();
        DynamicObject dy5= dynamicObjectCollection.addNew();
        Map<Long, DynamicObject> entityMap = new HashMap<>(5);
        entityMap.put(OrgOperateTaskConstants.SETPS_FIRST, dy1);
        entityMap.put(OrgOperateTaskConstants.SETPS_SECOND, dy2);
        entityMap.put(OrgOperateTaskConstants.SETPS_THIRD, dy3);
        entityMap.put(OrgOperateTaskConstants.SETPS_FOURTH, dy4);
        entityMap.put(OrgOperateTaskConstants.SETPS_FIFTH, dy5);
        // Only steps whose id is one of the five constants fill an entry, and steps with other ids
        // are ignored. A constant with no matching step leaves its entry without an opstepsid, and
        // executeTransaction can then never match that entry.
        DynamicObject[] orgOperateSteps =  OrgOperateStepsRepository.getInstance().getAllOrgOperateSteps();
        for (DynamicObject step: orgOperateSteps) {
            if(entityMap.containsKey(step.getLong("id"))){
                DynamicObject entityDy = entityMap.get(step.getLong("id"));
                entityDy.set("opstepsid", step.getLong("id"));
                entityDy.set("opstepsname", step.get("name"));
                // Each entry starts at stepsstatus "0", with starttime and endtime both set to
                // AdaptHisUtil.getDate2999(null). executeTransaction later overwrites one of the
                // two times with the current date.
                entityDy.set("stepsstatus", "0");
                entityDy.set("starttime", AdaptHisUtil.getDate2999(null));
                entityDy.set("endtime", AdaptHisUtil.getDate2999(null));
            }
        }
        return orgOperateTaskDy;
    }
}
