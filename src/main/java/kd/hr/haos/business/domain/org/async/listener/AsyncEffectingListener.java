package kd.hr.haos.business.domain.org.async.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * 组织数据异步生效 - 内部监听器
 *
 */
public interface AsyncEffectingListener extends EventListener {

    /**
     * 处理事件
     * @param orgEffectingEvent  事件对象
     */
    void onEvent(EventObject orgEffectingEvent);
}
