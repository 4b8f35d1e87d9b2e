/*
 * Logs how much an ever-growing counter (for example DbQueryCounter) grew during named pieces of
 * work. mark(key) notes the counter at the start of a piece, diff(key) logs and returns the
 * growth since that mark, and diffBetween(from, to) logs the growth from the mark of one piece
 * to the end of another. Keys without a mark count from 0.
 */
package kd.hr.haos.common.util.counter;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 增量计数记录器
 */
public class IncrementCounterRecorder {

    private static final Log LOGGER = LogFactory.getLog(IncrementCounterRecorder.class);

    private final String owner;
    private final Supplier<? extends Number> counter;
    private final Map<String, Long> marks = new HashMap<>(16);
    private final Map<String, Long> ends = new HashMap<>(16);

    public IncrementCounterRecorder(Class<?> ownerClass, Supplier<? extends Number> counter) {
        this.owner = ownerClass.getSimpleName();
        this.counter = counter;
    }

    /**
     * 记录开始值
     */
    public void mark(String key) {
        marks.put(key, current());
    }

    /**
     * 记录结束值并输出增量
     *
     * @return 自 mark(key) 以来的增量
     */
    public long diff(String key) {
        long end = current();
        ends.put(key, end);
        long increment = end - marks.getOrDefault(key, 0L);
        LOGGER.info("{}_{}_increment:{}", owner, key, increment);
        return increment;
    }

    /**
     * 输出从 fromKey 开始到 toKey 结束（未结束时取当前值）的增量
     */
    public long diffBetween(String fromKey, String toKey) {
        long end = ends.containsKey(toKey) ? ends.get(toKey) : current();
        long increment = end - marks.getOrDefault(fromKey, 0L);
        LOGGER.info("{}_{}_{}_increment:{}", owner, fromKey, toKey, increment);
        return increment;
    }

    private long current() {
        Number value = counter.get();
        return value == null ? 0L : value.longValue();
    }
}
