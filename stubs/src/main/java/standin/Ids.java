/*
 * Stand-in for the host platform: the one id counter behind ORM.genLongId(s), ID.genLongId(s) and
 * DB.genGlobalLongIds. Ids have a fixed width of 13 digits, so their strings join and prefix-match.
 */
package standin;

import java.util.concurrent.atomic.AtomicLong;

public final class Ids {

    public static final long FIRST = 1_000_000_000_001L;

    private static final AtomicLong NEXT = new AtomicLong(FIRST);

    private Ids() {
    }

    public static long next() {
        return NEXT.getAndIncrement();
    }

    public static long[] next(int count) {
        long[] ids = new long[Math.max(count, 0)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = next();
        }
        return ids;
    }

    public static String nextString() {
        return String.valueOf(next());
    }

    /** Loaded data holds this id: never hand it out again. */
    public static void skipPast(long id) {
        NEXT.accumulateAndGet(id + 1, Math::max);
    }

    /** Runner and tests: start counting again from FIRST. */
    public static void reset() {
        NEXT.set(FIRST);
    }
}
