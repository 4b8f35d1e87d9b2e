/*
 * Holds one context per operated org and hands every asynchronous-effecting event to all listeners.
 */
package kd.hr.haos.business.domain.org.async;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.org.async.event.AsyncEffectingEvent;
import kd.hr.haos.business.domain.org.async.listener.AbstractAsyncEffectingListener;
import kd.hr.haos.business.domain.org.async.listener.AsyncEffectingListener;

/**
 * 组织数据异步生效 - 事件派发器：每个操作组织一个上下文，事件派发给所有内部监听器
 */
public class AsyncEffectingMultiCaster {

    /**
     * Dispatch order is the order of registration in the constructor.
     */
    private final List<AsyncEffectingListener> listeners = new ArrayList<>(8);

    /**
     * One context per operated org, in the order of the input array, all sharing the same change
     * operation id.
     */
    private final List<AsyncEffectingContext> contexts;

    /**
     * 是否已开始异步执行
     */
    private volatile boolean asyncRun = false;

    /**
     * @param orgs            操作的组织，每个组织记录一个操作任务
     * @param changeOperateId 变更操作id
     */
    public AsyncEffectingMultiCaster(DynamicObject[] orgs, long changeOperateId) {
        // An empty org array gives an empty context list, while the listeners are still
        // registered.
        this.contexts = new ArrayList<>(orgs.length);
        for (DynamicObject org : orgs) {
            this.contexts.add(new AsyncEffectingContext(org, changeOperateId));
        }
        // 注册内部监听器
        listeners.add(new AbstractAsyncEffectingListener.AsyncEffectingStartedListener());
        listeners.add(new AbstractAsyncEffectingListener.AsyncEffectingHandleCascadeListener());
        listeners.add(new AbstractAsyncEffectingListener.AsyncEffectingSaveAdminListener());
        listeners.add(new AbstractAsyncEffectingListener.AsyncEffectingSaveOtherListener());
        listeners.add(new AbstractAsyncEffectingListener.AsyncEffectingHandleOtherListener());
        listeners.add(new AbstractAsyncEffectingListener.AsyncEffectingSaveChangeDetailListener());
        listeners.add(new AbstractAsyncEffectingListener.AsyncEffectingSendMessageListener());
        // The rollback listener is registered last, so it receives each event after all the step
        // listeners.
        listeners.add(new AbstractAsyncEffectingListener.AsyncEffectingSaveRollBackListener());
    }

    /**
     * 派发事件：每个监听器自行判断是否处理
     */
    public void dispatchEvent(AsyncEffectingEvent event) {
        // Calls run one after another on the calling thread, and every listener gets every event.
        // An exception thrown by one listener leaves the loop, so the listeners after it do not
        // get that event.
        for (AsyncEffectingListener listener : listeners) {
            listener.onEvent(event);
        }
    }

    /**
     * Returns the live list, not a copy, so contexts reset through it are the ones the listeners
     * see.
     */
    public List<AsyncEffectingContext> getContexts() {
        return contexts;
    }

    /**
     * The flag is volatile, so a true set on one thread is visible to the pool thread; the code
     * shown never sets it back to false.
     */
    public boolean isAsyncRun() {
        return asyncRun;
    }

    public void asyncRun() {
        this.asyncRun = true;
    }
}
