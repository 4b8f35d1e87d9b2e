/*
 * Checks whether an establishment can take the people in a batch of requests and records the
 * verdict on a StaffQueryOutParam. Subclasses form a chain: invokeStaffOccupyCalc runs one unit's
 * occupyCalc and passes the same input and output on to nextOccupyService only while the result is
 * true. Callers load the shared maps through the setters first: grouped requests, pre-save
 * occupancy, per-organization system parameters and staff case records. commonStaffNumValid turns
 * a StaffDetailBO's configured figure into a remaining count. It subtracts people effective on the
 * request date, adds back pre-save occupants on that date, and compares the rest with the request
 * group's size.
 */
package kd.hr.haos.business.domain.staff.occupy.core;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.occupy.IStaffOccupyService;
import kd.hr.haos.business.domain.staff.occupy.bean.StaffDetailBO;
import kd.hr.haos.business.domain.staff.occupy.impl.StaffOccupyServiceImpl;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.common.util.AdaptHisUtil;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

/**
 * @Description 编制占用父类
 */
public abstract class AbstractStaffOccupyService implements OrgStaffConstants {

    protected static final Log logger = LogFactory.getLog(AbstractStaffOccupyService.class);

    /**
     * Maps a cycle index to the getter for that cycle's figure: 0 reads the yearly figure and 1 to
     * 12 read the monthly ones. The map is unmodifiable, and get with any other key returns null.
     */
    public static Map<Integer, Function<StaffDetailBO, Integer>> staffCycleFunctionMap = Collections.unmodifiableMap(
            new ConcurrentHashMap<Integer, Function<StaffDetailBO, Integer>>() {{
                put(0, StaffDetailBO::getYearStaff); // 年度编制
                put(1, StaffDetailBO::getMonth1);
                put(2, StaffDetailBO::getMonth2);
                put(3, StaffDetailBO::getMonth3);
                put(4, StaffDetailBO::getMonth4);
                put(5, StaffDetailBO::getMonth5);
                put(6, StaffDetailBO::getMonth6);
                put(7, StaffDetailBO::getMonth7);
                put(8, StaffDetailBO::getMonth8);
                put(9, StaffDetailBO::getMonth9);
                put(10, StaffDetailBO::getMonth10);
                put(11, StaffDetailBO::getMonth11);
                put(12, StaffDetailBO::getMonth12);
            }}
    );

    /**
     * 下一个编制占用处理单元
     */
    protected AbstractStaffOccupyService nextOccupyService;

    /**
     * 入参 查询 编制占用服务
     */
    protected IStaffOccupyService staffOccupyService;

    /**
     * 编制组查询入参分组信息
     */
    protected Map<String, List<StaffQueryInParam>> queryParamGroupMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * 编制组所有的保存前编制占用结果
     */
    protected Map<String, List<DynamicObject>> beforeDynGroupMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * 编制组所有的保存前编制某个具体天之前已使用人员
     */
    protected Map<String, List<DynamicObject>> beforeDynDateGroupMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * 编制组所有的保存前编制某个具体天的需要占用的人员
     */
    protected Map<String, List<DynamicObject>> effDynDateGroupMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * ID匹配的已使用人员集合
     */
    protected Map<String, StaffDetailBO> staffOccupyResultMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * （组织id，参数key，参数值） 各个组织的人员编制控制策略
     * 如果无，则默认为1
     */
    protected Map<String, Map<String, Object>> systemParam = new NullableConcurrentHashMap<>(16, true);

    /**
     * 用于拼装错误信息
     */
    protected Map<Long, String> useOrgBoIdOrDutyOrgIdVsBoNameMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * 人员编制数据, 生效日期落在其区间内的人员不计入已使用人员
     */
    protected List<DynamicObject> allStaffCaseDynList = Lists.newArrayListWithExpectedSize(16);

    /**
     * Each unit builds its own StaffOccupyServiceImpl from the full request list, so units in one
     * chain hold separate query service instances.
     */
    public AbstractStaffOccupyService(List<StaffQueryInParam> staffQueryInParams) {
        staffOccupyService = new StaffOccupyServiceImpl(staffQueryInParams);
    }

    /**
     * Replaces the default empty map with the caller's map; the object itself is kept, not copied,
     * and the same holds for the other setters.
     */
    public void setBeforeDynGroupMap(Map<String, List<DynamicObject>> beforeDynGroupMap) {
        this.beforeDynGroupMap = beforeDynGroupMap;
    }

    public void setQueryParamGroupMap(Map<String, List<StaffQueryInParam>> queryParamGroupMap) {
        this.queryParamGroupMap = queryParamGroupMap;
    }

    /**
     * Links the next unit; leaving it null ends the chain after this unit.
     */
    public void setNextOccupyService(AbstractStaffOccupyService occupyService) {
        this.nextOccupyService = occupyService;
    }

    /**
     * 设置系统参数
     *
     * @param systemParam
     */
    public void setSystemParam(Map<String, Map<String, Object>> systemParam) {
        // Outer keys are organization ids as strings; commonStaffNumValid reads the inner key
        // elasticcountgroup and uses "1" when either level is missing.
        this.systemParam = systemParam;
    }

    public void setAllStaffCaseDynList(List<DynamicObject> allStaffCaseDynList) {
        this.allStaffCaseDynList = allStaffCaseDynList;
    }

    /**
     * 编制占用, 启动方法
     *
     * @param staffQueryInParam
     * @param staffQueryOutParam
     */
    public void invokeStaffOccupyCalc(StaffQueryInParam staffQueryInParam, StaffQueryOutParam staffQueryOutParam) {
        // The output object is shared along the chain, so flags and reasons set by earlier units
        // stay set for later ones.
        boolean isContinue = occupyCalc(staffQueryInParam, staffQueryOutParam); // 编制占用处理
        // A false result stops the chain here, and later units never see this request.
        if (nextOccupyService != null && isContinue) {
            nextOccupyService.invokeStaffOccupyCalc(staffQueryInParam, staffQueryOutParam);
        }
    }

    /**
     * Returns whether later units should still run for this request.
     */
    protected abstract boolean occupyCalc(StaffQueryInParam staffQueryInParam, StaffQueryOutParam staffQueryOutParam);

    /**
     * Key into staffOccupyResultMap, also used in the per-date cache keys.
     */
    protected abstract String getOccupyKey(StaffQueryInParam staffQueryInParam);

    /**
     * Key into beforeDynGroupMap and queryParamGroupMap, selecting the request group and its
     * pre-save occupants.
     */
    protected abstract String getDimensionCombKey(StaffQueryInParam staffQueryInParam);

    /**
     * 获取维度字段名称
     *
     * @param staffDetailBO
     */
    protected abstract String getKeyFieldName(StaffDetailBO staffDetailBO);

    /**
     * 构建组织超编错误提示信息
     *
     * @param remainStaffNum
     * @param name
     */
    protected abstract String buildReasonMessage(int remainStaffNum, String name);

    // 默认不处理, 子类按需重建占用结果
    protected void rebuildOccupyResultMap() {

    }

    /**
     * 获取所有业务组织
     *
     * @return
     */
    protected Set<Long> getOrgIds() {
        // Collects the distinct organization ids of all loaded details; an empty map gives an
        // empty set.
        return staffOccupyResultMap.values().stream().map(StaffDetailBO::getOrgId).collect(Collectors.toSet());
    }

    /**
     * 按生效日期构造某个任职组织的已使用人员
     *
     * @param effDate
     * @param occupyKey
     * @param useStaffList
     */
    protected List<DynamicObject> buildBeforeUseStaffByEffDate(Date effDate, String occupyKey,
                                                               List<DynamicObject> useStaffList) {
        // A null date or an empty list returns null, not an empty list, so callers must handle
        // null.
        if (effDate != null && !CollectionUtils.isEmpty(useStaffList)) {
            // The cache key joins the date's toString, a dash and the occupy key. The list
            // argument is not part of it, so a second call with the same date and key returns the
            // first result even when given another list.
            String groupKey = effDate + "-" + occupyKey;
            return beforeDynDateGroupMap.computeIfAbsent(groupKey, function -> {
                // Keeps records whose effdt-to-leffdt range includes effDate, both ends inclusive.
                return useStaffList.stream().filter(dyn -> !dyn.getDate("effdt").after(effDate) &&
                        !dyn.getDate("leffdt").before(effDate)).collect(Collectors.toList());
            });
        }
        return null;
    }

    /**
     * 按生效日期构造某个任职组织的已生效人员
     *
     * @param effDate
     * @param occupyKey
     * @param useStaffList
     */
    protected List<DynamicObject> buildUseStaffByEffDate(Date effDate, String occupyKey,
                                                         List<DynamicObject> useStaffList) {
        if (effDate != null && !CollectionUtils.isEmpty(useStaffList)) {
            // People whose staff case covers effDate are left out of the effective occupants. This
            // set is rebuilt on every call, even when the cached list is then returned.
            Set<Long> personIdSet = allStaffCaseDynList.stream().filter(dyn -> containsDateRange(dyn, effDate))
                    .map(dyn -> dyn.getLong("employee.id")).collect(Collectors.toSet());
            logger.info("AbstractStaffOccupyService.buildUseStaffByEffDate.personIdSet:{}", personIdSet);
            String groupKey = effDate + "-" + occupyKey;
            return effDynDateGroupMap.computeIfAbsent(groupKey, function -> {
                return useStaffList.stream().filter(dyn -> {
                    // Occupants carry the person under personstaffinfo.employee.id, matched
                    // against employee.id from the staff case records.
                    long personIdFromDB = dyn.getLong("personstaffinfo.employee.id");
                    return !dyn.getDate("effdt").after(effDate) &&
                            !dyn.getDate("leffdt").before(effDate) && !personIdSet.contains(personIdFromDB);
                }).collect(Collectors.toList());
            });

        }
        return null;
    }

    /**
     * Both ends are inclusive. bsed and a present bsled pass through HRDateTimeUtils.truncateDate
     * before comparing. A null bsled is replaced by AdaptHisUtil.getDate2999, so a case with no
     * end covers every date from its start.
     */
    private boolean containsDateRange(DynamicObject staffCaseDyn, Date effDate) {
        Date bsed = HRDateTimeUtils.truncateDate(staffCaseDyn.getDate("bsed"));
        Date bsled = staffCaseDyn.getDate("bsled");
        bsled = bsled == null ? AdaptHisUtil.getDate2999(null) : HRDateTimeUtils.truncateDate(bsled);
        return !bsed.after(effDate) && !bsled.before(effDate);
    }

    // 编制占用, 公共核心逻辑
    protected boolean commonStaffNumValid(StaffQueryInParam staffQueryInParam, StaffQueryOutParam staffQueryOutParam,
                                          StaffDetailBO staffDetailBO) {
        // The occupy key selects the per-date caches, while the combination key selects the
        // request group and its pre-save occupants.
        String occupyKey = getOccupyKey(staffQueryInParam);
        String dimensionCombKey = getDimensionCombKey(staffQueryInParam);
        Date effDate = staffQueryInParam.getEffDate();

        // 保存前已使用人员
        List<DynamicObject> beforeUseStaffList = beforeDynGroupMap.get(dimensionCombKey);
        // 按生效日期过滤的保存前已使用人员
        List<DynamicObject> beforeEffUseStaffList = buildBeforeUseStaffByEffDate(effDate, occupyKey, beforeUseStaffList);
        logger.info("AbstractStaffOccupyService.commonStaffNumValid.beforeUseStaffList:{},beforeEffUseStaffList.size:{}"
                , CollectionUtils.isEmpty(beforeUseStaffList) ? 0 : beforeUseStaffList.size()
                , CollectionUtils.isEmpty(beforeEffUseStaffList) ? 0 : beforeEffUseStaffList.size());
        // 人员配置中已使用人员
        List<DynamicObject> useStaffList = staffDetailBO.getUseStaffList();
        // 按生效日期过滤的人员配置中已使用人员
        List<DynamicObject> effUseStaffList = buildUseStaffByEffDate(effDate, occupyKey, useStaffList);
        logger.info("AbstractStaffOccupyService.commonStaffNumValid.useStaffList.size:{},effUseStaffList.size:{}"
                , CollectionUtils.isEmpty(useStaffList) ? 0 : useStaffList.size()
                , CollectionUtils.isEmpty(effUseStaffList) ? 0 : effUseStaffList.size());

        int month = HRDateTimeUtils.getMonth(effDate);
        // A monthly cycle uses effDate's month as the key, and any other cycle id reads the yearly
        // figure under key 0. For example, if getMonth returns 3, getMonth3 supplies the figure.
        Integer cycleKey = STAFF_CYCLE_MONTH.longValue() == staffDetailBO.getStaffCycleId() ? month : 0;
        Integer staffNum = staffCycleFunctionMap.get(cycleKey).apply(staffDetailBO); // 编制

        // No figure for the chosen cycle means no control: the control flag stays unset and the
        // chain continues.
        if (staffNum == null) { // 未配置编制则不进行校验
            return true;
        }
        staffQueryOutParam.setControl(true); // 控制

        // The rounding mode comes from this organization's system parameters; a missing
        // organization entry or key falls back to "1".
        String roundType = (String) systemParam.getOrDefault(String.valueOf(staffDetailBO.getOrgId()),
                new HashMap<>()).getOrDefault("elasticcountgroup", "1");
        // buildStrategySpringValue receives the figure and the mode, and getStaffNum then supplies
        // the starting remainder.
        staffDetailBO.buildStrategySpringValue(staffNum, roundType);
        int remainStaffNum = staffDetailBO.getStaffNum();

        logger.info("AbstractStaffOccupyService.commonStaffNumValid.staffQueryInParam:" +
                        " effDate={}, employeeId={}, remainStaffNum={}, beforeEffUseStaffListSize={}, effUseStaffListSize={}",
                staffQueryInParam.getEffDate(),
                staffQueryInParam.getEmployeeId(),
                remainStaffNum,
                beforeUseStaffList == null ? 0 : beforeUseStaffList.size(),
                effUseStaffList == null ? 0 : effUseStaffList.size()
        );

        // 扣减已生效占用人员, 加回保存前已占用人员
        if (effUseStaffList != null && !CollectionUtils.isEmpty(effUseStaffList)) {
            // Worked example: a starting remainder of 10 with 8 effective occupants and 2 pre-save
            // occupants on the same date leaves 10 - 8 + 2 = 4 places.
            remainStaffNum -= effUseStaffList.size();
        }
        if (!CollectionUtils.isEmpty(beforeEffUseStaffList)) {
            remainStaffNum += beforeEffUseStaffList.size();
        }

        // Requests whose employee has a staff case covering the request date are dropped next and
        // do not count against the remainder.
        List<StaffQueryInParam> paramGroups = queryParamGroupMap.get(dimensionCombKey);

        // 排除生效日期落在人员编制数据区间内的人员
        paramGroups = paramGroups.stream()
                .filter(paramGroup -> !isMatch(paramGroup.getEmployeeId(), paramGroup.getEffDate()))
                .collect(Collectors.toList());

        if (!CollectionUtils.isEmpty(paramGroups)) {
            // With 4 places, 5 counted requests are over establishment while 4 pass; an empty
            // group sets no flags at all.
            if (remainStaffNum >= paramGroups.size()) {
                // 无超编
                return true;
            } else {
                // 超编
                staffQueryOutParam.setOverStaffing(true);
                // A control strategy of "1" only flags over-staffing. Any other value also refuses
                // the request and adds a message built from the remainder and the detail's key
                // field name.
                if (!"1".equals(staffDetailBO.getControlStrategy())) { // 弹性则不管,非弹性作出拦截处理
                    staffQueryOutParam.setAllow(false);
                    String name = getKeyFieldName(staffDetailBO);
                    staffQueryOutParam.getReasonList().add(buildReasonMessage(remainStaffNum, name));
                }

            }
        }
        // This method always returns true, so over-staffing is reported on the output but never
        // stops the chain.
        return true;
    }

    /**
     * Rebuilds the covering person set on each call, scanning the whole of allStaffCaseDynList
     * once per request in the group.
     */
    private boolean isMatch(Long personId, Date effDate) {
        Set<Long> personIdSet = allStaffCaseDynList.stream().filter(dyn -> containsDateRange(dyn, effDate))
                .map(dyn -> dyn.getLong("employee.id")).collect(Collectors.toSet());
        return personIdSet.contains(personId);
    }

}
