/*
 * Runs a lookup over a long list of parameters in batches, so no single query carries more
 * than BATCH_SIZE of them, and gathers every batch's result into one map.
 */
package kd.hr.haos.common.util;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * 分批执行工具
 */
public class BatchExecuteUtils {

    /**
     * 每批参数个数
     */
    private static final int BATCH_SIZE = 1000;

    /**
     * 分批执行并合并结果
     *
     * @param result   结果集合，每批结果放入其中
     * @param params   全部参数
     * @param function 一批参数的执行函数
     */
    public <T, K, V> void batchExecute(Map<K, V> result, List<T> params, Function<List<T>, Map<K, V>> function) {
        if (params == null || params.isEmpty()) {
            return;
        }
        for (int start = 0; start < params.size(); start += BATCH_SIZE) {
            List<T> batch = params.subList(start, Math.min(start + BATCH_SIZE, params.size()));
            Map<K, V> batchResult = function.apply(batch);
            if (batchResult != null) {
                result.putAll(batchResult);
            }
        }
    }
}
