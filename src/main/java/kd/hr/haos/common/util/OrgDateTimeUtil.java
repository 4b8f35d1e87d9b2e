/*
 * Date helpers of org data: the open end date of a version and the last day of a month.
 */
package kd.hr.haos.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

/**
 * 组织日期工具
 */
public class OrgDateTimeUtil {

    /**
     * 最大失效日期 2999-12-31（不要修改这个共享实例）
     */
    public static final Date BSLED = AdaptHisUtil.getDate2999(null);

    private OrgDateTimeUtil() {
    }

    /**
     * 获取日期所在月的最后一天（零点）
     *
     * @param date 日期
     * @return 当月最后一天
     */
    public static Date getLastDayOfMonth(Date date) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = Instant.ofEpochMilli(date.getTime()).atZone(zone).toLocalDate();
        LocalDate lastDay = day.with(TemporalAdjusters.lastDayOfMonth());
        return Date.from(lastDay.atStartOfDay(zone).toInstant());
    }
}
