/*
 * Counts the database queries made on the current thread, for a data access layer that calls
 * increment() once per query; IncrementCounterRecorder reads getQueryCount() before and after a
 * piece of work to log how many queries it made. Nothing in this module or its stand-in calls
 * increment(), so those logged counts are 0.
 */
package kd.hr.haos.common.util.counter;

/**
 * 数据库查询次数计数器
 */
public class DbQueryCounter {

    private static final ThreadLocal<long[]> COUNT = ThreadLocal.withInitial(() -> new long[1]);

    private DbQueryCounter() {
    }

    /**
     * 当前线程的查询次数
     */
    public static long getQueryCount() {
        return COUNT.get()[0];
    }

    /**
     * 记录一次查询
     */
    public static void increment() {
        COUNT.get()[0]++;
    }
}
