/*
 * Converts between java.util.Date, LocalDate, LocalDateTime and epoch milliseconds in the JVM's
 * default zone, and gives the first and last moment of a date's year.
 */
package kd.hr.haos.business.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * 时间转换工具
 */
public class TimeConvertUtil {

    private TimeConvertUtil() {
    }

    /**
     * 获取日期的年份
     */
    public static int getYear(Date date) {
        return date2LocalDate(date).getYear();
    }

    /**
     * 获取日期所在年的第一天 00:00:00
     */
    public static Date getMinDate(Date date) {
        LocalDate firstDay = date2LocalDate(date).withDayOfYear(1);
        return localDate2Date(firstDay);
    }

    /**
     * 获取日期所在年的最后一天 23:59:59
     */
    public static Date getMaxDate(Date date) {
        LocalDate day = date2LocalDate(date);
        LocalDate lastDay = day.withDayOfYear(day.lengthOfYear());
        return Date.from(LocalDateTime.of(lastDay, LocalTime.of(23, 59, 59)).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * LocalDate 转 Date（当天零点）
     */
    public static Date localDate2Date(LocalDate localDate) {
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Date 转 LocalDate
     */
    public static LocalDate date2LocalDate(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * 毫秒数转 LocalDateTime
     */
    public static LocalDateTime longToLocalDateTime(long timestamp) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), ZoneId.systemDefault());
    }
}
