/*
 * The thread pool asynchronous org operations run on.
 */
package kd.hr.haos.business.domain.org.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 组织数据异步生效 - 线程池
 */
public class AsyncEffectingReformHelper {

    /**
     * 异步生效任务提交线程池
     */
    public static final ExecutorService SUBMIT_TASK_THREAD_POOL = Executors.newFixedThreadPool(4, runnable -> {
        Thread thread = new Thread(runnable, "haos-org-async-effecting");
        thread.setDaemon(true);
        return thread;
    });

    private AsyncEffectingReformHelper() {
    }
}
