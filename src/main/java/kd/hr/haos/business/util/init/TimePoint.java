/*
 * Marks one date as either the start or the end of a range;
 * HisVerDateRangeUtils.generateDateRanges sorts and walks these markers. Equality and hash use
 * both the date and the flag, so a begin and an end on the same date are distinct. Ordering is by
 * date, with a begin placed before an end when dates are equal.
 */
package kd.hr.haos.business.util.init;

import java.time.LocalDate;
import java.util.Objects;

public class TimePoint implements Comparable<TimePoint> {
    private LocalDate date;

    private boolean beginDate;

    public TimePoint(LocalDate date, boolean beginDate) {
        this.date = date;
        this.beginDate = beginDate;
    }

    public LocalDate getDate() {
        return date;
    }

    public boolean isBeginDate() {
        return beginDate;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * generateDateRanges calls this on already sorted markers, so a begin it has consumed counts
     * as an end in the next comparison.
     */
    public void setBeginDate(boolean beginDate) {
        this.beginDate = beginDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TimePoint timePoint = (TimePoint) o;
        return beginDate == timePoint.beginDate && date.equals(timePoint.date);
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, beginDate);
    }

    @Override
    public int compareTo(TimePoint timePoint) {
        int dateCompare = date.compareTo(timePoint.date);
        if (dateCompare != 0)
            return dateCompare;
        // The arguments are reversed so that true sorts first: a begin on Jan 5 comes before an
        // end on Jan 5.
        return Boolean.compare(timePoint.isBeginDate(), isBeginDate());
    }

    @Override
    public String toString() {
        return "TimePoint{" +
                "date=" + date +
                ", beginDate=" + beginDate +
                '}';
    }
}
