/*
 * Builds ORM filters that match effective-dated records whose startdate-to-enddate range covers a
 * given day or today. Both bounds are compared against the day as truncated by HRDateTimeUtils.
 * The constructor only passes the entity name to the base repository.
 */
package kd.hr.haos.business.infrastructure.client.timeline;

import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @Description 时间轴模型仓储类
 */
public class TimeLineModelRepository extends HAOSBaseRepository {

    public TimeLineModelRepository(String entityName) {
        super(entityName);
    }

    /**
     * 生成当前日期过滤条件
     *
     * @return QFilter 当前日期过滤条件
     */
    public static QFilter createCurrentTimeQFilter() {
        Date currentDate = TimeLineModelRepository.getCurrentDate();
        // Both bounds are inclusive, so a record whose enddate is today still matches.
        return new QFilter("startdate", "<=", HRDateTimeUtils.truncateDate(currentDate))
                .and(new QFilter("enddate", ">=", HRDateTimeUtils.truncateDate(currentDate)));
    }

    /**
     * 生成指定日期过滤条件
     *
     * @return QFilter 指定日期过滤条件
     */
    public static QFilter createDateQFilter(Date date) {
        // This is the same filter as the current-date one, but for the caller's date. A null date
        // is passed straight to truncateDate.
        return new QFilter("startdate", "<=", HRDateTimeUtils.truncateDate(date))
                .and(new QFilter("enddate", ">=", HRDateTimeUtils.truncateDate(date)));
    }

    /**
     * 获取当前日期
     *
     * @return Date 当前日期
     */
    public static Date getCurrentDate() {
        return HRDateTimeUtils.getNowDate();
    }
}
