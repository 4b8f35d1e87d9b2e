/*
 * An immutable range of days whose start and end are both included. of() and ofClosed() build
 * the same kind of range; getEnd() and getEndInclusive() both give the last included day. Dates
 * are turned into days in the JVM's default zone. Two ranges are equal when their days are.
 */
package kd.hr.haos.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Objects;

/**
 * 日期区间（闭区间）
 */
public final class LocalDateRange {

    private final LocalDate start;
    private final LocalDate end;

    private LocalDateRange(LocalDate start, LocalDate end) {
        this.start = Objects.requireNonNull(start, "start");
        this.end = Objects.requireNonNull(end, "end");
    }

    public static LocalDateRange of(LocalDate start, LocalDate end) {
        return new LocalDateRange(start, end);
    }

    public static LocalDateRange of(Date start, Date end) {
        return new LocalDateRange(toLocalDate(start), toLocalDate(end));
    }

    public static LocalDateRange ofClosed(Date start, Date endInclusive) {
        return of(start, endInclusive);
    }

    public LocalDate getStart() {
        return start;
    }

    public LocalDate getEnd() {
        return end;
    }

    public LocalDate getEndInclusive() {
        return end;
    }

    private static LocalDate toLocalDate(Date date) {
        Objects.requireNonNull(date, "date");
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalDateRange)) {
            return false;
        }
        LocalDateRange range = (LocalDateRange) other;
        return start.equals(range.start) && end.equals(range.end);
    }

    @Override
    public int hashCode() {
        return start.hashCode() * 31 + end.hashCode();
    }

    @Override
    public String toString() {
        return start + "/" + end;
    }
}
