/*
 * Builds and links the headcount occupation chain for one batch of query params: use org, duty
 * org, position, job, labor relation type, then one chain per extension dimension. The constructor
 * creates each chain from the same params. getOccupyService links the chains, then feeds them
 * shared data in a fixed order: enabled and audited staff cases, the params grouped per dimension,
 * existing occupation records grouped the same way, a rebuild of each chain's results, rule engine
 * serial numbers, and filtered system parameters. The use-org head is returned.
 */
package kd.hr.haos.business.domain.staff.occupy.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.helper.StaffFlexServiceHelper;
import kd.hr.haos.business.domain.staff.models.StaffCallRuleEngineParamBo;
import kd.hr.haos.business.domain.staff.service.IStaffProjectService;
import kd.hr.haos.business.domain.staff.service.impl.MuldimUseStaffRepository;
import kd.hr.haos.business.domain.staff.service.impl.OrgUseStaffDetailRepository;
import kd.hr.haos.business.domain.staff.service.impl.PersonStaffInfoRepository;
import kd.hr.haos.business.domain.staff.service.impl.StaffCaseRepository;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;
import kd.hr.haos.business.domain.staff.service.impl.StaffProjectServiceImpl;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 组织编制占用服务创建者
 *
 */
public class StaffOccupyServiceCreator {
    private final static Log logger = LogFactory.getLog(StaffOccupyServiceCreator.class);
    private List<StaffQueryInParam> staffQueryInParams;

    private PersonStaffInfoRepository personStaffInfoRepository = PersonStaffInfoRepository.getInstance();
    private OrgUseStaffDetailRepository useStaffInfoRepository = OrgUseStaffDetailRepository.getInstance();
    private MuldimUseStaffRepository muldimUseStaffRepository = MuldimUseStaffRepository.getInstance();
    private AdOrgRepository adOrgRepository = AdOrgRepository.getInstance();
    private IStaffProjectService projectService = new StaffProjectServiceImpl();
    /** 使用组织编制校验责任链 */
    private UseOrgOccupyChain useOrgOccupyChain;
    /** 任职责任部门编制校验责任链 */
    private DutyOrgOccupyChain dutyOrgOccupyChain;
    /** 岗位编制校验责任链 */
    private PositionOccupyChain positionOccupyChain;
    /** 岗位序列编制校验责任链 */
    private JobOccupyChain jobOccupyChain;
    /** 用工关系类型编制校验责任链 */
    private LaborRelTypeOccupyChain laborRelTypeOccupyChain;
    /** 候选id */
    private List<Long> candidateIds = Lists.newArrayListWithExpectedSize(16);
    /** 任职任免经历主键 */
    private List<Long> depEmpIds = Lists.newArrayListWithExpectedSize(16);
    /** 管控组织id */
    private Set<Long> orgTeamIds;
    /**
     * 扩展维度查询
     */
    private List<AbstractMultiOccupyService> multiOccupyServices;
    /** 扩展维度辅助类 **/
    private StaffExtEntryHelper staffExtEntryHelper;

    /** 初始化编制占用责任链 */
    public StaffOccupyServiceCreator(List<StaffQueryInParam> staffQueryInParams) {
        new ConcurrentHashMap<>(16);
        orgTeamIds = ConcurrentHashMap.newKeySet();
        multiOccupyServices = Lists.newArrayListWithExpectedSize(16);
        staffExtEntryHelper = new StaffExtEntryHelper();
        this.staffQueryInParams = staffQueryInParams;
        this.useOrgOccupyChain = new UseOrgOccupyChain(staffQueryInParams);
        // The duty org chain is handed the use-org chain here. Later in getOccupyService it only
        // receives system parameters directly.
        this.dutyOrgOccupyChain = new DutyOrgOccupyChain(useOrgOccupyChain, staffQueryInParams);
        // PositionOccupyChain queries position staff info in its own constructor, so creating it
        // already reads data.
        this.positionOccupyChain = new PositionOccupyChain(staffQueryInParams);
        this.jobOccupyChain = new JobOccupyChain(staffQueryInParams);
        this.laborRelTypeOccupyChain = new LaborRelTypeOccupyChain(staffQueryInParams);
        // Must run after staffExtEntryHelper is created. It adds one ExtDimensionChain per
        // extension dimension in getExtDim order, which becomes their order in the chain.
        initMultiOccupyServices(staffQueryInParams);
    }

    /**
     * Each call builds a new creator, and so new chains with fresh queries; nothing is shared
     * between calls.
     */
    public static StaffOccupyServiceCreator getInstance(List<StaffQueryInParam> staffQueryInParams) {
        return new StaffOccupyServiceCreator(staffQueryInParams);
    }

    /**
     * 获取責任链
     */
    public AbstractStaffOccupyService getOccupyService() {
        // The fixed five links are set first. Calling this method twice on one creator repeats
        // every query below and appends to candidateIds and depEmpIds a second time.
        useOrgOccupyChain.setNextOccupyService(dutyOrgOccupyChain);
        dutyOrgOccupyChain.setNextOccupyService(positionOccupyChain);
        positionOccupyChain.setNextOccupyService(jobOccupyChain);
        jobOccupyChain.setNextOccupyService(laborRelTypeOccupyChain);
        // Extension chains hang off the labor chain in list order. For example, with three
        // dimensions A, B, C the links become labor to A, A to B, B to C; the last one's next is
        // not set here.
        int dimensionNums = multiOccupyServices.size();
        if (dimensionNums == 1) {
            laborRelTypeOccupyChain.setNextOccupyService(multiOccupyServices.get(0));
        } else if (dimensionNums != 0) {
            for (int i = 0; i < dimensionNums - 1; i++) {
                if (i == 0) {
                    laborRelTypeOccupyChain.setNextOccupyService(multiOccupyServices.get(i));
                }
                multiOccupyServices.get(i).setNextOccupyService(multiOccupyServices.get(i + 1));
            }
        }
        // 设置所有启用并且已审核的编制方案数据
        buildDepEmpIdStaffCaseMap();
        // 构建编制分组
        buildQueryParamGroupMap();
        // 构建调用前的【组织编制实体】分组Map
        buildBeforeGroupMap();
        // Runs only after both the query-param groups and the before-groups have been set on every
        // chain.
        rebuildOccupyResultMap();
        // Reads orgTeamIds, which is filled during buildQueryParamGroupMap, so this call must stay
        // after that one.
        buildSpecialRule();
        // Runs last, collecting org ids from every chain after all other data has been set on
        // them.
        querySystemParam();
        // The head of the chain, so checks start at the use-org level.
        return useOrgOccupyChain;
    }

    /**
     * 设置所有启用并且已审核的编制方案数据
     */
    private void buildDepEmpIdStaffCaseMap() {
        // All enabled and audited staff cases are read once, and one list is shared by the
        // use-org, position, job, labor and extension chains; the duty org chain is not given it
        // here.
        DynamicObject[] allStaffCaseDyns = StaffCaseRepository.getInstance().queryAllEnableAndAuditDyns();
        List<DynamicObject> staffCaseDynList = Arrays.stream(allStaffCaseDyns).collect(Collectors.toList());
        useOrgOccupyChain.setAllStaffCaseDynList(staffCaseDynList);
        positionOccupyChain.setAllStaffCaseDynList(staffCaseDynList);
        jobOccupyChain.setAllStaffCaseDynList(staffCaseDynList);
        laborRelTypeOccupyChain.setAllStaffCaseDynList(staffCaseDynList);
        multiOccupyServices.forEach(temp -> temp.setAllStaffCaseDynList(staffCaseDynList));
    }

    /**
     * 构建编制分组
     */
    private void buildQueryParamGroupMap() {
        // 使用组织分组Map
        Map<String, List<StaffQueryInParam>> useOrgGroupMap = Maps.newHashMapWithExpectedSize(16);
        // 岗位分组Map
        Map<String, List<StaffQueryInParam>> positionGroupMap = Maps.newHashMapWithExpectedSize(16);
        // 岗位序列分组Map
        Map<String, List<StaffQueryInParam>> jobGroupMap = Maps.newHashMapWithExpectedSize(16);
        // 用工关系类型分组Map
        Map<String, List<StaffQueryInParam>> laborGroupMap = Maps.newHashMapWithExpectedSize(16);
        // 自定义灵活维度分组
        Map<String, Map<String, List<StaffQueryInParam>>> flexDimensionMap = Maps.newHashMapWithExpectedSize(16);
        // Each param is grouped once per dimension. Use org and position use the bare id, while
        // job, labor and extension values use "orgTeamId-value". For example, org team 100 with
        // job 7 gives "100-7".
        for (StaffQueryInParam staffQueryInParam : this.staffQueryInParams) {
            orgTeamIds.add(staffQueryInParam.getOrgTeamId());
            buildStaffGroupMap(staffQueryInParam, useOrgGroupMap, String.valueOf(staffQueryInParam.getOrgTeamId()));
            buildStaffGroupMap(staffQueryInParam, positionGroupMap, String.valueOf(staffQueryInParam.getPositionId()));
            buildDimensionGroupMap(staffQueryInParam, jobGroupMap, String.valueOf(staffQueryInParam.getJobId()));
            buildDimensionGroupMap(staffQueryInParam, laborGroupMap, String.valueOf(staffQueryInParam.getLaborRelTypeId()));
            // 自定义灵活维度分组
            Map<String, Object> other = staffQueryInParam.getOther();
            for (DynamicObject extDim : staffExtEntryHelper.getExtDim()) {
                // 解析灵活维度数值
                long dataId = StaffFlexServiceHelper.parseLongDimensionValue(other.get(extDim.getString("staffdimension")));
                if (dataId == 0L) {
                    continue;
                }
                String dimension = extDim.getString("staffdimension");
                // getOrDefault followed by put creates the inner map on first use. A dimension for
                // which no param has a nonzero value never gets an entry.
                Map<String, List<StaffQueryInParam>> extDimGroupMap = flexDimensionMap.getOrDefault(dimension, new HashMap<>());
                buildDimensionGroupMap(staffQueryInParam, extDimGroupMap, String.valueOf(dataId));
                flexDimensionMap.put(dimension, extDimGroupMap);
            }
            // A param with a candidate id is collected only as a candidate; its empposorgrel id is
            // not added to depEmpIds.
            if (staffQueryInParam.getCandidateId() != null) {
                candidateIds.add(staffQueryInParam.getCandidateId());
                continue;
            }
            depEmpIds.add(staffQueryInParam.getEmpposorgrelId());
        }
        useOrgOccupyChain.setQueryParamGroupMap(useOrgGroupMap);
        positionOccupyChain.setQueryParamGroupMap(positionGroupMap);
        jobOccupyChain.setQueryParamGroupMap(jobGroupMap);
        laborRelTypeOccupyChain.setQueryParamGroupMap(laborGroupMap);
        multiOccupyServices.forEach(extChain -> {
            String dimension = extChain.getDimension();
            // For a dimension absent from flexDimensionMap this passes null, not an empty map.
            Map<String, List<StaffQueryInParam>> extDimGroupMap = flexDimensionMap.get(dimension);
            extChain.setQueryParamGroupMap(extDimGroupMap);
        });
    }

    /**
     * 构建调用前的【组织编制实体】分组Map
     */
    private void buildBeforeGroupMap() {
        logger.info("buildBeforeGroupMap.begin!");
        // 使用组织id，分组Map
        Map<String, List<DynamicObject>> beforeUseOrgGroupMap = Maps.newHashMapWithExpectedSize(16);
        // 岗位分组Map
        Map<String, List<DynamicObject>> beforePositionGroupMap = Maps.newHashMapWithExpectedSize(16);
        // 岗位序列分组Map
        Map<String, List<DynamicObject>> beforeJobGroupMap = Maps.newHashMapWithExpectedSize(16);
        // 用工关系类型分组Map
        Map<String, List<DynamicObject>> beforeLaborGroupMap = Maps.newHashMapWithExpectedSize(16);
        // 扩展维度分组Map
        Map<String, Map<String, List<DynamicObject>>> beforeExtDimGroupMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObject[] useStaffInfoArr = null;
        // Candidate ids take precedence: when any exist, depEmpIds are not queried at all, so a
        // mixed batch finds existing records only through its candidates.
        if (!CollectionUtils.isEmpty(candidateIds)) {
            // 根据候选人id查人员信息
            DynamicObject[] personInfoArr = personStaffInfoRepository.queryPersonStaffInfoCandidateIds(candidateIds);
            // 如果候选人id查不到人员信息，直接返回
            if (personInfoArr == null || personInfoArr.length == 0) {
                // Returning here leaves every chain without a before-group map from this call; the
                // same holds at the next return.
                return;
            }
            // Candidates are first resolved to staff person ids, and those ids then select the
            // effective org staff records.
            List<Long> staffPersonIds = Arrays.stream(personInfoArr).map(dyn -> dyn.getLong("id"))
                    .collect(Collectors.toList());
            // 根据人员id查编制实体信息
            useStaffInfoArr = useStaffInfoRepository.queryEffStaffByStaffPersonId(staffPersonIds);
        } else if (!CollectionUtils.isEmpty(depEmpIds)) {
            // 根据任职任免经历id批量查询编制实体
            useStaffInfoArr = useStaffInfoRepository.queryEffStaffInfoByDepId(depEmpIds);
        }
        // 如果【组织编制实体】为空，直接返回
        if (useStaffInfoArr == null || useStaffInfoArr.length == 0) {
            return;
        }
        // Every record is grouped by its use org BO id, and its id is kept to fetch the
        // multi-dimension records under it.
        List<Long> useStaffIds = Lists.newArrayListWithExpectedSize(useStaffInfoArr.length);
        for (DynamicObject useStaffInfo : useStaffInfoArr) {
            long useStaffId = useStaffInfo.getLong("id");
            useStaffIds.add(useStaffId);
            long useOrgId = useStaffInfo.getLong("useorg.boid");
            // 使用组织分组
            buildBeforeStaffGroupMap(useStaffInfo, beforeUseOrgGroupMap, String.valueOf(useOrgId));
        }
        // 根据【组织编制实体】ids，查【多维度组织编制实体】信息
        DynamicObject[] multiDimensionInfoArr = muldimUseStaffRepository.queryByOrgUseStaffDetailIds(useStaffIds);
        // Each multi-dimension record is checked in the order position, job, labor relation type,
        // then extension dimensions, and goes only to the first of the three fixed groups it
        // matches. A record with a position is never also grouped by job.
        for (DynamicObject multiDimensionInfo : multiDimensionInfoArr) {
            // 岗位分组
            if (multiDimensionInfo.getDynamicObject("muldimendetail.position") != null) {
                // Position records are keyed by the bare position id through
                // buildBeforeStaffGroupMap, matching how params were grouped by position. Job and
                // labor keys get the use-org prefix instead.
                buildBeforeStaffGroupMap(multiDimensionInfo, beforePositionGroupMap,
                        String.valueOf(multiDimensionInfo.getLong("muldimendetail.position.id")));
                // 岗位序列分组
            } else if (multiDimensionInfo.getDynamicObject("muldimendetail.job") != null) {
                buildBeforeDimensionGroupMap(multiDimensionInfo, beforeJobGroupMap,
                        String.valueOf(multiDimensionInfo.getLong("muldimendetail.job.id")));
                // 用工关系类型分组
            } else if (multiDimensionInfo.getDynamicObject("muldimendetail.laborreltype") != null) {
                buildBeforeDimensionGroupMap(multiDimensionInfo, beforeLaborGroupMap,
                        String.valueOf(multiDimensionInfo.getLong("muldimendetail.laborreltype.id")));
            } else {
                // 遍历所有扩展字段维度
                multiOccupyServices.forEach(extChain -> {
                    String dimension = extChain.getDimension();
                    Map<String, List<DynamicObject>> beforeGroupMap = beforeExtDimGroupMap.getOrDefault(dimension, new HashMap<>());
                    if (multiDimensionInfo.getDynamicObject("muldimendetail." + dimension) != null) {
                        buildBeforeDimensionGroupMap(multiDimensionInfo, beforeGroupMap,
                                String.valueOf(multiDimensionInfo.getLong("muldimendetail." + dimension + ".id")));
                        beforeExtDimGroupMap.put(dimension, beforeGroupMap);
                    }
                });
            }
        }
        useOrgOccupyChain.setBeforeDynGroupMap(beforeUseOrgGroupMap);
        positionOccupyChain.setBeforeDynGroupMap(beforePositionGroupMap);
        jobOccupyChain.setBeforeDynGroupMap(beforeJobGroupMap);
        laborRelTypeOccupyChain.setBeforeDynGroupMap(beforeLaborGroupMap);
        multiOccupyServices.forEach(extChain -> {
            String dimension = extChain.getDimension();
            // Unlike the query-param step, a dimension with no records gets an empty map here.
            Map<String, List<DynamicObject>> beforeGroupMap = beforeExtDimGroupMap.getOrDefault(dimension, new HashMap<>());
            extChain.setBeforeDynGroupMap(beforeGroupMap);
        });
        logger.info("buildBeforeGroupMap.end!");
    }

    /**
     * 重建编制占用结果
     */
    private void rebuildOccupyResultMap() {
        useOrgOccupyChain.rebuildOccupyResultMap();
        positionOccupyChain.rebuildOccupyResultMap();
        jobOccupyChain.rebuildOccupyResultMap();
        laborRelTypeOccupyChain.rebuildOccupyResultMap();
        multiOccupyServices.forEach(temp -> temp.rebuildOccupyResultMap());
    }

    /**
     * 构建调用前的【组织编制实体】分组Map
     */
    private void buildBeforeStaffGroupMap(DynamicObject useStaffInfo,
                                          Map<String, List<DynamicObject>> groupMap, String groupKey) {
        // An empty key drops the record without grouping it. Otherwise the record is appended to
        // the list for that key, or a new list is started.
        if (HRStringUtils.isEmpty(groupKey)) {
            return;
        }
        List<DynamicObject> useOrgGroups = groupMap.get(groupKey);
        if (useOrgGroups == null) {
            useOrgGroups = Lists.newArrayListWithExpectedSize(16);
        }
        useOrgGroups.add(useStaffInfo);
        groupMap.put(groupKey, useOrgGroups);
    }

    /**
     * 构建调用前的【多维度组织编制实体】分组Map
     */
    private void buildBeforeDimensionGroupMap(DynamicObject dimensionStaffInfo,
                                              Map<String, List<DynamicObject>> groupMap, String groupKey) {
        if (HRStringUtils.isEmpty(groupKey)) {
            return;
        }
        // Prefixes the owning org staff record's use org BO id so the keys take the same "org-value"
        // form as buildDimensionGroupMap. For example, use org 100 and job 7 give "100-7".
        String buildKey = dimensionStaffInfo.getLong("orgusestaffdetail.useorg.boid") + "-" + groupKey;
        List<DynamicObject> groupList = groupMap.get(buildKey);
        if (groupList == null) {
            groupList = Lists.newArrayListWithExpectedSize(16);
        }
        groupList.add(dimensionStaffInfo);
        groupMap.put(buildKey, groupList);
    }

    /**
     * 构建入参实体分组Map
     */
    private void buildStaffGroupMap(StaffQueryInParam staffQueryInParam,
                                    Map<String, List<StaffQueryInParam>> groupMap, String groupKey) {
        if (HRStringUtils.isEmpty(groupKey)) {
            return;
        }
        // Groups keep input order, and a param added twice appears twice in its list.
        List<StaffQueryInParam> useOrgGroups = groupMap.get(groupKey);
        if (useOrgGroups == null) {
            useOrgGroups = Lists.newArrayListWithExpectedSize(16);
        }
        useOrgGroups.add(staffQueryInParam);
        groupMap.put(groupKey, useOrgGroups);
    }

    /**
     * 构建多维度入参实体分组Map
     */
    private void buildDimensionGroupMap(StaffQueryInParam staffQueryInParam,
                                        Map<String, List<StaffQueryInParam>> groupMap, String groupKey) {
        if (HRStringUtils.isEmpty(groupKey)) {
            return;
        }
        // Prefixing the org team id keeps equal dimension values under different org teams in
        // separate groups.
        groupKey = staffQueryInParam.getOrgTeamId() + "-" + groupKey;
        List<StaffQueryInParam> groupList = groupMap.get(groupKey);
        if (groupList == null) {
            groupList = Lists.newArrayListWithExpectedSize(16);
        }
        groupList.add(staffQueryInParam);
        groupMap.put(groupKey, groupList);
    }

    /**
     * 调用规则引擎查询特殊规则
     */
    private void buildSpecialRule() {
        // orgTeamIds is empty only when no params were grouped. In that case no rule engine call
        // happens and the use-org chain gets no serial numbers.
        if (CollectionUtils.isEmpty(orgTeamIds)) {
            return;
        }
        DynamicObject[] adminOrgInfoArr = adOrgRepository.queryOrgInfoByBoId("id, boid, org", new ArrayList<>(orgTeamIds));
        // Maps each admin org id to its org id. Collectors.toMap throws IllegalStateException if
        // the query returns the same id twice.
        Map<Long, Long> orgIdMap = Arrays
                .stream(adminOrgInfoArr)
                .collect(Collectors.toMap(adminOrgInfo -> adminOrgInfo.getLong("id"), adminOrgInfo -> adminOrgInfo.getLong("org.id")));
        List<StaffCallRuleEngineParamBo> engineParamBos = Lists.newArrayListWithExpectedSize(staffQueryInParams.size());
        StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();
        for (StaffQueryInParam staffQueryInParam : staffQueryInParams) {
            Long orgTeamId = staffQueryInParam.getOrgTeamId();
            Long orgId = orgIdMap.get(orgTeamId);
            // Params whose org team resolves to no org get no engine request and no serial key.
            if (orgId == null) {
                continue;
            }
            // A fresh id per param ties each engine request to its param through the
            // specialRuleSerialKey entry written below.
            String serialNumber = ID.genStringId();
            StaffCallRuleEngineParamBo staffCallRuleEngineParamBo = new StaffCallRuleEngineParamBo(staffQueryInParam, serialNumber, orgId, staffExtEntryHelper);
            engineParamBos.add(staffCallRuleEngineParamBo);
            staffQueryInParam.getOther().put("specialRuleSerialKey", serialNumber);
        }
        // Only the use-org chain receives the returned serial numbers.
        List<String> serialNumbers = projectService.batchCallRuleEngine(engineParamBos);
        useOrgOccupyChain.setSerialNumbers(serialNumbers);
    }

    /**
     * 查询系统参数
     */
    private void querySystemParam() {
        // Takes the union of org ids from every chain, so system parameters load in one batch with
        // duplicates removed.
        Set<Long> orgIds = Sets.newHashSetWithExpectedSize(16);
        orgIds.addAll(this.useOrgOccupyChain.getOrgIds());
        orgIds.addAll(this.dutyOrgOccupyChain.getOrgIds());
        orgIds.addAll(this.positionOccupyChain.getOrgIds());
        orgIds.addAll(this.jobOccupyChain.getOrgIds());
        orgIds.addAll(this.laborRelTypeOccupyChain.getOrgIds());
        multiOccupyServices.forEach(temp -> orgIds.addAll(temp.getOrgIds()));
        Map<String, Map<String, Object>> systemParamAll = StaffCommonService.batchLoadSystemParam(new ArrayList<>(orgIds));
        Map<String, Map<String, Object>> systemParam = Maps.newHashMapWithExpectedSize(systemParamAll.size());
        Iterator<Map.Entry<String, Map<String, Object>>> iterator = systemParamAll.entrySet().iterator();
        // Orgs with a null parameter map are removed first, since the nested forEach below would
        // throw on a null value.
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == null) {
                iterator.remove();
            }
        }
        systemParamAll.forEach((orgId, paramKeyAndValueAll) -> {
            paramKeyAndValueAll.forEach((paramKey, paramValue) -> {
                // Only effectrelease and elasticcountgroup are kept. For example,
                // {effectrelease=x, other=y} becomes {effectrelease=x}, and an org with neither
                // key gets no entry at all.
                if (paramKey.equals("effectrelease") || paramKey.equals("elasticcountgroup")) {
                    Map<String, Object> paramKeyAndValue = systemParam.getOrDefault(orgId, new HashMap<>());
                    paramKeyAndValue.put(paramKey, paramValue);
                    systemParam.put(orgId, paramKeyAndValue);
                }
            });
        });
        logger.info("StaffOccupyServiceCreator.systemParam:{}", systemParam);
        // Every chain, the duty org chain included, is given the same filtered map instance.
        this.useOrgOccupyChain.setSystemParam(systemParam);
        this.dutyOrgOccupyChain.setSystemParam(systemParam);
        this.positionOccupyChain.setSystemParam(systemParam);
        this.jobOccupyChain.setSystemParam(systemParam);
        this.laborRelTypeOccupyChain.setSystemParam(systemParam);
        multiOccupyServices.forEach(temp -> temp.setSystemParam(systemParam));
    }

    /**
     * Extension chains receive the same params as the fixed chains but are identified by each
     * extension entry's staffdimension value, which later selects their groups.
     */
    private void initMultiOccupyServices(List<StaffQueryInParam> staffQueryInParams) {
        staffExtEntryHelper.getExtDim().forEach(extDim -> {
            String staffdimension = extDim.getString("staffdimension");
            ExtDimensionChain extDimensionChain = new ExtDimensionChain(staffQueryInParams, staffdimension);
            multiOccupyServices.add(extDimensionChain);
        });
    }
}
