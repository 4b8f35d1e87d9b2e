/*
 * Date helpers for version ranges: a default end date, and truncation of a date to the start of
 * its day so that effective and end dates compare by day only.
 */
package kd.hr.haos.business.domain.adminorg.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @Description 历史信息工具类,主要用于换算日期
 */
public class AdminOrgHisDynamicUtils {

    private static final ThreadLocal<SimpleDateFormat> threadLocal = new ThreadLocal<>();

    // 默认生效截止日期
    public static Date getDefaultBsled() {
        // The system maximum date stands for an open-ended version with no set end.
        return HRDateTimeUtils.getSysMaxDate();
    }

    /**
     * 格式化日期,主要用于生效截至日期和生效日期的日期比较
     *
     * @param time:生效或截至日期
     */
    public static Date dateWithoutTime(Date time) {
        // When the thread-local holds no formatter, a new `yyyy-MM-dd` formatter is created for
        // this call.
        SimpleDateFormat sdf = threadLocal.get();
        if (sdf == null) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }
        try {
            // Formatting to `yyyy-MM-dd` and parsing back drops the time part in the default time
            // zone, so 14:30 on a day becomes 00:00 of that same day. A null `time` fails in
            // `format`.
            return sdf.parse(sdf.format(time));
        } catch (ParseException e) {
            throw new KDBizException(e.getMessage());
        }
    }

}
