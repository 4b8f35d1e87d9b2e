/*
 * Builds ORM query filters for common HR data conditions: enabled, not deleted, current or
 * historical versions by datastatus and iscurrentversion, and date validity on the bsed/bsled or
 * startdate/enddate axes. Small factories are composed with and(); for example, the one-point
 * history filter combines the history-version filter with the date-containment filter. Dates used
 * as a single point are first truncated by HRDateTimeUtils, while range and overlap filters use
 * the given dates as passed. The array helpers merge filter lists for query calls.
 */
package kd.hr.haos.business.util;

import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * kd.bos.orm.query.QFilter 工具类
 */
@SuppressWarnings("unused")
public class QFilterHelper {

    /**
     * The flags are passed as char values, while createEnabledFilter and createNoDeleteFilter pass
     * strings.
     */
    private static final char STR_TRUE = '1';
    private static final char STR_FALSE = '0';

    public static QFilter createEnabledFilter() {
        return new QFilter("enable", QCP.equals, "1");
    }

    public static QFilter create1NotEquals1Filter() {
        return new QFilter("1", QCP.not_equals, 1);
    }

    public static QFilter create1Equals1Filter() {
        return new QFilter("1", QCP.equals, 1);
    }

    /**
     * @return 获取当前生效数据的filter
     */
    public static QFilter createCurrentEffectDataFilter() {
        // This compares datastatus with the char flag directly, whereas
        // createValidHisCurrentDataFilter uses the EFFECTING status value.
        return new QFilter("iscurrentversion", QCP.equals, STR_TRUE).and("datastatus", QCP.equals, STR_TRUE);
    }

    /**
     * 获取有效的当前版本
     */
    public static QFilter createValidHisCurrentDataFilter() {
        return new QFilter("iscurrentversion", QCP.equals, STR_TRUE).and("datastatus", QCP.in, HisModelDataStatusEnum.EFFECTING.getStatus());
    }

    /**
     * 获取热点有效数据 包含当前版本和当前的有效历史版本
     */
    public static QFilter createIsCurrentDataFilter() {
        return new QFilter("iscurrentdata", QCP.equals, STR_TRUE);
    }

    /**
     * 获取有效数据 包含当前版本、当前的有效历史版本、历史版本
     */
    public static QFilter createEffectingDataFilter() {
        return new QFilter("datastatus", QCP.in, HisModelDataStatusEnum.EFFECTING.getStatus());
    }

    /**
     * @return 获取当前版本的filter
     */
    public static QFilter createCurrentVersionDataFilter() {
        return new QFilter("iscurrentversion", QCP.equals, STR_TRUE);
    }

    public static QFilter createValidHisVersionFilter(Date bsed) {
        // Keeps effecting history versions whose bsled is on or after the given date. The date is
        // used without truncation.
        return createValidHisVersionFilter().and(new QFilter("bsled", QCP.large_than_or_equals, bsed));
    }

    /**
     * 传入的是一个时间点
     *
     * @return 获取有效时间内的版本
     */
    public static QFilter createValidTimeFilterByOnePoint(Date bsed) {
        // Truncating first makes both bounds inclusive for the whole day, so a version whose bsed
        // and bsled fall on the same day matches for any time on that day.
        Date date = HRDateTimeUtils.truncateDate(bsed);
        return new QFilter("bsed", QCP.less_than_or_equals, date)
                .and(new QFilter("bsled", QCP.large_than_or_equals, date));
    }

    /**
     * 获取指定时间有效的历史版本（同一个时间点）
     *
     * @param bsed bsed
     * @return 历史版本
     */
    public static QFilter createValidHisVersionFilterByOnePoint(Date bsed) {
        return createValidHisVersionFilter().and(createValidTimeFilterByOnePoint(bsed));
    }

    /**
     * 获取时间轴上当前时间有效的记录的filter
     */
    public static QFilter createTimeLineFilterByOnePoint(Date bsed) {
        Date date = HRDateTimeUtils.truncateDate(bsed);
        return new QFilter("startdate", QCP.less_than_or_equals, date)
                .and(new QFilter("enddate", QCP.large_than_or_equals, date));
    }

    /**
     * 获取有效的历史版本
     */
    public static QFilter createValidHisVersionFilter() {
        // Matches only rows not flagged as the current version whose datastatus is EFFECTING.
        return new QFilter("iscurrentversion", QCP.equals, STR_FALSE)
                .and(new QFilter("datastatus", QCP.in, new String[]{HisModelDataStatusEnum.EFFECTING.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()}));
    }

    /**
     * 获取指定时间有效的历史版本（同一个时间点）|| 未生效的版本
     */
    public static QFilter createIncludeFutrueHisVersionFilterByOnePoint(Date bsed) {
        // There is no iscurrentversion condition, so both current and history versions pass, as do
        // versions with TO_BE_EFFECT status, as long as their range covers the day.
        Date date = HRDateTimeUtils.truncateDate(bsed);
        // 只获取已生效（有效的历史版本）、未生效和当前数据
        return new QFilter("datastatus", QCP.in, new String[]{HisModelDataStatusEnum.EFFECTING.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus(), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()})
                .and(new QFilter("bsed", QCP.less_than_or_equals, date))
                .and(new QFilter("bsled", QCP.large_than_or_equals, date));
    }

    public static QFilter createEffectingHisVersionFilter() {
        // Selects the same rows as createValidHisVersionFilter, but uses equals on the single
        // EFFECTING status.
        return new QFilter("iscurrentversion", QCP.equals, STR_FALSE).and(new QFilter("datastatus", QCP.equals, HisModelDataStatusEnum.EFFECTING.getStatus()));
    }

    public static QFilter[] convert2Array(List<QFilter> qFilterList) {
        // A null list stays null, and an empty list gives an empty array.
        if (qFilterList == null) return null;
        return qFilterList.toArray(new QFilter[0]);
    }

    /**
     * 默认qfilters1直接放在数组中
     * @param qFilters1 qFilters1
     * @param qFilters2 qFilters2
     * @return QFilter[]
     */
    public static QFilter[] convert2Array(QFilter[] qFilters1, QFilter[] qFilters2) {
        if (qFilters2 == null && qFilters1 == null) return null;
        // When one side is null, the other array itself is returned rather than a new array.
        if (qFilters1 == null) return qFilters2;
        if (qFilters2 == null) return qFilters1;
        // When both are present, qFilters1 fills the front; for example, lengths 2 and 3 give 5
        // slots, with qFilters2 starting at index 2.
        QFilter[] resultQFilters = new QFilter[qFilters1.length + qFilters2.length];
        System.arraycopy(qFilters1, 0, resultQFilters, 0, qFilters1.length);
        System.arraycopy(qFilters2, 0, resultQFilters, qFilters1.length, qFilters2.length);
        return resultQFilters;
    }

    /**
     * 将qFilter中的字段转下
     *
     * @param qFilter          qFilter
     * @param setFieldFunction setFieldFunction
     * @return QFilter
     */
    public static QFilter createConvertedFieldFilter(QFilter qFilter, Function<String, String> setFieldFunction) {
        // Rebuilds the filter with each property renamed by setFieldFunction, keeping the
        // comparison and origin value. This code does not change qFilter itself.
        QFilter result = new QFilter(setFieldFunction.apply(qFilter.getProperty()), qFilter.getCP(), qFilter.getOriginValue());
        List<QFilter.QFilterNest> nests = qFilter.getNests(true);
        // Each nest returned by getNests(true) is copied from its own property, comparison and
        // value only. It is then appended to result with and or or as recorded, so the rebuilt
        // filter chains the nests flat onto the top-level condition.
        nests.forEach(qFilterNest -> {
            QFilter targetFilter = qFilterNest.getFilter();
            QFilter newQFilter = new QFilter(setFieldFunction.apply(targetFilter.getProperty()), targetFilter.getCP(), targetFilter.getOriginValue());
            if (qFilterNest.isAnd()) {
                result.and(newQFilter);
            } else {
                result.or(newQFilter);
            }
        });
        return result;
    }

    public static QFilter createOverlapsFilter(final Date startDate, final Date endDate) {
        // Two ranges overlap when the record starts no later than endDate and ends no earlier than
        // startDate. Touching endpoints count, so a record ending on startDate matches.
        return new QFilter("bsed", QCP.less_than_or_equals, endDate)
                .and("bsled", QCP.large_than_or_equals, startDate);
    }

    public static QFilter createOverlapsTimeLineFilter(final Date startDate, final Date endDate) {
        return new QFilter("startdate", QCP.less_than_or_equals, endDate)
                .and("enddate", QCP.large_than_or_equals, startDate);
    }

    /**
     * @return 获取当前时间有效的版本
     */
    public static QFilter createValidTimeCurrentDataFilter() {
        // Checks today's truncated date inclusively against bsed and bsled.
        Date date = HRDateTimeUtils.truncateDate(new Date());
        return new QFilter("bsed", QCP.less_than_or_equals, date)
                .and(new QFilter("bsled", QCP.large_than_or_equals, date));
    }

    /**
     * 获取时间轴上当前时间有效的记录的filter
     *
     * @return 有效时间内的版本
     */
    public static QFilter createTimeLineCurrentDataFilter() {
        Date currentDate = HRDateTimeUtils.truncateDate(new Date());
        Date date = HRDateTimeUtils.truncateDate(currentDate);
        return new QFilter("startdate", QCP.less_than_or_equals, date)
                .and(new QFilter("enddate", QCP.large_than_or_equals, date));
    }

    public static QFilter createNoDeleteFilter() {
        return new QFilter("isdeleted", QCP.equals, "0");
    }
}
