/*
 * Date checks of the org module.
 */
package kd.hr.haos.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * 组织日期判断工具
 */
public class HaosDateUtil {

    private HaosDateUtil() {
    }

    /**
     * 是否未来日期：日期所在的天晚于今天。空日期不是未来日期。
     *
     * @param date 日期
     * @return true 为未来日期
     */
    public static boolean isFeature(Date date) {
        if (date == null) {
            return false;
        }
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = Instant.ofEpochMilli(date.getTime()).atZone(zone).toLocalDate();
        return day.isAfter(LocalDate.now(zone));
    }
}
