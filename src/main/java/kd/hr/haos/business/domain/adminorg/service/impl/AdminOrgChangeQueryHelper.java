/*
 * Collects administrative organizations changed inside a time window and returns one page of their
 * current detail rows. Two collectors append to one shared list of Model entries, each holding a
 * detail id, a change time and a level. buildModelExcludeNew reads batch change records for four
 * change types that touch number, name, parent or enable, and dates them by the bill's modify
 * time. buildModelForNew reads change summary rows for two further change types and dates them by
 * their create time. The caller then sorts the list by time and level, loads detail rows in that
 * order and slices them with start and limit.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 按变动时间范围批量查询行政组织变动信息
 */
public class AdminOrgChangeQueryHelper {

    private static final Log LOGGER = LogFactory.getLog(AdminOrgChangeQueryHelper.class);

    /**
     * Tracked field keys: the record query in buildModelExcludeNew filters sub-entries by them,
     * and isContainsChangeField rechecks each entry against the same list, so editing it changes
     * both steps.
     */
    static final List<String> changeFieldList = Arrays.asList("number", "name", "parentorg", "enable");

    /**
     * 按照变动时间范围查询行政组织变动信息，返回行政组织Id、【名称】、【编码】、【启用状态】、【上级行政组织】、【成立日期】、【生效日期】、【变动时间】、【是否为虚拟组织】
     * @param startDateTime 开始时间
     * @param endDateTime 结束时间
     * @param start skip的条数
     * @param limit 查询的条数，最大值为5000
     * @return 返回值的map中，key为isover，表示查询结果是否已经查完；key为data，表示查询结果
     */
    public static Map<String,Object> batchGetChangeAdminOrgInfoByDate(Date startDateTime, Date endDateTime, int start, int limit) {

        Map<String, Object> returnDataMap = Maps.newHashMapWithExpectedSize(2);

        // A limit above 5000 returns at once, with no query run, an empty data list, isover false
        // and an errorMsg key; a limit of exactly 5000 passes.
        if (limit > 5000) {
            returnDataMap.put("isover", false);
            returnDataMap.put("data", new ArrayList<>(0));
            returnDataMap.put("errorMsg", "The number of queries is less than 5000.");
            return returnDataMap;

        }

        // Shared accumulator: the bill-based entries are appended first and the summary-based
        // entries after them, and both collectors must run before the sort, which reorders this
        // list in place.
        List<Model> list = Lists.newArrayListWithExpectedSize(100);
        buildModelExcludeNew(startDateTime, endDateTime, list);
        buildModelForNew(startDateTime, endDateTime, list);
        // Built before the sort, so an id found in several entries keeps the date of the last one
        // appended; a summary entry's create time therefore wins over a bill's modify time for the
        // same id, and entries with no date are left out and give a null operatetime.
        Map<Long, Date> idVsOperateTimeMap = list.stream().filter(model -> model.getDate() != null).collect(Collectors.toMap(Model::getId, Model::getDate, (oldV, newV) -> newV));
        List<DynamicObject> adminOrgDynList = queryAdminOrgAndSorted(list);

        List<Map<String,Object>> returnList = Lists.newArrayListWithExpectedSize(list.size());

        // Pages over the sorted rows: with 120 rows, start 100 and limit 50, the loop reads
        // indexes 100 to 119; a start past the end yields an empty page.
        for (int i = start; i < start + limit && i < adminOrgDynList.size(); i++) {
            DynamicObject adminOrgDyn = adminOrgDynList.get(i);
            Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(7);
            long id = adminOrgDyn.getLong("id");
            dataMap.put("id", id);
            dataMap.put("number", adminOrgDyn.getString("number"));
            dataMap.put("name",adminOrgDyn.getLocaleString("name"));
            dataMap.put("parentorg", Objects.isNull(adminOrgDyn) ? 0L : adminOrgDyn.getLong("parentorg.id"));
            dataMap.put("establishmentdate", adminOrgDyn.getDate("establishmentdate"));
            dataMap.put("bsed", adminOrgDyn.getDate("bsed"));
            dataMap.put("enable", adminOrgDyn.getString("enable"));
            dataMap.put("operatetime", idVsOperateTimeMap.get(id));
            dataMap.put("isvirtualorg", adminOrgDyn.getString("isvirtualorg"));
            returnList.add(dataMap);
        }

        // True when no row lies beyond this page: with 120 rows, start 100 and limit 50, 120 <=
        // 150 gives true; with 200 rows it is false and a next page would start at 150.
        returnDataMap.put("isover", adminOrgDynList.size() <= start + limit);
        returnDataMap.put("data", returnList);

        return returnDataMap;
    }

    /**
     * 按照变动时间、层级排序，先查询出结果封装成DynamicObject，再按照Model中Id的顺序来对查询结果对象进行排序
     * @param list 变动记录
     * @return 排序后的行政组织对象
     */
    private static List<DynamicObject> queryAdminOrgAndSorted(List<Model> list) {

        // Sorts the caller's list in place, with the earliest change time first and the lower
        // level first on equal times; this order decides what each page holds.
        list.sort((o1, o2) -> {
            Date date1 = o1.getDate();
            Date date2 = o2.getDate();
            int i = Comparator.nullsLast(Comparator.<Date>naturalOrder()).compare(date1, date2);
            if (i == 0) {
                Integer o1Level = o1.getLevel();
                Integer o2Level = o2.getLevel();
                i = o1Level.compareTo(o2Level);
            }
            return i;
        });

        List<Long> idList = list.stream().map(Model::getId).collect(Collectors.toList());

        // Each id gets its position in the sorted list, and the returned detail rows are later
        // ordered by these positions.
        AtomicInteger index = new AtomicInteger();
        Map<Long, Integer> idVsIndexMap = idList.stream().collect(Collectors.toMap(id -> id, id -> index.getAndIncrement(), (first, second) -> first));

        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter idFilter = new QFilter("id", "in", idList);
        // The query returns rows in storage order and only for ids that still have a detail
        // record, so the sort below restores the Model order.
        DynamicObject[] adminOrgDynsForResult = adminOrgHelper.query("id, number, name, parentorg, establishmentdate, bsed, enable,isvirtualorg", new QFilter[]{idFilter});
        List<DynamicObject> adminOrgDynList = Arrays.stream(adminOrgDynsForResult).collect(Collectors.toList());


        adminOrgDynList.sort((o1, o2) -> {
            long id1 = o1.getLong("id");
            long id2 = o2.getLong("id");
            Integer index1 = idVsIndexMap.get(id1);
            Integer index2 = idVsIndexMap.get(id2);
            // Positions lie between zero and the list size, so the subtraction cannot overflow;
            // position 3 against position 7 gives -4, and the first row comes first.
            return index1.intValue() - index2.intValue();
        });
        return adminOrgDynList;
    }

    /**
     * 查询新增类组织的变动汇总记录，将查询到的对象装入list
     * @param startDateTime 开始时间
     * @param endDateTime 结束时间
     * @param list 装入list
     */
    private static void buildModelForNew(Date startDateTime, Date endDateTime, List<Model> list) {
        // Reads change summary rows whose createtime lies in [startDateTime, endDateTime), with
        // the lower bound included and the upper bound excluded.
        HRBaseServiceHelper changeTranSumhelper = new HRBaseServiceHelper("haos_changetransum");

        QFilter createTimeFilter = new QFilter("createtime", ">=", startDateTime);
        createTimeFilter.and("createtime", "<", endDateTime);

        // Only summary rows whose change type number is one of these two values are read.
        Long[] changetypeNum = new Long[]{1010L, 1060L};

        QFilter changeTypeForNewFilter = new QFilter("orgchangetype.orgchangetype", "in", changetypeNum);

        DynamicObject[] changeTransumDyns = changeTranSumhelper.query("afterorg, createtime", new QFilter[]{createTimeFilter, changeTypeForNewFilter});


        // afterorg holds the detail record id of each changed organization.
        List<Long> idList = Arrays.stream(changeTransumDyns).map(dyn -> dyn.getLong("afterorg")).collect(Collectors.toList());

        HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");

        QFilter idFilter = new QFilter("id", "in", idList);

        // Detail ids are mapped to their boid because struct rows refer to the organization by
        // boid through adminorg.
        DynamicObject[] adminOrgDyns = adminOrgHelper.query("id, boid", new QFilter[]{idFilter});

        Map<Long, Long> idVsBoIdMap = Arrays.stream(adminOrgDyns).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("boid")));

        HRBaseServiceHelper adminOrgStructHelper = new HRBaseServiceHelper("haos_adminorgstruct");

        QFilter adminOrgFilter = new QFilter("adminorg", "in", idVsBoIdMap.values());
        // Struct rows are limited to the project struct filter and to data current on the
        // valid-time axis; several rows per boid are still allowed and are reduced to one below.
        adminOrgFilter.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
        adminOrgFilter.and(QFilterHelper.createValidTimeCurrentDataFilter());
        DynamicObject[] adminOrgStructForNewDyns = adminOrgStructHelper.query("adminorg, createtime, level", new QFilter[]{adminOrgFilter});

        Map<Long, List<DynamicObject>> boidVsStructDynListMap = Arrays.stream(adminOrgStructForNewDyns).collect(Collectors.groupingBy(dyn -> dyn.getLong("adminorg.id")));
        Set<Map.Entry<Long, List<DynamicObject>>> boidVsStructDynListEntries = boidVsStructDynListMap.entrySet();

        Map<Long, Integer> boIdVsLevelMap = Maps.newHashMapWithExpectedSize(boidVsStructDynListEntries.size());
        // For each boid one struct row is kept: the first row seeds the choice, and a later row
        // replaces it when HRDateTimeUtils.dayBefore(kept createtime, row createtime) holds; the
        // kept row's level becomes that boid's level.
        for (Map.Entry<Long, List<DynamicObject>> boidVsStructDynListEntry : boidVsStructDynListEntries) {
            DynamicObject earlyCreateTimeDyn = null;
            List<DynamicObject> structDynList = boidVsStructDynListEntry.getValue();
            for (DynamicObject structDyn : structDynList) {
                if (null == earlyCreateTimeDyn) {
                    earlyCreateTimeDyn = structDyn;
                } else {
                    Date earlyCreateTime = earlyCreateTimeDyn.getDate("createtime");
                    Date createTime = structDyn.getDate("createtime");
                    if (HRDateTimeUtils.dayBefore(earlyCreateTime, createTime)) {
                        earlyCreateTimeDyn = structDyn;
                    }
                }
            }
            if (null != earlyCreateTimeDyn) {
                boIdVsLevelMap.put(earlyCreateTimeDyn.getLong("adminorg.id"), earlyCreateTimeDyn.getInt("level"));
            }
        }

        // Every summary row yields a Model with its own createtime and the level of its boid; a
        // row whose afterorg has no detail record or whose boid has no level is skipped.
        Arrays.stream(changeTransumDyns).forEach(dyn -> {
            long id = dyn.getLong("afterorg");
            Date createtime = dyn.getDate("createtime");
            Long boid = idVsBoIdMap.get(id);
            if (boid == null) {
                return;
            }
            Integer level = boIdVsLevelMap.get(boid);
            if (level == null) {
                return;
            }
            list.add(new Model(id, createtime, level));
        });
    }

    /**
     * 查询批量行政组织变动单，将查询到的对象装入list
     * @param startDateTime 开始时间
     * @param endDateTime 结束时间
     * @return 返回查询到的list
     */
    private static List<Model> buildModelExcludeNew(Date startDateTime, Date endDateTime, List<Model> list) {
        // Loads whole change records, with entries and sub-entries, matching the time window, the
        // four change types and a tracked field; because these filters act on entry paths, the
        // loops below recheck each entry in memory.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("homs_orgchgrecord");

        List<Long> changeTypeList = Arrays.asList(1020L, 1030L, 1040L, 1070L);

        QFilter changeTypeFilter = new QFilter("orgchgentry.changetype", "in", changeTypeList);
        changeTypeFilter.and("orgchgentry.subentryentity.chgpageelement", "in", changeFieldList);

        QFilter dateFilter = new QFilter("orgchgentry.operationtime", ">=", startDateTime);
        dateFilter.and("orgchgentry.operationtime", "<", endDateTime);

        DynamicObject[] orgChgRecordDyns = hrBaseServiceHelper.loadDynamicObjectArray(new QFilter[]{dateFilter, changeTypeFilter});

        Set<Long> changeBillIdSet = Sets.newHashSetWithExpectedSize(orgChgRecordDyns.length);
        Set<Long> adminOrgHisIdSet = Sets.newHashSetWithExpectedSize(orgChgRecordDyns.length);

        for (DynamicObject orgChgRecordDyn : orgChgRecordDyns) {
            DynamicObjectCollection orgchgEntryCol = orgChgRecordDyn.getDynamicObjectCollection("orgchgentry");

            for (DynamicObject orgchgEntry : orgchgEntryCol) {
                Date operationTime = orgchgEntry.getDate("operationtime");
                if (Objects.isNull(operationTime)) {
                    // An entry with no operation time is skipped, and the scan goes on with that
                    // record's remaining entries.
                    continue;
                }
                long chagneTypeId = orgchgEntry.getLong("changetype.id");
                // An entry is kept only when HRDateTimeUtils places its time before the end and
                // after the start, and its change type id is one of the four.
                if (HRDateTimeUtils.dayBefore(operationTime, endDateTime) && HRDateTimeUtils.dayAfter(operationTime, startDateTime)
                        && changeTypeList.contains(chagneTypeId)) {
                    DynamicObjectCollection subEntryEntityCol = orgchgEntry.getDynamicObjectCollection("subentryentity");

                    List<String> chgPageElementList = subEntryEntityCol.stream().map(subEntryEntity -> subEntryEntity.getString("chgpageelement")).collect(Collectors.toList());

                    // Only entries naming at least one tracked field add their bill id and the
                    // afterchgentity ids of all their sub-entries.
                    if (isContainsChangeField(chgPageElementList)) {
                        changeBillIdSet.add(orgchgEntry.getLong("chgbill.id"));
                        adminOrgHisIdSet.addAll(subEntryEntityCol.stream().map(dyn -> dyn.getLong("afterchgentity")).collect(Collectors.toSet()));
                    }
                }
            }
        }

        HRBaseServiceHelper batchOrgEntityHelper = new HRBaseServiceHelper("homs_batchorgentity");
        // Batch entity rows of the collected bills link each changed record (afterbaseinfoid) to
        // its bill and to its struct row.
        QFilter billIdFilterForEntry = new QFilter("billid", "in", changeBillIdSet);
        DynamicObject[] batchOrgEntityDyns = batchOrgEntityHelper.query("id, billid, changetype, afterbaseinfoid, afterstructid", new QFilter[]{billIdFilterForEntry});
        // Keyed by afterbaseinfoid and limited to the ids gathered above, so rows of a bill that
        // belong to other organizations drop out.
        Map<Long, Long> idVsBillIdMap = Arrays.stream(batchOrgEntityDyns).filter(dyn -> adminOrgHisIdSet.contains(dyn.getLong("afterbaseinfoid"))).collect(Collectors.toMap(dyn -> dyn.getLong("afterbaseinfoid"), dyn -> dyn.getLong("billid")));

        HRBaseServiceHelper orgBatchChgBillHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");

        QFilter billIdFilterForBill = new QFilter("id", "in", changeBillIdSet);
        // The bill's modifytime serves as the change time of every organization on that bill.
        DynamicObject[] orgBatchChgBillDyns = orgBatchChgBillHelper.query("id, modifytime", new QFilter[]{billIdFilterForBill});
        Map<Long, Date> billIdVsModifyTimeMap = Arrays.stream(orgBatchChgBillDyns).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getDate("modifytime")));

        Map<Long, Long> idVsAfterStructIdMap = Arrays.stream(batchOrgEntityDyns).filter(dyn -> adminOrgHisIdSet.contains(dyn.getLong("afterbaseinfoid"))).collect(Collectors.toMap(dyn -> dyn.getLong("afterbaseinfoid"), dyn -> dyn.getLong("afterstructid")));

        HRBaseServiceHelper adminOrgStructHelper = new HRBaseServiceHelper("haos_adminorgstruct");

        // Struct rows named by afterstructid give each changed organization its level, under the
        // same project struct filter.
        QFilter structIdFilter = new QFilter("id", "in", idVsAfterStructIdMap.values());
        structIdFilter.and(StructProjectConstants.ORG_STRUCT_FILTER.get());

        DynamicObject[] adminOrgStructDyns = adminOrgStructHelper.query("id, level", new QFilter[]{structIdFilter});
        Map<Long, Integer> structIdVsLevelMap = Arrays.stream(adminOrgStructDyns).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getInt("level")));


        // One Model is added per batch entity row whose afterbaseinfoid passed the filter and whose
        // struct row has a level, dated by its bill's modify time.
        Arrays.stream(batchOrgEntityDyns).forEach(dyn -> {
            long id = dyn.getLong("afterbaseinfoid");
            Long billId = idVsBillIdMap.get(id);
            if (billId == null) {
                return;
            }
            Date modifyTime = billIdVsModifyTimeMap.get(billId);
            Long structId = idVsAfterStructIdMap.get(id);
            Integer level = structIdVsLevelMap.get(structId);
            if (level == null) {
                return;
            }
            list.add(new Model(id, modifyTime, level));
        });
        // The list passed in is returned; the caller ignores the return value and reads the list.
        return list;
    }

    /**
     * One change candidate: the detail record id, the change time and the structure level, which
     * are the two sort keys used by queryAdminOrgAndSorted.
     */
    static class Model {
        long id;
        Date date;
        int level;

        public Model(long id, Date date, int level) {
            this.id = id;
            this.date = date;
            this.level = level;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    /**
     * 判断传入的chgPageElementList中是否包含changeFieldList（"number", "name", "parentorg", "enable"），包含则返回true
     * @param chgPageElementList 传入的集合
     * @return 是否包含"number", "name", "parentorg", "enable"
     */
    private static boolean isContainsChangeField(List<String> chgPageElementList) {
        // Returns on the first tracked key found; an empty list gives false.
        for (String changeFieldList : changeFieldList) {
            if (chgPageElementList.contains(changeFieldList)) {
                return true;
            }
        }
        return false;
    }

}
