/* Stand-in for the host platform: day arithmetic, formatting and parsing of dates; the system max date is 2999-12-31. */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;

public class HRDateTimeUtils {

    private static final String DAY = DatePattern.YYYY_MM_DD.getValue();
    private static final String SYS_MAX_DATE = "2999-12-31";

    /** The same day at 00:00:00.000; null stays null. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Today at 00:00. */
    public static Date getNowDate() {
        return truncateDate(new Date());
    }

    /** Now, with the time of day. */
    public static Date getNowDateTime() {
        return new Date();
    }

    /** 2999-12-31 00:00:00 (a fresh instance each call). */
    public static Date getSysMaxDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2999, Calendar.DECEMBER, 31, 0, 0, 0);
        return c.getTime();
    }

    public static String getSysMaxDateStr() {
        return SYS_MAX_DATE;
    }

    public static Date addDay(Date date, long days) {
        if (date == null) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, (int) days);
        return c.getTime();
    }

    /** True when the day of {@code date} is strictly after the day of {@code other}; false if either is null. */
    public static boolean dayAfter(Date date, Date other) {
        return date != null && other != null && truncateDate(date).after(truncateDate(other));
    }

    /** True when the day of {@code date} is strictly before the day of {@code other}; false if either is null. */
    public static boolean dayBefore(Date date, Date other) {
        return date != null && other != null && truncateDate(date).before(truncateDate(other));
    }

    /** True when both fall on the same day (or both are null). */
    public static boolean dayEquals(Date date, Date other) {
        if (date == null || other == null) {
            return date == other;
        }
        return truncateDate(date).equals(truncateDate(other));
    }

    public static int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }

    /** Month of the year, 1..12. */
    public static int getMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.MONTH) + 1;
    }

    public static String format(Date date, String pattern) {
        return format(date, pattern, null);
    }

    public static String format(Date date, String pattern, TimeZone timeZone) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(StringUtils.isBlank(pattern) ? DAY : pattern);
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    /** The day as yyyy-MM-dd. */
    public static String formatDate(Date date) {
        return format(date, DAY);
    }

    /** The date in the given pattern, yyyy-MM-dd when the pattern is null. */
    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    /** The day without its time, yyyy-MM-dd. */
    public static String getDateStrWithoutMin(Date date) {
        return format(date, DAY);
    }

    /** Parses yyyy-MM-dd (a trailing time is ignored); null or blank gives null. */
    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, DAY);
    }

    /** Parses strictly with the pattern; null or blank gives null. */
    public static Date parseDate(String text, String pattern) throws ParseException {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text.trim());
    }
}
