/*
 * Builds and saves history versions of administrative organizations, and recomputes the
 * time-sliced structure rows (long numbers, sort codes, levels, leaf flags) of organizations
 * created by initialization. saveOrgHisVersion works in a fixed order. It fills missing end dates
 * and orders versions by the stored org level. It splits or detaches versions that start before
 * their parent first took effect, then derives parent-relationship and structure rows and merges
 * neighbours with the same parent. It saves versions before either timeline.
 * recalculatedOrgHisVerStructInfo runs in a new transaction: it loads unprocessed structure rows
 * with their ancestors and descendants, cuts them into date slices and numbers each slice's tree
 * from its roots, rejecting cycles. It then folds identical positions across slices and saves the
 * result as timespans. Both flows share only the entity-bound helpers held in fields and the
 * config lookup.
 */
package kd.hr.haos.business.application.service.init.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.haos.business.application.service.init.IOrgHisVerInitService;
import kd.hr.haos.business.application.service.init.model.HisOrgStructTimelineBean;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.haos.business.domain.org.helper.HisModelHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.util.TimeConvertUtil;
import kd.hr.haos.business.util.init.HisVerDateRangeUtils;
import kd.hr.haos.business.util.init.TreeLayerCalculator;
import kd.hr.haos.business.util.init.TreeNode;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.util.LocalDateRange;
import kd.hr.hbp.business.application.impl.history.HisModelAPIService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.constants.timeline.api.TimelineResultInfo;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;

import org.apache.commons.collections.MapUtils;

/**
 * <p>组织版本初始化接口</p>
 **/
public class OrgHisVerInitServiceImpl implements IOrgHisVerInitService {
    /**
     * Logger shared by both flows; each phase logs its size and elapsed milliseconds so slow steps
     * can be located.
     */
    private static final Log logger = LogFactory.getLog(OrgHisVerInitServiceImpl.class);
    /**
     * Columns read from version rows by queryOrgInfo; boid groups all versions of one
     * organization, and firstbsed is the first effective date compared against child versions in
     * buildOrgHisVerInfo.
     */
    private static final String ORG_SELECT_FIELDS = "id,number,name,structnumber,level,firstbsed,bsed,bsled,datastatus,parentorg.id,boid,iscurrentversion,index,establishmentdate,enable";
    /**
     * Columns read from structure rows; getOrgInitStructBeanInfo needs id, adminorg.id,
     * parentorg.id, startdate, enddate, adminorg.structnumber, structlongnumber and sortcode to be
     * selected.
     */
    private static final String ORG_STRUCT_SELECT_FIELDS = "startdate,enddate,parentorg.id,adminorg.id,adminorg.structnumber,id,structlongnumber,sortcode,level,index,isleaf,structproject.id";
    /**
     * Columns of stored parent-relationship rows, looked up per org in buildCoopRelDynInfo.
     */
    private static final String ORG_COOP_REL_SELECT_FIELDS = "org.id,coopreltype.id,cooporgteam.id,startdate,enddate";
    private static final String EQUAL = "=";
    private static final String EMPTY_STR = "";
    /**
     * Config number that chooses between stopping at the first slice with a cycle (value "0", also
     * the default) and collecting cycles of all slices before failing (value "1").
     */
    private static final String ORG_INIT_HIS_VER_LOOP_CHECK_LOG = "orgInitHisVerLoopCheckLog";
    /**
     * Depth cap for the upward and downward structure walks; the recursion returns once the depth
     * passes 50, so levels beyond that above or below the processed orgs are not loaded.
     */
    private static final int RECURSION_DEPTH_MAX = 50;

    /**
     * Helper on haos_adminorg, used for stub org references in structure rows and for
     * id/number/name lookups in cycle messages; queryOrgInfo and buildOrgHisVerInfo create their
     * own local helpers on haos_adminorgdetail instead.
     */
    private final HRBaseServiceHelper orgService = new HRBaseServiceHelper("haos_adminorg");

    /**
     * Entity-bound helpers: otClassifyService and projectService only supply empty rows for
     * reference fields in buildStructDyn, structService reads, loads and creates structure rows,
     * coopRelService and orgTeamService build relationship rows and their org references, and
     * paramService reads config values.
     */
    private final HRBaseServiceHelper otClassifyService = new HRBaseServiceHelper("haos_otclassify");
    private final HRBaseServiceHelper projectService = new HRBaseServiceHelper("haos_structure");
    private final HRBaseServiceHelper structService = new HRBaseServiceHelper("haos_adminorgstruct");
    private final HRBaseServiceHelper coopRelService = new HRBaseServiceHelper("haos_orgteamcooprel");
    private final HRBaseServiceHelper orgTeamService = new HRBaseServiceHelper("haos_adminorgdetail");
    private final HRBaseServiceHelper paramService = new HRBaseServiceHelper("haos_odcconfigparam");
    /**
     * Restricts every version query to rows that are to-be-effective or effective; queryOrgInfo
     * always adds it, so versions in any other status are never used as parents or as the source
     * of level order.
     */
    private static final QFilter STATUS_FILTER = new QFilter("datastatus", "in",
        Arrays.asList(HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()));

    /**
     * Entry point for saving initialized versions. End dates must be filled before versions are
     * compared with parent start dates, because the split logic reads bsled. Versions whose boid
     * has no stored current version in these statuses are dropped by the level-ordered sort and
     * never saved.
     */
    @Override
    public void saveOrgHisVersion(List<DynamicObject> orgHisVerDynList) {
        // A null or empty list only logs and returns; nothing is queried or written.
        if (CollectionUtils.isEmpty(orgHisVerDynList)) {
            logger.error("orgHisVerDynArr,is,null");
            return;
        }
        logger.info("AdminOrgInitHisVerSaveServiceImpl.opSaveOrgHisVer,start.orgHisVerDynArr.length={}", orgHisVerDynList.size());
        long startTime = System.currentTimeMillis();
        // Stored current versions keyed by boid in the query's level order; the key order drives
        // processing order later, and the key set limits which orgs get relationship rows and
        // stored end dates.
        LinkedHashMap<Long, DynamicObject> dbOrgBoDynMap = getOrgBoDynMap(orgHisVerDynList);
        //重组时间区间
        buildHisVerEffEndDate(orgHisVerDynList);
        long hisVerTime = System.currentTimeMillis();
        logger.info("buildHisVerEffEndDate,end,cost={}ms", hisVerTime - startTime);

        // Returns the filled input versions plus any split-off earlier versions, with ids assigned
        // and sorted by bsed.
        List<DynamicObject> allOrgHisVerDynList = buildOrgHisVerInfo(orgHisVerDynList, dbOrgBoDynMap);
        long allOrgTime = System.currentTimeMillis();
        logger.info("buildHisVerEffEndDate,end,allOrgHisVerDynList.size={},cost={}ms", allOrgHisVerDynList.size(), allOrgTime - hisVerTime);

        // Built from the full list, so split-off or detached versions whose parent is 0 contribute
        // no relationship row.
        List<DynamicObject> coopRelDynList = buildCoopRelDynInfo(allOrgHisVerDynList, dbOrgBoDynMap.keySet());
        long coopRelTime = System.currentTimeMillis();
        // This cost, like the next one, is measured from startTime rather than from the previous
        // step.
        logger.info("buildCoopRelDynInfo,end,coopRelDynList.size={},cost={}ms", coopRelDynList.size(), coopRelTime - startTime);

        // Each group keeps the bsed order produced by buildOrgHisVerInfo, which the merge in
        // buildStructInfo re-sorts anyway.
        Map<Long, List<DynamicObject>> boOrgHisVerDynListMap = allOrgHisVerDynList.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("boid")));
        List<DynamicObject> orgStructDynList = buildStructInfo(boOrgHisVerDynListMap, dbOrgBoDynMap.keySet());
        long structTime = System.currentTimeMillis();
        logger.info("buildCoopRelDynInfo,end,orgStructDynList.size={},cost={}ms", orgStructDynList.size(), structTime - startTime);
        //业务表记录
        batchSaveOrgVerInfo(allOrgHisVerDynList, coopRelDynList, orgStructDynList);
        logger.info("AdminOrgInitHisVerSaveServiceImpl.opSaveOrgHisVer,end.allOrgHisVerDynList.size={},cost={}ms", allOrgHisVerDynList.size(), System.currentTimeMillis() - startTime);
    }

    /**
     * 检查并填充历史版本必填字段值
     *
     * @param dbEffOrgBoDynMap 数据库已有合法组织动态对象Map
     * @param hisVerDyn        历史版本动态对象
     */
    private void buildHisVerOtherInfo(
        LinkedHashMap<Long, DynamicObject> dbEffOrgBoDynMap,
        DynamicObject hisVerDyn) {
        // Nothing is filled when the stored map is empty or the version is null.
        if (ObjectUtils.isEmpty(dbEffOrgBoDynMap) || hisVerDyn == null) {
            return;
        }
        int index = hisVerDyn.getInt("index");

        // Callers only pass versions whose boid is a key of this map, because
        // getSortedOrgHisVerDynList filters on it, so orgBoDyn is found.
        DynamicObject orgBoDyn = dbEffOrgBoDynMap.get(hisVerDyn.getLong("boid"));
        // An index of 0 counts as unset and is taken from the stored current version.
        if (index == 0) {
            hisVerDyn.set("index", orgBoDyn.getInt("index"));
        }
        // A missing establishment date falls back to the stored one; a given date is kept.
        Date hisEstablishmentDate = hisVerDyn.getDate("establishmentdate");
        if (hisEstablishmentDate == null) {
            hisVerDyn.set("establishmentdate", orgBoDyn.getDate("establishmentdate"));
        }
        // structnumber is always overwritten from the stored version, so every version of one org
        // ends up with the same value.
        hisVerDyn.set("structnumber", orgBoDyn.getString("structnumber"));
        buildHisDisableDate(hisVerDyn);
    }

    /**
     * Disable-date rule: an empty enable becomes "1" with no disable date; any value other than
     * "1" makes the version disabled from its own bsed; "1" clears the date. For example enable
     * "0" with bsed on day 30 gives disabledate day 30.
     */
    private void buildHisDisableDate(DynamicObject hisVerDyn) {
        String enable = hisVerDyn.getString("enable");
        if (HRStringUtils.isEmpty(enable)) {
            hisVerDyn.set("enable", "1");
            hisVerDyn.set("disabledate", null);
        } else if (!HRStringUtils.equals(hisVerDyn.getString("enable"), "1")) {
            hisVerDyn.set("disabledate", hisVerDyn.getDate("bsed"));
        } else {
            hisVerDyn.set("disabledate", null);
        }
    }

    /**
     * Runs in its own transaction. Any exception marks it for rollback and is rethrown with error
     * code buildTimeSliceHisVerErr. The early returns for empty input leave the transaction
     * unmarked, and finally closes it on every path.
     */
    @Override
    public void recalculatedOrgHisVerStructInfo() {
        logger.info("[orgHisVerTask]recalculatedOrgHisVerStructInfo is start.");
        long startTime = System.currentTimeMillis();
        // requiresNew separates this work from any caller transaction, so a rollback here does not
        // undo the caller's work.
        TXHandle txHandle = TX.requiresNew();
        try {
            /* 1.尚未进行迭代的数据以及对应的上级数据。
             * 三个职能： 一是查询出没有迭代的组织树结构
             * 二是找到这棵树结构的顶级节点
             * 3是找出这棵树结构中所有的子树（即该结构的上级组织） */
            DynamicObject[] structDynArr = getNotInitFinishStructDyn();
            // Nothing unprocessed means nothing to recompute.
            if (ObjectUtils.isEmpty(structDynArr)) {
                logger.error("[orgHisVerTask]structDynArr is null.");
                return;
            }
            List<DynamicObject> notInitStructDynList = Arrays.stream(structDynArr).collect(Collectors.toList());
            // Locals are set to null once a stage no longer needs them so the large intermediate
            // lists can be collected during the long run.
            structDynArr = null;
            /* 2.获取原始组织树结构的结构信息集合（将动态实体转换为前端依赖计算的实体对象） */
            List<HisOrgStructTimelineBean> notInitFinishOrgStructBeanList = getOrgInitStructBeanInfo(notInitStructDynList);
            notInitStructDynList = null;
            // 查询出的该结构中的上级组织节点结构信息
            Set<HisOrgStructTimelineBean> notInitOrgDirectlyParentStruct = getNotInitOrgDirectlyParentStructInfo(notInitFinishOrgStructBeanList);
            // Org ids of the unprocessed trees; used to find descendants that are not themselves
            // in this set.
            Set<Long> notInitOrgIdSet = notInitFinishOrgStructBeanList.stream().map(HisOrgStructTimelineBean::getOrgId).collect(Collectors.toSet());
            // 查询出的该结构中的下级组织节点结构信息
            List<HisOrgStructTimelineBean> notInitAllSubOrgStructBeanList = findNotInitOrgAllSubOrg(notInitOrgIdSet);
            // 本次处理的结构集合中所有组织的结构信息（上级、本身、下级）
            List<HisOrgStructTimelineBean> allNeedComputeStructBeanList = new ArrayList<>(notInitOrgDirectlyParentStruct);
            // The order of additions does not matter because the list is deduplicated next.
            allNeedComputeStructBeanList.addAll(notInitFinishOrgStructBeanList);
            if (!CollectionUtils.isEmpty(notInitAllSubOrgStructBeanList)) {
                allNeedComputeStructBeanList.addAll(notInitAllSubOrgStructBeanList);
            }

            /* 3.将所有需要迭代的组织的结构信息进行去重。
             * 一是减少计算迭代量，提升计算性能，
             * 二是处除数据库中可能确实的多版本结构数据 */
            Set<HisOrgStructTimelineBean> allNeedComputeStructBeanSet = new HashSet<>(allNeedComputeStructBeanList);
            allNeedComputeStructBeanList = new ArrayList<>(allNeedComputeStructBeanSet);
            notInitFinishOrgStructBeanList = null;
            notInitOrgDirectlyParentStruct = null;
            notInitAllSubOrgStructBeanList = null;
            allNeedComputeStructBeanSet = null;
            logger.info("[orgHisVerTask]allNeedComputeStructBeanList size ={}", allNeedComputeStructBeanList.size());
            /* 记录数据库中已经存在的结构vid */
            Set<Long> dbExistIdSet = allNeedComputeStructBeanList.stream().map(HisOrgStructTimelineBean::getVid).collect(Collectors.toSet());

            // 4.计算出时间维度和时间切片的具体内容
            List<LocalDateRange> timelineDateList = buildTimelineDateList(allNeedComputeStructBeanList);

            // 记录每个时间轴时间
            recordTimeLineDateLog(timelineDateList);

            // 5.组织没有统一的截止日期，将其调整为按使用周期进行分组
            Map<LocalDateRange, List<HisOrgStructTimelineBean>> allTimelineHisVerListMap = HisVerDateRangeUtils.buildTimeSliceHisVer(allNeedComputeStructBeanList, timelineDateList);
            allNeedComputeStructBeanList = null;
            // 5.对组织集合进行树结构的合并重组，生成完整的组织结构集合
            Set<Long> polymerizationVidList = new HashSet<>(allTimelineHisVerListMap.size());
            // Throws if any slice contains a cycle, which ends up in the catch block and rolls
            // back.
            List<HisOrgStructTimelineBean> allHisStructBeanList = getAllHisStructBeanList(allTimelineHisVerListMap, polymerizationVidList);
            if (CollectionUtils.isEmpty(allHisStructBeanList)) {
                logger.info("[orgHisVerTask]allHisStructBeanList is null");
                return;
            }
            // 计算出dbExistIdSet和polymerizationVidList中都有的id
            dbExistIdSet.retainAll(polymerizationVidList);
            logger.info("[orgHisVerTask]allHisStructBeanList size={},dbExistIdSet size={},polymerizationVidList size={}",
                    allHisStructBeanList.size(), dbExistIdSet.size(), polymerizationVidList.size());
            polymerizationVidList = null;
            // 6.将 allHisStructList 的数据封装到 DynamicObject 集合中，注意数据库和组织结构详情表的字段映射关系
            List<DynamicObject> allChgStructDynList = buildSaveStructDynList(dbExistIdSet, allHisStructBeanList);
            allHisStructBeanList = null;
            if (CollectionUtils.isEmpty(allChgStructDynList)) {
                logger.error("[orgHisVerTask]allChgStructDynList is null");
                return;
            }
            // From here on the list is non-empty.
            logger.info("[orgHisVerTask]allChgStructDynList.size={}", allChgStructDynList.size());
            // 按配置打印结构信息日志
            recorgAdminorgStructInfoLog(allChgStructDynList);
            long saveStartTime = System.currentTimeMillis();
            // 7.将 allChgStructDynList 写入数据库
            HrApiResponse<TimelineResultInfo> timelineResultInfoHrApiResponse = TimelineServiceHelper.saveTimespans("haos_adminorgstruct",
                    allChgStructDynList.toArray(new DynamicObject[]{}));
            logger.info("[orgHisVerTask]call TimelineServiceHelper.saveTimespans() save data cost={}ms", System.currentTimeMillis() - saveStartTime);
            // A failed response becomes an exception so the catch block rolls the transaction
            // back.
            if (!timelineResultInfoHrApiResponse.isSuccess()) {
                throw new KDBizException(timelineResultInfoHrApiResponse.getErrorMessage());
            }
        } catch (Exception exception) {
            logger.error("[orgHisVerTask]taskSaveOrgStructInfo is exception.", exception);
            txHandle.markRollback();
            // The new exception takes the caught exception's cause, not the exception itself, and
            // carries its message in the ErrorCode.
            throw new KDBizException(exception.getCause(), new ErrorCode("buildTimeSliceHisVerErr", exception.getMessage()));
        } finally {
            logger.info("[orgHisVerTask]taskSaveOrgStructInfo is end,cost={}ms", System.currentTimeMillis() - startTime);
            // Closing in finally ends the transaction whether the run returned early, succeeded or
            // threw.
            txHandle.close();
        }
    }

    /**
     * Turns each org id of a cycle into "id|name|number" and joins them with " -> " in the set's
     * iteration order; ids {7, 9} with names A and B give "7|A|a1 -> 9|B|b1".
     */
    private String getCycleErrTipMsg(Set<String> cycleIdSet, Map<String, DynamicObject> orgMap) {
        return String.join(" -> ", cycleIdSet.stream().map(id -> {
            DynamicObject orgDyn = orgMap.get(id);
            return orgDyn.getString("id") + "|" + orgDyn.getString("name") + "|" + orgDyn.getString("number");
        }).collect(Collectors.toList()));
    }

    /**
     * 记录每个时间轴时间
     * @param timelineDateList
     */
    private void recordTimeLineDateLog(List<LocalDateRange> timelineDateList) {
        // Logs the total first, then the ranges in chunks so no single log line holds the whole
        // list.
        logger.info("[orgHisVerTask]timelineDateList size ={}", timelineDateList.size());
        int batchSize = 200; // 定义每组的数据量
        int totalSize = timelineDateList.size();
        // ceil gives the number of 200-entry batches; 450 ranges give 3 batches covering indexes
        // 0–199, 200–399 and 400–449, logged as batches 1 to 3.
        int totalBatches = (int) Math.ceil((double) totalSize / batchSize);

        for (int batchNum = 0; batchNum < totalBatches; batchNum++) {
            int startIdx = batchNum * batchSize;
            int endIdx = Math.min(startIdx + batchSize, totalSize);
            
            List<LocalDateRange> subTimelineDateList = timelineDateList.subList(startIdx, endIdx);
            logger.info("[orgHisVerTask]TimelineDateList{},data is:{}", batchNum + 1, subTimelineDateList);
        }
    }

    /**
     * 对组织集合进行树结构的合并重组，该集合内的组织关系存在交叉可逆，需要进行排序和规整
     *
     * @param allTimelineHisVerListMap 带有时间轴的组织集合
     * @param polymerizationVidList    集合分组之前的vid
     * @return
     */
    private List<HisOrgStructTimelineBean> getAllHisStructBeanList(Map<LocalDateRange, List<HisOrgStructTimelineBean>> allTimelineHisVerListMap, Set<Long> polymerizationVidList) {
        // Read once per run; it is "1" only when configured so, otherwise "0".
        String outputType = getConfigValByNumber(ORG_INIT_HIS_VER_LOOP_CHECK_LOG);
        // Ids of orgs found in any cycle across all slices, loaded in one query when messages are
        // built.
        Set<String> allOrgIdSet = new LinkedHashSet<>();
        List<HisOrgStructTimelineBean> allHisStructBeanList = new ArrayList<>();
        // Insertion-ordered so cycle messages follow the slice order.
        LinkedHashMap<LocalDateRange, Set<String>> allTimelineHisCycleMap = new LinkedHashMap<>();
        // An explicit iterator lets each slice be removed from the map once processed, releasing
        // its beans.
        for (Iterator<Map.Entry<LocalDateRange, List<HisOrgStructTimelineBean>>> iterator
             = allTimelineHisVerListMap.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<LocalDateRange, List<HisOrgStructTimelineBean>> entry = iterator.next();
            logger.info("[Current LocalDateRange]={}", entry.getKey());
            // 某个时间内全量组织结构
            List<HisOrgStructTimelineBean> beanList = entry.getValue();
            // toMap has no merge function, so an org appearing twice within one slice throws
            // IllegalStateException.
            Map<Long, HisOrgStructTimelineBean> orgIdMappingMap = beanList.stream().collect(Collectors.toMap(HisOrgStructTimelineBean::getOrgId, bean -> bean));
            Set<Long> orgIdSet = orgIdMappingMap.keySet();
            // 非上级的组织（结构树的顶级）
            Set<Long> topNodeIdSet = beanList.stream().filter(bean -> !orgIdSet.contains(bean.getParentBoId())).map(bean -> bean.getOrgId()).collect(Collectors.toSet());
            beanList = null;
            Map<Long, HisOrgStructTimelineBean> curentDateRangeBeanMap = Maps.newHashMapWithExpectedSize(16);
            for (Long topNodeId : topNodeIdSet) {
                HisOrgStructTimelineBean bean = orgIdMappingMap.get(topNodeId);
                curentDateRangeBeanMap.put(topNodeId, bean);
                // Only true roots with parent 0 restart numbering from their own structnumber with
                // sort code "00001"; roots whose parent lies outside the slice keep the long
                // number and sort code they already carry, so their subtree continues that
                // numbering.
                if (bean != null && bean.getParentBoId() == 0L) {
                    bean.setSLN(bean.getStructNumber());
                    bean.setSortCode("00001");
                }
            }
            // 遍历内部顶级元素，递归设置 bean 对象
            checkCycle(orgIdMappingMap, topNodeIdSet, curentDateRangeBeanMap);

            // Leftover nodes mean the slice contains a cycle or nodes hanging below one, since
            // every node of a proper tree would have been reached from a root.
            if (orgIdMappingMap.size() > 0) {
                //存在环路
                try {
                    List<TreeNode> nodes = new ArrayList<>();
                    orgIdMappingMap.values().forEach(bean -> nodes.add(new TreeNode(bean.getOrgId(), bean.getParentBoId())));
                    // detectAllCycles reports cycles by throwing; the message is read as
                    // comma-separated org ids.
                    TreeLayerCalculator.detectAllCycles(nodes);
                } catch (Exception e) {
                    // A message "11,12,13" yields the id set {11, 12, 13}, recorded for this
                    // slice's range.
                    Set<String> cycleIdSet = Arrays.stream(e.getMessage().split(",")).collect(Collectors.toSet());
                    allOrgIdSet.addAll(cycleIdSet);
                    allTimelineHisCycleMap.put(entry.getKey(), cycleIdSet);
                    //此处为了缩减耗时，默认输出1条有环数据的信息，如果需要输出所有有环数据，请打开 ORG_INIT_HIS_VER_LOOP_CHECK_LOG 配置
                    if (HRStringUtils.equals(outputType, "0")) {
                        //对于错误的情况
                        LinkedHashMap<LocalDateRange, String> allTimelineHisCycleErrorTipMap = getAllCycleInfoMap(allTimelineHisCycleMap, allOrgIdSet);
                        // In "0" mode the first slice with a cycle aborts the run with that
                        // slice's range and path; in "1" mode processing continues so all slices'
                        // cycles are collected.
                        throw new KDBizException(
                            String.format("LocalDateRange:%s,org cycle:%s", entry.getKey(), allTimelineHisCycleErrorTipMap.get(entry.getKey())));
                    }
                }
            } else {
                // 5.1.对集合中的组织结构进行聚合归一化
                allHisStructBeanList.addAll(curentDateRangeBeanMap.values());
                curentDateRangeBeanMap = null;
                // Merging runs over everything accumulated so far, so beans of earlier slices with
                // the same long number are folded together with the new ones; the returned list
                // replaces the accumulator.
                allHisStructBeanList = buildPolymerizationStructInfo(allHisStructBeanList, polymerizationVidList);
            }
            // Removing the processed slice keeps memory bounded while later slices are handled.
            iterator.remove();
        }
        //汇总所有时间段的环路信息后统一报错
        if (allTimelineHisCycleMap.size() > 0) {
            //对于错误的情况
            LinkedHashMap<LocalDateRange, String> allTimelineHisCycleErrorTipMap = getAllCycleInfoMap(allTimelineHisCycleMap, allOrgIdSet);
            if (logger.isDebugEnabled()) {
                allTimelineHisCycleErrorTipMap.entrySet().forEach(entry ->
                    logger.debug("[orgHisVerTask]allCycle:LocalDateRange:{},org cycle:{}", entry.getKey(), entry.getValue()));
            }
            //相同的环，只输出一条信息，否则浪费日志资源
            LinkedHashMap<String, String> cylleMap = invertMap(allTimelineHisCycleErrorTipMap);
            // The same cycle text seen in several slices is logged once with all its ranges, then
            // the run fails with a summary message.
            cylleMap.entrySet().forEach(entry ->
                logger.error("[orgHisVerTask]distinctCycle:The organization has a loop is [{}], during the following time period [{}]", entry.getKey(),
                    entry.getValue()));

            throw new KDBizException("The organization has multiple rings, please refer to the monitor error log for detailed information");
        }
        return allHisStructBeanList;
    }

    /**
     * Inverts range→cycle text into cycle text→ranges, keeping first-seen order; {R1:"x", R2:"x",
     * R3:"y"} becomes {"x":"R1&R2", "y":"R3"}.
     */
    public static LinkedHashMap<String, String> invertMap(LinkedHashMap<LocalDateRange, String> originalMap) {
        // 第一部分：将键值对转换为值到键的临时映射
        LinkedHashMap<String, List<LocalDateRange>> tempMap = new LinkedHashMap<>();
        for (Map.Entry<LocalDateRange, String> entry : originalMap.entrySet()) {
            LocalDateRange originalKey = entry.getKey();
            String originalValue = entry.getValue();
            tempMap.computeIfAbsent(originalValue, k -> new ArrayList<>()).add(originalKey);
        }

        // 第二部分：将临时映射转换为 LinkedHashMap，其中值为原始键的列表
        LinkedHashMap<String, String> resultMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<LocalDateRange>> entry : tempMap.entrySet()) {
            String invertedKey = entry.getKey();
            List<LocalDateRange> keysList = entry.getValue();
            // 将列表中的元素转换为字符串并用&连接
            resultMap.put(invertedKey, String.join("&", keysList.stream().map(LocalDateRange::toString).collect(Collectors.toList())));
        }

        return resultMap;
    }

    private LinkedHashMap<LocalDateRange, String> getAllCycleInfoMap(
            LinkedHashMap<LocalDateRange, Set<String>> allTimelineHisCycleMap, Set<String> allOrgIdSet) {
        // One query for every org id involved in any cycle; the ids come as strings from the
        // exception message, so Long.valueOf throws NumberFormatException on a non-numeric token.
        DynamicObjectCollection orgDys = orgService.queryOriginalCollection("id,number,name",
            new QFilter("id", "in", allOrgIdSet.stream().map(id -> Long.valueOf(id)).collect(Collectors.toSet())).toArray());

        // Keyed by the id as a string to match the parsed ids; duplicate ids keep the later row.
        Map<String, DynamicObject> orgMap = orgDys.stream().collect(Collectors.toMap(dyc -> dyc.getString("id"), dyc -> dyc, (k1, k2) -> k2));

        LinkedHashMap<LocalDateRange, String> allTimelineHisCycleErrorTipMap = new LinkedHashMap<>();
        allTimelineHisCycleMap.entrySet().forEach(entry -> {
            allTimelineHisCycleErrorTipMap.put(entry.getKey(), getCycleErrTipMsg(entry.getValue(), orgMap));
        });

        return allTimelineHisCycleErrorTipMap;
    }


    /**
     * 检查映射关系中的环
     *
     * @param orgIdMappingMap     映射关系
     * @param topNodeIdSet
     * @param curentDateRangeBeanMap
     */
    private void checkCycle(Map<Long, HisOrgStructTimelineBean> orgIdMappingMap,
        Set<Long> topNodeIdSet, Map<Long, HisOrgStructTimelineBean> curentDateRangeBeanMap) {
        // Depth-first numbering: for each parent the children, meaning remaining beans whose
        // parent id equals it, are numbered in stream order and then recursed into as the next
        // parent set.
        topNodeIdSet.forEach(topNodeId -> {
            // A node already removed was reached before and is skipped, so no node is numbered
            // twice.
            if (!orgIdMappingMap.containsKey(topNodeId)) {
                return;
            }
            // Removing the node marks it visited and shrinks the candidates scanned for the next
            // level.
            HisOrgStructTimelineBean topNodeBean = orgIdMappingMap.remove(topNodeId);
            String parentSLN = topNodeBean.getSLN();
            String parentSortCode = topNodeBean.getSortCode();
            // 下级节点的集合
            Set<Long> currentNodeIdSet = new HashSet<>();
            // Counter per parent, so the first child gets 1, the second 2, and so on.
            AtomicInteger sortCode = new AtomicInteger();
            // orgIdMappingMap.values():逐渐减少元素数量
            // 找到该树中结构中的第一级下级节点，并进行排序
            orgIdMappingMap.values().stream()
                .filter(bean -> bean.getParentBoId() == topNodeId)
                .forEach(bean -> {
                    currentNodeIdSet.add(bean.getOrgId());
                    // A parent long number "100" and child structnumber "205" give "100!205" and
                    // level 2; with parent sort code "00001", the first child's code is "00001!"
                    // plus 1 padded by fillIndexWithZero.
                    String childSLN = parentSLN + "!" + bean.getStructNumber();
                    bean.setSLN(childSLN);
                    bean.setLevel(childSLN.split("!").length);
                    bean.setSortCode(parentSortCode + "!" + AdminOrgHisServiceHelper.fillIndexWithZero(sortCode.incrementAndGet() + ""));
                    curentDateRangeBeanMap.put(bean.getOrgId(), bean);
                });
            if (CollectionUtils.isNotEmpty(currentNodeIdSet)) {
                // 递归，有下级
                checkCycle(orgIdMappingMap, currentNodeIdSet, curentDateRangeBeanMap);
            } else {
                // 无下级
                curentDateRangeBeanMap.get(topNodeId).setLeaf(true);
            }
        });
    }

    private void recorgAdminorgStructInfoLog(List<DynamicObject> allChgStructDynList) {
        String outputType = getConfigValByNumber("orgInitHisVerStructInfoLog");

        // Dumps only when config orgInitHisVerStructInfoLog is "1"; errors are logged and
        // swallowed so the dump never stops the save.
        if (HRStringUtils.equals(outputType, "1")) {
            try {
                // Groups rows by org in first-seen order and sorts each org's rows by startdate so
                // the log reads as a timeline.
                LinkedHashMap<Long, List<DynamicObject>> allChgStructDynListMap = allChgStructDynList.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("adminorg.id"), LinkedHashMap::new, Collectors.collectingAndThen(Collectors.toList(), list -> list.stream().sorted(Comparator.comparing(dyn -> dyn.getDate("startdate"))).collect(Collectors.toList()))));
                allChgStructDynListMap.entrySet().forEach(entry -> {
                    Long orgId = entry.getKey();
                    List<DynamicObject> structList = entry.getValue();
                    StringBuilder sb = new StringBuilder("[orgHisVerTask]orgId:").append(orgId).append("\n").append("structList[").append("\n");

                    StringBuilder structListSb = new StringBuilder();

                    structList.forEach(struct -> {
                        structListSb.append("id").append("=").append(struct.get("id")).append(",");
                        structListSb.append("adminorg.id").append("=").append(struct.get("adminorg.id")).append(",");
                        structListSb.append("parentorg.id").append("=").append(struct.get("parentorg.id")).append(",");
                        structListSb.append("structlongnumber").append("=").append(struct.get("structlongnumber")).append(",");
                        structListSb.append("startdate").append("=").append(HRDateTimeUtils.getDateStrWithoutMin(struct.getDate("startdate"))).append(",");
                        structListSb.append("enddate").append("=").append(HRDateTimeUtils.getDateStrWithoutMin(struct.getDate("enddate"))).append(",");
                        structListSb.append("sortcode").append("=").append(struct.get("sortcode")).append(",");
                        structListSb.append("level").append("=").append(struct.get("level")).append(",");
                        structListSb.append("iscurrentdata").append("=").append(struct.get("iscurrentdata")).append(",");
                        structListSb.append("\n");
                    });
                    sb.append(structListSb).append("]");
                    logger.info(sb.toString());
                });
            } catch (Exception e) {
                logger.error("[orgHisVerTask]recorgAdminorgStructInfoDebugLog error. error is:", e);
            }
        }
    }

    /**
     * Reads the first config row with this number and returns "1" only when its value is exactly
     * "1", otherwise "0", including when no row exists.
     */
    private String getConfigValByNumber(String orgInitHisVerStructInfoLog) {
        String outputType = "0";
        DynamicObject[] paramArr = paramService.queryOriginalArray("value", new QFilter("number", EQUAL, orgInitHisVerStructInfoLog).toArray());
        if (!ObjectUtils.isEmpty(paramArr)) {
            if (HRStringUtils.equals(paramArr[0].getString("value"), "1")) {
                outputType = paramArr[0].getString("value");
            }
        }
        return outputType;
    }

    /**
     * Converts merged beans to structure rows. The first set holds stored vids that survived
     * merging; those rows are loaded and reused, while beans without a stored row get a new row
     * from buildStructDyn with the bean's merged range. A reused row keeps its stored dates and
     * only the fields set below change.
     */
    private List<DynamicObject> buildSaveStructDynList(Set<Long> polymerizationVidList, List<HisOrgStructTimelineBean> allPolymerizationStructList) {
        if (CollectionUtils.isEmpty(allPolymerizationStructList)) {
            return new ArrayList<>();
        }
        List<DynamicObject> allChgStructDynList =
            Lists.newArrayListWithExpectedSize(polymerizationVidList.size());
        DynamicObject[] dbStructDynArr = structService.loadDynamicObjectArray(polymerizationVidList.toArray());

        // 数据库进行迭代的数据
        Map<Long, DynamicObject> dbStructIdVsDynMap =
            Arrays.stream(dbStructDynArr).parallel()
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn,
                    (key1, key2) -> key1, HashMap::new));
        allPolymerizationStructList.stream()
            .forEach(bean -> {
                DynamicObject structDyn = dbStructIdVsDynMap.get(bean.getVid());
                if (structDyn == null) {
                    Date startDate = TimeConvertUtil.localDate2Date(bean.getEffectRange().getStart());
                    Date endDate = TimeConvertUtil.localDate2Date(bean.getEffectRange().getEnd());
                    structDyn = buildStructDyn(bean.getOrgId(), bean.getParentBoId(), startDate, endDate);
                }
                structDyn.set("isleaf", bean.getLeaf());
                structDyn.set("structlongnumber", bean.getSLN());
                structDyn.set("sortcode", bean.getSortCode());
                structDyn.set("level", bean.getLevel());
                // The id is always the bean's vid, so a new row takes the vid the bean came from.
                structDyn.set("id", bean.getVid());
                // Marks the row with initdatasource "1", the same value used to select initialized
                // orgs.
                structDyn.set("initdatasource", "1");
                allChgStructDynList.add(structDyn);
            });
        return allChgStructDynList;
    }

    /**
     * 尚未进行迭代的数据
     *
     * @return
     */
    private DynamicObject[] getNotInitFinishStructDyn() {
        // Unprocessed means structlongnumber is null or a single space.
        QFilter unprocessedStructFilter = new QFilter("structlongnumber", "is null", null);
        unprocessedStructFilter.or(new QFilter("structlongnumber", EQUAL, " "));
        //组织初始化的组织调整方案
        QFilter structProjectQFilter = new QFilter("structproject.id", EQUAL, AdminOrgConstants.ADMINORG_STRUCT);
        // Picks unprocessed rows only of orgs with initdatasource "1" in the ADMINORG_STRUCT
        // project.
        DynamicObject[] structDynArr = structService.queryOriginalArray(ORG_STRUCT_SELECT_FIELDS,
            new QFilter[]{unprocessedStructFilter, new QFilter("adminorg.initdatasource", EQUAL, "1"), structProjectQFilter});
        if (ObjectUtils.isEmpty(structDynArr)) {
            // Returns null rather than an empty array; the caller checks with ObjectUtils.isEmpty.
            return null;
        }
        Set<Long> orgIdSet = Arrays.stream(structDynArr).map(dyn ->
            dyn.getLong("adminorg.id")).collect(Collectors.toSet());

        // The second query reloads every row of those orgs in that project, processed or not,
        // ordered by startdate, so each tree is computed with its full history.
        QFilter qFilter = new QFilter("adminorg.id", "in", orgIdSet);
        // 组织结构集合
        return
            structService.queryOriginalArray(ORG_STRUCT_SELECT_FIELDS,
                new QFilter[]{qFilter, structProjectQFilter}, "startdate");
    }

    /**
     * 本次计算的数据用户的上级结构数据
     *
     * @param notInitFinishOrgStructBeanList
     * @return
     */
    private Set<HisOrgStructTimelineBean> getNotInitOrgDirectlyParentStructInfo(List<HisOrgStructTimelineBean> notInitFinishOrgStructBeanList) {
        // Collects stored rows of the nearest ancestors outside the processed set, converted to
        // beans; empty input gives an empty set.
        Set<HisOrgStructTimelineBean> notInitOrgOfDirectlyParentStructInfoSet = new HashSet<>(16);
        if (CollectionUtils.isEmpty(notInitFinishOrgStructBeanList)) {
            return notInitOrgOfDirectlyParentStructInfoSet;
        }
        // 所有需要迭代的组织的上级组织
        Set<DynamicObject> allCorrectDirectlyParentOrgSet = new HashSet<>(16);
        Set<Long> notInitFinishOrgParentIdSet = new HashSet<>(16);
        Set<Long> notInitFinishOrgIdSet = new HashSet<>(16);
        // 获取本次树中所有的组织主键、父级主键
        notInitFinishOrgStructBeanList.forEach(bean -> {
            notInitFinishOrgParentIdSet.add(bean.getParentBoId());
            notInitFinishOrgIdSet.add(bean.getOrgId());
        });
        // 赋值 allCorrectDirectlyParentOrgSet = 某个组织的数据
        buildOrgOfCorrectDirectlyParentStructInfo(notInitFinishOrgIdSet, notInitFinishOrgParentIdSet, allCorrectDirectlyParentOrgSet, 1);
        // The set goes through a list so the same conversion as for processed rows is used.
        List<HisOrgStructTimelineBean> orgInitStructBeanInfo = getOrgInitStructBeanInfo(new ArrayList<>(allCorrectDirectlyParentOrgSet));
        return new HashSet<>(orgInitStructBeanInfo);
    }

    /**
     * 递归生成上级结构数据
     *
     * @param notInitFinishOrgIdSet  当前{爷爷、父亲}
     * @param notInitFinishOrgParentIdSet 上级角色{父亲、爸爸}
     * @param allCorrectDirectlyParentOrgSet 上上级角色{父亲}
     * @param recursionDepth
     */
    private void buildOrgOfCorrectDirectlyParentStructInfo(Set<Long> notInitFinishOrgIdSet,
            Set<Long> notInitFinishOrgParentIdSet, Set<DynamicObject> allCorrectDirectlyParentOrgSet, int recursionDepth) {
        // Walks upward one level per call. Rows of the current parent ids are queried; a row of an
        // org that is itself being processed sends that org's parent to the next call, any other
        // row is kept as an ancestor. With processed orgs {3, 4}, 4 under 3 and 3 under 1, org 1's
        // rows are kept and org 3's rows pass 1 on, where it is found again and later deduplicated
        // as beans.
        if (CollectionUtils.isEmpty(notInitFinishOrgParentIdSet) || recursionDepth > RECURSION_DEPTH_MAX) {
            return;
        }
        QFilter qFilter = new QFilter("adminorg.id", "in", notInitFinishOrgParentIdSet);
        QFilter structProjectQFilter = new QFilter("structproject.id", EQUAL, AdminOrgConstants.ADMINORG_STRUCT);
        DynamicObject[] notInitOrgDirectlyParentStructDynArr = structService.queryOriginalArray(ORG_STRUCT_SELECT_FIELDS, new QFilter[]{qFilter, structProjectQFilter});
        if (ObjectUtils.isEmpty(notInitOrgDirectlyParentStructDynArr)) {
            return;
        }
        // 爷爷、父亲、爸爸
        Set<Long> needQueryDirectlyParentOrgIdSet = new HashSet<>(16);
        for (DynamicObject timelineStructDyn : notInitOrgDirectlyParentStructDynArr) {
            long orgId = timelineStructDyn.getLong("adminorg.id");
            // 本次需要计算的组织不再算作上级。爷爷、父亲
            if (notInitFinishOrgIdSet.contains(orgId)) {
                // 记录本次查询的上级结构数据的上级Id 父亲、爸爸
                needQueryDirectlyParentOrgIdSet.add(timelineStructDyn.getLong("parentorg.id"));
            } else {
                // 父亲
                allCorrectDirectlyParentOrgSet.add(timelineStructDyn);
            }
        }
        // Stops when none of the fetched rows belonged to a processed org.
        if (CollectionUtils.isEmpty(needQueryDirectlyParentOrgIdSet)) {
            return;
        }
        // 递归
        recursionDepth++;
        buildOrgOfCorrectDirectlyParentStructInfo(notInitFinishOrgIdSet, needQueryDirectlyParentOrgIdSet, allCorrectDirectlyParentOrgSet, recursionDepth);
    }

    /**
     * 转换集合对象、主要用于数据库对象转换为DTO对象
     *
     * @param structDynList
     * @return
     */
    private List<HisOrgStructTimelineBean> getOrgInitStructBeanInfo(List<DynamicObject> structDynList) {
        // Null or empty input gives a new empty list.
        if (ObjectUtils.isEmpty(structDynList)) {
            return new ArrayList<>();
        }
        List<HisOrgStructTimelineBean> hisOrgStructBeanList = Lists.newArrayListWithExpectedSize(structDynList.size());
        for (DynamicObject timelineStructDyn : structDynList) {
            // Each bean carries vid, org id, parent id, the [startdate, enddate] range and the
            // org's structnumber; stored long number and sort code are copied so roots whose
            // parent lies outside a slice keep them.
            HisOrgStructTimelineBean hisStructBean = new HisOrgStructTimelineBean(timelineStructDyn.getLong("id"),
                timelineStructDyn.getLong("adminorg.id"), timelineStructDyn.getLong("parentorg.id"),
                LocalDateRange.of(timelineStructDyn.getDate("startdate"), timelineStructDyn.getDate("enddate")),
                timelineStructDyn.getString("adminorg.structnumber"));
            hisStructBean.setSLN(timelineStructDyn.getString("structlongnumber"));
            hisStructBean.setSortCode(timelineStructDyn.getString("sortcode"));
            hisOrgStructBeanList.add(hisStructBean);
        }
        return hisOrgStructBeanList;
    }

    /**
     * 更新某个时间的树，其内部的时间数据
     *
     * @param allChgStructList
     * @param polymerizationVidList
     * @return
     */
    private List<HisOrgStructTimelineBean> buildPolymerizationStructInfo(
        List<HisOrgStructTimelineBean> allChgStructList, Set<Long> polymerizationVidList) {
        // Folds beans with the same long number into one. After sorting by start, the earliest
        // bean is kept and stretched from its start to the end of the bean that starts last, and
        // its vid is recorded. SLN "100!205" in ranges [d1,d5] and [d6,d9] gives one bean [d1,d9]
        // with the first bean's vid. Beans with an empty long number are dropped.
        List<HisOrgStructTimelineBean> allPolymerizationStructList = new ArrayList<>(allChgStructList.size());
        if (CollectionUtils.isEmpty(allChgStructList)) {
            return allPolymerizationStructList;
        }
        Map<String, List<HisOrgStructTimelineBean>> allArchitecturalRelMap =
            allChgStructList.stream().filter(bean -> HRStringUtils.isNotEmpty(bean.getSLN()))
                .collect(Collectors.groupingBy(HisOrgStructTimelineBean::getSLN, Collectors.toCollection(() -> new ArrayList<HisOrgStructTimelineBean>(10))));
        allArchitecturalRelMap.entrySet().stream().forEach(entry -> {
            List<HisOrgStructTimelineBean> beanList = entry.getValue();
            if (CollectionUtils.isEmpty(beanList)) {
                return;
            }
            // Sorting by start makes get(0) the earliest and the last element the latest-starting
            // bean.
            beanList.sort(Comparator.comparing(bean -> bean.getEffectRange().getStart()));
            HisOrgStructTimelineBean structBean = beanList.get(0);
            LocalDateRange newDateRange = LocalDateRange.of(structBean.getEffectRange().getStart(),
                beanList.get(beanList.size() - 1).getEffectRange().getEnd());
            structBean.setEffectRange(newDateRange);
            allPolymerizationStructList.add(structBean);
            polymerizationVidList.add(structBean.getVid());
            beanList = null;
        });
        allArchitecturalRelMap = null;
        return allPolymerizationStructList;
    }

    /**
     * 本次需要计算的节点 下级结构数据
     *
     * @param notInitOrgIdSet
     * @return
     */
    private List<HisOrgStructTimelineBean> findNotInitOrgAllSubOrg(Set<Long> notInitOrgIdSet) {
        List<DynamicObject> allSubStructDynList = new ArrayList<>(10);
        queryOrgAllSubStructDynInfo(notInitOrgIdSet, allSubStructDynList, 1);
        return getOrgInitStructBeanInfo(allSubStructDynList);
    }

    /**
     * Walks downward: fetches rows whose parent is in the current set and whose org is not; the
     * orgs found become the parent set of the next call. Stops when nothing is found or the depth
     * passes 50.
     */
    private void queryOrgAllSubStructDynInfo(Set<Long> notInitOrgIdSet, List<DynamicObject> allSubStructDynList, int recursionDepth) {
        if (CollectionUtils.isEmpty(notInitOrgIdSet) || recursionDepth > RECURSION_DEPTH_MAX) {
            return;
        }
        QFilter qFilter = new QFilter("parentorg.id", "in", notInitOrgIdSet);
        qFilter.and(new QFilter("adminorg.id", "not in", notInitOrgIdSet));
        QFilter structProjectQFilter = new QFilter("structproject.id", EQUAL, AdminOrgConstants.ADMINORG_STRUCT);
        DynamicObject[] structTimelineDynArr = structService.queryOriginalArray(ORG_STRUCT_SELECT_FIELDS,
            new QFilter[]{qFilter, structProjectQFilter});
        if (ObjectUtils.isEmpty(structTimelineDynArr)) {
            return;
        }
        Set<Long> orgIdSet = new HashSet<>(16);
        for (DynamicObject structTimelineDyn : structTimelineDynArr) {
            long orgId = structTimelineDyn.getLong("adminorg.id");
            if (!notInitOrgIdSet.contains(orgId)) {
                orgIdSet.add(orgId);
                allSubStructDynList.add(structTimelineDyn);
            }
        }
        // Depth grows per level, not per row.
        recursionDepth++;
        queryOrgAllSubStructDynInfo(orgIdSet, allSubStructDynList, recursionDepth);
    }

    /**
     * 生成涉及具体的时间切片，用于标识组织变化的时间段
     *
     * @param hisStructBeanList
     * @return
     */
    private List<LocalDateRange> buildTimelineDateList(List<HisOrgStructTimelineBean> hisStructBeanList) {
        // Empty input gives an immutable empty list.
        if (CollectionUtils.isEmpty(hisStructBeanList)) {
            return Collections.emptyList();
        }
        // 5.有具体时间的数据
        List<LocalDateRange> allDateRangeList = Lists.newArrayListWithExpectedSize(hisStructBeanList.size());
        hisStructBeanList.forEach(hisStructBean -> allDateRangeList.add(LocalDateRange.of(
            hisStructBean.getEffectRange().getStart(), hisStructBean.getEffectRange().getEnd())));
        // generateDateRanges derives slice ranges from all bean ranges; the set removes repeats
        // and the sort orders them by start.
        Set<LocalDateRange> localDateRangeSet =
            new HashSet<>(HisVerDateRangeUtils.generateDateRanges(allDateRangeList));
        List<LocalDateRange> localDateRangeList =
            localDateRangeSet.stream().sorted(Comparator.comparing(LocalDateRange::getStart)).collect(Collectors.toList());
        return localDateRangeList;
    }

    /**
     * 构造初始化结构数据
     *
     * @param boOrgHisVerDynListMap
     * @param boIdSet
     * @return
     */
    private List<DynamicObject> buildStructInfo(Map<Long, List<DynamicObject>> boOrgHisVerDynListMap, Set<Long> boIdSet) {
        // Creates one structure row per version from its parent, bsed, bsled, index and creator,
        // then sorts each org's rows by start and merges neighbours with the same parent.
        List<DynamicObject> orgStructDynList = Lists.newArrayListWithExpectedSize(boOrgHisVerDynListMap.size());
        if (ObjectUtils.isEmpty(boOrgHisVerDynListMap)) {
            return orgStructDynList;
        }
        for (Map.Entry<Long, List<DynamicObject>> boOrgHisVerEntry : boOrgHisVerDynListMap.entrySet()) {
            Long boId = boOrgHisVerEntry.getKey();
            List<DynamicObject> boOrgHisVerDynList = boOrgHisVerEntry.getValue();
            if (CollectionUtils.isEmpty(boOrgHisVerDynList)) {
                continue;
            }
            for (DynamicObject hisDyn : boOrgHisVerDynList) {
                Date structStartDate = hisDyn.getDate("bsed");
                Date structEndDate = hisDyn.getDate("bsled");
                DynamicObject structDyn = buildStructDyn(boId, hisDyn.getLong("parentorg.id"),
                    structStartDate, structEndDate);
                structDyn.set("index", hisDyn.get("index"));
                structDyn.set("creator", hisDyn.get("creator"));
                orgStructDynList.add(structDyn);
            }
        }
        logger.info("buildStructInfo,orgStructDynList.size={}", orgStructDynList.size());
        // LinkedHashMap keeps orgs in first-seen order; each list is a fresh sorted list that
        // polymerizationOrgStructInfo then shrinks in place.
        LinkedHashMap<Long, List<DynamicObject>> orgStructDynListMap = orgStructDynList.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("adminorg.id"), LinkedHashMap::new,
            Collectors.collectingAndThen(Collectors.toList(), list -> list.stream().sorted(Comparator.comparing(dyn -> dyn.getDate("startdate"))).collect(Collectors.toList()))));

        orgStructDynListMap.forEach((boId, structDynList) -> {
            polymerizationOrgStructInfo(structDynList);
        });
        // Flattening after the merge gives the final rows grouped by org.
        List<DynamicObject> orgStructNewList = orgStructDynListMap.values().stream().flatMap(List::stream).collect(Collectors.toList());
        logger.info("buildStructInfo.polymerizationOrgStructInfo,orgStructDynList.size={}", orgStructNewList.size());
        return orgStructNewList;
    }

    /**
     * Merges runs of consecutive rows with the same parent, walking backward; the list must be
     * sorted by startdate. Rows r0(parent 5, d1–d3), r1(5, d4–d6), r2(7, d7–): at r1 the parents
     * differ, so r1 becomes the reference; at r0 they match, so r1 takes start d1 and r0 is
     * removed. Result: r1(5, d1–d6), r2(7, d7–).
     */
    private void polymerizationOrgStructInfo(List<DynamicObject> orgStructDynList) {
        if (CollectionUtils.isEmpty(orgStructDynList) || orgStructDynList.size() < 1) {
            return;
        }
        DynamicObject lastHisDyn = orgStructDynList.get(orgStructDynList.size() - 1);
        for (int i = orgStructDynList.size() - 2; i >= 0; i--) {
            DynamicObject preHisDyn = orgStructDynList.get(i);
            long preHisParentBoId = preHisDyn.getLong("parentorg.id");
            long nextHisParentBoId = lastHisDyn.getLong("parentorg.id");
            if (preHisParentBoId == nextHisParentBoId) {
                lastHisDyn.set("startdate", preHisDyn.getDate("startdate"));
                orgStructDynList.remove(preHisDyn);
            } else {
                lastHisDyn = preHisDyn;
            }
        }
    }

    /**
     * Same backward merge for relationship rows keyed on cooporgteam.id; the kept row takes the
     * earlier row's start and keeps its own end date. Needs rows sorted by startdate, which
     * buildCoopRelDynInfo does.
     */
    private void polymerizationOrgCoopRel(List<DynamicObject> coopRelDynList) {
        //聚合组织主体关系数据
        if (coopRelDynList.size() < 1) {
            return;
        }
        DynamicObject lastCoopRelDyn = coopRelDynList.get(coopRelDynList.size() - 1);
        for (int i = coopRelDynList.size() - 2; i >= 0; i--) {
            DynamicObject preCoopRelDyn = coopRelDynList.get(i);
            long lastCoopOrgBoId = lastCoopRelDyn.getLong("cooporgteam.id");
            long preCoopOrgBoId = preCoopRelDyn.getLong("cooporgteam.id");
            Date preStartDate = preCoopRelDyn.getDate("startdate");
            if (preCoopOrgBoId == lastCoopOrgBoId) {
                lastCoopRelDyn.set("startdate", preStartDate);
                coopRelDynList.remove(preCoopRelDyn);
            } else {
                lastCoopRelDyn = preCoopRelDyn;
            }
        }
    }

    /**
     * Builds an unsaved structure row: adminorg and parentorg are empty org rows carrying only
     * ids, the dates are as given, isroot is false, otclassify is fixed to id 1010 and the project
     * is ADMINORG_STRUCT. A parent id of 0 yields a parent reference with id 0. Synchronized on
     * this service instance.
     */
    private synchronized DynamicObject buildStructDyn(Long boId, long orgParentBoId, Date structStartDate, Date structEndDate) {
        DynamicObject structDyn = structService.generateEmptyDynamicObject();
        DynamicObject orgDyn = orgService.generateEmptyDynamicObject();
        orgDyn.set("id", boId);
        structDyn.set("adminorg", orgDyn);

        DynamicObject parentDyn = orgService.generateEmptyDynamicObject();
        parentDyn.set("id", orgParentBoId);
        structDyn.set("parentorg", parentDyn);

        structDyn.set("startdate", structStartDate);
        structDyn.set("enddate", structEndDate);
        structDyn.set("isroot", Boolean.FALSE);

        DynamicObject otClassifyDyn = otClassifyService.generateEmptyDynamicObject();
        otClassifyDyn.set("id", 1010L);
        structDyn.set("otclassify", otClassifyDyn);

        DynamicObject projectDyn = projectService.generateEmptyDynamicObject();
        projectDyn.set("id", AdminOrgConstants.ADMINORG_STRUCT);
        structDyn.set("structproject", projectDyn);
        return structDyn;
    }

    /**
     * 更新受影响的组织相关数据
     *
     * @param allOrgHisVerDynList 组织历史版本
     * @param coopRelDynList      合作关系历史版本
     * @param orgStructDynList    结构数据
     */
    private void batchSaveOrgVerInfo(List<DynamicObject> allOrgHisVerDynList,
            List<DynamicObject> coopRelDynList, List<DynamicObject> orgStructDynList) {
        // Saves versions first; if the history API reports errors with a non-empty failure map, it
        // throws with the map as JSON before any timeline is saved. An error flag with an empty
        // map does not stop the save.
        if (CollectionUtils.isEmpty(allOrgHisVerDynList)) {
            logger.error("AdminOrgInitHisVerSaveServiceImpl.saveOrgVerInfo,allOrgHisVerDynList.is.empty.");
            return;
        }
        logger.info("opSaveOrgVerInfo,start,allOrgHisVerDynList.size={}, coopRelDynList.size={},orgStructDynList.size={}.",
            allOrgHisVerDynList.size(), coopRelDynList.size(), orgStructDynList.size());
        long startTime = System.currentTimeMillis();
        HisModelAPIService hisModelAPIService = new HisModelAPIService();
        // All versions go into one history parameter for haos_adminorgdetail.
        HisCreateVersionParam hisCreateVersionParam = HisModelHelper.buildOneHisParam("haos_adminorgdetail", allOrgHisVerDynList);
        HisCreateVersionReturnData dataVersions = hisModelAPIService.createDataVersions(hisCreateVersionParam);
        if (dataVersions.hasError()) {
            Map<Long, List<String>> failMsg = dataVersions.getFailMsg();
            if (!ObjectUtils.isEmpty(failMsg)) {
                throw new KDBizException(JSONObject.toJSONString(failMsg));
            }
        }
        if (CollectionUtils.isNotEmpty(coopRelDynList)) {
            // Relationship rows are saved only when present; structure rows are always passed,
            // even as an empty array.
            TimeLineHelper.saveTimelineDys("haos_orgteamcooprel", coopRelDynList.toArray(new DynamicObject[]{}));
        }
        TimeLineHelper.saveTimelineDys("haos_adminorgstruct", orgStructDynList.toArray(new DynamicObject[]{}));
        logger.info("opSaveOrgVerInfo,end,allOrgHisVerDynList.size={},cost={}ms", allOrgHisVerDynList.size(), System.currentTimeMillis() - startTime);
    }

    /**
     * Creates one relationship row of type 1010 per version with a non-zero parent, linking the
     * version's boid to its parent over bsed–bsled. Rows are grouped by org, sorted, merged and
     * then given stored end dates where the team matches.
     */
    private List<DynamicObject> buildCoopRelDynInfo(List<DynamicObject> allOrgHisVerDynList, Set<Long> orgBoIdSet) {
        if (CollectionUtils.isEmpty(allOrgHisVerDynList) || CollectionUtils.isEmpty(orgBoIdSet)) {
            return new ArrayList<>();
        }
        List<DynamicObject> coopRelDynList = new ArrayList<>(10);
        allOrgHisVerDynList.stream()
            .filter(dyn -> dyn.getLong("parentorg.id") != 0)
            .forEach(orgHisDyn -> {
                DynamicObject orgHisCoopRelDyn = coopRelService.generateEmptyDynamicObject();
                DynamicObject orgDyn = orgTeamService.generateEmptyDynamicObject();
                orgDyn.set("id", orgHisDyn.getLong("boid"));
                orgHisCoopRelDyn.set("org", orgDyn);

                DynamicObject coopOrgTeamDyn = orgTeamService.generateEmptyDynamicObject();
                coopOrgTeamDyn.set("id", orgHisDyn.getLong("parentorg.id"));
                orgHisCoopRelDyn.set("cooporgteam", coopOrgTeamDyn);

                orgHisCoopRelDyn.set("coopreltype", AdminOrgDetailConstants.COOPREL_TYPE_SUBORDINATION);
                orgHisCoopRelDyn.set("startdate", orgHisDyn.getDate("bsed"));
                orgHisCoopRelDyn.set("enddate", orgHisDyn.getDate("bsled"));
                orgHisCoopRelDyn.set("creator", orgHisDyn.get("creator"));
                coopRelDynList.add(orgHisCoopRelDyn);
            });
        logger.info("buildCoopRelDynInfo,coopRelDynList.size={}", coopRelDynList.size());
        LinkedHashMap<Long, List<DynamicObject>> coopRelDynListMap = coopRelDynList.stream().collect(Collectors.groupingBy(dyn -> dyn.getDynamicObject("org").getLong("id"), LinkedHashMap::new,
            Collectors.collectingAndThen(Collectors.toList(), list -> list.stream().sorted(Comparator.comparing(dyn -> dyn.getDate("startdate"))).collect(Collectors.toList()))));

        // Stored relationship rows of type 1010 for these orgs, one kept per org; on duplicates
        // the merge function keeps the row whose startdate is later.
        DynamicObject[] dbCoopRelDynArr = coopRelService.queryOriginalArray(ORG_COOP_REL_SELECT_FIELDS,
            new QFilter[]{new QFilter("org.id", "in", orgBoIdSet).and("coopreltype.id", EQUAL, AdminOrgDetailConstants.COOPREL_TYPE_SUBORDINATION)});
        Map<Long, DynamicObject> dbCoopRelDynMap =
            Arrays.stream(dbCoopRelDynArr).collect(Collectors.toMap(coopRelDyn -> coopRelDyn.getLong("org.id"),
                Function.identity(), (d1, d2) -> d1.getDate("startdate").after(d2.getDate("startdate")) ? d1 : d2));
        // Merge first so that only the last remaining row per org is compared with the stored row.
        coopRelDynListMap.forEach((orgBoId, coopRelDycSubList) -> {
            polymerizationOrgCoopRel(coopRelDycSubList);
            buildLastCoopRelDynEndDate(orgBoIdSet, coopRelDycSubList, dbCoopRelDynMap);
        });
        List<DynamicObject> coopRelDynNewList = coopRelDynListMap.values().stream().flatMap(List::stream).collect(Collectors.toList());
        logger.info("buildCoopRelDynInfo.polymerizationOrgCoopRel,coopRelDynList.size={}", coopRelDynNewList.size());
        return coopRelDynNewList;
    }

    /**
     * If the stored row for the org points to the same parent team as the last generated row, that
     * row takes the stored end date; with a different team or no stored row the generated end date
     * stays. The list is never empty because it comes from groupingBy.
     */
    private void buildLastCoopRelDynEndDate(Set<Long> orgBoIdSet, List<DynamicObject> coopRelDynList,
        Map<Long, DynamicObject> dbCoopRelDynMap) {
        DynamicObject lastCoopRelDyn = coopRelDynList.get(coopRelDynList.size() - 1);
        long coopTeamBoId = lastCoopRelDyn.getLong("cooporgteam.id");
        DynamicObject dbLastCoopRelDyn = dbCoopRelDynMap.get(lastCoopRelDyn.getLong("org.id"));
        if (ObjectUtils.isEmpty(dbLastCoopRelDyn)) {
            logger.error("coopRel in db is empty.lastCoopRelDyn.orgId:{}.", lastCoopRelDyn.getLong("org.id"));
            return;
        }
        if (dbLastCoopRelDyn.getLong("cooporgteam.id") != coopTeamBoId) {
            return;
        }
        Date preEndDate = dbLastCoopRelDyn.getDate("enddate");
        lastCoopRelDyn.set("enddate", preEndDate);
    }

    /**
     * Processes versions in stored level order. Each version gets missing fields filled and is
     * compared with its parent's current version. A parent that first takes effect inside the
     * version splits it; a parent that first takes effect after it detaches it. ids are assigned
     * and the result sorted at the end.
     */
    private List<DynamicObject> buildOrgHisVerInfo(List<DynamicObject> orgHisVerDynList, LinkedHashMap<Long, DynamicObject> dbEffOrgBoDynMap) {
        List<Long> dbEffIdOrderList = new ArrayList<>(dbEffOrgBoDynMap.keySet());
        List<DynamicObject> sortedOrgHisDynList = getSortedOrgHisVerDynList(orgHisVerDynList, dbEffIdOrderList);
        //所有全部历史版本数据 map
        Map<Long, List<DynamicObject>> hisOrgParentOrgVerMap = getAllHisVerParentCurrDyn(orgHisVerDynList);
        List<DynamicObject> allOrgHisVerDynList = Lists.newArrayListWithExpectedSize(orgHisVerDynList.size());
        // Local helper on haos_adminorgdetail for empty version rows and parent references; it
        // shadows the field of the same name, which is bound to haos_adminorg.
        HRBaseServiceHelper orgService = new HRBaseServiceHelper("haos_adminorgdetail");
        for (DynamicObject hisOrgDyn : sortedOrgHisDynList) {
            Date hisEffEndDate = hisOrgDyn.getDate("bsled");
            Date hisEffStartDate = hisOrgDyn.getDate("bsed");
            long parentBoId = hisOrgDyn.getLong("parentorg.id");
            buildHisVerOtherInfo(dbEffOrgBoDynMap, hisOrgDyn);
            allOrgHisVerDynList.add(hisOrgDyn);
            // Candidates are the parent's versions from this batch first, then its stored current
            // versions; the first flagged current wins, so a batch version flagged current takes
            // precedence.
            List<DynamicObject> parentVerDynList = hisOrgParentOrgVerMap.get(parentBoId);
            if (CollectionUtils.isEmpty(parentVerDynList)) {
                continue;
            }
            Optional<DynamicObject> parentOptional = parentVerDynList.stream().filter(dyn -> dyn.getBoolean("iscurrentversion")).findFirst();
            if (!parentOptional.isPresent()) {
                continue;
            }
            DynamicObject parentCurVerDyn = parentOptional.get();
            Date parentFirstStartDate = parentCurVerDyn.getDate("firstbsed");
            // With the child spanning days 10–40 and the parent's firstbsed day 25, the version is
            // split into days 10–24 without parent and 25–40 under the parent. A firstbsed of day
            // 50 detaches the whole version (parent id 0), and day 10 or earlier changes nothing.
            if (parentFirstStartDate.getTime() > hisEffStartDate.getTime() && (hisEffEndDate == null || parentFirstStartDate.getTime() <= hisEffEndDate.getTime())) {
                cutVirtualOrgParentVer(allOrgHisVerDynList, orgService, hisOrgDyn, parentFirstStartDate, dbEffOrgBoDynMap);
            } else if (hisEffEndDate != null && parentFirstStartDate.getTime() > hisEffEndDate.getTime()) {
                DynamicObject newParentDyn = orgService.generateEmptyDynamicObject();
                newParentDyn.set("id", 0L);
                hisOrgDyn.set("parentorg", newParentDyn);
            }
            // Clears long number, sort code, level, current flag and firstbsed; versions without a
            // parent or without a current parent version skip this via continue.
            resetHisVerField(hisOrgDyn);
        }
        // Runs after all splits so split-off copies with id 0 also receive ids.
        setNewHisVerIdField(allOrgHisVerDynList);
        // List.sort is stable, so versions with the same bsed keep their processing order.
        allOrgHisVerDynList.sort(Comparator.comparing(dyn -> dyn.getDate("bsed")));
        return allOrgHisVerDynList;
    }

    /**
     * Adds a copy covering the original start up to the day before the parent's firstbsed, with
     * parent 0, cleared derived fields and a disable date recomputed from its own bsed. The
     * original now starts on firstbsed. The copy is appended to the result list, not to the list
     * being iterated.
     */
    private void cutVirtualOrgParentVer(List<DynamicObject> allOrgHisVerDynList, HRBaseServiceHelper orgService, DynamicObject hisOrgDyn, Date parentFirstStartDate, LinkedHashMap<Long, DynamicObject> dbEffOrgBoDynMap) {
        DynamicObject orgHisVerNewDyn = orgService.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(hisOrgDyn, orgHisVerNewDyn);

        //虚拟版本生效结束时间
        orgHisVerNewDyn.set("bsled", HRDateTimeUtils.addDay(parentFirstStartDate, -1L));
        //正式版本生效开始时间
        hisOrgDyn.set("bsed", parentFirstStartDate);
        resetHisVerField(orgHisVerNewDyn);
        DynamicObject newParentDyn = orgService.generateEmptyDynamicObject();
        newParentDyn.set("id", 0L);
        orgHisVerNewDyn.set("parentorg", newParentDyn);
        buildHisDisableDate(orgHisVerNewDyn);
        allOrgHisVerDynList.add(orgHisVerNewDyn);
    }

    /**
     * 获取当前实时状态为生效的所有父级版本
     *
     * @param orgHisVerDynList
     * @return
     */
    private Map<Long, List<DynamicObject>> getAllHisVerParentCurrDyn(List<DynamicObject> orgHisVerDynList) {
        // Maps each parent boid to candidate versions: the batch's versions of that parent, then
        // its stored current versions in the allowed statuses. Empty input gives an empty map.
        Map<Long, List<DynamicObject>> hisOrgParentVerMap = new HashMap<>(16);
        if (CollectionUtils.isEmpty(orgHisVerDynList)) {
            return hisOrgParentVerMap;
        }
        //父级主体id集合
        Set<Long> parentBoIdSet = orgHisVerDynList.stream().map(dyn -> dyn.getLong("parentorg.id")).collect(Collectors.toSet());
        //按主体分组的历史版本
        Map<Long, List<DynamicObject>> hisVerGroupMap = orgHisVerDynList.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("boid")));

        // Puts a null value for parents without batch versions; putIfAbsent below treats a null
        // value as absent and replaces it.
        buildHisOrgParentVerMap(hisOrgParentVerMap, parentBoIdSet, hisVerGroupMap);
        Map<Long, List<DynamicObject>> orgVerDynListMap = getOrgAllVerDynMap(new ArrayList<>(parentBoIdSet), Boolean.TRUE, null);
        if (MapUtils.isEmpty(orgVerDynListMap)) {
            return hisOrgParentVerMap;
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : orgVerDynListMap.entrySet()) {
            Long boId = entry.getKey();
            hisOrgParentVerMap.putIfAbsent(boId, new ArrayList<>(10));
            List<DynamicObject> verDynList = hisOrgParentVerMap.get(boId);
            verDynList.addAll(entry.getValue());
        }
        return hisOrgParentVerMap;
    }

    /**
     * Every parent id gets an entry, null when the batch has no versions of it.
     */
    private void buildHisOrgParentVerMap(Map<Long, List<DynamicObject>> hisOrgParentOrgVerMap,
        Set<Long> parentBoIdSet, Map<Long, List<DynamicObject>> hisVerGroupMap) {
        for (Long hisOrgParentBoId : parentBoIdSet) {
            hisOrgParentOrgVerMap.put(hisOrgParentBoId, hisVerGroupMap.get(hisOrgParentBoId));
        }
    }

    /**
     * Orders batch versions by the level order of stored versions; versions of orgs without a
     * stored current version are left out, and input order is kept within one org.
     */
    private List<DynamicObject> getSortedOrgHisVerDynList(List<DynamicObject> orgHisVerDynList, List<Long> dbEffIdOrderList) {
        List<DynamicObject> sortedOrgHisDynList = new ArrayList<>(10);
        Map<Long, List<DynamicObject>> hisVerGroupMap = orgHisVerDynList.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("boid")));
        for (Long dbEffBoId : dbEffIdOrderList) {
            List<DynamicObject> boHisDynList = hisVerGroupMap.get(dbEffBoId);
            if (CollectionUtils.isEmpty(boHisDynList)) {
                continue;
            }
            sortedOrgHisDynList.addAll(boHisDynList);
        }
        return sortedOrgHisDynList;
    }

    /**
     * Only versions whose id is 0 receive ids, taken from DB.genGlobalLongIds in list order.
     */
    private void setNewHisVerIdField(List<DynamicObject> allOrgHisVerDynList) {
        List<DynamicObject> newHisVerDynList = allOrgHisVerDynList.stream().filter(dyn -> dyn.getLong("id") == 0)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(newHisVerDynList)) {
            return;
        }
        long[] vidArr = DB.genGlobalLongIds(newHisVerDynList.size());
        for (int i = 0; i < newHisVerDynList.size(); i++) {
            DynamicObject orgHisVerNewDyn = newHisVerDynList.get(i);
            orgHisVerNewDyn.set("id", vidArr[i]);
        }
    }

    /**
     * Sets long number and sort code to empty strings, level and current flag to 0, and firstbsed
     * to null.
     */
    private void resetHisVerField(DynamicObject orgHisVerDyn) {
        orgHisVerDyn.set("structlongnumber", "");
        orgHisVerDyn.set("sortcode", "");
        orgHisVerDyn.set("level", 0);
        orgHisVerDyn.set("iscurrentversion", 0);
        orgHisVerDyn.set("firstbsed", null);
    }

    /**
     * toMap keeps the first row on a duplicate boid, and LinkedHashMap keeps the query's level
     * order.
     */
    private LinkedHashMap<Long, DynamicObject> getOrgBoDynMap(List<DynamicObject> orgHisVerDynList) {
        //主要用于判断主体是否存在
        Set<Long> orgBoIdSet = orgHisVerDynList.stream().map(dyn -> dyn.getLong("boid")).collect(Collectors.toSet());
        DynamicObject[] orgBoDynArr = queryOrgInfo("boid", ORG_SELECT_FIELDS, new ArrayList<>(orgBoIdSet), Boolean.TRUE, "level");
        return Arrays.stream(orgBoDynArr).collect(Collectors.toMap(dyn -> dyn.getLong("boid"), dyn -> dyn, (key1, key2) -> key1, LinkedHashMap::new));
    }

    /**
     * Groups matching versions by boid; no rows gives an empty map.
     */
    private Map<Long, List<DynamicObject>> getOrgAllVerDynMap(List<Long> orgHisVerIdList, Boolean isCurrentVersion, String orderBy) {
        DynamicObject[] orgBoDynArr = queryOrgInfo("boid", ORG_SELECT_FIELDS, orgHisVerIdList, isCurrentVersion, orderBy);
        if (ObjectUtils.isEmpty(orgBoDynArr)) {
            return new HashMap<>();
        }
        return Arrays.stream(orgBoDynArr).collect(Collectors.groupingBy(dyn -> dyn.getLong("boid")));
    }

    /**
     * Filters filterProperty in the ids, optionally on the current-version flag, and always on
     * STATUS_FILTER.
     */
    private DynamicObject[] queryOrgInfo(String filterProperty, String selectFields, List<Long> orgHisVerIdList,
            Boolean isCurrentVersion, String orderBy) {
        // A fresh helper on haos_adminorgdetail per call, not the haos_adminorg field.
        HRBaseServiceHelper orgService = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter(filterProperty, "in", orgHisVerIdList);
        if (isCurrentVersion != null) {
            qFilter.and(new QFilter("iscurrentversion", EQUAL, isCurrentVersion));
        }
        return orgService.queryOriginalArray(selectFields, new QFilter[]{qFilter, STATUS_FILTER}, orderBy);
    }

    /**
     * 根据开始时间来填充结束时间，使时间轴连续
     *
     * @param orgHisVerDynList 历史版本list
     */
    private void buildHisVerEffEndDate(List<DynamicObject> orgHisVerDynList) {
        // Within each org, walks versions from last to first: a version with no end date gets the
        // day before the next version's start, where "next" means next in input order, so input
        // must be sorted by bsed per org. Starts on day 10 and day 40, both open, give the first
        // an end of day 39 and leave the last open. An explicit end date is kept.
        Map<Long, List<DynamicObject>> boGroupDynMap =
            orgHisVerDynList.stream().collect(Collectors.groupingBy(dyn -> dyn.getLong("boid")));
        for (Map.Entry<Long, List<DynamicObject>> boEntry : boGroupDynMap.entrySet()) {
            List<DynamicObject> boHisVerDynList = boEntry.getValue();
            Date tmpEffDate = null;
            for (int i = boHisVerDynList.size() - 1; i >= 0; i--) {
                DynamicObject orgHisVerDyn = boHisVerDynList.get(i);
                Date effEndDate = orgHisVerDyn.getDate("bsled");
                if (tmpEffDate != null && effEndDate == null) {
                    orgHisVerDyn.set("bsled", HRDateTimeUtils.addDay(tmpEffDate, -1L));
                }
                // The reference moves to this version's start whether or not its end date was
                // filled.
                tmpEffDate = orgHisVerDyn.getDate("bsed");
            }
        }
    }
}
