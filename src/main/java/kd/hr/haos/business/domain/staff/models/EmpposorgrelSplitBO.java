/*
 * Builds the staffing-dimension records for a set of employees. It takes each employee's
 * assignment records and cuts them into date segments wherever a date-bounded dimension record
 * starts or ends. The constructor loads the dimension definitions and sorts them into split and
 * non-split groups. genStaffDimensionDy is the public entry point: it builds one query for the
 * person service, filling the per-entity caches as it goes, and turns each person's returned data
 * into segments. split then applies the dimension values entity by entity. Finally each segment
 * becomes a haos_orgpersonstaffinfo DynamicObject with a freshly generated id.
 */
package kd.hr.haos.business.domain.staff.models;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.domain.staff.helper.StaffFlexServiceHelper;
import kd.hr.haos.business.domain.staff.service.impl.StaffDimensionRepository;
import kd.hr.haos.business.infrastructure.client.person.HRPIPersonQueryServiceHelper;
import kd.hr.haos.common.constants.staff.DynamicDimensionEnum;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: staffDimensionInfo Split BO
 */
public class EmpposorgrelSplitBO implements OrgStaffConstants {

    private static final Log LOGGER = LogFactory.getLog(EmpposorgrelSplitBO.class);

    private StaffSyncPersonInfoHelperBo syncHelperBo;
    /**
     * Org ids used to find employees when no explicit person list was given; they are passed with
     * the sync window from syncHelperBo.
     */
    private List<Long> useOrgIdList;

    /**
     * Dimensions whose isByposorgrestaff flag is true, plus one fixed dimension appended at
     * construction; their values are date-bounded and cut assignment segments by date.
     */
    private List<DynamicStaffDimensionVO> needSplitDimensionList;
    /**
     * Dimensions whose isByposorgrestaff flag is false; the first returned record of their entity
     * is stamped onto every segment without cutting it.
     */
    private List<DynamicStaffDimensionVO> needNotSplitDimensionList;

    /**
     * key是每个实体的名称
     * value是当前实体下所有需要拆分的对应多维度字段
     */
    private Map<String, Map<String, Object>> splitDimensionInfo = new ConcurrentHashMap<>(16);
    /**
     * Same shape as splitDimensionInfo but with no start/end field names, because these values are
     * never cut by date; both caches are filled only by buildInvokePersonInfoByPersonIdParam.
     */
    private Map<String, Map<String, Object>> nosplitDimensionInfo = new ConcurrentHashMap<>(16);

    /**
     * When non-null, these ids replace the org-and-window lookup in genStaffDimensionDy; null
     * means look employees up by useOrgIdList.
     */
    private List<Long> personIdForRevisi;

    /**
     * 组织管理权限的维度主键的标识
     */
    private String staffAdminorgKye;

    /**
     * The admin-org key is loaded before the dimension lists, because both the default assignment
     * query and getStaffAdminorgValue read it later.
     */
    public EmpposorgrelSplitBO(StaffSyncPersonInfoHelperBo syncHelperBo, List<Long> useOrgIdList,
                               List<Long> personIdList) {
        this.syncHelperBo = syncHelperBo;
        this.useOrgIdList = useOrgIdList;
        this.personIdForRevisi = personIdList;
        initStaffAdminorgKye();
        initDynamicStaffDimensionInfo();
    }

    /**
     * 初始化组织管理权限的维度主键的标识
     */
    private void initStaffAdminorgKye() {
        staffAdminorgKye = HRPIPersonQueryServiceHelper.getStaffAdminorgKey();

    }

    /**
     * Combined dimensions (iscombdim) are dropped, and the rest are grouped by the
     * isByposorgrestaff flag into the two dimension lists.
     */
    private void initDynamicStaffDimensionInfo() {
        DynamicObject[] dimensionInfo = StaffDimensionRepository.getInstance().listAllDimension();
        Map<Boolean, List<DynamicStaffDimensionVO>> dimensionGroupByByposorgrestaff =
                Arrays.stream(dimensionInfo).filter(dyn -> !dyn.getBoolean("iscombdim"))
                        .map(DynamicStaffDimensionVO::new).collect(
                                Collectors.groupingBy(DynamicStaffDimensionVO::isByposorgrestaff));
        // getOrDefault supplies a mutable list when a group is absent, so the add below cannot
        // fail on a missing split group.
        needNotSplitDimensionList = dimensionGroupByByposorgrestaff.getOrDefault(Boolean.FALSE, Lists.newArrayList());
        needSplitDimensionList = dimensionGroupByByposorgrestaff.getOrDefault(Boolean.TRUE, Lists.newArrayList());

        // The dimension with this fixed id is always appended to the split list, whatever its own
        // flag, so it is always requested with date bounds and cut like the other split
        // dimensions.
        DynamicObject laborreltypeDimension = StaffDimensionRepository.getInstance().getDimensionById(1050L);
        needSplitDimensionList.add(new DynamicStaffDimensionVO(laborreltypeDimension));
    }

    /**
     * 获取人员ID
     *
     * @return 人员Id
     */
    private Set<Long> getPersonId() {
        // Resolves employees under the configured orgs within the sync helper's start/end window.
        return HRPIPersonQueryServiceHelper.getEmployeeByAdminorgAndTime(useOrgIdList, syncHelperBo.getStart(),
                syncHelperBo.getEnd());
    }

    /**
     * 生成基础信息后拆分的结果
     *
     * @return 拆分后的数据
     */
    private List<StaffDimensionPersonVO> genStaffDimensionInfo() {
        // The org-based path; it is used only when no explicit person list was supplied.
        Set<Long> personIds = getPersonId();
        return genStaffDimensionInfo(personIds);
    }

    /**
     * 生成基础信息后拆分的结果
     *
     * @param personIds 人员ID
     * @return 拆分后的数据
     */
    private List<StaffDimensionPersonVO> genStaffDimensionInfo(Set<Long> personIds) {
        // Returned as-is when there are no persons, so the remote service is never called with an
        // empty id list.
        List<StaffDimensionPersonVO> finalToSplitStaffDimensionList = new ArrayList<>(16);

        Map<Long, Object> data = new HashMap<>(16);
        if (CollectionUtils.isEmpty(personIds)) {
            return finalToSplitStaffDimensionList;
        }
        // Building the query also fills splitDimensionInfo and nosplitDimensionInfo, which split
        // reads later, so this must run before any person is split.
        Map<String, Object> param = buildInvokePersonInfoByPersonIdParam(personIds);
        try {
            LOGGER.info("start sync staff info genStaffDimensionInfo : {}", param.toString());
            data = HRPIPersonQueryServiceHelper.employeeInfoByEmployeeId(param);
            // 服务返回结果为空时，抛出异常
            if (data == null) {
                LOGGER.info("end genStaffDimensionInfo result is empty");
                throw new KDBizException(new ErrorCode("genStaffDimensionInfoError", ""));
            }
            // The reply maps each employee id to a map of entity name to record lists; every
            // employee is cut on their own, and their segments are all added to one result list.
            data.forEach((k, v) -> {
                LOGGER.info("split start employeeId_{}", k);
                List<StaffDimensionPersonVO> staffDimensionToSplit = buildStaffDimensionEveryPerson(k, v);
                LOGGER.info("tosplitdata personid_{}, result {}", k,
                        staffDimensionToSplit.stream().map(StaffDimensionPersonVO::toString).collect(Collectors.toList()));
                // The whole entity map is passed, including hrpi_empposorgrel itself; that entity
                // has no cache entry unless some dimension maps to it, so split passes its
                // segments through unchanged.
                List<StaffDimensionPersonVO> split = split(staffDimensionToSplit, (Map<String, Object>) v);
                finalToSplitStaffDimensionList.addAll(split);
                LOGGER.info("split end employeeId_{}, result {}", k,
                        split.stream().map(StaffDimensionPersonVO::toString).collect(Collectors.toList()));
            });
        } catch (Exception exp) {
            // Any failure in querying or splitting is logged with its cause and rethrown as one
            // business error that carries the current traceId.
            LOGGER.error("sync staff info genStaffDimensionInfo error", exp);
            String message = String.format(ResManager.loadKDString(
                    "当前系统出现异常；异常traceId：%1$s。", "EmpposorgrelSplitBO_0",
                    "hrmp-haos-business", new Object[0]), TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(exp, new ErrorCode("genStaffDimensionInfoError", message));
        }

        return finalToSplitStaffDimensionList;
    }

    /**
     * Builds the persistable rows: it picks the person source, computes and cuts segments, sets
     * flex values on them, then maps each valid segment to a DynamicObject.
     */
    public List<DynamicObject> genStaffDimensionDy() {
        List<Long> personIdForRevisi = getPersonIdForRevisi();
        List<StaffDimensionPersonVO> staffDimensionPersonVOS;
        // A non-null list, even an empty one, bypasses the org lookup; an empty list yields no
        // rows, because genStaffDimensionInfo returns early.
        if (personIdForRevisi == null) {
            staffDimensionPersonVOS = genStaffDimensionInfo();
        } else {
            staffDimensionPersonVOS = genStaffDimensionInfo(new HashSet<>(personIdForRevisi));
        }
        // Flex values are written into each segment's other map here; the loop below reads them
        // back from that map.
        StaffFlexServiceHelper.setParamFlexValueFromSync(staffDimensionPersonVOS);
        List<DynamicObject> staffDimensionDys = new ArrayList<>(staffDimensionPersonVOS.size());
        int index = 0;
        // One id is reserved for every segment up front; skipped segments do not advance index, so
        // the ids left at the end of the array go unused.
        long[] ids = ORM.create().genLongIds("haos_orgpersonstaffinfo", staffDimensionPersonVOS.size());
        MainEntityType orgPersonStaffInfoMainEntityType = MetadataServiceHelper.getDataEntityType("haos_orgpersonstaffinfo");
        for (StaffDimensionPersonVO temp : staffDimensionPersonVOS) {
            DynamicObject staffDimensionDy = new DynamicObject(orgPersonStaffInfoMainEntityType);
            // Segments missing an employee, orgperson or orgteam id (null or 0, which
            // getDynamicPkId yields for absent values) are not persisted.
            if (isLongEmpty(temp.getEmployeeId()) || isLongEmpty(temp.getOrgpersonId())
                    || isLongEmpty(temp.getOrgteamId())) {
                continue;
            }
            staffDimensionDy.set("id", ids[index++]);
            staffDimensionDy.set("employee", temp.getEmployeeId());
            staffDimensionDy.set("empposorgrel", temp.getOrgpersonId());
            staffDimensionDy.set("orgteam", temp.getOrgteamId());
            staffDimensionDy.set("position", temp.getPositionId());
            staffDimensionDy.set("job", temp.getJobId());
            staffDimensionDy.set("laborreltype", temp.getLaborreltype());
            staffDimensionDy.set("effdt", temp.getStartdate());
            staffDimensionDy.set("leffdt", temp.getEnddate());
            // Status is derived from the end date, so a segment whose end date has passed is
            // stored with the non-effecting status.
            staffDimensionDy.set("status", getStatusByLeffdt(temp.getEnddate()));
            // Extension dimension columns are set only if the entity type declares them, so a
            // model without basicdata fields still accepts the row.
            setExtendDimensionValue(staffDimensionDy, DynamicDimensionEnum.basicData1.getDimenSionIdentity(),
                    temp.getBasicdata1());
            setExtendDimensionValue(staffDimensionDy, DynamicDimensionEnum.basicData2.getDimenSionIdentity(),
                    temp.getBasicdata2());
            setExtendDimensionValue(staffDimensionDy, DynamicDimensionEnum.basicData3.getDimenSionIdentity(),
                    temp.getBasicdata3());
            setExtendDimensionValue(staffDimensionDy, DynamicDimensionEnum.basicData4.getDimenSionIdentity(),
                    temp.getBasicdata4());
            setExtendDimensionValue(staffDimensionDy, DynamicDimensionEnum.basicData5.getDimenSionIdentity(),
                    temp.getBasicdata5());
            // Only keys starting with flexdim, or equal to flexprop or flexoriginalvalue, are
            // gathered; together they are stored as one JSON string.
            Map<String, Object> flexDimValueMap = new HashMap<>();
            temp.getOther().forEach((dimension, value) -> {
                if (dimension.startsWith("flexdim") || dimension.equals("flexprop")
                        || dimension.equals("flexoriginalvalue")) {
                    flexDimValueMap.put(dimension, value);
                }
            });
            // flexdimvalue stays unset when the segment carries no flex keys.
            if (flexDimValueMap.size() > 0) {
                staffDimensionDy.set("flexdimvalue", SerializationUtils.toJsonString(flexDimValueMap));
            }
            staffDimensionDys.add(staffDimensionDy);
        }
        return staffDimensionDys;
    }

    /**
     * 拆分角色任职信息
     *
     * @param staffDimensionToSplit 角色任职信息
     * @param datas                 数据
     * @return 拆分后的结果
     */
    private List<StaffDimensionPersonVO> split(List<StaffDimensionPersonVO> staffDimensionToSplit,
                                               Map<String, Object> datas) {
        // A set, so the same segment object added more than once in the loop below is kept once;
        // the result is rebuilt for every entity.
        Set<StaffDimensionPersonVO> staffDimensionPersonVOS = new HashSet(16);

        // Entities are processed in the map's iteration order, and each pass cuts the segments the
        // previous pass produced; e.g. two split entities cut the same timeline twice.
        datas.forEach((entityname, data) -> {
            List<StaffDimensionPersonVO> tempList = new ArrayList<>(16);
            // The first entity, or one after a pass that produced nothing, starts from the raw
            // assignment segments; later entities first drop empty ranges and segments marked
            // invalid.
            if (staffDimensionPersonVOS.isEmpty()) {
                tempList.addAll(staffDimensionToSplit);
            } else {
                List<StaffDimensionPersonVO> resultVOS = staffDimensionPersonVOS.stream().filter(
                        temp -> !temp.getStartdate().after(temp.getEnddate())
                                && !temp.isInvalid()).collect(Collectors.toList());
                tempList.addAll(resultVOS);
            }
            // Cleared only after tempList has taken its copy, so this pass's output replaces the
            // previous one.
            staffDimensionPersonVOS.clear();
            // 当前实体需要拆分的维度信息
            Map<String, Object> splitInfo = splitDimensionInfo.get(entityname);
            List<Map<String, Object>> dimensionMaps = (List) data;
            if (splitInfo == null) {
                Map<String, Object> cacheInfo = nosplitDimensionInfo.get(entityname);
                // An entity with neither cache entry carries no dimension of interest, so its
                // segments pass through untouched.
                if (cacheInfo == null) {
                    // 如果信息不存在，则不需要拆分
                    staffDimensionPersonVOS.addAll(tempList);
                    LOGGER.info("cacheinfo is null entityName:{}", entityname);
                    LOGGER.info("cacheinfo is null nosplitDimensionInfo:{}", nosplitDimensionInfo.toString());
                    LOGGER.info("cacheinfo is null splitDimensionInfo:{}", splitDimensionInfo.toString());
                    return;
                }

                List<Map<String, Object>> dimensionInfoList = (List<Map<String, Object>>) cacheInfo.get(
                        "dimensionInfoList");
                // Non-split values come only from the first returned record; every segment gets
                // the same values whatever its dates.
                Map<String, Object> dimensionMap = dimensionMaps.get(0);
                tempList.forEach(temp -> {
                    setDimensionValue(dimensionInfoList, temp, dimensionMap);
                });
                staffDimensionPersonVOS.addAll(tempList);
            } else {
                String dimensionStartDateIdentity = (String) splitInfo.get("startdate");
                String dimensionEndDateIdentity = (String) splitInfo.get("enddate");
                List<Map<String, Object>> dimensionInfoList = (List<Map<String, Object>>) splitInfo.get(
                        "dimensionInfoList");
                // Segments and dimension records are both sorted by start date, so one forward
                // walk can match them in time order.
                tempList = tempList.stream().sorted(Comparator.comparing(StaffDimensionPersonVO::getStartdate))
                        .collect(Collectors.toList());

                // Records sharing a start date are reduced to the one ending latest before
                // sorting.
                removeRepeateData(dimensionMaps, dimensionStartDateIdentity, dimensionEndDateIdentity);

                dimensionMaps = dimensionMaps.stream()
                        .sorted(Comparator.comparing(o -> (Date) o.get(dimensionStartDateIdentity)))
                        .collect(Collectors.toList());

                logExtendTimeDimData(staffDimensionToSplit, dimensionMaps, dimensionStartDateIdentity,
                        dimensionEndDateIdentity, dimensionInfoList);

                // For each segment, walk the dimension records. Example: segment Jan 1 to Dec 31
                // and record Mar 1 to Jun 30 give case one: Jan 1 to Feb 28, then Mar 1 to Jun 30
                // with the values, and the segment itself shrinks to Jul 1 to Dec 31 and is added
                // after the loop.
                for (StaffDimensionPersonVO staffDimensionPersonVO : tempList) {
                    for (Map<String, Object> dimensionMap : dimensionMaps) {
                        // The segment's dates are read again on each pass because earlier cases
                        // move its start date forward.
                        Date startdate = staffDimensionPersonVO.getStartdate();
                        Date enddate = staffDimensionPersonVO.getEnddate();
                        Date dimensionStartDate = (Date) dimensionMap.get(dimensionStartDateIdentity);
                        Date dimensionEndDate = (Date) dimensionMap.get(dimensionEndDateIdentity);
                        // finishFlag marks a record already fully used by an earlier segment, so
                        // each record is applied once in cases one and two.
                        boolean finishFlag = (boolean) dimensionMap.getOrDefault("finishFlag", false);
                        if (finishFlag) {
                            continue;
                        }
                        // Records ending before the segment starts cannot overlap it; since
                        // records are sorted, these are the earlier ones.
                        if (dimensionEndDate.before(startdate)) {
                            continue;
                        }
                        // Case one, the segment covers the whole record. If the record starts on
                        // the segment's first day, the first piece runs from start to start minus
                        // one day, and the final filter removes it.
                        if (startdate.compareTo(dimensionStartDate) <= 0 && enddate.compareTo(dimensionEndDate) >= 0) {
                            // 情况一
                            StaffDimensionPersonVO first =
                                    staffDimensionPersonVO.copy(startdate, getTragetDate(dimensionStartDate, -1));
                            StaffDimensionPersonVO second = staffDimensionPersonVO.copy(dimensionStartDate,
                                    dimensionEndDate);
                            setDimensionValue(dimensionInfoList, second, dimensionMap);
                            // The segment keeps only its remainder after the record, so later
                            // records are matched against the uncovered tail.
                            staffDimensionPersonVO.setStartdate(getTragetDate(dimensionEndDate, 1));
                            staffDimensionPersonVOS.add(first);
                            staffDimensionPersonVOS.add(second);
                            dimensionMap.put("finishFlag", true);
                        } else if (startdate.compareTo(dimensionStartDate) >= 0
                                && enddate.compareTo(dimensionEndDate) >= 0
                                && dimensionEndDate.compareTo(startdate) >= 0) {
                            // 情况二
                            StaffDimensionPersonVO first = staffDimensionPersonVO.copy(startdate, dimensionEndDate);
                            // Case two, the record began before the segment and ends within it;
                            // the head up to the record's end takes the values and the rest stays
                            // in the segment.
                            setDimensionValue(dimensionInfoList, first, dimensionMap);
                            staffDimensionPersonVO.setStartdate(getTragetDate(dimensionEndDate, 1));
                            staffDimensionPersonVOS.add(first);
                            dimensionMap.put("finishFlag", true);
                        } else if (startdate.compareTo(dimensionStartDate) <= 0
                                && enddate.compareTo(dimensionEndDate) <= 0
                                && enddate.compareTo(dimensionStartDate) >= 0) {
                            // 情况三：修改该维度记录剩余部分的开始时间，并结束当前任职记录的处理
                            StaffDimensionPersonVO first =
                                    staffDimensionPersonVO.copy(startdate, getTragetDate(dimensionStartDate, -1));
                            StaffDimensionPersonVO second = staffDimensionPersonVO.copy(dimensionStartDate, enddate);
                            setDimensionValue(dimensionInfoList, second, dimensionMap);
                            staffDimensionPersonVOS.add(first);
                            staffDimensionPersonVOS.add(second);
                            // Case three, the segment ends inside the record. The record's start
                            // moves to the day after the segment, so a later segment uses the
                            // rest; e.g. segment Jan 1 to Mar 31 and record Mar 1 to Jun 30 leave
                            // the record as Apr 1 to Jun 30.
                            dimensionMap.put(dimensionStartDateIdentity, getTragetDate(enddate, 1));
                            // Marked invalid, not removed, because its pieces already replace it;
                            // the invalid flag makes the final filter and the next pass drop it.
                            staffDimensionPersonVO.setInvalid(true);
                            break;
                        } else if (startdate.compareTo(dimensionStartDate) >= 0
                                && enddate.compareTo(dimensionEndDate) <= 0) {
                            // 情况四，任职信息处于维度信息生效时间之间，不需要拆分
                            StaffDimensionPersonVO first = staffDimensionPersonVO.copy(startdate, enddate);
                            setDimensionValue(dimensionInfoList, first, dimensionMap);
                            staffDimensionPersonVOS.add(first);
                            // Case four, the segment lies wholly inside the record; the copy takes
                            // the values and the record is trimmed to start the day after the
                            // segment ends.
                            dimensionMap.put(dimensionStartDateIdentity, getTragetDate(enddate, 1));
                            staffDimensionPersonVO.setInvalid(true);
                            break;
                        } else {
                            // Reached when the record starts after the segment ends; the segment
                            // is kept and the walk goes on.
                            staffDimensionPersonVOS.add(staffDimensionPersonVO);
                        }
                    }
                    // Adds the segment's remaining tail, or the invalidated original that the
                    // filter below removes; the set keeps one copy of repeated adds.
                    staffDimensionPersonVOS.add(staffDimensionPersonVO);
                }
            }
        });
        // Drops empty ranges, where start is after end as cut edges produce, and segments replaced
        // by their pieces.
        return staffDimensionPersonVOS.stream()
                .filter(
                        temp -> !temp.getStartdate().after(temp.getEnddate()) && !temp.isInvalid())
                .collect(Collectors.toList());
    }

    /**
     * 设置维度的值
     *
     * @param dimensionInfoList      拆分的维度信息
     * @param staffDimensionPersonVO 任职信息
     * @param dimensionMap           维度数据
     */
    private void setDimensionValue(List<Map<String, Object>> dimensionInfoList,
                                   StaffDimensionPersonVO staffDimensionPersonVO, Map<String, Object> dimensionMap) {
        // Each entry maps a returned field name to a staff dimension; the raw value becomes a long
        // id via getDynamicPkId, where an absent value becomes 0.
        for (Map<String, Object> dimensionInfo : dimensionInfoList) {
            String fields = (String) dimensionInfo.get("fields");
            String staffdimension = (String) dimensionInfo.get("staffdimension");
            // laborreltype has its own setter; every other dimension goes through the consumer
            // registered in the VO's setDimensionMap under the dimension's identity.
            if (HRStringUtils.equals(staffdimension, "laborreltype")) {
                staffDimensionPersonVO.setLaborreltype(getDynamicPkId(dimensionMap.get(fields)));
                continue;
            }
            ((Consumer) staffDimensionPersonVO.getSetDimensionMap().get(staffdimension))
                    .accept(getDynamicPkId(dimensionMap.get(fields)));
        }
    }

    /**
     * 根据任职经历构建每个人员待拆分的任职信息
     *
     * @param employeeId 人员ID
     * @param v          人员按实体名称分组的数据
     * @return 待拆分的任职信息
     */
    private List<StaffDimensionPersonVO> buildStaffDimensionEveryPerson(Long employeeId, Object v) {
        List<StaffDimensionPersonVO> tempList = new ArrayList<>(16);
        Map<String, List<StaffDimensionPersonVO>> employeeIdKeyMap = new HashMap<>(16);
        Map<String, Object> entityNameKeyMap = (Map<String, Object>) v;
        // Segments come only from hrpi_empposorgrel records; a person with none gets an empty
        // list, and split then returns nothing for them.
        List<Map<String, Object>> empposorgrel = (List<Map<String, Object>>) entityNameKeyMap.get("hrpi_empposorgrel");
        if (empposorgrel == null) {
            return tempList;
        }
        // Same-start duplicates are reduced before the segments are built, so two records sharing
        // a start date never yield overlapping segments.
        removeRepeateData(empposorgrel, "startdate", "enddate");
        empposorgrel.forEach(
                temp -> buildStaffDimensionByEmpposorgrel(tempList, employeeId, temp, employeeIdKeyMap));
        return tempList;
    }

    /**
     * 排除开始时间相同的重复数据，保留结束时间最晚的一条
     *
     * @param list     数据
     * @param startKey 开始时间字段
     * @param endKey   结束时间字段
     */
    private static void removeRepeateData(List<Map<String, Object>> list, String startKey, String endKey) {
        // Rewrites the list in place, so callers must pass a mutable list. Grouping loses the
        // original order, so the result has to be re-sorted. A null start date fails in
        // groupingBy.
        Map<Date, List<Map<String, Object>>> dateMap =
                list.stream().collect(Collectors.groupingBy(map -> ((Date) map.get(startKey))));
        list.clear();
        dateMap.forEach((startdate, dataList) -> {
            if (dataList.size() > 1) {
                dataList = dataList.stream().sorted(Comparator.comparing(map -> ((Date) map.get(endKey))))
                        .collect(Collectors.toList());// 升序
                // Sorted by end date ascending, so the last entry ends latest; e.g. two records
                // starting Jan 1 and ending Mar 31 and Dec 31 keep only the Dec 31 one.
                Map<String, Object> data = dataList.get(dataList.size() - 1); // 找到最大的
                dataList.clear();
                dataList.add(data);
            }
            list.addAll(dataList);
        });
    }

    /**
     * 根据任职经历构建任职分配
     *
     * @param staffdimensionInfo   任职分配
     * @param dimensionInfo        任职经历
     * @param employeeIdKeyMap     key:人员ID,value:根据任职经历已经构成的任职分配
     */
    private void buildStaffDimensionByEmpposorgrel(List<StaffDimensionPersonVO> staffdimensionInfo,
                                                   Long personId, Map<String, Object> dimensionInfo,
                                                   Map<String, List<StaffDimensionPersonVO>> employeeIdKeyMap) {

        // One segment per record: record id, org value from getStaffAdminorgValue, position, job,
        // start and end dates, employee id and a trailing 0L.
        StaffDimensionPersonVO staffDimensionPersonVO =
                new StaffDimensionPersonVO(getDynamicPkId(dimensionInfo.get("id")),
                        Long.valueOf(this.getStaffAdminorgValue(dimensionInfo)),
                        getDynamicPkId(dimensionInfo.get("position")),
                        getDynamicPkId(dimensionInfo.get("job")),
                        (Date) dimensionInfo.get("startdate"), (Date) dimensionInfo.get("enddate"),
                        getDynamicPkId(dimensionInfo.get("employee")), 0L);
        String employeeId = String.valueOf(getDynamicPkId(dimensionInfo.get("employee")));
        // Groups segments per employee id string; putIfAbsent stores the new list only the first
        // time, and later adds reach it through the same reference.
        List<StaffDimensionPersonVO> employeeDimensionVOList = employeeIdKeyMap.get(employeeId);
        if (employeeDimensionVOList == null) {
            employeeDimensionVOList = new ArrayList<>();
        }
        employeeDimensionVOList.add(staffDimensionPersonVO);
        employeeIdKeyMap.putIfAbsent(employeeId, employeeDimensionVOList);
        staffdimensionInfo.add(staffDimensionPersonVO);
    }

    /**
     * 获取组织管理权限的值
     *
     * @param dimensionInfo 任职经历
     * @return 组织管理权限的值
     */
    private long getStaffAdminorgValue(Map<String, Object> dimensionInfo) {
        // Reads the org under the configured key. If that key is not adminorg and gives 0, the
        // plain adminorg value is used instead, so a missing custom org falls back.
        long id = getDynamicPkId(dimensionInfo.get(staffAdminorgKye));
        if (!HRStringUtils.equals(staffAdminorgKye, "adminorg") && id == 0) {
            return getDynamicPkId(dimensionInfo.get("adminorg"));
        }
        return id;

    }

    /**
     * 构建查询人员任职信息的参数
     *
     * @param personId 人员ID
     * @return 查询参数
     */
    private Map<String, Object> buildInvokePersonInfoByPersonIdParam(
            Set<Long> personId) {
        Map<String, Object> paramMap = new HashMap<>(32);

        // Every requested entity shares one date window, the sync helper's start and end.
        paramMap.put("startdate", syncHelperBo.getStart());
        paramMap.put("enddate", syncHelperBo.getEnd());
        // Duplicate person ids were already collapsed by the set.
        paramMap.put("employee_id", new ArrayList<>(personId));
        List<Map<String, Object>> entityNameAndFields = new ArrayList<>(16);
        // Building each entity entry also records it in the split or non-split cache, which split
        // uses to interpret the reply.
        needSplitDimensionList.forEach(dynamicStaffDimensionVO -> {
            entityNameAndFields.add(this.buildSplitDimensinoMetaInfo(dynamicStaffDimensionVO));
        });
        needNotSplitDimensionList.forEach(dynamicStaffDimensionVO -> {
            entityNameAndFields.add(this.buildNoSplitDimensinoMetaInfo(dynamicStaffDimensionVO));
        });

        // The assignment query is always appended, so every reply carries hrpi_empposorgrel, the
        // source of the base segments.
        Map<String, Object> defaultEmpposorgrelParam = buildDefaultEmpposorgrelParam();
        entityNameAndFields.add(defaultEmpposorgrelParam);
        paramMap.put("entitynameAndFields", entityNameAndFields);
        return paramMap;
    }

    /**
     * 构建需要拆分维度的查询参数，并缓存维度信息
     *
     * @param dynamicStaffDimensionVO 维度信息
     * @return 查询参数
     */
    private Map<String, Object> buildSplitDimensinoMetaInfo(DynamicStaffDimensionVO dynamicStaffDimensionVO) {
        Map<String, Object> param = new HashMap<>(16);
        // entityname, fields and the start/end field names tell the service what to fetch;
        // datefilter true asks it to honour the date window.
        param.put("entityname", dynamicStaffDimensionVO.getMappersoninfo());
        param.put("fields", dynamicStaffDimensionVO.getMapfieldflag());
        param.put("startdate", dynamicStaffDimensionVO.getStaffstartflag());
        param.put("enddate", dynamicStaffDimensionVO.getStaffendflag());
        param.put("datefilter", true);
        param.put("staffdimension", dynamicStaffDimensionVO.getStaffDimension());

        // Several dimensions mapped to the same entity share one cache entry; their field pairs
        // accumulate in dimensionInfoList, and the start/end field names of the last one win.
        Map<String, Object> cacheInfoMap = splitDimensionInfo.getOrDefault(dynamicStaffDimensionVO.getMappersoninfo(),
                new HashMap<>());
        List<Map<String, Object>> dimensionInfoList =
                (List<Map<String, Object>>) cacheInfoMap.getOrDefault("dimensionInfoList", new ArrayList());
        Map<String, Object> dimensionInfoMap = new HashMap<>();
        dimensionInfoMap.put("fields", dynamicStaffDimensionVO.getMapfieldflag());
        dimensionInfoMap.put("staffdimension", dynamicStaffDimensionVO.getStaffDimension());
        dimensionInfoList.add(dimensionInfoMap);
        cacheInfoMap.put("dimensionInfoList", dimensionInfoList);
        // split reads these field names to get each returned record's validity range.
        cacheInfoMap.put("startdate", dynamicStaffDimensionVO.getStaffstartflag());
        cacheInfoMap.put("enddate", dynamicStaffDimensionVO.getStaffendflag());
        splitDimensionInfo.put(dynamicStaffDimensionVO.getMappersoninfo(), cacheInfoMap);
        return param;
    }

    private Map<String, Object> buildNoSplitDimensinoMetaInfo(DynamicStaffDimensionVO dynamicStaffDimensionVO) {
        Map<String, Object> param = new HashMap<>(8);
        param.put("entityname", dynamicStaffDimensionVO.getMappersoninfo());
        param.put("fields", dynamicStaffDimensionVO.getMapfieldflag());
        // Non-split entities are fetched without a date filter, unless the entity is
        // hrpi_empposorgrel, which execEmpposorgrelDate switches back on.
        param.put("datefilter", false);
        execEmpposorgrelDate(param);
        param.put("staffdimension", dynamicStaffDimensionVO.getStaffDimension());

        // No start/end names are cached here, because split never cuts segments by these values.
        Map<String, Object> cacheInfoMap = nosplitDimensionInfo.getOrDefault(
                dynamicStaffDimensionVO.getMappersoninfo(), new HashMap<>());
        List<Map<String, Object>> dimensionInfoList =
                (List<Map<String, Object>>) cacheInfoMap.getOrDefault("dimensionInfoList", new ArrayList());
        Map<String, Object> dimensionInfoMap = new HashMap<>();
        dimensionInfoMap.put("fields", dynamicStaffDimensionVO.getMapfieldflag());
        dimensionInfoMap.put("staffdimension", dynamicStaffDimensionVO.getStaffDimension());
        dimensionInfoList.add(dimensionInfoMap);
        cacheInfoMap.put("dimensionInfoList", dimensionInfoList);
        nosplitDimensionInfo.put(dynamicStaffDimensionVO.getMappersoninfo(), cacheInfoMap);
        return param;
    }

    /**
     * The base assignment request: fixed fields, plus the custom admin-org field when the key is
     * not adminorg, so getStaffAdminorgValue can read it.
     */
    private Map<String, Object> buildDefaultEmpposorgrelParam() {
        Map<String, Object> param = new HashMap<>(16);
        param.put("entityname", "hrpi_empposorgrel");
        String selectFields = "id,adminorg,postype,employee,enddate,startdate,job,position";
        if (!HRStringUtils.equals(staffAdminorgKye, "adminorg")) {
            selectFields += ("," + staffAdminorgKye);
        }
        param.put("fields", selectFields);
        param.put("startdate", "startdate");
        param.put("enddate", "enddate");
        param.put("datefilter", true);
        return param;
    }

    /**
     * 设置任职信息的时间，以及时间过滤控制
     *
     * @param param 查询参数
     */
    private void execEmpposorgrelDate(Map<String, Object> param) {
        // Only hrpi_empposorgrel gets date field names and filtering; other entities keep
        // datefilter false.
        String entityname = (String) param.getOrDefault("entityname", "");
        if (entityname.equals("hrpi_empposorgrel")) {
            param.put("startdate", "startdate");
            param.put("enddate", "enddate");
            param.put("datefilter", true);
        }
    }

    /**
     * 返回状态
     *
     * @param leffdt 最后生效日期
     * @return 状态
     */
    public String getStatusByLeffdt(Date leffdt) {
        // A null end date is treated as OrgDateTimeUtil.BSLED. The effecting status is returned
        // only while the current time is before the end date, otherwise the literal "2".
        Date leffdtTemp = Objects.isNull(leffdt) ? OrgDateTimeUtil.BSLED : leffdt;
        return new Date().before(leffdtTemp) ? HisModelDataStatusEnum.EFFECTING.getStatus()
                : "2";
    }

    public List<Long> getPersonIdForRevisi() {
        return personIdForRevisi;
    }

    /**
     * Turns a reference, number or numeric string into a long id; null or an unknown type gives 0,
     * and a non-numeric string throws NumberFormatException.
     */
    private Long getDynamicPkId(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        } else if (value instanceof Integer) {
            return ((Integer) value).longValue();
        } else if (value instanceof Long) {
            return (Long) value;
        } else if (value instanceof String) {
            return Long.parseLong((String) value);
        }
        return 0L;
    }

    private void setExtendDimensionValue(DynamicObject staffDimensionDy, String key, Object value) {
        // Writing only declared properties keeps set from failing on a dimension the model lacks.
        if (staffDimensionDy.containsProperty(key)) {
            staffDimensionDy.set(key, value);
        }
    }

    private boolean isLongEmpty(Long value) {
        // 0 counts as empty because getDynamicPkId maps absent values to 0.
        return value == null || value.longValue() == 0L;
    }

    /**
     * 获取特定的时间
     *
     * @param date    开始时间
     * @param dayNums 天数
     * @return date
     */
    private Date getTragetDate(Date date, int dayNums) {
        // Adding days through Calendar rolls over month and year ends; e.g. Mar 1 minus one day
        // gives Feb 28, or Feb 29 in a leap year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, dayNums);
        return calendar.getTime();
    }

    /**
     * 输出维度数据日志信息
     *
     * @param staffDimensionToSplit      待拆分的任职信息
     * @param dimensionMaps              维度数据
     * @param dimensionStartDateIdentity 维度开始时间字段
     * @param dimensionEndDateIdentity   维度结束时间字段
     * @param dimensionInfoList          维度信息
     */
    private void logExtendTimeDimData(List<StaffDimensionPersonVO> staffDimensionToSplit,
                                      List<Map<String, Object>> dimensionMaps, String dimensionStartDateIdentity,
                                      String dimensionEndDateIdentity, List<Map<String, Object>> dimensionInfoList) {

        // No segments means no employee id to tag the line, so nothing is logged.
        if (CollectionUtils.isEmpty(staffDimensionToSplit)) {
            return;
        }
        // All segments in one call belong to one employee, so the first one's id labels the line.
        long personId = staffDimensionToSplit.get(0).getEmployeeId();
        StringBuilder logmsg = new StringBuilder();
        logmsg.append("dimdata_employee_id_").append(personId);
        for (Map<String, Object> map : dimensionMaps) {
            logmsg.append("startdate:").append(map.get(dimensionStartDateIdentity));
            logmsg.append("enddate:").append(map.get(dimensionEndDateIdentity));
            for (Map<String, Object> dimensionInfo : dimensionInfoList) {
                String fields = (String) dimensionInfo.get("fields");
                String staffdimension = (String) dimensionInfo.get("staffdimension");
                logmsg.append(staffdimension).append(":").append(getDynamicPkId(map.get(fields)));
            }
        }
        LOGGER.info(logmsg.toString());
    }

}
