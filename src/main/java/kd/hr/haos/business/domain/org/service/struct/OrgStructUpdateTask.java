/*
 * Rebuilds, as a scheduled task, the dated structure rows of one structure project's
 * administrative-organization tree, then copies the resulting long number, sort code and level
 * onto the current organization records. execute reads the batch size and project id, then
 * updateOrgStruct makes two top-down passes: first over top-level organizations that are not
 * roots, then over everything below the root structure rows. Each pass queries one tree level at a
 * time and turns org versions into structure rows clipped to their parent's structure segments. It
 * saves them in batches, each in its own transaction, and recurses with the saved children as the
 * next parents. The set of organizations whose old rows were already deleted is shared across
 * batches, levels and both passes, so old rows are removed only once per run. batchSize is
 * instance state that only execute sets; called without execute it stays 0 and the batch modulus
 * throws ArithmeticException.
 */
package kd.hr.haos.business.domain.org.service.struct;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskDao;
import kd.bos.schedule.dao.dbImpl.DbTaskDAO;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.domain.org.service.struct.function.ParentOrgSameReduceGroupFunction;
import kd.hr.haos.business.domain.structproject.service.impl.StructProjectRepository;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 定时更新行政组织树结构
 */
public class OrgStructUpdateTask extends AbstractTask {

    private static final Log LOG = LogFactory.getLog(OrgStructUpdateTask.class);

    /**
     * 定时任务进度
     */
    private final String TASK_RUNNING_DESC = ResManager.loadKDString("正在执行", "OrgStructUpdateTask_0",
        "hrmp-haos-business", new Object[0]);
    /**
     * 查询行政组织历史版本算法标识
     */
    private static final String QUERY_ORG_VERSION_ALGO_KEY = "queryOrgVersionAlgoKey";

    /**
     * 任务参数中，结构方案id的键
     */
    private static final String ORG_STRUCT_UPDATE_PARAM_STRUCT_PROJECT_KEY = "structProjectId";

    /**
     * Number of rows per save batch in both batching loops. It is reset on every execute from the
     * system property orm.opt.in.threshold, otherwise 5000.
     */
    private int batchSize;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
          LOG.info("OrgStructUpdateTask_start");
          LOG.info("OrgStructUpdateTask_map={}", map);
        long startTime = System.currentTimeMillis();
        // 批次大小 = 系统属性中配置的大小条件 或 5000
        String inBatchSize = System.getProperty("orm.opt.in.threshold");
        // A non-numeric property value makes parseInt throw before the try block, so that failure
        // is not logged as OrgStructUpdateTask_error_.
        batchSize = 5000;
        if (HRStringUtils.isNotEmpty(inBatchSize)) {
            batchSize = Integer.parseInt(inBatchSize);
        }

        try {
            TaskDao dao = new DbTaskDAO();
            // Marks the task as started at progress 1 with the localized running text before any
            // work begins.
            dao.updateProgress(this.taskId, 1, this.TASK_RUNNING_DESC, null);
            // The parameter must be a String; any other type throws ClassCastException. An absent
            // or empty value falls back to the ADMINORG_STRUCT project constant.
            String structProjectIdStr = (String)map.get(ORG_STRUCT_UPDATE_PARAM_STRUCT_PROJECT_KEY);
            long structProjectId = AdminOrgConstants.ADMINORG_STRUCT;
            if (HRStringUtils.isNotEmpty(structProjectIdStr)) {
                structProjectId = Long.parseLong(structProjectIdStr);
            }
            updateOrgStruct(structProjectId);
        } catch (Exception ex) {
            LOG.error("OrgStructUpdateTask_error_", ex);
            // The exception is rethrown after logging so the scheduler still sees the failure, and
            // the finally block still logs elapsed milliseconds.
            throw ex;
        } finally {
            LOG.info("OrgStructUpdateTask_end_cost_time_{}", System.currentTimeMillis() - startTime);
        }
    }

    /**
     * 更新组织结构
     */
    public void updateOrgStruct(long structProjectId) {

        // 查询结构信息，行政组织业务分类 otClassifyId
        DynamicObject structProjectDy =
            StructProjectRepository.getInstance().queryOneByStructProjectId("id,otclassify", structProjectId);
        // An unknown project id only logs and returns, leaving every structure row untouched.
        if (structProjectDy == null) {
            LOG.error("structProjectId_can_not_find_structProjectDy");
            return;
        }
        // The project's business classification limits the root query and every organization query
        // in both passes.
        long otClassifyId = structProjectDy.getLong("otclassify_id");

        // 查询树的根
        QFilter rootFilter = new QFilter("isroot", "=", "1").and("parentorg", "=", 0L);
        // Roots are structure rows flagged isroot = 1 with parent 0 in the project's
        // classification. One organization may have several root rows with different date ranges.
        rootFilter.and(new QFilter("otclassify", "=", otClassifyId));
        DynamicObject[] rootStructDys =
            OrgStructRepository.getInstance().queryNoTimeStructDys(structProjectId, rootFilter);
        // With no root rows nothing is rebuilt, not even the top-level organizations outside the
        // roots.
        if(rootStructDys == null || rootStructDys.length ==0){
            LOG.error("structProjectId_can_not_find_rootStructDy");
            return;
        }
        // 记录已被删除的组织
        Set<Long> deletedStructOrgIds = Sets.newHashSet();
        // The earliest start and latest end over all root rows form the date window for the second
        // pass. For example, roots [2020-01-01, 2022-12-31] and [2021-06-01, max] give the window
        // [2020-01-01, max].
        Date structMinStartDate = null;
        Date structMaxEndDate = null;
        List<DynamicObject> rootStructDysList = Lists.newArrayList(rootStructDys);
        Iterator<DynamicObject> iterator = rootStructDysList.iterator();
        Set<Long> rootOrgIdsSet = Sets.newHashSetWithExpectedSize(rootStructDysList.size());
        while (iterator.hasNext()) {
            DynamicObject structDy = iterator.next();
            Date structStartDate = structDy.getDate("startdate");
            Date structEndDate = structDy.getDate("enddate");
            if (structMinStartDate == null) {
                structMinStartDate = structStartDate;
            } else {
                structMinStartDate = structStartDate.before(structMinStartDate) ? structStartDate : structMinStartDate;
            }
            // Root organization ids serve as the second pass's starting parents. They are also
            // excluded from the first pass's top level.
            rootOrgIdsSet.add(structDy.getLong("adminorg.id"));
            if (structMaxEndDate == null) {
                structMaxEndDate = structEndDate;
            } else {
                structMaxEndDate = structEndDate.after(structMaxEndDate) ? structEndDate : structMaxEndDate;
            }
        }

        // 计算不在根结构中的顶级组织版本的时间范围
        DynamicObject[] orgVersionDys = OrgRepository.getInstance().loadEffectHisVersionOrgDys(null,
            new QFilter("parentorg", "=", 0L)
                .and(new QFilter("boid", "not in", rootOrgIdsSet)));
        // The same min/max reduction over effective versions of parentless organizations that are
        // not roots gives the first pass's date window. Both values stay null when there are no
        // such versions.
        Date versionMinStartDate = null;
        Date versionMaxEndDate = null;
        for (DynamicObject orgVersionDy : orgVersionDys) {
            Date versionStartDate = orgVersionDy.getDate("bsed");
            Date versionEndDate = orgVersionDy.getDate("bsled");
            if (versionMinStartDate == null) {
                versionMinStartDate = versionStartDate;
            } else {
                versionMinStartDate =
                    versionStartDate.before(versionMinStartDate) ? versionStartDate : versionMinStartDate;
            }

            if (versionMaxEndDate == null) {
                versionMaxEndDate = versionEndDate;
            } else {
                versionMaxEndDate = versionEndDate.after(versionMaxEndDate) ? versionEndDate : versionMaxEndDate;
            }
        }

        LOG.info("OrgStructUpdateTask_startUpdate_versionMinStartDate_{}_versionMaxEndDate_{}",
            HRDateTimeUtils.formatDate(versionMinStartDate), HRDateTimeUtils.formatDate(versionMaxEndDate));

        // Pass one starts from parent 0 with an empty parent map, so each top-level non-root
        // organization gets a standalone row built from its own structure number. Pass two uses
        // the root rows, grouped by organization, as parent segments. Pass one runs first, so
        // organizations it already cleared are in deletedStructOrgIds when pass two runs. Pass two
        // then neither deletes their new rows nor gives them the system max end date. The
        // redundant fields are copied only after both passes are saved.
        if (!rootStructDysList.isEmpty()) {
            // 第一步，处理树非下的所有行政组织
            updateChildOrgStruct(structProjectId, otClassifyId, deletedStructOrgIds, Sets.newHashSet(0L),
                Maps.newHashMapWithExpectedSize(0), versionMinStartDate, versionMaxEndDate, 1, false, rootOrgIdsSet);
            // 根组织结构，按组织id分组
            Map<Long, List<DynamicObject>> parentStructMap = rootStructDysList.stream().collect(
                Collectors.groupingBy(dy -> dy.getLong("adminorg.id")));
            // 第二步，处理树下所有行政组织
            updateChildOrgStruct(structProjectId, otClassifyId, deletedStructOrgIds, rootOrgIdsSet, parentStructMap,
                structMinStartDate, structMaxEndDate, 1, true, rootOrgIdsSet);
            // 更新行政组织实体冗余字段
            updateOrgEntityRedundantFields(structProjectId, otClassifyId);
        }
    }

    /**
     * 更新子节点的组织结构
     *
     * @param structProjectId 组织结构项目id
     * @param otClassifyId 组织业务分类id
     * @param deletedStructOrgIds 删除的结构组织id集合
     * @param parentIds 父id集合
     * @param parentStructMap 父节点的组织结构
     * @param startDate 开始时间
     * @param endDate 结束时间
     * @param deep 递归层级
     * @param isRootTree 是结构下节点（true），还是树非结构下节点（false）
     * @param rootOrgIdsSet 根节点集
     */
    public void updateChildOrgStruct(long structProjectId, long otClassifyId, Set<Long> deletedStructOrgIds,
        Set<Long> parentIds, Map<Long, List<DynamicObject>> parentStructMap, Date startDate, Date endDate, int deep,
        boolean isRootTree, Set<Long> rootOrgIdsSet) {

          // Each call handles one tree level: all children of parentIds. It then recurses once
          // with all saved children, so the walk is breadth-first.
          LOG.info("OrgStructUpdateTask_updateChildOrgStruct_start_deep_{}", deep);
        // An empty parent set is the normal end of the recursion.
        if (parentIds == null || parentIds.isEmpty()) {
            return;
        }
        // 规避递归报错
        if (deep > 35) {
            // Past depth 35 the walk stops, and levels below it keep whatever structure rows they
            // already had.
            LOG.error("OrgStructUpdateTask_deep_too_deep");
            return;
        }

        HRBaseServiceHelper orgHelper = OrgRepository.getInstance().getServiceHelper();
        QFilter parentFilter = new QFilter("parentorg", "in", parentIds);
        // 非结构下，排除根
        if (!isRootTree && deep == 1) {
            // At the first level of pass one the parent is 0, which also matches the root
            // organizations. They are excluded here because pass two builds them under their root
            // rows.
            parentFilter.and(new QFilter("boid", "not in", rootOrgIdsSet));
        }
        // Together with the next filter this keeps versions whose [bsed, bsled] range overlaps the
        // pass window [startDate, endDate].
        QFilter effStartDateFilter = new QFilter("bsed", "<=", endDate);
        QFilter effEndDateFilter = new QFilter("bsled", ">=", startDate);
        // Only version rows with data status 1 or 0 and iscurrentversion 0 are read. Rows with
        // iscurrentversion 1 are handled only by updateOrgEntityRedundantFields.
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[] {"1", "0"});
        dataStatusFilter.and(new QFilter("iscurrentversion", "=", "0"));
        QFilter otClassifyFilter = new QFilter("otclassify", "=", otClassifyId);
        // Rows are grouped by (boid, parentorg) and each group goes through
        // ParentOrgSameReduceGroupFunction. The result is ordered by effective start, and both
        // data sets are closed by try-with-resources.
        try (DataSet originalOrgDS =
            orgHelper.queryDataSet(QUERY_ORG_VERSION_ALGO_KEY,
                "structnumber,boid,parentorg,bsed,bsled,otclassify,initdatasource,index",
                new QFilter[] {parentFilter, effStartDateFilter, effEndDateFilter, dataStatusFilter,
                    otClassifyFilter});
                DataSet orgDataSet =
                    originalOrgDS.groupBy(new String[] {"boid", "parentorg"}).reduceGroup(
                        new ParentOrgSameReduceGroupFunction(originalOrgDS.getRowMeta())).orderBy(new String[] {"bsed"})) {

            List<Row> rows = Lists.newArrayListWithExpectedSize(5000);
            // 当前批次的子组织id
            Set<Long> currentBatchChildIds = Sets.newHashSet();

            int index = 0;
            for (Row row : orgDataSet) {
                rows.add(row);
                index++;
                // A batch is flushed each time the row count reaches a multiple of batchSize. For
                // example, with 5000 and 12000 rows, flushes happen at 5000 and 10000, and the
                // last 2000 go to the remainder flush.
                if (index % batchSize == 0) {
                    // 批量更新
                    splitBatchToUpdateOrgStructDy(structProjectId, parentStructMap, rows, deletedStructOrgIds,
                        currentBatchChildIds);
                    rows.clear();
                }
            }
            // Flushes the final partial batch; when the count is an exact multiple of batchSize,
            // nothing is left here.
            if (!rows.isEmpty()) {
                // 批量更新
                splitBatchToUpdateOrgStructDy(structProjectId, parentStructMap, rows, deletedStructOrgIds,
                    currentBatchChildIds);
                rows.clear();
            }

            // currentBatchChildIds holds every organization that got at least one new structure
            // row at this level. Those organizations become the next level's parents.
            if (!currentBatchChildIds.isEmpty()) {
                // The date condition is an OR: a row matches when it starts on or before endDate
                // or ends on or after startDate. The query reads structure rows across all dates,
                // including those just saved.
                QFilter qFilter = new QFilter("adminorg", "in", currentBatchChildIds);
                QFilter dateFilter =
                    new QFilter("startdate", "<=", endDate).or(new QFilter("enddate", ">=", startDate));
                qFilter.and(dateFilter);
                DynamicObject[] childStructDys =
                    OrgStructRepository.getInstance().queryNoTimeStructDys(structProjectId, qFilter);
                // Children's structure rows, grouped by organization, become the parent segments
                // for the next level, one depth deeper.
                Map<Long, List<DynamicObject>> childParentStructMap = Arrays.stream(childStructDys).collect(
                    Collectors.groupingBy(dy -> dy.getLong("adminorg.id")));

                // 递归赋值下级组织
                updateChildOrgStruct(structProjectId, otClassifyId, deletedStructOrgIds, currentBatchChildIds,
                    childParentStructMap, startDate, endDate, deep + 1, isRootTree, rootOrgIdsSet);
            }
        }
    }

    /**
     * 批量更新组织结构
     *
     * @param parentStructMap 上一级的组织结构
     * @param rows 最小动态对象数据
     * @param deletedStructOrgIds 删除的结构组织id集合
     * @param currentBatchChildIds 当前批次的子节点
     */
    public void splitBatchToUpdateOrgStructDy(long structProjectId, Map<Long, List<DynamicObject>> parentStructMap,
        List<Row> rows, Set<Long> deletedStructOrgIds, Set<Long> currentBatchChildIds) {

        // Builds rows first; an empty result skips the transaction and adds no children for
        // recursion.
        List<DynamicObject> structDys = buildOrgStructDy(structProjectId, rows, parentStructMap, deletedStructOrgIds);
        // TX 更新数据库并放到下一次递归的list
        // 构造时间线
        if (structDys != null && !structDys.isEmpty()) {
            // Each batch gets its own new transaction. On failure it is marked for rollback and
            // only logged, so the run continues. Ids this batch added to currentBatchChildIds
            // and deletedStructOrgIds are taken back on failure.
            try (TXHandle tx = TX.requiresNew()) {
                Set<Long> batchChildIds = Sets.newHashSetWithExpectedSize(structDys.size());
                Set<Long> batchDeletedIds = Sets.newHashSet();
                try {
                    Set<Long> deleteOrgIds = Sets.newHashSetWithExpectedSize(structDys.size());
                    for (DynamicObject structDy : structDys) {
                        // Ids are recorded for recursion before the delete and save; those new to
                        // this batch are removed again when the batch fails.
                        if (currentBatchChildIds.add(structDy.getLong("adminorg"))) {
                            batchChildIds.add(structDy.getLong("adminorg"));
                        }
                        deleteOrgIds.add(structDy.getLong("adminorg"));
                    }
                    // Organizations cleared earlier in this run are left out. Without this, rows
                    // saved by an earlier batch, level or pass for the same organization would be
                    // deleted again.
                    deleteOrgIds.removeAll(deletedStructOrgIds);

                    // 已存在旧的结构数据时，先进行删除，再进行save操作
                    if (!deleteOrgIds.isEmpty()) {
                        // Old rows are looked up across all dates and deleted from the structure
                        // timeline before the new rows are saved.
                        DynamicObject[] oldStructDys = OrgStructRepository.getInstance().queryNoTimeStructDys(
                            structProjectId, new QFilter("adminorg", "in", deleteOrgIds));
                        if (oldStructDys != null && oldStructDys.length > 0) {
                            List<Long> oldStructIds = Lists.newArrayListWithExpectedSize(oldStructDys.length);
                            for (DynamicObject sourceDy : oldStructDys) {
                                oldStructIds.add(sourceDy.getLong("id"));
                            }
                            // 删除旧的结构时间轴数据
                            TimeLineHelper.deleteTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(),
                                oldStructIds);
                            // An organization counts as deleted only when it actually had old
                            // rows. One with none is queried again if it reappears in a later
                            // batch.
                            deletedStructOrgIds.addAll(deleteOrgIds);
                            batchDeletedIds.addAll(deleteOrgIds);
                        }
                    }

                    // 保存新的结构时间轴数据
                    TimeLineHelper.saveTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(),
                        structDys.toArray(new DynamicObject[0]));
                } catch (Exception exception) {
                    tx.markRollback();
                    LOG.error("doBuildOrgStructDy_error_orgBoIds={}", currentBatchChildIds);
                    currentBatchChildIds.removeAll(batchChildIds);
                    deletedStructOrgIds.removeAll(batchDeletedIds);
                }
            }
        }
    }

    /**
     * 构造结构动态数据对象集合
     *
     * @param structProjectId 结构id
     * @param rows 算法结果数据
     * @param parentStructMap 父节点的组织结构
     * @param deletedStructOrgIds 删除的结构组织id集合
     */
    public List<DynamicObject> buildOrgStructDy(long structProjectId, List<Row> rows,
        Map<Long, List<DynamicObject>> parentStructMap, Set<Long> deletedStructOrgIds) {
        // Every new row starts as an empty object from the structure entity's service helper.
        HRBaseServiceHelper structHelper = OrgStructRepository.getInstance().getServiceHelper();


        // 预估容量
        List<DynamicObject> structDys = Lists.newArrayListWithExpectedSize(rows.size() * 5);
        // Organizations not yet in deletedStructOrgIds get this system maximum date as their end
        // date instead of the version end date.
        Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();

        for (Row row : rows) {
            Long parentOrgId = row.getLong("parentorg");
            Long boId = row.getLong("boid");
            Date startDate = row.getDate("bsed");
            Date endDate = row.getDate("bsled");

            // 从map中获取父节点的组织结构
            List<DynamicObject> parentStructList = parentStructMap.get(parentOrgId);
            // Template carrying the fields shared by every segment of this version. It is copied
            // once per overlapping parent segment, or used as is when there is no parent
            // structure.
            DynamicObject newStructDy = structHelper.generateEmptyDynamicObject();
            newStructDy.set("adminorg", boId);
            newStructDy.set("parentorg", parentOrgId);
            // 默认是叶子节点
            newStructDy.set("isleaf", "1");
            newStructDy.set("structproject", structProjectId);
            newStructDy.set("isroot", "0");

            // System fields are filled on the template, so each copy made from it carries the same
            // values.
            HRBaseUtils.setSysField(newStructDy);
            newStructDy.set("otclassify", row.get("otclassify"));
            newStructDy.set("initdatasource", row.get("initdatasource"));
            newStructDy.set("index", row.getInteger("index"));
            // 补零后的排序码
            String sortCode = AdminOrgHisServiceHelper.fillIndexWithZero(row.getString("index"));
            // The organization's own structure number becomes the last segment of the long number.
            String structNumber = row.getString("structnumber");

            // 如果父节点有多段，应该分别生成多段结构
            if (parentStructList != null) {
                // 父节点结构按开始日期升序
                parentStructList.sort(Comparator.comparing(d -> d.getDate("startdate")));
                // Parent segments are walked in start-date order, so the child's segments are
                // added in chronological order.
                for (DynamicObject parentStruct : parentStructList) {
                    // A segment is used only when the parent's range overlaps the version, and the
                    // child's range is their intersection. For example, parent [2020-01-01,
                    // 2021-12-31] and version [2021-06-01, 2023-12-31] give [2021-06-01,
                    // 2021-12-31].
                    Date parentStructStartDate = parentStruct.getDate("startdate");
                    Date parentStructEndDate = parentStruct.getDate("enddate");
                    // 如果父节点结构开始如期大于子节点结构结束日期，或者父节点结构结束日期小于子节点开始日期，说明父节点结构不包含子组织
                    if (!parentStructStartDate.after(endDate) && !parentStructEndDate.before(startDate)) {
                        // 取父节点结构与组织版本开始日期中较晚者
                        Date structStartDate =
                            parentStructStartDate.after(startDate) ? parentStructStartDate : startDate;
                        // 取父节点结构与组织版本结束日期中较早者
                        Date structEndDate = parentStructEndDate.before(endDate) ? parentStructEndDate : endDate;

                        // 如果父节点的结构长编码中已包含自身编码，说明结构有误，跳过
                        String parentStructLongNumber = parentStruct.getString("structlongnumber");
                        // A whole-segment test: when the parent's long number already contains
                        // this structure number as complete segments, the segment is skipped.
                        // This prevents a cycle.
                        if (("!" + parentStructLongNumber + "!").contains("!" + structNumber + "!")) {
                            continue;
                        }

                        // 对于每段结构包含的区间
                        DynamicObject subNewStructDy = structHelper.generateEmptyDynamicObject();
                        // Each overlapping segment gets its own copy, so the shared template is
                        // never added to the list from this branch.
                        HRDynamicObjectUtils.copy(newStructDy, subNewStructDy);
                        // 父节点的结构长编码 + ! + 自身结构编码
                        String structLongNumber = parentStructLongNumber + "!" + structNumber;
                        // 父节点的结构排排序码 + ! + 自身排序码
                        String parentSortCode = parentStruct.getString("sortcode");
                        // The start date is always the clipped start of the overlap.
                        subNewStructDy.set("startdate", structStartDate);

                        // Only organizations already cleared in this run keep the clipped end. All
                        // others run to the system max date, so with one parent segment
                        // [2021-01-01, 2021-12-31] the stored end is the max date.
                        if(deletedStructOrgIds.contains(boId)){
                            subNewStructDy.set("enddate", structEndDate);
                        } else {
                            subNewStructDy.set("enddate", sysMaxDate);
                        }

                        // The sort code joins the parent's sort code and the zero-padded index
                        // with "!", in the same way the long number is built.
                        subNewStructDy.set("sortcode", parentSortCode + "!" + sortCode);
                        subNewStructDy.set("structlongnumber", structLongNumber);
                        // Level equals the number of "!" segments in the long number. For example,
                        // "R!A!B" gives 3.
                        subNewStructDy.set("level", structLongNumber.split("!").length);
                        subNewStructDy.set("parentorg", parentOrgId);
                        structDys.add(subNewStructDy);
                    }
                }
            } else {
                // 构造结构层级
                newStructDy.set("startdate", startDate);
                // With no parent structure, as at pass one's top level or for a parent lacking
                // rows, one row is built from the version's own dates. Its long number is the bare
                // structure number, so the level is usually 1.
                if(deletedStructOrgIds.contains(boId)){
                    newStructDy.set("enddate", endDate);
                } else {
                    newStructDy.set("enddate", sysMaxDate);
                }

                newStructDy.set("sortcode", sortCode);
                newStructDy.set("structlongnumber", structNumber);
                // 结构中的层级
                newStructDy.set("level", structNumber.split("!").length);
                newStructDy.set("parentorg", parentOrgId);
                structDys.add(newStructDy);
            }
        }

        // A row may yield zero, one or several structure rows, one per overlapping parent segment.
        return structDys;
    }

    /**
     * 更新行政组织实体的 structlongnumber，sortcode，level
     * 
     * @param structProjectId 组织结构项目id
     * @param otClassifyId 组织业务分类id
     */
    public void updateOrgEntityRedundantFields(long structProjectId, long otClassifyId) {
        // Selects the current-version organization rows in the project's classification. These are
        // the rows the passes did not touch.
        QFilter otClassifyFilter = new QFilter("otclassify", "=", otClassifyId);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        HRBaseServiceHelper orgHelper = OrgRepository.getInstance().getServiceHelper();
        try (DataSet orgDataSet =
            orgHelper.queryDataSet(QUERY_ORG_VERSION_ALGO_KEY, "boid,sourcevid",
                new QFilter[] {otClassifyFilter, isCurrentVersionFilter});) {
            // Batches current organizations by batchSize, the same way updateChildOrgStruct
            // batches rows, so both lists are flushed together.
            int index = 0;
            List<Long> boIds = Lists.newArrayListWithExpectedSize(batchSize);
            List<Long> sourceIds = Lists.newArrayListWithExpectedSize(batchSize);

            for (Row row : orgDataSet) {
                index++;
                boIds.add(row.getLong("boid"));
                sourceIds.add(row.getLong("sourcevid"));

                if (index % batchSize == 0) {
                    // 批量更新
                    batchUpdateOrgEntityRedundantFields(structProjectId, boIds, sourceIds);
                    boIds.clear();
                    sourceIds.clear();
                }
            }
            // Sends the final partial batch. Unlike the full batches, these lists are not cleared
            // afterwards.
            if (!boIds.isEmpty()) {
                // 批量更新
                batchUpdateOrgEntityRedundantFields(structProjectId, boIds, sourceIds);
            }
        }

    }

    /**
     * 批量更新行政组织的冗余字段
     */
    public void batchUpdateOrgEntityRedundantFields(long structProjectId, List<Long> boIds, List<Long> sourceIds) {

        // Both the business ids and their source version ids are loaded, so both kinds of record
        // receive the same redundant values.
        List<Long> fids = Lists.newArrayListWithExpectedSize(boIds.size() + sourceIds.size());
        fids.addAll(boIds);
        fids.addAll(sourceIds);

        // 加载行政组织动态对象
        DynamicObject[] orgDys = OrgRepository.getInstance().loadByPks(fids);

        // 加载组织结构，转为 map，key 为 boid
        QFilter adminOrgIdFilter = new QFilter("adminorg", "in", boIds);
        DynamicObject[] structDys =
            OrgStructRepository.getInstance().loadCurrentStructDys(structProjectId, adminOrgIdFilter);
        // Keyed by organization. When an organization has several current structure rows, the
        // first one loaded wins.
        Map<Long, DynamicObject> structDyMap = Arrays.stream(structDys).collect(
            Collectors.toMap(dy->dy.getLong("adminorg.id"), dy->dy, (a, b) -> a));

        List<DynamicObject> updateDys = Lists.newArrayListWithExpectedSize(orgDys.length);
        for (DynamicObject orgDy : orgDys) {
            // Each record is matched through its boid, so a source version record finds the same
            // structure row as its business record.
            long boId = orgDy.getLong("boid");
            DynamicObject structDy = structDyMap.get(boId);
            // Organizations without a current structure row in this project are left unchanged and
            // are not saved.
            if (structDy != null) {
                orgDy.set("structlongnumber",
                    structDy.getString("structlongnumber"));
                orgDy.set("sortcode", structDy.getString("sortcode"));
                orgDy.set("level", structDy.getString("level"));

                updateDys.add(orgDy);
            }
        }
        if (!updateDys.isEmpty()) {
            // All matched records in the batch are written in a single update call.
            OrgRepository.getInstance().update(updateDys.toArray(new DynamicObject[0]));
        }
    }
}
