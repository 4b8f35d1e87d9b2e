/*
 * Cuts a set of possibly overlapping date ranges into consecutive, non-overlapping day slices,
 * then distributes historical org-structure versions into those slices. generateDateRanges turns
 * each range's start and end into sorted TimePoint markers and emits one slice between each pair
 * of neighbouring markers. buildTimeSliceHisVer walks the slices in order and, for each one, lets
 * buildOrgStructTimeSlices copy, split or move every version that starts on that slice's first or
 * last day. The version list passed in is sorted, shrunk and has its beans' ranges rewritten in
 * place. Pieces cut off carry vid 0 until setBeanVid gives them fresh global ids once all slices
 * are filled.
 */
package kd.hr.haos.business.util.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.application.service.init.model.HisOrgStructTimelineBean;
import kd.hr.haos.common.util.LocalDateRange;

public class HisVerDateRangeUtils {
    private static final Log logger = LogFactory.getLog(HisVerDateRangeUtils.class);

    /**
     * Cap on buildOrgStructTimeSlices self-calls for one starting call; past it the step is logged
     * and the bean is left as it is for that slice.
     */
    private static final int RECURSION_DEPTH_MAX = 50;

    /**
     * 基于重叠时间关键时间点，构造重叠时间段集合
     *
     * @param allDateRangeList 全部有效区间时间集合
     * @return 线性时间段集合
     */
    public static List<LocalDateRange> generateDateRanges(List<LocalDateRange> allDateRangeList) {
        //所有时间点集合
        Set<TimePoint> timePointSet = new HashSet<>();
        // Each range contributes a begin marker at its start and an end marker at its end; the set
        // drops repeats, so two ranges sharing a start date yield a single begin marker there.
        allDateRangeList.forEach((it) -> {
            timePointSet.add(new TimePoint(it.getStart(), true));
            timePointSet.add(new TimePoint(it.getEnd(), false));
        });

        //线性时间段集合
        List<LocalDateRange> resultDateRangeList = new ArrayList<>();

        //排序后的所有时间点
        List<TimePoint> timePointList = timePointSet.stream().sorted().collect(Collectors.toList());

        if (timePointList.isEmpty())
            return resultDateRangeList;

        // Sorting puts a begin before an end on the same date, so the first marker is the earliest
        // start; whether the previous marker is a begin or an end decides if the next slice opens
        // on its date or on the day after.
        TimePoint previousTimePoint = timePointList.get(0);

        // Example: for [Jan 1, Jan 10] and [Jan 5, Jan 20] the markers are B1, B5, E10, E20, and
        // the loop emits [Jan 1, Jan 4], then [Jan 5, Jan 10], then [Jan 11, Jan 20].
        for (int i = 1; i < timePointList.size(); i++) {
            TimePoint timePoint = timePointList.get(i);

            if (timePoint.isBeginDate()) {
                // A begin on the day right after the previous marker: a begin on that previous day
                // becomes its own one-day slice, and the new begin date becomes a one-day slice as
                // well.
                if (previousTimePoint.getDate().plusDays(1).equals(timePoint.getDate())) {
                    if (previousTimePoint.isBeginDate()) {
                        //如果 previousTimePoint 是起点，timePoint 是起点
                        resultDateRangeList.add(LocalDateRange.of(previousTimePoint.getDate(), previousTimePoint.getDate()));
                        resultDateRangeList.add(LocalDateRange.of(timePoint.getDate(), timePoint.getDate()));
                    } else {
                        //如果 previousTimePoint 是终点，timePoint 是起点
                        resultDateRangeList.add(LocalDateRange.of(timePoint.getDate(), timePoint.getDate()));
                    }
                    // Turning the marker into an end makes the next slice open on the following
                    // day, since this date is already covered by the one-day slice just added.
                    timePoint.setBeginDate(false);
                    previousTimePoint = timePoint;
                } else if (previousTimePoint.getDate().plusDays(1).isBefore(timePoint.getDate())) {
                    if (previousTimePoint.isBeginDate()) {
                        // The previous begin opens the slice on its own date, and the slice stops
                        // the day before the new begin so the two never share a day.
                        resultDateRangeList.add(LocalDateRange.of(previousTimePoint.getDate(), timePoint.getDate().minusDays(1)));
                    } else {
                        // After an end the slice opens the next day; between [Jan 1, Jan 3] and
                        // [Jan 10, Jan 12] this yields the gap slice [Jan 4, Jan 9].
                        resultDateRangeList.add(LocalDateRange.of(previousTimePoint.getDate().plusDays(1), timePoint.getDate().minusDays(1)));
                    }
                    previousTimePoint = timePoint;
                } else if (previousTimePoint.getDate().equals(timePoint.getDate())) {
                    resultDateRangeList.add(LocalDateRange.of(previousTimePoint.getDate(), timePoint.getDate()));
                    timePoint.setBeginDate(false);
                    previousTimePoint = timePoint;
                }
            } else {
                // An end on the day after the previous marker: for a single range [Jan 1, Jan 2]
                // this gives [Jan 1, Jan 1] and [Jan 2, Jan 2].
                if (previousTimePoint.getDate().plusDays(1).equals(timePoint.getDate())) {
                    if (previousTimePoint.isBeginDate()) {
                        //如果 previousTimePoint 是起点，timePoint 是终点
                        resultDateRangeList.add(LocalDateRange.of(previousTimePoint.getDate(), previousTimePoint.getDate()));
                        resultDateRangeList.add(LocalDateRange.of(timePoint.getDate(), timePoint.getDate()));
                    } else {
                        //如果 previousTimePoint 是终点，timePoint 是终点
                        resultDateRangeList.add(LocalDateRange.of(timePoint.getDate(), timePoint.getDate()));
                    }
                    previousTimePoint = timePoint;
                } else if (previousTimePoint.getDate().plusDays(1).isBefore(timePoint.getDate())) {
                    // A begin opens the slice on its own date, while an end opens it the day
                    // after, so neighbouring slices never share a day.
                    if (previousTimePoint.isBeginDate()) {
                        //如果 previousTimePoint 是起点，timePoint 是终点
                        resultDateRangeList.add(LocalDateRange.of(previousTimePoint.getDate(), timePoint.getDate()));
                    } else {
                        //如果 previousTimePoint 是终点，timePoint 是终点
                        resultDateRangeList.add(LocalDateRange.of(previousTimePoint.getDate().plusDays(1), timePoint.getDate()));
                    }
                    previousTimePoint = timePoint;
                } else if (previousTimePoint.getDate().equals(timePoint.getDate())) {
                    resultDateRangeList.add(LocalDateRange.of(previousTimePoint.getDate(), timePoint.getDate()));
                    previousTimePoint = timePoint;
                }
            }

        }
        return resultDateRangeList;
    }

    /**
     * 将所有历史架构 按照时间片划分
     * 其返回值为不同时间段包含的历史架构信息
     */
    public static Map<LocalDateRange, List<HisOrgStructTimelineBean>>
    buildTimeSliceHisVer(List<HisOrgStructTimelineBean> hisStructBeanList,
                         List<LocalDateRange> timelineDateList) {

        // LinkedHashMap keeps the slices in the order of timelineDateList, which is also the order
        // setBeanVid hands out ids in.
        Map<LocalDateRange, List<HisOrgStructTimelineBean>> allTimelineHisVerListMap = new LinkedHashMap<>(16);

        // count tallies inner-loop checks and mapValueCount the beans placed; both are only
        // written to the log.
        long count = 0;
        long mapValueCount = 0;
        try {
            // Sorts the caller's own list in place by effective start date.
            hisStructBeanList.sort(Comparator.comparing(b -> b.getEffectRange().getStart()));

            for (LocalDateRange timelineDate : timelineDateList) {
                // A slice that appears twice reuses the list already stored for it.
                allTimelineHisVerListMap.putIfAbsent(timelineDate, new ArrayList<>(10));
                List<HisOrgStructTimelineBean> structBeanList = allTimelineHisVerListMap.get(timelineDate);
                // Every remaining bean is checked against every slice, so the work grows with
                // slices times beans.
                for (int i = hisStructBeanList.size() - 1; i >= 0; --i, ++count) {
                    /* 参数解析
                     * i：从最大值，向最小值递减。时间是一个线性的过程，倒着查找可以避免在 remove 操作的if判断中进行分类讨论
                     * 1：递归深度为1，避免算法bug导致递归过深
                     */
                    buildOrgStructTimeSlices(hisStructBeanList, timelineDate, structBeanList, i, 1);
                }
                mapValueCount += structBeanList.size();
                structBeanList = null;
            }
            // Runs only after all slices are filled, so a single id request covers every piece cut
            // off with vid 0.
            setBeanVid(allTimelineHisVerListMap);
        } catch (CloneNotSupportedException e) {
            logger.error("[orgHisVerTask]buildTimeSliceHisVer is Exception.", e);
            String message = String.format(
                    ResManager.loadKDString("当前系统出现异常；异常traceId：%1$s。",
                            "HisVerDateRangeUtils_0", "hrmp-haos-formplugin", new Object[0]),
                    TraceIdUtil.getCurrentTraceIdString());
            // The clone failure is rethrown as a business error whose message carries the current
            // trace id, matching the stack trace logged just above.
            throw new KDBizException(
                    e.getCause(), new ErrorCode("buildTimeSliceHisVerErr", message));
        }
        logger.info("[orgHisVerTask]buildTimeSliceHisVer allTimelineHisVerListMap,key.size={},value.size={},loop {} times",
                allTimelineHisVerListMap.size(), mapValueCount, count);
        return allTimelineHisVerListMap;
    }

    private static void setBeanVid(Map<LocalDateRange, List<HisOrgStructTimelineBean>> allTimelineHisVerListMap) {
        // Counts beans still at vid 0 across all slices, so one DB.genGlobalLongIds call fetches
        // exactly that many ids.
        int notInitVidCount = (int) allTimelineHisVerListMap.values().stream()
                .flatMap(Collection::stream).filter(b -> b.getVid() == 0).count();
        if (notInitVidCount == 0)
            return;
        long[] vidArr = DB.genGlobalLongIds(notInitVidCount);
        for (List<HisOrgStructTimelineBean> hisOrgTimelineBeanList : allTimelineHisVerListMap.values()) {
            for (HisOrgStructTimelineBean timelineBean : hisOrgTimelineBeanList) {
                if (timelineBean.getVid() != 0)
                    continue;
                // Pre-decrementing hands out the ids from the last array slot down to index 0, one
                // per unassigned bean.
                timelineBean.setVid(vidArr[--notInitVidCount]);
            }
        }
    }

    /**
     * 通过对比 structBean 与 timelineDate 区间时间，得到切分后的组织结构版本信息。
     *
     * @param hisStructBeanList 原始组织结构版本
     * @param timelineDate      时间轴（时间片）区间
     * @param structBeanList    切分后区间列表
     * @param i                 访问 hisStructBeanList 的值
     * @param recursionDepth    当前递归深度
     */
    private static void buildOrgStructTimeSlices(List<HisOrgStructTimelineBean> hisStructBeanList,
                                                 LocalDateRange timelineDate,
                                                 List<HisOrgStructTimelineBean> structBeanList,
                                                 int i,
                                                 int recursionDepth) throws CloneNotSupportedException {
        // Guards against runaway self-calls; the bean at i is logged and stays untouched for this
        // slice.
        if (recursionDepth > RECURSION_DEPTH_MAX) {
            logger.info("[orgHisVerTask]buildOrgStructTimeSlices,recursionDepth={},timelineDate={},structBean={}", recursionDepth, timelineDate, hisStructBeanList.get(i).toString());
            return;
        }
        HisOrgStructTimelineBean structBean = hisStructBeanList.get(i);
        LocalDate timelineStart = timelineDate.getStart();
        LocalDate timelineEnd = timelineDate.getEnd();
        LocalDate startDate = structBean.getEffectRange().getStart();
        LocalDate endDate = structBean.getEffectRange().getEnd();
        // Only a version starting on the slice's first or last day is changed below; one starting
        // strictly inside returns here, and any other start falls through every branch.
        if (timelineStart.compareTo(startDate) < 0 && startDate.compareTo(timelineEnd) < 0) {
            return;
        }
        if (timelineDate.equals(structBean.getEffectRange())) {
            //如果时间轴区间和组织结构时间生效区间 一致，那么将该组织结构按照时间轴区间进行切片
            structBeanList.add(structBean);
            // Exact match: the bean itself, with its vid, moves into the slice and leaves the
            // source list, so later slices no longer see it.
            hisStructBeanList.remove(i);
        } else if (timelineStart.equals(startDate) && endDate.isAfter(timelineEnd)) {
            //如果时间轴区间和组织结构区间开始时间一样，结构区间结束时间大于轴区间结束时间，那么按照时间轴区间结束日期，对组织结构时间进行切片
            HisOrgStructTimelineBean newHisStructBean = structBean.clone();
            // vid 0 marks the cut-off piece for a fresh id in setBeanVid, while the original bean
            // keeps its vid and the rest of the range.
            newHisStructBean.setVid(0L);
            newHisStructBean.setEffectRange(LocalDateRange.of(timelineStart, timelineEnd));
            // Example: slice [Jan 1, Jan 4] and version [Jan 1, Jan 10] give a copy [Jan 1, Jan 4]
            // in this slice and shrink the original to [Jan 5, Jan 10], which slice [Jan 5, Jan
            // 10] later takes whole through the exact-match branch.
            structBean.setEffectRange(LocalDateRange.of(timelineEnd.plusDays(1), endDate));
            structBeanList.add(newHisStructBean);
            // The retry sees a start after the slice's end, matches no branch and returns, so this
            // adds at most one level.
            buildOrgStructTimeSlices(hisStructBeanList, timelineDate, structBeanList, i, ++recursionDepth);
        } else if (startDate.compareTo(timelineStart) >= 0 && startDate.compareTo(timelineEnd) <= 0) {
            //有效结束日期晚于有效开始日期
            if (endDate.isAfter(startDate)) {
                //如果架构开始时间在时间轴时间内，按照时间轴区间结束日期切分
                HisOrgStructTimelineBean newHisStructBean = structBean.clone();
                newHisStructBean.setVid(0L);
                // The copy runs from the version's start to the slice's end and the original keeps
                // the rest from the next day; slice [Jan 3, Jan 5] with version [Jan 5, Jan 9]
                // gives [Jan 5, Jan 5] and [Jan 6, Jan 9].
                newHisStructBean.setEffectRange(LocalDateRange.of(startDate, timelineEnd));
                structBean.setEffectRange(LocalDateRange.of(timelineEnd.plusDays(1), endDate));
                structBeanList.add(newHisStructBean);
            } else {
                //始末日期相同
                HisOrgStructTimelineBean newHisStructBean = structBean.clone();
                // A version whose end is not after its start is copied into the slice without a
                // vid reset and stays in the source list.
                structBeanList.add(newHisStructBean);
            }
        } else if (timelineStart.equals(startDate) && endDate.compareTo(timelineEnd) <= 0) {
            //有效起始日期相同，同时结束日期不晚于日期轴最后一天时
            HisOrgStructTimelineBean newHisStructBean = structBean.clone();
            structBeanList.add(newHisStructBean);
        }
    }

}
