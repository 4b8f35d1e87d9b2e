/*
 * Writes staff occupation records for HR business bills. For each StaffUseInParam it picks or
 * creates a person staff info record, then builds an org use staff detail, one muldim use staff
 * row per matching dimension, a person change event and, for some events, an org person staff info
 * row. The public entry points staffPreOccupy and msgEffect first call init, which loads org
 * details, dimension details, staff activities and earlier occupy data into instance fields. The
 * build methods read those fields and append to per-call lists, which addData saves. A
 * StaffBillDataBO built from the bill ids then supplies older records to update or delete. Because
 * init overwrites all per-call state in fields, one instance handles one batch at a time, and the
 * move-in path re-enters staffPreOccupy on the same instance.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.trace.util.TraceIdUtil;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.staff.helper.StaffFlexServiceHelper;
import kd.hr.haos.business.domain.staff.models.StaffBillDataBO;
import kd.hr.haos.business.domain.staff.service.IMuldimUseStaffService;
import kd.hr.haos.business.domain.staff.service.IOrgPersonStaffInfoService;
import kd.hr.haos.business.domain.staff.service.IOrgUseStaffDetailService;
import kd.hr.haos.business.domain.staff.service.IPersonChangeEventService;
import kd.hr.haos.business.domain.staff.service.IPersonStaffInfoService;
import kd.hr.haos.business.domain.staff.service.IPersonStaffService;
import kd.hr.haos.common.constants.staff.DynamicDimensionEnum;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.model.org.staff.StaffUseInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Also implements OrgStaffConstants, so any constants it declares are in scope here without
 * qualification.
 */
public class PersonStaffServiceImpl implements IPersonStaffService,OrgStaffConstants {

    private static final Log logger = LogFactory.getLog(PersonStaffServiceImpl.class);

    /**
     * Each collaborator is created per instance. Each one handles save, update, deleteByIds or
     * queries for a single entity, and the build code calls them directly.
     */
    private IPersonStaffInfoService personStaffInfoService = new PersonStaffInfoServiceImpl();
    private IOrgPersonStaffInfoService orgPersonStaffInfoService = new OrgPersonStaffInfoServiceImpl();
    private IMuldimUseStaffService muldimUseStaffService = new MuldimUseStaffServiceImpl();
    private IOrgUseStaffDetailService orgUseStaffDetailService = new OrgUseStaffDetailServiceImpl();
    private IPersonChangeEventService personChangeEventService = new PersonChangeEventServiceImpl();

    /**
     * Metadata for the five entities this class creates. Every new DynamicObject below is built
     * from one of these types, so each field name set later must exist on the matching entity.
     */
    private MainEntityType personStaffInfoEntityType = MetadataServiceHelper
        .getDataEntityType("haos_personstaffinfo");
    private MainEntityType orgPersonStaffInfoEntityType = MetadataServiceHelper
        .getDataEntityType("haos_orgpersonstaffinfo");
    private MainEntityType orgUseStaffDetailEntityType = MetadataServiceHelper
        .getDataEntityType("haos_orgusestaffdetail");
    private MainEntityType muldimUseStaffEntityType = MetadataServiceHelper
        .getDataEntityType("haos_muldimusestaff");
    private MainEntityType personChangeEventEntityType = MetadataServiceHelper
        .getDataEntityType("haos_personchangeevent");

    /**
     * Fixed dimensions whose values come from getter methods of StaffUseInParam. Dynamic
     * dimensions from the dimension repository are added per param in executeDynamicDimension and
     * read from the param's other map instead.
     */
    private static List<String> dimensionKeys = Collections.unmodifiableList(new ArrayList<String>(16) {
        {
            add("position");
            add("job");
            add("laborreltype");
        }
    });

    /**
     * Caches the StaffUseInParam getter for each dimension key. It is filled lazily in
     * buildDimensionMethodMap and kept across calls. Only the three fixed keys ever get an entry,
     * so a null lookup in buildMuldimUseStaff marks a dynamic dimension.
     */
    private Map<String, Method> dimensionMethodMap = new ConcurrentHashMap<>(16);
    /**
     * Filled by getUserOrgDetailMap from useorg.boid and looked up with the param's org team id.
     * init replaces it on every call.
     */
    Map<Long, DynamicObject> userOrgDetailMap = new ConcurrentHashMap<>(16); // key:BO基础数据id
    /**
     * Nested lookup, read outside in: dimension key, then org (useorg.boid), then dimension value
     * id, then the muldim detail record that matches.
     */
    Map<String, Map<Long, Map<Long, DynamicObject>>> orgToMuldimUseStaffMap = new ConcurrentHashMap<>(16); // key:维度简码
    /**
     * Holds only the staff activity records whose number occurs among the current batch's change
     * event numbers.
     */
    Map<String, DynamicObject> staffActivityMap = new ConcurrentHashMap<>(16); // key:变动事件号

    /**
     * Maps each fixed dimension key to the bean property whose getter yields its value. For
     * example, position maps to positionId, which introspection resolves to the getPositionId read
     * method.
     */
    private static Map<String, String> dimensionToParamKeyMap = Collections
        .unmodifiableMap(new HashMap<String, String>(16) {
            {
                put("position", "positionId");
                put("job", "jobId");
                put("laborreltype", "laborRelTypeId");
            }
        });

    // 以下为过程数据
    private List<DynamicObject> personStaffInfoList;
    /**
     * Filled only by buildPersonStaffInfo. It lets later params in the same batch for the same
     * employee or candidate reuse a record created earlier, instead of creating a second one.
     */
    private Map<Long, Long> personStaffInfoMap; // 人员/候选人-key: map value: 人员工作记录id
    private List<DynamicObject> orgPersonStaffInfoList;
    private List<DynamicObject> orgUseStaffDetailList;
    private List<DynamicObject> muldimUseStaffList;
    private List<DynamicObject> personChangeEventList;
    /**
     * Filled by getBillToPersonIdMap and deleted in buildAndSaveData before the new rows are
     * saved.
     */
    private List<Long> needDelStaffPerson; // 需要删除的人员工作记录
    private Map<Long, String> orgUseStaffDetailIdToEventActNumberMap; // 组织人员使用明细-key:组织人员使用明细id,value:人员变动事件编码
    /**
     * Event records grouped by employment relation id, each keyed by change event number. init
     * resets it to empty, and only msgEffect fills it, so in staffPreOccupy
     * setStatusAndEffctDateByReleasingData always returns early.
     */
    private Map<Long, Map<String, DynamicObject>> depEmpIdToReleasingDataMap;
    // 任职经历id-key：任职经历id,value：组织人员使用明细记录
    private Map<Long, DynamicObject> depEmpIdToOldOrgUseStaffDetailMap;
    // key:任职经历id,value:相关多维明细集合
    private Map<Long, List<DynamicObject>> depEmpIdToOldMuldimUseStaffMap;

    /**
     * Resets every per-call collection, then loads lookup data for the batch. The order matters:
     * userOrgDetailMap must exist before params are filtered, and getOldUseStaffMap runs on the
     * filtered list. The caller's list is changed in place.
     */
    private void init(List<StaffUseInParam> staffUseInParamList) {
        personStaffInfoList = new ArrayList<>(staffUseInParamList.size());
        orgPersonStaffInfoList = new ArrayList<>(staffUseInParamList.size());
        orgUseStaffDetailList = new ArrayList<>(staffUseInParamList.size());
        muldimUseStaffList = new ArrayList<>(staffUseInParamList.size());
        personChangeEventList = new ArrayList<>(staffUseInParamList.size());
        personStaffInfoMap = Maps.newHashMapWithExpectedSize(staffUseInParamList.size());
        needDelStaffPerson = new ArrayList<>(staffUseInParamList.size());
        orgUseStaffDetailIdToEventActNumberMap = Maps.newHashMapWithExpectedSize(staffUseInParamList.size());
        depEmpIdToReleasingDataMap = Maps.newHashMapWithExpectedSize(staffUseInParamList.size());
        depEmpIdToOldOrgUseStaffDetailMap = Maps.newHashMapWithExpectedSize(staffUseInParamList.size());
        depEmpIdToOldMuldimUseStaffMap = Maps.newHashMapWithExpectedSize(staffUseInParamList.size());
        List<Long> orgIds = new ArrayList<>(staffUseInParamList.size());
        List<String> changeEventNumbers = new ArrayList<>(staffUseInParamList.size()); // 变动事件
        // Collects, per dimension key, the non-empty values seen across the whole batch. It is
        // used only to narrow the muldim detail query in getOrgToMuldimUseStaffMap.
        Map<String, List<Long>> dimensionMap = new HashMap<>(16);
        for (StaffUseInParam staffUseInParam : staffUseInParamList) {
            orgIds.add(staffUseInParam.getOrgTeamId());
            changeEventNumbers.add(staffUseInParam.getChangeEventNumber());
            buildDimensionMethodMap(dimensionMap, staffUseInParam);
        }
        // One query covers all org team ids of the batch.
        userOrgDetailMap = getUserOrgDetailMap(orgIds);

        // 非释放场景下，去除找不到使用组织明细的参数
        List<StaffUseInParam> needRemoveParams = new ArrayList<>(10);
        for (StaffUseInParam staffUseInParam : staffUseInParamList) {
            if (isReleaseStaffScene(staffUseInParam)) {
                continue;
            }
            // Example: a 1020_S param whose org team has no use-org detail is removed and gets no
            // records at all. A 1030_S param is kept even then, because release scenes copy
            // earlier data instead of reading this map.
            if (userOrgDetailMap.get(staffUseInParam.getOrgTeamId()) == null) {
                needRemoveParams.add(staffUseInParam);
            }
        }
        // This removes from the caller's own list. Bill ids gathered before init, as in
        // staffPreOccupy and msgEffect, therefore still include the dropped params.
        staffUseInParamList.removeAll(needRemoveParams);

        // orgIds was collected before the removal, so the dimension query still covers orgs of
        // dropped params.
        orgToMuldimUseStaffMap = getOrgToMuldimUseStaffMap(orgIds, dimensionMap);
        staffActivityMap = getStaffActivityMap(changeEventNumbers);
        // Must run after the removal and after the process fields are reset, because it writes
        // into depEmpIdToOldMuldimUseStaffMap.
        this.getOldUseStaffMap(staffUseInParamList);
    }

    /**
     * Collects this param's fixed and dynamic dimension values into dimensionMap. For each fixed
     * key it resolves the getter once through bean introspection, then calls it on the param.
     * Dynamic dimensions are added afterwards.
     */
    private void buildDimensionMethodMap(Map<String, List<Long>> dimensionMap, StaffUseInParam staffUseInParam) {
        for (String dimensionKey : dimensionKeys) {
            if (!dimensionMap.containsKey(dimensionKey)) {
                dimensionMap.put(dimensionKey, new ArrayList<>(16));
            }
            // Introspection runs only on the first use of a key for this instance. Later params
            // reuse the cached getter.
            if (!dimensionMethodMap.containsKey(dimensionKey)) {
                try {
                    BeanInfo beanInfo = Introspector.getBeanInfo(StaffUseInParam.class);
                    PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
                    // 遍历StaffUseInParam的所有属性
                    for (PropertyDescriptor property : propertyDescriptors) {
                        final String key = property.getName();
                        // Compares bean property names with the name from dimensionToParamKeyMap.
                        // Only a property with a read method is cached.
                        if (HRStringUtils.equals(dimensionToParamKeyMap.get(dimensionKey), key)) {
                            final Method getter = property.getReadMethod();
                            if (getter != null) {
                                dimensionMethodMap.put(dimensionKey, getter);
                            }
                        }
                    }
                } catch (IntrospectionException e) {
                    // IntrospectionException is rethrown as a KDBizException that carries the
                    // original message.
                    throw new KDBizException(new ErrorCode("hrmp.haos.intenerError", e.getMessage()), new Object[0]);
                }
            }

            Long dimensionValue = null;
            try {
                // The getter's result is cast to Long. A null or 0 value is not collected, so it
                // never narrows the dimension query.
                dimensionValue = (Long)dimensionMethodMap.get(dimensionKey).invoke(staffUseInParam);
                if (!isEmptyOfLong(dimensionValue)) {
                    dimensionMap.get(dimensionKey).add((Long)dimensionMethodMap.get(dimensionKey).invoke(staffUseInParam));
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                // Reflection failures during invoke are turned into the same KDBizException error
                // code as introspection failures.
                throw new KDBizException(new ErrorCode("hrmp.haos.intenerError", e.getMessage()),new Object[0]);
            }
        }

        // 遍历所有的动态维度
        executeDynamicDimension(dimensionMap, staffUseInParam);
    }

    /**
     * 获取所有动态维度
     * @return
     */
    private List<String> getAllDynamicDimenSion() {
        // Returns the staffdimension string of every dimension record. It is called once per
        // param, so the repository is asked once for each param in the batch.
        DynamicObject[] dynamicObjects = StaffDimensionRepository.getInstance().listAllDimension();
        List<String> staffdimension =
                Arrays.stream(dynamicObjects).map(temp -> temp.getString("staffdimension")).collect(Collectors.toList());
        return staffdimension;
    }

    private void executeDynamicDimension(Map<String, List<Long>> dimensionMap, StaffUseInParam staffUseInParam) {
        List<String> allDynamicDimenSion = getAllDynamicDimenSion();
        for (String dimension : allDynamicDimenSion) {
            Map<String, Object> other = staffUseInParam.getOther();
            // parseLongDimensionValue turns the raw value in the other map into a long. A result
            // of 0 means no usable value, and the dimension is skipped for this param.
            long dimensionValue = StaffFlexServiceHelper.parseLongDimensionValue(other.get(dimension));
            if (dimensionValue == 0L) {
                continue;
            }
            // The list is created the first time a dynamic dimension appears, so fixed and dynamic
            // keys share one map.
            List<Long> dimensionValueList = dimensionMap.get(dimension);
            if (dimensionValueList == null) {
                dimensionValueList = new ArrayList<>(16);
            }
            dimensionValueList.add(dimensionValue);
            dimensionMap.put(dimension, dimensionValueList);
        }
    }

    /**
     * Writes new records with TO_BE_EFFECT status. Then, through a StaffBillDataBO built with
     * flags true, true, false, it updates the returned his lists, sets the scheduled-effect
     * records to EFFECTING and collects offer data for 1010_S candidates. Finally it deletes
     * effect and offer records while keeping the scheduled ones.
     */
    @Override
    public void staffPreOccupy(List<StaffUseInParam> staffUseInParamList) {
        // A null or empty list returns before init, so the fields keep whatever the last call
        // left.
        if (CollectionUtils.isEmpty(staffUseInParamList)) {
            return;
        }
        // Bill ids are taken before init, which may drop params from the list.
        List<Long> billIdList = staffUseInParamList.stream().map(StaffUseInParam::getBizBillId).collect(Collectors.toList());
        init(staffUseInParamList);
        // Effective dates are adjusted before buildAndSaveData, which copies them into every new
        // record.
        resetEffdtWhenLeaveStart(staffUseInParamList);
        buildAndSaveData(staffUseInParamList, HisModelDataStatusEnum.TO_BE_EFFECT.getStatus());

        // The same constructor flags are used by abortMoveChangeProcess. msgEffect and
        // abortInAddProcess use other combinations.
        StaffBillDataBO staffBillDataBO = new StaffBillDataBO(billIdList, new ArrayList(), true, true, false);
        // Called only for its effect; the return value is unused, and the his lists are read right
        // after.
        staffBillDataBO.getNeedUpdateOldData();
        orgUseStaffDetailService.update(staffBillDataBO.getHisOrgUseStaffDetailList());
        muldimUseStaffService.update(staffBillDataBO.getHisMuldimUseStaffList());

        String status = HisModelDataStatusEnum.EFFECTING.getStatus();
        // setStatus changes the objects in place, and those same objects are then passed to
        // update.
        personStaffInfoService.update(setStatus(staffBillDataBO.getSchedulEffectPersonStaffList(), status));
        orgUseStaffDetailService.update(setStatus(staffBillDataBO.getSchedulEffectOrgUseStaffDetailList(), status));
        muldimUseStaffService.update(setStatus(staffBillDataBO.getSchedulEffectMuldimUseStaffList(), status));

        // Only 1010_S params contribute candidate ids. A null candidate id from such a param stays
        // in the list.
        List<Long> candidateIdList = staffUseInParamList.stream()
            .filter(staffUseInParam -> HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1010_S"))
            .map(StaffUseInParam::getCandidateId).collect(Collectors.toList());
        staffBillDataBO.getOfferDataByStaffPersonId(candidateIdList);

        // false keeps the scheduled-effect records, which were set to EFFECTING just above, from
        // being deleted.
        delData(staffBillDataBO, false);
    }

    /**
     * 当变动事件为离职开始且系统参数effectrelease开启时，生效日期不晚于当日
     *
     * @param staffUseInParamList
     */
    private void resetEffdtWhenLeaveStart(List<StaffUseInParam> staffUseInParamList) {
        // Maps each admin org to its org id, loads system parameters per org, and changes effDate
        // only for 1030_S params whose org has effectrelease on. The date is kept when
        // HRDateTimeUtils.dayBefore(effdt, now) holds; otherwise it is replaced by now.
        List<Long> adminorgIdList =
            staffUseInParamList.stream().map(StaffUseInParam::getOrgTeamId).collect(Collectors.toList());
        DynamicObject[] adminorgs = AdOrgRepository.getInstance().queryOrgInfoByBoId("id, org", adminorgIdList);
        // Org ids are read as strings so they match the string keys of sysParamMap.
        final Map<Long, String> adminorgIdToOrgIdMap = Arrays.stream(adminorgs)
            .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getString("org.id")));
        List<Long> orgIdList = Arrays.stream(adminorgs).map(dyn -> dyn.getLong("org.id")).collect(Collectors.toList());

        final Map<String, Map<String, Object>> sysParamMap = StaffCommonService.batchLoadSystemParam(orgIdList);
        final Date now = HRDateTimeUtils.getNowDate();
        for (StaffUseInParam staffUseInParam : staffUseInParamList) {
            if (HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1030_S")) {
                long adminorgId = staffUseInParam.getOrgTeamId();
                // An admin org missing from the query result falls back to the key "0". If
                // sysParamMap has no such entry, the empty default map makes effectRelease false.
                String orgId = adminorgIdToOrgIdMap.getOrDefault(adminorgId, "0");
                // The cast needs the stored parameter value to be a Boolean. A missing parameter
                // defaults to Boolean.FALSE.
                boolean effectRelease = (boolean)sysParamMap.getOrDefault(orgId, new HashMap<>())
                    .getOrDefault("effectrelease", Boolean.FALSE);
                if (effectRelease) {
                    Date effdt = staffUseInParam.getEffDate();
                    staffUseInParam.setEffDate(HRDateTimeUtils.dayBefore(effdt, now) ? effdt : now);
                }
            }

        }
    }

    /**
     * Like staffPreOccupy, but new records get EFFECTING status. Releasing event data from the
     * StaffBillDataBO feeds the build, so 1020_S and 1060_S details can be ended early.
     * Scheduled-effect records are deleted too.
     */
    @Override
    public void msgEffect(List<StaffUseInParam> staffUseInParamList) {
        if (CollectionUtils.isEmpty(staffUseInParamList)) {
            return;
        }
        List<Long> billIdList =
            staffUseInParamList.stream().map(StaffUseInParam::getBizBillId).collect(Collectors.toList());
        init(staffUseInParamList);
        List<DynamicObject> builtOrgUseStaffDetailList = orgUseStaffDetailList;
        Map<Long, String> builtEventActNumberMap = orgUseStaffDetailIdToEventActNumberMap;
        // 任职经历id
        List<Long> depEmpIdList = staffUseInParamList.stream().map(StaffUseInParam::getEmpposorgrelId)
            .filter(empposorgrelId -> !isEmptyOfLong(empposorgrelId)).collect(Collectors.toList());
        StaffBillDataBO staffBillDataBO = new StaffBillDataBO(billIdList, depEmpIdList, true, false, false);
        // Assigned after init has reset it to an empty map. buildOrgUseStaffDetail reads it
        // through setStatusAndEffctDateByReleasingData during the build below.
        depEmpIdToReleasingDataMap = staffBillDataBO.getDepEmpIdToReleasingDataMap();

        buildAndSaveData(staffUseInParamList, HisModelDataStatusEnum.EFFECTING.getStatus());
        // Receives the details just built and their change event numbers, which buildAndSaveData
        // recorded per detail id.
        staffBillDataBO.getNeedUpdateOldData(builtOrgUseStaffDetailList, builtEventActNumberMap);
        orgUseStaffDetailService.update(staffBillDataBO.getHisOrgUseStaffDetailList());
        muldimUseStaffService.update(staffBillDataBO.getHisMuldimUseStaffList());
        // true means the scheduled-effect records are deleted as well.
        delData(staffBillDataBO, true);
    }

    /**
     * Splits the params by the ids they carry. A non-empty candidate id sends a param to the entry
     * abort path even when a relation id is also set. Otherwise a non-empty relation id sends it
     * to the move/change path. Params with neither id are ignored, and init is never run on this
     * path.
     */
    @Override
    public void msgAbortProcess(List<StaffUseInParam> staffUseInParamList) {
        List<StaffUseInParam> staffInAddTerminateList = Lists.newArrayListWithExpectedSize(staffUseInParamList.size());
        List<StaffUseInParam> staffMoveChangeTerminateList =
            Lists.newArrayListWithExpectedSize(staffUseInParamList.size());
        for (StaffUseInParam staffUseInParam : staffUseInParamList) {
            if (!isEmptyOfLong(staffUseInParam.getCandidateId())) {
                staffInAddTerminateList.add(staffUseInParam);
                continue;
            }
            if (!isEmptyOfLong(staffUseInParam.getEmpposorgrelId())) {
                staffMoveChangeTerminateList.add(staffUseInParam);
            }
        }
        abortInAddProcess(staffInAddTerminateList);
        abortMoveChangeProcess(staffMoveChangeTerminateList);
    }

    /**
     * 入职流程终止
     * 
     * @param staffUseInParamList
     */
    private void abortInAddProcess(List<StaffUseInParam> staffUseInParamList) {
        // Only deletes: a StaffBillDataBO with flags false, false, true lists the effect, offer
        // and scheduled-effect records, and delData removes all of them. Nothing is built or
        // written back.
        if (CollectionUtils.isEmpty(staffUseInParamList)) {
            return;
        }
        List<Long> billIdList = staffUseInParamList.stream().map(StaffUseInParam::getBizBillId)
            .collect(Collectors.toList());

        StaffBillDataBO staffBillDataBO = new StaffBillDataBO(billIdList, new ArrayList(), false, false, true);
        delData(staffBillDataBO, true);
    }

    /**
     * 发生调动终止流程
     * 
     * @param staffUseInParamList
     */
    private void abortMoveChangeProcess(List<StaffUseInParam> staffUseInParamList) {
        // An empty list skips all queries.
        if (CollectionUtils.isEmpty(staffUseInParamList)) {
            return;
        }
        // Relation ids are not filtered here, because msgAbortProcess passes only params with a
        // non-empty relation id.
        List<Long> depEmpIdList =
            staffUseInParamList.stream().map(StaffUseInParam::getEmpposorgrelId).collect(Collectors.toList());
        List<Long> billIdList = staffUseInParamList.stream().map(StaffUseInParam::getBizBillId)
            .collect(Collectors.toList());
        StaffBillDataBO staffBillDataBO = new StaffBillDataBO(billIdList, depEmpIdList, true, false, true);
        staffBillDataBO.getNeedUpdateOldData();
        orgUseStaffDetailService.update(staffBillDataBO.getHisOrgUseStaffDetailList());
        muldimUseStaffService.update(staffBillDataBO.getHisMuldimUseStaffList());
        // Unlike staffPreOccupy, this path also writes back the his person dimension list through
        // the org person staff info service.
        orgPersonStaffInfoService.update(staffBillDataBO.getHisPersonDimList());
        delData(staffBillDataBO, true);
    }

    /**
     * Main build loop. For each param it resolves the person staff info id and builds the detail,
     * muldim, change event and org person staff rows into the instance lists. It then writes in a
     * fixed order: old org person staff info is ended, person staff info rows are updated and
     * deleted, new rows are saved, and finally the move-out side of 1060_S params is handled
     * through staffPreOccupy.
     */
    private void buildAndSaveData(List<StaffUseInParam> staffUseInParamList, String status) {

        // Also fills needDelStaffPerson as a side effect.
        Map<Long, Long> billToPersonIdMap =
            getBillToPersonIdMap(staffUseInParamList); // key:单据id value:人员工作记录id

        // 待释放人员
        List<Long> depEmpIdList = new ArrayList<>();
        // 人员工作记录
        DynamicObject[] staffPersons =
            PersonStaffInfoRepository.getInstance().queryById(new ArrayList<>(billToPersonIdMap.values()));
        // Existing person staff info rows keyed by id. They are used only to update employee and
        // status for 1020_S params.
        Map<Long, DynamicObject> staffPersonsMap = Arrays.stream(staffPersons)
            .collect(Collectors.toMap(staffPerson -> staffPerson.getLong("id"), staffPerson -> staffPerson));

        List<DynamicObject> staffPersonList = new ArrayList<>();
        List<StaffUseInParam> moveInEffectParam = new ArrayList<>();
        // 根据任职经历ids，获取已经存在的在岗人员ids
        List<Long> existOrgPersonStaffInfoList = getExistOrgPersonStaffInfoByDepempId(staffUseInParamList);
        Map<Long, Date> depEmpIdToLeffdt = Maps.newHashMapWithExpectedSize(staffUseInParamList.size());

        for (StaffUseInParam staffUseInParam : staffUseInParamList) {
            // Release-scene params whose relation has no earlier occupied detail produce nothing,
            // since the release builders copy from that detail.
            if (isReleaseStaffScene(staffUseInParam)
                && depEmpIdToOldOrgUseStaffDetailMap.get(staffUseInParam.getEmpposorgrelId()) == null) {

                continue;
            }
            // Runs before the haos_noWriteStaffData check. Params carrying that key still end old
            // org person staff info and still trigger the move-out update, but get no new records.
            getMoveOutDepEmpIdList(staffUseInParam, depEmpIdList, depEmpIdToLeffdt);

            getMoveInStaffUseInParam(staffUseInParam, moveInEffectParam);
            if (staffUseInParam.getOther().containsKey("haos_noWriteStaffData")) {
                logger.info("match special rule");
                continue;
            }
            // Resolution order: a record created earlier in this batch, then the bill map, then a
            // newly built record with the given status.
            Long personStaffInfoId = getPersonStaffInfoId(staffUseInParam, billToPersonIdMap, status);
            getUpdatePersonStaffInfo(staffUseInParam, personStaffInfoId, staffPersonsMap, staffPersonList);

            DynamicObject orgUseStaffDetail = buildOrgUseStaffDetail(staffUseInParam, personStaffInfoId, status);
            // The detail id is needed by the change event, and the whole detail by the muldim
            // rows, which copy its dates and status.
            Long orgUseStaffDetailId = orgUseStaffDetail.getLong("id");
            buildMuldimUseStaff(staffUseInParam, personStaffInfoId, orgUseStaffDetail);
            buildPersonChangeEvent(staffUseInParam, personStaffInfoId, orgUseStaffDetailId);
            buildMoveInOrgPersonStaffInfo(staffUseInParam, personStaffInfoId, existOrgPersonStaffInfoList);
            // Lets getNeedUpdateOldData in msgEffect match each new detail to its change event
            // number.
            orgUseStaffDetailIdToEventActNumberMap.put(orgUseStaffDetailId, staffUseInParam.getChangeEventNumber());
        }

        // Old org person staff info is ended before the new rows are saved.
        if (depEmpIdList.size() > 0) {
            // 将原在岗人员信息置为历史并设置失效日期
            List<DynamicObject> schedulInvalidOrgPersonStaffInfoList =
                getSchedulInvalidOrgPersonStaffInfo(depEmpIdList, depEmpIdToLeffdt);
            orgPersonStaffInfoService.update(schedulInvalidOrgPersonStaffInfoList);
        }

        if (staffPersonList.size() > 0) {
            personStaffInfoService.update(staffPersonList);
        }
        // Removes records that lost out to a person-based record when the bill's event pointed at
        // a different one; see getBillToPersonIdMap.
        if (needDelStaffPerson.size() > 0) {
            personStaffInfoService.deleteByIds(needDelStaffPerson);
        }

        addData();
        // 存在调入生效时，去更新调出明细
        if (moveInEffectParam.size() > 0) {
            // Re-enters staffPreOccupy on this instance. It reruns init and replaces every
            // per-call field, including the lists just saved.
            updateMoveOutOrgDetail(moveInEffectParam);
        }
    }

    /**
     * Passes the non-empty relation ids to queryEffectingDepempId. buildMoveInOrgPersonStaffInfo
     * then checks employee ids against the returned list.
     */
    private List<Long> getExistOrgPersonStaffInfoByDepempId(List<StaffUseInParam> staffUseInParamList) {
        final List<Long> depEmpIdList = staffUseInParamList.stream()
            .filter(param -> !isEmptyOfLong(param.getEmpposorgrelId())).map(StaffUseInParam::getEmpposorgrelId)
            .collect(Collectors.toList());
        return orgPersonStaffInfoService.queryEffectingDepempId(depEmpIdList);
    }

    /**
     * For 1040_S and 1080_S params that carry neither haos_nodeEffect nor the update flag, records
     * the relation id and an end date one day before the truncated effDate. Example: effDate at
     * day D 15:30 is truncated to day D, so the end date is day D−1.
     */
    private void getMoveOutDepEmpIdList(StaffUseInParam staffUseInParam, List<Long> depEmpIdList,
        Map<Long, Date> depEmpIdToLeffdt) {
        if (HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1040_S")
            || HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1080_S")) {
            // 带haos_nodeEffect标记的需要跳过
            if (staffUseInParam.getOther().containsKey("haos_nodeEffect")) {
                return;
            }
            // updateMoveOutOrgDetail sets this flag on the leave params it generates, so those
            // never end org person staff info here.
            if (staffUseInParam.isUpdate()) {
                return;
            }
            Long depEmpId = staffUseInParam.getEmpposorgrelId();
            Date date = HRDateTimeUtils.truncateDate(staffUseInParam.getEffDate());
            depEmpIdList.add(depEmpId);
            depEmpIdToLeffdt.put(depEmpId, HRDateTimeUtils.addDay(date, -1L));
        }
    }

    /**
     * Never returns an empty id. As a last resort it creates a new person staff info record with
     * the given status and registers it under the person key.
     */
    private Long getPersonStaffInfoId(StaffUseInParam staffUseInParam, Map<Long, Long> billToPersonIdMap,
        String status) {
        Long personStaffInfoId = getPersonStaffInfoIdFromMap(staffUseInParam);
        if (isEmptyOfLong(personStaffInfoId)) {
            Long bizBillId = staffUseInParam.getBizBillId();

            personStaffInfoId = billToPersonIdMap.get(bizBillId); // 修改单据时personStaffInfoId不为空
            if (isEmptyOfLong(personStaffInfoId)) {
                // 根据单据id没找到人员工作记录，需要新建一条人员工作记录，并存入map
                personStaffInfoId = buildPersonStaffInfo(staffUseInParam, status);
            }
        }
        return personStaffInfoId;
    }

    /**
     * Finds only records built earlier in this batch, because init resets personStaffInfoMap.
     */
    private Long getPersonStaffInfoIdFromMap(StaffUseInParam staffUseInParam) {
        Long personKey = getPersonKey(staffUseInParam);
        return personStaffInfoMap.get(personKey);
    }

    /**
     * For 1020_S only, sets the employee and EFFECTING status on the existing record and queues it
     * for update. A record not in staffPersonsMap, such as one built in this call, is left
     * unchanged.
     */
    private void getUpdatePersonStaffInfo(StaffUseInParam staffUseInParam, Long personStaffInfoId,
        Map<Long, DynamicObject> staffPersonsMap, List<DynamicObject> staffPersonList) {
        if (HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1020_S")) {
            DynamicObject personDyn = staffPersonsMap.get(personStaffInfoId);
            if (personDyn != null) {
                // 更新人员工作记录的员工与状态
                personDyn.set("employee", staffUseInParam.getEmployeeId());
                personDyn.set("status", HisModelDataStatusEnum.EFFECTING.getStatus());
                staffPersonList.add(personDyn);
            }
        }

    }

    /**
     * For 1020_S and 1060_S, adds an EFFECTING org person staff info row. It is skipped when the
     * param carries haos_nodeEffect, has no employee id, or its employee id is already in
     * existOrgPersonStaffInfoList.
     */
    private void buildMoveInOrgPersonStaffInfo(StaffUseInParam staffUseInParam, Long personStaffInfoId,
        List<Long> existOrgPersonStaffInfoList) {
        if (HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1020_S")
            || HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1060_S")) {
            // 带haos_nodeEffect标记的无需处理
            if (staffUseInParam.getOther().containsKey("haos_nodeEffect")) {
                return;
            }
            Long personId = staffUseInParam.getEmployeeId();
            // 个人对象为空（候选人），或者已存在的在岗人员中包含当前个人，则不处理
            if (!isEmptyOfLong(personId) && !existOrgPersonStaffInfoList.contains(personId)) {
                buildOrgPersonStaffInfo(personStaffInfoId, staffUseInParam, HisModelDataStatusEnum.EFFECTING.getStatus());
            }
        }
    }

    /**
     * Collects 1060_S params. After saving, their old relation's move-out detail is rebuilt from
     * these.
     */
    private void getMoveInStaffUseInParam(StaffUseInParam staffUseInParam, List<StaffUseInParam> moveInEffectParam) {
        if (HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1060_S")) {
            moveInEffectParam.add(staffUseInParam);
        }
    }

    /**
     * For each move-in param, finds a releasing event of its old relation, trying 1030_S before
     * 1040_S, and skips the param when neither is present. It clones the param through JSON into a
     * leave param carrying that event's number, effective date and bill id, with beforeChange
     * false and the update flag set. All leave params are then written through staffPreOccupy with
     * TO_BE_EFFECT status.
     */
    private void updateMoveOutOrgDetail(List<StaffUseInParam> moveInEffectParam) {
        List<Long> depEmpIdList =
            moveInEffectParam.stream().map(StaffUseInParam::getOldEmpposorgrelId).collect(Collectors.toList());
        // This local map comes from the change event service for the old relation ids. It is
        // separate from the field of the same name.
        Map<Long, Map<String, DynamicObject>> depEmpIdToReleasingDataMap =
            personChangeEventService.getDepEmpIdToReleasingDataMap(depEmpIdList);
        List<StaffUseInParam> moveOutParamList = Lists.newArrayListWithExpectedSize(16);
        for (StaffUseInParam param : moveInEffectParam) {
            JSONObject paramJson = (JSONObject)JSONObject.toJSON(param);

            Long depEmpId = param.getOldEmpposorgrelId();
            DynamicObject event = depEmpIdToReleasingDataMap.getOrDefault(depEmpId, new HashMap<>())
                .get("1030_S");
            if (event == null) {
                event = depEmpIdToReleasingDataMap.getOrDefault(depEmpId, new HashMap<>())
                    .get("1040_S");
            }
            if (event == null) {
                continue;
            }

            // toJavaObject builds a new StaffUseInParam, so the setters below leave the move-in
            // param itself unchanged.
            StaffUseInParam leaveParam = JSONObject.toJavaObject(paramJson, StaffUseInParam.class);
            leaveParam.setChangeEventNumber(event.getDynamicObject("changeevent").getString("number"));
            leaveParam.setEffDate(event.getDate("effdt"));
            // The event's perevent becomes the bill id, so the generated records belong to that
            // event's bill rather than the move-in bill.
            leaveParam.setBizBillId(event.getLong("perevent"));
            leaveParam.setBeforeChange(Boolean.FALSE);
            leaveParam.setUpdate(true);
            moveOutParamList.add(leaveParam);
        }
        // An empty list returns at once inside staffPreOccupy.
        this.staffPreOccupy(moveOutParamList);
    }

    /**
     * Person staff info is saved first. The details, muldim rows, change events and org person
     * staff info saved after it carry ids pointing to those records.
     */
    private void addData() {
        personStaffInfoService.save(personStaffInfoList);
        orgUseStaffDetailService.save(orgUseStaffDetailList);
        muldimUseStaffService.save(muldimUseStaffList);
        personChangeEventService.save(personChangeEventList);
        orgPersonStaffInfoService.save(orgPersonStaffInfoList);
    }

    /**
     * Effect and offer records are always deleted. Scheduled-effect person staff info, details,
     * muldim rows and change events are deleted only when delSchedul is true.
     */
    private void delData(StaffBillDataBO staffBillDataBO, boolean delSchedul) {
        orgUseStaffDetailService.deleteByIds(getListDynId(staffBillDataBO.getEffectOrgUseStaffDetailList()));
        muldimUseStaffService.deleteByIds(getListDynId(staffBillDataBO.getEffectMuldimUseStaffList()));
        personChangeEventService.deleteByIds(staffBillDataBO.getEffectChangeEventIdList());

        orgUseStaffDetailService.deleteByIds(getListDynId(staffBillDataBO.getOfferOrgUseStaffList()));
        muldimUseStaffService.deleteByIds(getListDynId(staffBillDataBO.getOfferMuldimUseStaffList()));
        personChangeEventService.deleteByIds(staffBillDataBO.getOfferEventIdList());

        if (delSchedul) {
            personStaffInfoService.deleteByIds(getListDynId(staffBillDataBO.getSchedulEffectPersonStaffList()));
            orgUseStaffDetailService.deleteByIds(getListDynId(staffBillDataBO.getSchedulEffectOrgUseStaffDetailList()));
            muldimUseStaffService.deleteByIds(getListDynId(staffBillDataBO.getSchedulEffectMuldimUseStaffList()));
            personChangeEventService.deleteByIds(staffBillDataBO.getSchedulEffectChangeEventIdList());

        }
    }

    /**
     * Sets status "2" on each record returned by queryEffectDataByDepempId and takes its end date
     * from depEmpIdToLeffdt, keyed by empposorgrel_id. A null or empty query result yields an
     * empty list.
     */
    private List<DynamicObject> getSchedulInvalidOrgPersonStaffInfo(List<Long> depEmpIdList,
        Map<Long, Date> depEmpIdToLeffdt) {
        List<DynamicObject> schedulInvalidData = Lists.newArrayListWithExpectedSize(depEmpIdList.size());
        if (depEmpIdList.size() == 0) {
            return schedulInvalidData;
        }
        DynamicObject[] schedulInvalidOrgPersonStaffInfos =
            OrgPersonStaffInfoRepository.getInstance().queryEffectDataByDepempId(depEmpIdList);
        if (schedulInvalidOrgPersonStaffInfos == null) {
            return schedulInvalidData;
        }
        if (schedulInvalidOrgPersonStaffInfos.length == 0) {
            return schedulInvalidData;
        }
        for (DynamicObject dyn : schedulInvalidOrgPersonStaffInfos) {
            dyn.set("status", "2");
            dyn.set("leffdt", depEmpIdToLeffdt.get(dyn.getLong("empposorgrel_id")));
        }
        return Arrays.asList(schedulInvalidOrgPersonStaffInfos);
    }

    /**
     * Builds an event only when the change event number has a staff activity record. Otherwise
     * nothing is added, and the detail has no event row.
     */
    private void buildPersonChangeEvent(StaffUseInParam staffUseInParam, Long personStaffInfoId,
        Long orgUseStaffDetailId) {
        DynamicObject personChangeEvent = new DynamicObject(personChangeEventEntityType);
        if (staffActivityMap.containsKey(staffUseInParam.getChangeEventNumber())) {
            personChangeEvent.set("changeevent", staffActivityMap.get(staffUseInParam.getChangeEventNumber()).get("id"));
            personChangeEvent.set("eventtype",
                staffActivityMap.get(staffUseInParam.getChangeEventNumber()).get("staffactivitytype"));
            Long personChangeEventId = ID.genLongId();
            personChangeEvent.set("id", personChangeEventId);
            personChangeEvent.set("staffperson", personStaffInfoId);
            personChangeEvent.set("orgusestaffdetail", orgUseStaffDetailId);
            personChangeEvent.set("perevent", staffUseInParam.getBizBillId());
            personChangeEvent.set("effdt", HRDateTimeUtils.truncateDate(staffUseInParam.getEffDate()));
            // 设置基础字段
            personChangeEvent.set("creator", RequestContext.get().getCurrUserId());
            personChangeEvent.set("createtime", new Date());
            personChangeEventList.add(personChangeEvent);
        }

    }

    /**
     * Release scenes copy the relation's earlier muldim rows. Otherwise, for each dimension with
     * data for this org, it picks the detail whose dimension value matches the param's value and
     * skips the dimension when none matches. Fixed dimensions take their value from the cached
     * getter, dynamic ones from the other map. Dates and status come from the detail afterwards,
     * so an end date already shortened by releasing data carries over.
     */
    private void buildMuldimUseStaff(StaffUseInParam staffUseInParam, Long personStaffInfoId,
        DynamicObject orgUseStaffDetail) {
        if (isReleaseStaffScene(staffUseInParam)) {
            buildReleaseMuldimUseStaff(staffUseInParam, personStaffInfoId, orgUseStaffDetail);
            return;
        }
        for (Map.Entry<String, Map<Long, Map<Long, DynamicObject>>> orgToMuldimUseStaff : orgToMuldimUseStaffMap
            .entrySet()) {
            Map<Long, DynamicObject> sameOrgMuldimUseStaff = orgToMuldimUseStaff.getValue()
                .get(staffUseInParam.getOrgTeamId());
            String dimensionKey = orgToMuldimUseStaff.getKey();
            Method method = dimensionMethodMap.get(dimensionKey);
            // 没找到对应组织的维度记录
            if (sameOrgMuldimUseStaff == null || sameOrgMuldimUseStaff.isEmpty()) {
                continue;
            }
            DynamicObject muldimUseStaff = new DynamicObject(muldimUseStaffEntityType);
            Long muldimUseStaffId = ID.genLongId();
            muldimUseStaff.set("id", muldimUseStaffId);
            muldimUseStaff.set("personstaffinfo", personStaffInfoId);
            muldimUseStaff.set("orgusestaffdetail", orgUseStaffDetail.getLong("id"));

            if (method != null) { // 从系统维度字段取值
                // A null getter result becomes 0 in getMulDimValue, and 0 matches no key in the
                // inner map.
                if (sameOrgMuldimUseStaff.get(getMulDimValue(method, staffUseInParam)) == null) {
                    continue;
                }
                muldimUseStaff.set("muldimendetail",
                        sameOrgMuldimUseStaff.get(getMulDimValue(method, staffUseInParam)).getLong("id"));
                muldimUseStaff.set("bo",
                        sameOrgMuldimUseStaff.get(getMulDimValue(method, staffUseInParam)).getLong("bo"));
            } else {
                // Null lookup is the only case that triggers this path, so the key is treated as a
                // dynamic dimension read from the other map.
                DynamicObject muldimendetail = sameOrgMuldimUseStaff
                        .get(getStaffUseInParamOtherDimension(staffUseInParam, dimensionKey));
                if (muldimendetail == null) {
                    continue;
                }
                muldimUseStaff.set("muldimendetail", sameOrgMuldimUseStaff
                        .get(getStaffUseInParamOtherDimension(staffUseInParam, dimensionKey)).getLong("id"));
                muldimUseStaff.set("bo", sameOrgMuldimUseStaff
                        .get(getStaffUseInParamOtherDimension(staffUseInParam, dimensionKey)).getLong("bo"));
            }
            // The stafftype is taken from the event's staff activity controltype, with "1" when
            // the event has none, matching buildOrgUseStaffDetail.
            if (staffActivityMap.containsKey(staffUseInParam.getChangeEventNumber())) {
                muldimUseStaff.set("stafftype",
                    staffActivityMap.get(staffUseInParam.getChangeEventNumber()).get("controltype"));
            } else {
                muldimUseStaff.set("stafftype", "1");
            }
            muldimUseStaff.set("status", orgUseStaffDetail.getString("status"));
            // Called for creator and createtime. The two dates it sets are overwritten from the
            // detail right after.
            setEffdtAndCreator(muldimUseStaff, staffUseInParam);
            muldimUseStaff.set("effdt", orgUseStaffDetail.getDate("effdt"));
            muldimUseStaff.set("leffdt", orgUseStaffDetail.getDate("leffdt"));

            muldimUseStaffList.add(muldimUseStaff);
        }
    }

    /**
     * Returns the getter result as a long, with null mapped to 0. Any reflection failure becomes a
     * KDBizException whose localized message carries the current trace id.
     */
    private long getMulDimValue(Method method, StaffUseInParam staffUseInParam) {
        long value = 0L;
        try {
            Object obj = method.invoke(staffUseInParam);
            if (obj == null) {
                value = 0L;
            }
            else
            {
                value = (Long)obj;
            }
        } catch (Exception e) {
            String message = String.format(
                ResManager.loadKDString("当前系统出现异常；异常traceId：%1$s。", "PersonStaffServiceImpl_0", "hrmp-haos-business",
                    new Object[0]),
                TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode(
                    "kd.hr.haos.business.domain.staff.service.impl.PersonStaffServiceImpl",
                    message),
                    new Object[0]);
        }
        return value;
    }

    private DynamicObject buildOrgUseStaffDetail(StaffUseInParam staffUseInParam, Long personStaffInfoId,
        String status) {
        // Release scenes copy the earlier detail instead of reading userOrgDetailMap.
        if (isReleaseStaffScene(staffUseInParam)) {
            return buildReleaseOrgUseStaff(staffUseInParam, personStaffInfoId, status);
        }
        DynamicObject orgUseStaffDetail = new DynamicObject(orgUseStaffDetailEntityType);
        Long orgUseStaffDetailId = ID.genLongId();
        orgUseStaffDetail.set("id", orgUseStaffDetailId);
        orgUseStaffDetail.set("useorg", staffUseInParam.getOrgTeamId());
        // For non-release params, init has already dropped any param whose org team has no entry
        // here.
        orgUseStaffDetail.set("useorgdetail", userOrgDetailMap.get(staffUseInParam.getOrgTeamId()).getLong("id"));
        // 从组织详情中获取bo字段
        orgUseStaffDetail.set("bo", userOrgDetailMap.get(staffUseInParam.getOrgTeamId()).getLong("bo"));
        orgUseStaffDetail.set("personstaffinfo", personStaffInfoId);

        // A null relation id leaves the field unset; 0 is still written.
        if (Objects.nonNull(staffUseInParam.getEmpposorgrelId())) {
            orgUseStaffDetail.set("empposorgrel", staffUseInParam.getEmpposorgrelId());
        }
        if (staffActivityMap.containsKey(staffUseInParam.getChangeEventNumber())) {
            orgUseStaffDetail.set("stafftype",
                staffActivityMap.get(staffUseInParam.getChangeEventNumber()).get("controltype"));
        } else {
            orgUseStaffDetail.set("stafftype", "1");
        }
        orgUseStaffDetail.set("status", status);
        setEffdtAndCreator(orgUseStaffDetail, staffUseInParam);
        // For these two events, the end date and status come from pending release events of the
        // same relation, when msgEffect supplied them.
        if (HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1020_S")
            || HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1060_S")) {
            setStatusAndEffctDateByReleasingData(staffUseInParam.getEmpposorgrelId(), orgUseStaffDetail);
        }
        orgUseStaffDetailList.add(orgUseStaffDetail);
        return orgUseStaffDetail;
    }

    /**
     * 根据待释放数据设置组织人员使用明细的失效日期与使用状态
     * 
     * @param depEmpId
     * @param orgUseStaffDetail
     */
    private void setStatusAndEffctDateByReleasingData(Long depEmpId, DynamicObject orgUseStaffDetail) {
        // Picks the first event present in the order 1070_S, 1080_S, 1030_S, 1040_S and ends the
        // detail one day before that event's effdt. Status becomes "-1" when
        // HRDateTimeUtils.dayBefore(leffdt, effdt) holds and "2" otherwise. Example: release effdt
        // at day D+5 gives leffdt D+4. An empty relation id, no data for the relation, or none of
        // the four events leaves the detail as built.
        if (isEmptyOfLong(depEmpId)) {
            return;
        }
        Map<String, DynamicObject> releasingData = depEmpIdToReleasingDataMap.get(depEmpId);
        if (releasingData == null) {
            return;
        }
        DynamicObject event = depEmpIdToReleasingDataMap.getOrDefault(depEmpId, new HashMap<>())
            .get("1070_S");
        if (event == null) {
            event = depEmpIdToReleasingDataMap.getOrDefault(depEmpId, new HashMap<>())
                .get("1080_S");
        }
        if (event == null) {
            event = depEmpIdToReleasingDataMap.getOrDefault(depEmpId, new HashMap<>()).get("1030_S");
        }
        if (event == null) {
            event = depEmpIdToReleasingDataMap.getOrDefault(depEmpId, new HashMap<>()).get("1040_S");
        }

        if (event == null) {
            return;
        }
        Date effdt = event.getDate("effdt");
        Date leffdt = HRDateTimeUtils.addDay(effdt, -1L);
        orgUseStaffDetail.set("leffdt", leffdt);
        if (HRDateTimeUtils.dayBefore(leffdt, orgUseStaffDetail.getDate("effdt"))) {
            orgUseStaffDetail.set("status", "-1");
        } else {
            orgUseStaffDetail.set("status", "2");
        }

    }

    /**
     * Copies identity and fixed dimension ids from the param. Keys of other that start with
     * flexdim, or equal flexprop or flexoriginalvalue, are packed into one JSON string in
     * flexdimvalue. Other keys are set as fields only when DynamicDimensionEnum.match recognises
     * them; the rest are dropped.
     */
    private void buildOrgPersonStaffInfo(Long personStaffInfoId, StaffUseInParam staffUseInParam, String status) {
        DynamicObject orgPersonStaffInfo = new DynamicObject(orgPersonStaffInfoEntityType);
        Long orgPersonStaffInfoId = ID.genLongId();
        orgPersonStaffInfo.set("id", orgPersonStaffInfoId);
        orgPersonStaffInfo.set("personstaffinfo", personStaffInfoId);
        orgPersonStaffInfo.set("candidate", staffUseInParam.getCandidateId());
        orgPersonStaffInfo.set("employee", staffUseInParam.getEmployeeId());
        orgPersonStaffInfo.set("empposorgrel", staffUseInParam.getEmpposorgrelId());
        orgPersonStaffInfo.set("orgteam", staffUseInParam.getOrgTeamId());
        orgPersonStaffInfo.set("position", staffUseInParam.getPositionId());
        orgPersonStaffInfo.set("job", staffUseInParam.getJobId());
        orgPersonStaffInfo.set("laborreltype", staffUseInParam.getLaborRelTypeId());
        orgPersonStaffInfo.set("status", status);
        setEffdtAndCreator(orgPersonStaffInfo, staffUseInParam);

        Map<String, Object> other = staffUseInParam.getOther();
        Map<String,Object> flexDimValueMap = new HashMap<>();
        other.forEach((dimension, value) -> {
            if (dimension.startsWith("flexdim") || dimension.equals("flexprop") || dimension.equals("flexoriginalvalue")) {
                flexDimValueMap.put(dimension,value);
            } else {
                DynamicDimensionEnum match = DynamicDimensionEnum.match(dimension);
                if (match !=null) {
                    orgPersonStaffInfo.set(dimension, value);
                }
            }
        });
        // flexdimvalue is left unset when the param carries no flex keys.
        if (flexDimValueMap.size()>0) {
            orgPersonStaffInfo.set("flexdimvalue",SerializationUtils.toJsonString(flexDimValueMap));
        }

        orgPersonStaffInfoList.add(orgPersonStaffInfo);
    }

    /**
     * Registers the new id under the person key, so later params in this batch for the same
     * employee or candidate reuse it through getPersonStaffInfoIdFromMap.
     */
    private Long buildPersonStaffInfo(StaffUseInParam staffUseInParam, String status) {
        DynamicObject personStaffInfo = new DynamicObject(personStaffInfoEntityType);
        Long personStaffInfoId = ID.genLongId();
        personStaffInfo.set("id", personStaffInfoId);
        personStaffInfo.set("employee", staffUseInParam.getEmployeeId());
        personStaffInfo.set("candidate", staffUseInParam.getCandidateId());
        personStaffInfo.set("status", status);
        setEffdtAndCreator(personStaffInfo, staffUseInParam);
        personStaffInfoList.add(personStaffInfo);

        Long personKey = getPersonKey(staffUseInParam);
        personStaffInfoMap.put(personKey, personStaffInfoId);
        return personStaffInfoId;
    }

    /**
     * Runs one query per dimension with all org ids and that dimension's values. Rows without the
     * dimension object or with a zero useorg.boid are dropped. For a repeated org and value pair,
     * the first row is kept.
     */
    private Map<String, Map<Long, Map<Long, DynamicObject>>> getOrgToMuldimUseStaffMap(List<Long> orgIds,
        Map<String, List<Long>> dimensionMap) {

        Map<String, Map<Long, Map<Long, DynamicObject>>> result = new HashMap<>(16);

        for (Map.Entry<String, List<Long>> dimension : dimensionMap.entrySet()) {
            DynamicObject[] muldimUseStaffs = MuldimDetailRepository.getInstance().queryMuldimDetailData(orgIds, dimension.getValue(), dimension.getKey());
            Map<Long, Map<Long, DynamicObject>> orgToMuldimUseStaff = Arrays.stream(muldimUseStaffs)
                    .filter(dyn -> dyn.getDynamicObject(dimension.getKey()) !=null)
                    .filter(dyn -> dyn.getLong("useorg.boid") !=0L) // 过滤掉boid等于0的数据
                    .collect(
                            Collectors.groupingBy(muldimUseStaff -> muldimUseStaff.getLong("useorg.boid"),
                                    Collectors.toMap(muldimUseStaff -> muldimUseStaff.getDynamicObject(dimension.getKey()).getLong("id"),
                                            muldimUseStaff -> muldimUseStaff, (v1, v2) -> v1)));
            result.put(dimension.getKey(), orgToMuldimUseStaff);
        }

        return result;
    }

    private Map<String, DynamicObject> getStaffActivityMap(List<String> changeEventNumbers) {
        // Narrows the full activity map to this batch's event numbers. Unknown numbers stay
        // absent, so later lookups fall back to default stafftypes and no change event is built.
        Map<String, DynamicObject> staffActivityMap = StaffActivityHelper.getStaffActivityMap();
        Map<String, DynamicObject> result = new HashMap<>(16);
        for (String changeEventNumber : changeEventNumbers) {
            DynamicObject changeEvent = staffActivityMap.get(changeEventNumber);
            if (changeEvent != null) {
                result.put(changeEventNumber, changeEvent);
            }
        }
        return result;
    }

    /**
     * Keyed by useorg.boid, keeping the first row when an org has several details.
     */
    private Map<Long, DynamicObject> getUserOrgDetailMap(List<Long> orgIds) {
        DynamicObject[] useOrgDetails = UseOrgDetailRepository.getInstance().queryUseOrgDetailSimpleData(orgIds);

        return Arrays.stream(useOrgDetails).collect(
            Collectors.toMap(useOrgDetail -> useOrgDetail.getLong("useorg.boid"), useOrgDetail -> useOrgDetail, (v1, v2) -> v1));
    }

    /**
     * effdt is truncated to the day. leffdt starts at OrgDateTimeUtil.BSLED, and callers overwrite
     * it where releasing data or copied dates apply.
     */
    private void setEffdtAndCreator(DynamicObject basedata, StaffUseInParam staffUseInParam) {
        basedata.set("effdt", HRDateTimeUtils.truncateDate(staffUseInParam.getEffDate()));
        basedata.set("leffdt", OrgDateTimeUtil.BSLED); // 默认是无穷大，后面再根据具体功能覆盖
        basedata.set("creator", RequestContext.get().getCurrUserId());
        basedata.set("createtime", new Date());
    }

    private List<Long> getListDynId(List<DynamicObject> list) {
        return list.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Changes the given objects in place and returns the same list, so it can be passed straight
     * to update.
     */
    private List<DynamicObject> setStatus(List<DynamicObject> list, String status) {
        for (DynamicObject dynamicObject : list) {
            dynamicObject.set("status", status);
        }
        return list;
    }

    /**
     * Treats null and 0 alike as absent. Every id check in this class follows this rule.
     */
    private boolean isEmptyOfLong(Long value) {
        return value == null || value == 0L;
    }

    /**
     * Builds a map from bill id to person staff info id using two sources: change events already
     * saved for the bill, and records found by employee or candidate id. The person-based id wins
     * when present. When both exist and differ, the event's record is queued in
     * needDelStaffPerson. Example: bill B with event record 11 and person record 22 maps to 22 and
     * queues 11; with only event record 11, it maps to 11.
     */
    private Map<Long, Long> getBillToPersonIdMap(List<StaffUseInParam> staffUseInParamList) {
        List<Long> bizBillIdList =
            staffUseInParamList.stream().map(StaffUseInParam::getBizBillId).collect(Collectors.toList());
        DynamicObject[] events = personChangeEventService.queryByBizBillIds(bizBillIdList);

        Map<Long, Long> billToPersonIdMap = Maps.newHashMapWithExpectedSize(staffUseInParamList.size());
        for (DynamicObject event : events) {
            long bizBillId = event.getLong("perevent");
            long staffPerson = event.getLong("staffperson.id");
            billToPersonIdMap.put(bizBillId, staffPerson);
        }

        // 获取人员工作记录id补充
        List<Long> personIdList = staffUseInParamList.stream()
            .filter(staffUseInParam -> !isEmptyOfLong(staffUseInParam.getEmployeeId())).map(StaffUseInParam::getEmployeeId)
            .collect(Collectors.toList());
        List<Long> candidateIdList = staffUseInParamList.stream()
            .filter(staffUseInParam -> !isEmptyOfLong(staffUseInParam.getCandidateId()))
            .map(StaffUseInParam::getCandidateId).collect(Collectors.toList());

        DynamicObject[] staffPersons =
            PersonStaffInfoRepository.getInstance().queryBaseInfoByPersonIdsOrCandidateId(personIdList, candidateIdList);
        Map<Long, Long> personIdToStaffPersonIdMap = Maps.newHashMapWithExpectedSize(staffPersons.length);
        for (DynamicObject person : staffPersons) {
            Long id = person.getLong("id");
            Long personKey = getPersonKey(person);
            personIdToStaffPersonIdMap.put(personKey, id); // map value: 人员工作记录id
        }

        for (StaffUseInParam staffUseInParam : staffUseInParamList) {
            Long bizBillId = staffUseInParam.getBizBillId();
            Long personKey = getPersonKey(staffUseInParam);
            Long staffPersonFromEvent = billToPersonIdMap.get(bizBillId);
            Long staffPersonFromPersonId = personIdToStaffPersonIdMap.get(personKey);
            // A bill found in neither source maps to null, which getPersonStaffInfoId treats as
            // absent and so builds a new record.
            Long staffPerson =
                isEmptyOfLong(staffPersonFromPersonId) ? staffPersonFromEvent : staffPersonFromPersonId;
            billToPersonIdMap.put(bizBillId, staffPerson); // billToPersonIdMap key:单据id
                                                                 // value:人员工作记录id

            if (!isEmptyOfLong(staffPersonFromEvent) && !isEmptyOfLong(staffPersonFromPersonId)
                && !staffPersonFromEvent.equals(staffPersonFromPersonId)) {
                needDelStaffPerson.add(staffPersonFromEvent);
            }
        }

        return billToPersonIdMap;
    }

    /**
     * Returns the employee id when set, otherwise the candidate id, which may itself be null.
     */
    private Long getPersonKey(StaffUseInParam staffUseInParam) {
        Long personId = staffUseInParam.getEmployeeId();
        Long candidateId = staffUseInParam.getCandidateId();
        return isEmptyOfLong(personId) ? candidateId : personId;
    }

    /**
     * Applies the same rule to employee_id and candidate_id of a stored record, so stored and
     * incoming keys are built alike.
     */
    private Long getPersonKey(DynamicObject person) {
        long personId = person.getLong("employee_id");
        long candidateId = person.getLong("candidate_id");
        return isEmptyOfLong(personId) ? candidateId : personId;
    }

    /**
     * Returns 0 when the other map holds no usable value for the key, which then matches no muldim
     * detail.
     */
    private long getStaffUseInParamOtherDimension(StaffUseInParam staffUseInParam, String dimensionKey) {
        Map<String, Object> other = staffUseInParam.getOther();
        return StaffFlexServiceHelper.parseLongDimensionValue(other.get(dimensionKey));
    }

    /**
     * 根据原业务数据构建员工使用明细
     * 
     * @param staffUseInParam 业务参数
     * @param personStaffInfoId 人员工作记录标识
     * @param status 状态
     * @return 员工使用明细 数据实体
     */
    private DynamicObject buildReleaseOrgUseStaff(StaffUseInParam staffUseInParam, Long personStaffInfoId, String status) {
        // Copies the earlier detail for the relation, then gives the copy a new id, the current
        // person staff info, a stafftype (default "4"), the given status and fresh dates.
        // buildAndSaveData skips release params without such a detail, so one is present here.
        long depEmpId = staffUseInParam.getEmpposorgrelId();
        DynamicObject orgUseStaffDetailOld = depEmpIdToOldOrgUseStaffDetailMap.get(depEmpId);
        DynamicObject orgUseStaffDetail = new DynamicObject(orgUseStaffDetailEntityType);
        HRDynamicObjectUtils.copy(orgUseStaffDetailOld, orgUseStaffDetail);
        Long orgUseStaffDetailId = ID.genLongId();
        orgUseStaffDetail.set("id", orgUseStaffDetailId);
        orgUseStaffDetail.set("personstaffinfo", personStaffInfoId);
        if (staffActivityMap.containsKey(staffUseInParam.getChangeEventNumber())) {
            orgUseStaffDetail.set("stafftype",
                staffActivityMap.get(staffUseInParam.getChangeEventNumber()).get("controltype"));
        } else {
            orgUseStaffDetail.set("stafftype", "4"); // 默认类型4
        }
        orgUseStaffDetail.set("status", status);
        setEffdtAndCreator(orgUseStaffDetail, staffUseInParam);
        orgUseStaffDetailList.add(orgUseStaffDetail);
        return orgUseStaffDetail;
    }

    /**
     * 根据原业务数据构建员工使用明细多维明细
     * 
     * @param staffUseInParam 业务参数
     * @param personStaffInfoId 人员工作记录标识
     * @param orgUseStaffDetail 员工使用明细
     */
    private void buildReleaseMuldimUseStaff(StaffUseInParam staffUseInParam, Long personStaffInfoId,
        DynamicObject orgUseStaffDetail) {
        // Copies every earlier muldim row of the relation and links each copy to the new detail
        // and person staff info. When the relation had no rows, none are built.
        long depEmpId = staffUseInParam.getEmpposorgrelId();
        List<DynamicObject> muldimUseStaffListOld = depEmpIdToOldMuldimUseStaffMap.get(depEmpId);
        // 未找到当前任职经历对应的员工使用明细多维
        if (CollectionUtils.isEmpty(muldimUseStaffListOld)) {
            return;
        }
        for (DynamicObject muldimUseStaffOld : muldimUseStaffListOld) {
            DynamicObject muldimUseStaff = new DynamicObject(muldimUseStaffEntityType);
            HRDynamicObjectUtils.copy(muldimUseStaffOld, muldimUseStaff);
            Long muldimUseStaffId = ID.genLongId();
            muldimUseStaff.set("id", muldimUseStaffId);
            muldimUseStaff.set("personstaffinfo", personStaffInfoId);
            muldimUseStaff.set("orgusestaffdetail", orgUseStaffDetail);
            if (staffActivityMap.containsKey(staffUseInParam.getChangeEventNumber())) {
                muldimUseStaff.set("stafftype",
                    staffActivityMap.get(staffUseInParam.getChangeEventNumber()).get("controltype"));
            } else {
                muldimUseStaff.set("stafftype", "4"); // 默认类型4
            }
            muldimUseStaff.set("status", orgUseStaffDetail.getString("status"));
            setEffdtAndCreator(muldimUseStaff, staffUseInParam);
            muldimUseStaff.set("effdt", orgUseStaffDetail.getDate("effdt"));
            muldimUseStaff.set("leffdt", orgUseStaffDetail.getDate("leffdt"));
            muldimUseStaffList.add(muldimUseStaff);
        }

    }

    /**
     * 是否为原业务数据生成场景
     * 
     * @param staffUseInParam 业务参数
     * @return 布尔值
     */
    private boolean isReleaseStaffScene(StaffUseInParam staffUseInParam) {
        // These four event numbers rebuild records from the relation's earlier occupy data instead
        // of org and dimension lookups. init does not drop them for a missing org detail.
        return HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1030_S")
            || HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1040_S")
            || HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1070_S")
            || HRStringUtils.equals(staffUseInParam.getChangeEventNumber(), "1080_S");
    }

    /**
     * 获取原生效数据
     * 
     * @param staffUseInParamList 业务参数集合
     */
    private void getOldUseStaffMap(List<StaffUseInParam> staffUseInParamList) {
        // Loads the earlier occupy details for the batch's non-empty relation ids and groups their
        // muldim rows by detail id. It fills depEmpIdToOldOrgUseStaffDetailMap and
        // depEmpIdToOldMuldimUseStaffMap, which the release builders read.
        List<Long> depEmpIdList = new ArrayList<>();

        for (StaffUseInParam staffUseInParam : staffUseInParamList) {
            Long depEmpId = staffUseInParam.getEmpposorgrelId();
            if (depEmpId != null && depEmpId != 0L) {
                depEmpIdList.add(depEmpId);
            }
        }
        // The no-argument constructor is used only for the two queries below.
        StaffBillDataBO staffBillDataBO = new StaffBillDataBO();

        List<DynamicObject> orgUseStaffDetailList = staffBillDataBO.getOccupyData(depEmpIdList);
        List<DynamicObject> muldimUseStaffs = staffBillDataBO.getMuldimUseStaff(orgUseStaffDetailList);
        // key:任职经历id,value:组织人员使用明细记录
        this.depEmpIdToOldOrgUseStaffDetailMap = orgUseStaffDetailList.stream()
            .collect(Collectors.toMap(dyn -> dyn.getLong("empposorgrel_id"), dyn -> dyn));
        // key:orgUseStaffDetailId,value:相关多维明细集合
        Map<Long, List<DynamicObject>> orgUseStaffDetailToMulDimUseStaffDetailListMap = muldimUseStaffs.stream()
            .collect(Collectors.groupingBy(muldimUseStaff -> muldimUseStaff.getLong("orgusestaffdetail.id")));
        // Joins the two maps by detail id. A detail with no muldim rows is stored with a null
        // list.
        depEmpIdToOldOrgUseStaffDetailMap.forEach((depEmpId, orgUseStaffDetail) -> {
            List<DynamicObject> orgUseStaffMuldimUseStaffs =
                orgUseStaffDetailToMulDimUseStaffDetailListMap.get(orgUseStaffDetail.getLong("id"));
            depEmpIdToOldMuldimUseStaffMap.put(depEmpId, orgUseStaffMuldimUseStaffs);
        });
    }
}
