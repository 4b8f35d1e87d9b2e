/* Stand-in for the host platform: nested stopwatch that logs how long each step took. */
package kd.hr.hbp.common.util.time;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CostTimeHelper {

    private final Log log;
    private final ThreadLocal<Deque<Long>> starts = ThreadLocal.withInitial(ArrayDeque::new);

    private CostTimeHelper(Class<?> owner) {
        this.log = LogFactory.getLog(owner);
    }

    public static CostTimeHelper create(Class<?> owner) {
        return new CostTimeHelper(owner);
    }

    /** Starts timing a (possibly nested) step. */
    public void nestedStart() {
        starts.get().push(System.currentTimeMillis());
    }

    /** Ends the innermost step and logs its cost. */
    public void logCost(String step, String message) {
        Long start = starts.get().poll();
        long cost = start == null ? 0L : System.currentTimeMillis() - start;
        log.info("{} {} cost={}ms", step, message, cost);
    }
}
