/*
 * Logs elapsed milliseconds between checkpoints at info or error level. start or startForError
 * must run first to set both timestamps. check measures from the previous checkpoint and moves
 * that checkpoint forward, while end measures from start.
 */
package kd.hr.haos.business.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TimeLogger {
    private static final Log LOGGER = LogFactory.getLog(TimeLogger.class);

    private long start;
    private long last;

    private TimeLogger(){}

    public static TimeLogger create() {
        return new TimeLogger();
    }

    public void start() {
        LOGGER.info("TimeCounter_start");
        start = System.currentTimeMillis();
        last = start;
    }

    public void startForError() {
        LOGGER.error("TimeCounter_start");
        start = System.currentTimeMillis();
        last = start;
    }

    public void check(String message) {
        // Before start is called, last is 0, so the logged cost would be the whole current epoch
        // time.
        long curLast = System.currentTimeMillis();
        LOGGER.info(message + getCostMessage(curLast - last));
        last = curLast;
    }

    public void checkForError(String message) {
        long curLast = System.currentTimeMillis();
        LOGGER.error(message+getCostMessage(curLast - last));
        last = curLast;
    }

    public void end() {
        //noinspection StringConcatenation
        LOGGER.info("TimeCounter_end" + getCostMessage(System.currentTimeMillis() - start));
    }

    private static String getCostMessage(long cost) {
        // Formats a cost such as 15 as " cost: 15ms", which is appended directly after the
        // message.
        return String.format(" cost: %sms", (cost));
    }
}
