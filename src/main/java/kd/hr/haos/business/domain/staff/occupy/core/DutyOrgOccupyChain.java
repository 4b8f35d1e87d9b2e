/*
 * Applies the staffing limit of a staffing responsibility organization on top of a previous occupy
 * stage. The constructor takes the use organizations and responsibility organizations found by
 * that stage and loads their names, the responsibility organization's staffing detail keyed by
 * year and organization ID, the use organizations listed under each, and their current occupants
 * with change event numbers. occupyCalc then totals the headcount of all subordinate use
 * organizations against the one shared quota. It reuses the previous stage's date filters and
 * request groups, so that stage must be built and filled before this one.
 */
package kd.hr.haos.business.domain.staff.occupy.core;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.staff.occupy.bean.StaffDetailBO;
import kd.hr.haos.business.domain.staff.service.impl.DutyOrgDetailRepository;
import kd.hr.haos.business.domain.staff.service.impl.OrgUseStaffDetailRepository;
import kd.hr.haos.business.domain.staff.service.impl.PersonChangeEventRepository;
import kd.hr.haos.business.domain.staff.service.impl.PersonStaffInfoRepository;
import kd.hr.haos.business.domain.staff.service.impl.UseOrgDetailRepository;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 编制责任组织占编
 */
public class DutyOrgOccupyChain extends AbstractStaffOccupyService {

    /**
     * Previous stage in the chain: its result map seeds the constructor, and occupyCalc reuses its
     * before-groups, request groups and effective-date filters.
     */
    private AbstractStaffOccupyService preOccupyService;

    /**
     * 编制责任组织明细DAL
     */
    private DutyOrgDetailRepository dutyOrgDetailRepository = DutyOrgDetailRepository.getInstance();

    /**
     * 使用组织编制明细DAL
     */
    private UseOrgDetailRepository useOrgDetailRepository = UseOrgDetailRepository.getInstance();

    /**
     * 在岗人员信息服务
     */
    private OrgUseStaffDetailRepository useStaffInfoRepository = OrgUseStaffDetailRepository.getInstance();

    /**
     * 使用组织BOID-编制责任组织ID
     */
    private Map<Long, Long> useOrgBODutyOrgIdMap = new ConcurrentHashMap<>(16);

    /**
     * 编制责任组织ID - BOID
     */
    private Map<Long, Long> dutyOrgIdVsDutyOrgBoIdMap = new ConcurrentHashMap<>(16);

    /**
     * 占编KEY编制责任组织下属组织BOID
     */
    private Map<String, Set<Long>> dutyOrgSubOrgIdMap = new ConcurrentHashMap<>(16);

    /**
     * 使用编制人员组织BOID-DYN
     */
    private Map<Long, List<DynamicObject>> useStaffGroupMap;

    private PersonStaffInfoRepository personStaffInfoRepository =PersonStaffInfoRepository.getInstance();
    /**
     * Maps a use-staff row ID to its change event number. initDutyOrgOccupyInfo replaces the map,
     * and it is passed to filterUsestaff for every subordinate use organization.
     */
    Map<Long,String> occupyStaffInfoIdVsChangeEventNumMap = new ConcurrentHashMap<>(16);

    public DutyOrgOccupyChain(AbstractStaffOccupyService preOccupyService, List<StaffQueryInParam> staffQueryInParams) {
        super(staffQueryInParams);
        logger.info("DutyOrgOccupyChain.init.begin!");
        this.preOccupyService = preOccupyService;
        Collection<StaffDetailBO> staffDetailBOs = preOccupyService.staffOccupyResultMap.values();
        Set<Long> staffIds = Sets.newHashSetWithExpectedSize(staffDetailBOs.size());
        Set<Long> useOrgOrDutyOrgIdSet = Sets.newHashSetWithExpectedSize(staffDetailBOs.size());
        List<Long> dutyOrgIdList = Lists.newArrayListWithExpectedSize(staffDetailBOs.size());
        // Each result of the previous stage names a use organization BO and its responsibility
        // organization. If two results share a use organization BO, the later one's responsibility
        // organization wins in useOrgBODutyOrgIdMap.
        for (StaffDetailBO staffDetailBO : staffDetailBOs) {
            staffIds.add(staffDetailBO.getStaffId());
            useOrgOrDutyOrgIdSet.add(staffDetailBO.getUseOrgBOId());
            useOrgOrDutyOrgIdSet.add(staffDetailBO.getDutyOrgId());
            useOrgBODutyOrgIdMap.put(staffDetailBO.getUseOrgBOId(), staffDetailBO.getDutyOrgId());
            dutyOrgIdList.add(staffDetailBO.getDutyOrgId());
        }
        // The init steps below rely on useOrgBODutyOrgIdMap as filled by the loop. Both detail
        // queries use the same staff IDs, so they cover the same staffing plans.
        initUseOrgBODutyOrgIdMap(dutyOrgIdList);
        initKeyFieldIdVsNameMap(useOrgOrDutyOrgIdSet);
        initDutyOrgDetailInfo(staffIds);
        initDutyOrgOccupyInfo(staffIds);

        logger.info("DutyOrgOccupyChain.init.end, dutyOrgInfoMap:{}", staffOccupyResultMap.toString());
    }

    /**
     * Replaces the map with responsibility organization ID to BO ID, keeping the first row when an
     * ID repeats. occupyCalc compares this BO ID with the requesting team to choose the message
     * form.
     */
    private void initUseOrgBODutyOrgIdMap(List<Long> dutyOrgIdList) {
        DynamicObject[] adminOrgDynArr = AdOrgRepository.getInstance().queryBaseFieldAdminOrgByIdList(dutyOrgIdList);
        dutyOrgIdVsDutyOrgBoIdMap =
                Arrays.stream(adminOrgDynArr).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("boid"), (o1, o2) -> o1));
    }

    /**
     * Both use organization BO IDs and responsibility organization IDs are queried as record IDs,
     * and each BO ID found is then resolved to the name of its current version. An ID with no
     * record resolves through BO ID 0 and gets an empty name rather than null.
     */
    private void initKeyFieldIdVsNameMap(Set<Long> useOrgOrDutyOrgId) {
        // 获取组织ID-组织BoId
        QFilter idFilter = new QFilter("id", "in", useOrgOrDutyOrgId);
        DynamicObject[] adminOrgDyns =
                AdOrgRepository.getInstance().queryOriginalArray("id, boid", new QFilter[] {idFilter});
        Map<Long, Long> orgIdVsBoIdMap =
                Arrays.stream(adminOrgDyns).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("boid")));

        // 获取组织Boid-组织当前版本名称
        Collection<Long> orgBoIdCol = orgIdVsBoIdMap.values();
        QFilter boIdFilter = new QFilter("boid", "in", orgBoIdCol);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] adminOrgDynsForName =
                AdOrgRepository.getInstance().queryOriginalArray("id, boid, name", new QFilter[] {boIdFilter, isCurrentVersionFilter});
        // toMap has no merge function here, so two current-version rows with the same BO ID would
        // throw IllegalStateException.
        Map<Long, String> orgBoIdVsNameMap =
                Arrays.stream(adminOrgDynsForName).collect(Collectors.toMap(dyn -> dyn.getLong("boid"), dyn -> dyn.getString("name")));

        for (Long orgId : useOrgOrDutyOrgId) {
            Long orgBoId = orgIdVsBoIdMap.get(orgId) == null ? 0L : orgIdVsBoIdMap.get(orgId);
            String name = HRStringUtils.isEmpty(orgBoIdVsNameMap.get(orgBoId)) ? "" : orgBoIdVsNameMap.get(orgBoId);
            useOrgBoIdOrDutyOrgIdVsBoNameMap.put(orgId, name);
        }
    }

    /**
     * Builds one StaffDetailBO per responsibility organization detail row, keyed by plan year and
     * responsibility organization ID; year Y and ID 100 give the key "Y-100". A row with a key
     * already present overwrites the earlier one. occupyCalc reads these entries.
     */
    private void initDutyOrgDetailInfo(Set<Long> staffIds) {
        QFilter filter = new QFilter("staff", "in", staffIds);
        filter.and("dutyorg.id", "in", useOrgBODutyOrgIdMap.values());

        DynamicObject[] dutyOrgInfoArr = dutyOrgDetailRepository.loadDutyOrgDetailByFilter(filter);
        for (DynamicObject dutyOrgInfo : dutyOrgInfoArr) {
            String occupyKey = HRDateTimeUtils.getYear(dutyOrgInfo.getDate("staff.year")) + "-" + dutyOrgInfo.getLong("dutyorg.id");
            StaffDetailBO staffDetailBO = new StaffDetailBO();
            staffDetailBO.setYear(dutyOrgInfo.getDate("staff.year"));
            staffDetailBO.setId(dutyOrgInfo.getLong("id"));
            staffDetailBO.setDimensionBOId(dutyOrgInfo.getLong("dutyorg.boid"));
            staffDetailBO.setDutyOrgId(dutyOrgInfo.getLong("dutyorg.id"));
            staffDetailBO.setControlStrategy(dutyOrgInfo.getString("controlstrategy"));
            staffDetailBO.setElasticControl(dutyOrgInfo.getString("elasticcontrol"));
            staffDetailBO.setElasticCount(dutyOrgInfo.getInt("elasticcount"));
            staffDetailBO.setOrgId(dutyOrgInfo.getLong("staff.org.id"));
            // Called after the strategy and elastic fields are set, with the configured staff
            // count as its input.
            staffDetailBO.buildStrategySpringValue(dutyOrgInfo.getInt("staffcount"));
            staffOccupyResultMap.put(occupyKey, staffDetailBO);
        }
    }

    /**
     * For each key of plan year plus responsibility organization, collects the use organization
     * BOs listed under it. It then loads the current occupants of those plans and their related
     * records.
     */
    private void initDutyOrgOccupyInfo(Set<Long> staffIds) {
        QFilter filter = new QFilter("staff", "in", staffIds);
        filter.and("dutyorg.id", "in", new ArrayList<>(useOrgBODutyOrgIdMap.values()));
        DynamicObject[] useOrgDetailArr =
                useOrgDetailRepository.queryUseOrgDetailByFilter("staff, dutyorg, useorgbo, bo", filter);
        Set<Long> boIdSet = Sets.newHashSetWithExpectedSize(useOrgDetailArr.length);
        for (DynamicObject useOrgDetailInfo : useOrgDetailArr) {
            boIdSet.add(useOrgDetailInfo.getLong("bo"));
            long dutyOrgId = useOrgDetailInfo.getLong("dutyorg.id");
            Date staffYear = useOrgDetailInfo.getDate("staff.year");
            long useOrgBOId = useOrgDetailInfo.getLong("useorgbo");
            String dutyOrgMapKey = HRDateTimeUtils.getYear(staffYear) + "-" + dutyOrgId;
            // getOrDefault returns a fresh set for a new key, so the put is what stores it; for an
            // existing key it puts the same set back.
            Set<Long> subUseOrgIds = dutyOrgSubOrgIdMap.getOrDefault(dutyOrgMapKey, Sets.newHashSetWithExpectedSize(16));
            subUseOrgIds.add(useOrgBOId);
            dutyOrgSubOrgIdMap.put(dutyOrgMapKey, subUseOrgIds);
        }

        // 占编执行汇总
        String selectFields = "bo, useorg, useorg.boid, effdt, leffdt, stafftype, personstaffinfo";
        // Occupant rows are grouped by use organization BO ID, and occupyCalc looks the groups up
        // with the subordinate use organization BO IDs collected above.
        DynamicObject[] useStaffInfoArr = useStaffInfoRepository.queryOccupyUseStaffInfoByBOId(selectFields, null, boIdSet);
        useStaffGroupMap =
                Arrays.stream(useStaffInfoArr).collect(Collectors.groupingBy(useStaffInfo -> useStaffInfo.getLong("useorg.boid")));

        List<Long> personStaffInfoId = Arrays.stream(useStaffInfoArr).map(occupyStaffInfo -> occupyStaffInfo.getLong("personstaffinfo.id"))
            .collect(Collectors.toList());
        DynamicObject[] personStaffInfoDyns = personStaffInfoRepository.queryById(personStaffInfoId);
        Map<Long,DynamicObject> personStaffInfoIdVsDynMap = Arrays.stream(personStaffInfoDyns)
            .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn));

        // Replaces each row's personstaffinfo reference with the record loaded by queryById. A row
        // whose record was not returned gets null.
        for (DynamicObject useStaffInfo : useStaffInfoArr) {
            long personstaffinfoId = useStaffInfo.getLong("personstaffinfo.id");
            useStaffInfo.set("personstaffinfo",personStaffInfoIdVsDynMap.get(personstaffinfoId));
        }

        List<Long> orgUseInfoIdList = Arrays.stream(useStaffInfoArr).map(info -> info.getLong("id")).collect(Collectors.toList());
        DynamicObject[] changeEventDynArr = PersonChangeEventRepository.getInstance().queryByUId(orgUseInfoIdList);
        // When one row has several change events, the first number returned is kept.
        occupyStaffInfoIdVsChangeEventNumMap = Arrays.stream(changeEventDynArr).collect(
                Collectors.toMap(dyn -> dyn.getLong("orgusestaffdetail.id"),dyn -> dyn.getString("changeevent.number"),
                        (v1,v2) -> v1));
    }

    /**
     * Always returns true; the verdict travels in staffQueryOutParam through setControl and
     * setAllow. A team is left uncontrolled if it has no responsibility organization, no detail,
     * no subordinates, or control strategy "4".
     */
    @Override
    protected boolean occupyCalc(StaffQueryInParam staffQueryInParam, StaffQueryOutParam staffQueryOutParam) {
        Long orgTeamId = staffQueryInParam.getOrgTeamId();
        Date effDate = staffQueryInParam.getEffDate();
        Long dutyOrgId = useOrgBODutyOrgIdMap.get(orgTeamId);
        // 无编制责任组织，无需占编
        if (dutyOrgId == null) {
            return true;
        }
        String occupyKey = getOccupyKey(staffQueryInParam);
        StaffDetailBO staffDetailBO = staffOccupyResultMap.get(occupyKey);
        Set<Long> subUseOrgIds = dutyOrgSubOrgIdMap.get(occupyKey);
        if (staffDetailBO == null || CollectionUtils.isEmpty(subUseOrgIds)) {
            // 如果都没有配置编制或者编制责任组织内无下属，则不占编处理
            return true;
        }

        // 管控策略为4时无需占编
        if ("4".equals(staffDetailBO.getControlStrategy())) {
            return true;
        }

        staffQueryOutParam.setControl(true);

        // 下属在使用组织编制数量汇总
        Integer staffNum = staffDetailBO.getStaffNum();
        int queryCount = 0;
        for (Long subUseOrgId : subUseOrgIds) {
            String useOrgOccupyKey = HRDateTimeUtils.getYear(effDate) + "-" + subUseOrgId;
            List<DynamicObject> beforeUseStaffList = preOccupyService.beforeDynGroupMap.get(String.valueOf(subUseOrgId));
            List<DynamicObject> beforeEffUseStaffList = preOccupyService.buildBeforeUseStaffByEffDate(effDate, useOrgOccupyKey, beforeUseStaffList);
            List<DynamicObject> useStaffList = useStaffGroupMap.get(subUseOrgId);
            // filterUsestaff receives the list, the plan's organization ID and the change event
            // numbers. Its return value is not read, so buildUseStaffByEffDate sees the list as
            // filterUsestaff left it.
            staffOccupyService.filterUsestaff(useStaffList, staffDetailBO.getOrgId(), occupyStaffInfoIdVsChangeEventNumMap);
            List<DynamicObject> effUseStaffList = preOccupyService.buildUseStaffByEffDate(effDate, useOrgOccupyKey, useStaffList);
            if (!CollectionUtils.isEmpty(beforeEffUseStaffList)) {
                staffNum += beforeEffUseStaffList.size();
            }
            if (!CollectionUtils.isEmpty(effUseStaffList)) {
                staffNum -= effUseStaffList.size();
            }
            // 获取本次占编使用组织人数
            List<StaffQueryInParam> useOrgGroups = preOccupyService.queryParamGroupMap.get(String.valueOf(subUseOrgId));
            if (!CollectionUtils.isEmpty(useOrgGroups)) {
                queryCount += useOrgGroups.size();
            }
        }

        // With 3 left and 4 requests the check fails and the request is refused, unless control
        // strategy "1" lets it pass regardless.
        if (staffNum >= queryCount || "1".equals(staffDetailBO.getControlStrategy())) {
            return true;
        }
        staffQueryOutParam.setAllow(false);
        // If the requesting team is the responsibility organization itself (its BO ID matches),
        // the message names one organization; otherwise it names the use organization and its
        // superior. Inserting at index 0 puts this reason before any earlier ones.
        if (orgTeamId.equals(dutyOrgIdVsDutyOrgBoIdMap.get(dutyOrgId))) {
            staffQueryOutParam.getReasonList().add(0, buildReasonMessage(staffNum, useOrgBoIdOrDutyOrgIdVsBoNameMap.get(dutyOrgId)));
        } else {
            staffQueryOutParam.getReasonList().add(0, buildReasonMessage(staffNum, useOrgBoIdOrDutyOrgIdVsBoNameMap.get(orgTeamId),
                useOrgBoIdOrDutyOrgIdVsBoNameMap.get(dutyOrgId)));
        }
        return true;
    }

    /**
     * Matches the key built in initDutyOrgDetailInfo. A team with no responsibility organization
     * gives "year-null", which occupyCalc avoids by checking for that case first.
     */
    @Override
    protected String getOccupyKey(StaffQueryInParam staffQueryInParam) {
        Long orgTeamId = staffQueryInParam.getOrgTeamId();
        Date effDate = staffQueryInParam.getEffDate();
        return HRDateTimeUtils.getYear(effDate) + "-" + useOrgBODutyOrgIdMap.get(orgTeamId);
    }

    @Override
    protected String getDimensionCombKey(StaffQueryInParam staffQueryInParam) {
        return null;
    }

    @Override
    protected String getKeyFieldName(StaffDetailBO staffDetailBO) {
        // The name comes from initKeyFieldIdVsNameMap. It may be empty, and it is null only for
        // IDs absent from the previous stage's results.
        return useOrgBoIdOrDutyOrgIdVsBoNameMap.get(staffDetailBO.getDutyOrgId());
    }

    @Override
    protected String buildReasonMessage(int remainStaffNum, String name) {
        // Positional placeholders let a translation reorder the name and the remaining count.
        String msg = String.format(
                ResManager.loadKDString("“%1$s”编制总额不足（空余编制：%2$s）。", "DutyOrgOccupyChain_1", "hrmp-haos-business", new Object[0]), name,
                remainStaffNum);
        return msg;
    }

    private String buildReasonMessage(int remainStaffNum, String useOrgName, String dutyOrgName) {
        String msg = String.format(
                ResManager.loadKDString("“%1$s”上级“%2$s”编制总额不足（空余编制：%3$s）。", "DutyOrgOccupyChain_0", "hrmp-haos-business", new Object[0]),
                useOrgName, dutyOrgName, remainStaffNum);
        return msg;
    }
}
