/*
 * Defines the event classes raised while organization data takes effect asynchronously. There is
 * one nested subclass for each stage named in the class, plus exception variants for five of those
 * stages. Each event carries only its source. The listeners cast that source to
 * AsyncEffectingContext, so all stage data travels in the context and not in the event. Listeners
 * choose their events by testing instanceof against a nested class, so the concrete subclass alone
 * decides which handler runs.
 */
package kd.hr.haos.business.domain.org.async.event;

import java.util.EventObject;

/**
 * 生效事件监听事件
 *
 */
public class AsyncEffectingEvent  extends EventObject {

    /**
     * EventObject rejects a null source with IllegalArgumentException. Every listener in
     * AbstractAsyncEffectingListener casts the source to AsyncEffectingContext, so a source of any
     * other type fails with ClassCastException inside that listener's transaction.
     */
    public AsyncEffectingEvent(Object source) {
        super(source);
    }

    public static class AsyncEffectingStartedEvent extends AsyncEffectingEvent{

        public AsyncEffectingStartedEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingHandleCascadeEvent extends AsyncEffectingEvent{

        public AsyncEffectingHandleCascadeEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingSaveAdminEvent extends AsyncEffectingEvent{

        public AsyncEffectingSaveAdminEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingSaveOtherEvent extends AsyncEffectingEvent{

        public AsyncEffectingSaveOtherEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingHandleOtherEvent extends AsyncEffectingEvent{

        public AsyncEffectingHandleOtherEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingSaveChangeDetailEvent extends AsyncEffectingEvent{

        public AsyncEffectingSaveChangeDetailEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingSaveRollBackEvent extends AsyncEffectingEvent{

        public AsyncEffectingSaveRollBackEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingInternalHandleEvent extends AsyncEffectingEvent{

        public AsyncEffectingInternalHandleEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingSendMessageEvent extends AsyncEffectingEvent{

        public AsyncEffectingSendMessageEvent(Object source) {
            super(source);
        }
    }

    // ---------------------------异常事件---------------------------
    public static class AsyncEffectingStartedExceptionEvent extends AsyncEffectingEvent{

        /**
         * The exception variants extend AsyncEffectingEvent directly and not their stage events. A
         * listener that tests instanceof AsyncEffectingStartedEvent therefore never receives
         * AsyncEffectingStartedExceptionEvent, and the reverse holds as well.
         */
        public AsyncEffectingStartedExceptionEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingHandleCascadeExceptionEvent extends AsyncEffectingEvent{

        public AsyncEffectingHandleCascadeExceptionEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingSaveAdminExceptionEvent extends AsyncEffectingEvent{

        public AsyncEffectingSaveAdminExceptionEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingSaveOtherExceptionEvent extends AsyncEffectingEvent{

        public AsyncEffectingSaveOtherExceptionEvent(Object source) {
            super(source);
        }
    }

    public static class AsyncEffectingSendMessageExceptionEvent extends AsyncEffectingEvent{

        public AsyncEffectingSendMessageExceptionEvent(Object source) {
            super(source);
        }
    }

}
