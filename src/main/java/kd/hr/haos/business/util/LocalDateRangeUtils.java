/*
 * Moves validity periods between DynamicObject date fields and LocalDateRange values. Both field
 * pairs, bsed/bsled and startdate/enddate, are read and written as closed ranges, so the stored
 * end date is the last included day. Writing goes through getDate, which turns each LocalDate into
 * a Date.
 */
package kd.hr.haos.business.util;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.common.util.LocalDateRange;

public class LocalDateRangeUtils {

    /**
     * 得到原有的date区间表示。
     *
     * @param dynamicObject 实体
     * @return dateRange
     */
    public static LocalDateRange getEffectRange(DynamicObject dynamicObject) {
        return LocalDateRange.ofClosed(dynamicObject.getDate("bsed"), dynamicObject.getDate("bsled"));// bsed闭区间， bsled闭区间
    }

    /**
     * 得到原有的date区间表示。从 startdate, enddate
     *
     * @param dynamicObject 实体
     * @return dateRange
     */
    public static LocalDateRange getEffectTimeLineRange(DynamicObject dynamicObject) {
        return LocalDateRange.ofClosed(dynamicObject.getDate("startdate"), dynamicObject.getDate("enddate"));// startdate闭区间， enddate闭区间
    }

    /**
     * 设置原有的date区间表示。
     *
     * @param dynamicObject 实体
     * @param localDateRange 日期区间
     */
    public static void setEffectRange(DynamicObject dynamicObject, LocalDateRange localDateRange) {
        // The end is written from getEndInclusive, which matches the closed range that
        // getEffectRange reads back.
        dynamicObject.set("bsed", getStartDate(localDateRange));// bsed
        dynamicObject.set("bsled", getEndInclusiveDate(localDateRange));// bsled
    }

    /**
     * 设置原有的date区间表示。  - 到 startdate, enddate
     *
     * @param dynamicObject 实体
     * @param localDateRange 日期区间
     */
    public static void setEffectTimeLineRange(DynamicObject dynamicObject, LocalDateRange localDateRange) {
        dynamicObject.set("startdate", getStartDate(localDateRange));// startdate
        dynamicObject.set("enddate", getEndInclusiveDate(localDateRange));// enddate
    }

    /**
     * 同步date
     *
     * @param from 来源实体
     * @param to 目标实体
     */
    public static void synEffectRange(DynamicObject from, DynamicObject to) {
        // Copies the raw field values with no conversion, so null values carry over as they are.
        to.set("bsed", from.get("bsed"));
        to.set("bsled", from.get("bsled"));
    }

    /**
     * 得到原有开始的时间
     *
     * @param localDateRange 日期区间
     * @return date
     */
    public static Date getStartDate(LocalDateRange localDateRange) {
        return getDate(localDateRange.getStart());
    }

    /**
     * 得到闭区间的结束时间
     *
     * @param localDateRange 日期区间
     * @return date
     */
    public static Date getEndInclusiveDate(LocalDateRange localDateRange) {
        return getDate(localDateRange.getEndInclusive());
    }

    /**
     * 日期转换
     *
     * @param localDate 本地时间
     * @return date
     */
    public static Date getDate(LocalDate localDate) {
        // Converts at the start of the day in the JVM default zone, so the same LocalDate gives
        // different instants under different default zones.
        return Date.from(ZonedDateTime.of(localDate, LocalTime.MIN, ZoneId.systemDefault()).toInstant());
    }

    /**
     * 得到最小的时间
     *
     * @param dateList 列表
     * @return date
     */
    public static Date getMinDate(List<Date> dateList) {
        // A null or empty list gives null, and a single element is returned as it is.
        if (dateList == null || dateList.size() <= 0) {
            return null;
        }
        if (dateList.size() > 1) {
            // The reduction keeps the earlier date, and on equal dates it keeps the second one.
            // For times 5, 3 and 9 it returns 3. Elements must be non-null, because before is
            // called on them.
            Optional<Date> minOpt = dateList.stream().reduce((bsed, bsed2) -> {
                return bsed.before(bsed2) ? bsed : bsed2;
            });
            return minOpt.get();
        }
        return dateList.get(0);
    }

}
