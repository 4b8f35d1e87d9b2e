/*
 * Adapts history-model dates: the open end of a version or time span is 2999-12-31 00:00:00,
 * the same day as the host's HRDateTimeUtils.getSysMaxDate and OrgDateTimeUtil.BSLED.
 */
package kd.hr.haos.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 历史模型适配工具
 */
public class AdaptHisUtil {

    private AdaptHisUtil() {
    }

    /**
     * 获取最大失效日期 2999-12-31
     *
     * @param timeZone 时区，为空时取系统默认时区
     * @return 2999-12-31 00:00:00
     */
    public static Date getDate2999(TimeZone timeZone) {
        Calendar calendar = timeZone == null ? Calendar.getInstance() : Calendar.getInstance(timeZone);
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31, 0, 0, 0);
        return calendar.getTime();
    }
}
