/*
 * Collects and sorts the staffing records touched by a set of business bills, then works out new
 * end dates and statuses for the earlier records that these bills replace. The main constructor
 * loads change events per bill and splits their org-use staff details into effecting and
 * to-be-effective lists. It then fetches the matching multi-dimension records and, if asked, loads
 * earlier details and releasing data keyed by position-relation ID. getNeedUpdateOldData uses
 * those lists and the isTcc and isAbort flags to set leffdt and status on the earlier details,
 * then copies the result onto their multi-dimension and person records.
 * getOfferDataByStaffPersonId fills a separate set of offer lists on its own.
 */
package kd.hr.haos.business.domain.staff.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.service.IPersonChangeEventService;
import kd.hr.haos.business.domain.staff.service.impl.MuldimUseStaffRepository;
import kd.hr.haos.business.domain.staff.service.impl.OrgPersonStaffInfoRepository;
import kd.hr.haos.business.domain.staff.service.impl.OrgUseStaffDetailRepository;
import kd.hr.haos.business.domain.staff.service.impl.PersonChangeEventServiceImpl;
import kd.hr.haos.business.domain.staff.service.impl.PersonStaffInfoRepository;
import kd.hr.haos.business.domain.staff.service.impl.StaffActivityHelper;
import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class StaffBillDataBO {

    //===============================================================================
    private List<Long> personStaffIdList;//人员编制信息ID列表

    private List<DynamicObject> effectOrgUseStaffDetailList;//组织使用人员编制信息列表（生效）
    private List<DynamicObject> effectMuldimUseStaffList;//多维编制分析列表（生效）

    private List<Long> effectChangeEventIdList;//人员变动ID列表（生效）

    private List<DynamicObject> schedulEffectOrgUseStaffDetailList;//组织使用人员编制信息列表（待生效TCC）
    private List<DynamicObject> schedulEffectMuldimUseStaffList;//多维编制分析列表（待生效TCC）

    private List<Long> schedulEffectChangeEventIdList;//人员变动ID列表（待生效TCC）

    private List<DynamicObject> schedulEffectPersonStaffList;//人员编制信息列表（待生效）

    private List<DynamicObject> hisOrgUseStaffDetailList;//组织使用人员编制信息列表（更新数据）
    private List<DynamicObject> hisMuldimUseStaffList;//多维编制分析列表（更新数据）
    private List<DynamicObject> hisPersonDimList;// 人员编制信息列表（更新数据）

    //===============================================================================
    private Map<Long, String> orgUseStaffDetailIdToEventActNumberMap;//组织使用人员编制信息ID对应的动作编码
    private List<DynamicObject> oldOrgUseStaffDetailList;//上一任组织使用人员编制信息列表（更新数据）
    private Map<Long, Map<String, DynamicObject>> depEmpIdToReleasingDataMap;//任职经历ID对应的解除数据，key=任职经历ID，value（key=动作编码,value=任职数据）
    private List<DynamicObject> newOrgUseStaffDetailList;//新组织使用人员编制信息列表

    //===============================================================================
    private Map<Long, DynamicObject> eventIdToEventMap;//人员变动ID对应的人员变动数据

    //===============================================================================
    private List<DynamicObject> offerOrgUseStaffList;//已发offer的组织使用人员编制信息列表
    private List<DynamicObject> offerMuldimUseStaffList;//已发offer的多维编制分析列表
    private List<Long> offerEventIdList;//已发offer的人员变动ID列表

    /**
     * When true, getData drives the end-date calculation from the to-be-effective details instead
     * of the effecting ones.
     */
    private boolean isTcc;//是否TCC
    /**
     * When true, earlier records without a computed end date are reopened with
     * OrgDateTimeUtil.BSLED, and a 1070_S action may take its end date from releasing data.
     */
    private boolean isAbort;//是否终止

    private IPersonChangeEventService personChangeEventService;//人员变动相关服务

    /**
     * Only the service is set here; every list and map stays null, so methods that read or add to
     * them need an instance built by the other constructor.
     */
    public StaffBillDataBO() {
        this.personChangeEventService = new PersonChangeEventServiceImpl();
    }

    /**
     * Builds all lists in one pass over the bills. depEmpIdList is the caller's list and is
     * appended to, so it must be mutable, and any IDs it already holds are queried too. When
     * queryOld is false the earlier-record list stays empty, so getNeedUpdateOldData later returns
     * without changes.
     */
    public StaffBillDataBO(List<Long> billIdList, List<Long> depEmpIdList, boolean queryOld, boolean tcc, boolean isAbort) {
        this.personChangeEventService = new PersonChangeEventServiceImpl();
        //初始化
        init(billIdList.size(), tcc, isAbort);
        //按业务单据ID分组查询人员变动数据
        Map<Long, List<DynamicObject>> billToEventMap = getBillToEventMap(billIdList);
        //按单据分类数据
        Set<Long> distinctBillIdSet = new HashSet<>(billIdList);//按单据分类数据,billid去重
        // Using distinct IDs keeps a bill listed twice from adding its events twice; bills without
        // events are skipped.
        for (Long bizBillId : distinctBillIdSet) {//根据去重的billId遍历
            List<DynamicObject> eventList = billToEventMap.get(bizBillId);//单据ID对应的人员变动数据
            if (CollectionUtils.isEmpty(eventList)) {
                continue;
            }
            for (DynamicObject event : eventList) {//遍历人员变动数据
                // Every event is recorded here and in personStaffIdList even without an org-use
                // detail, so these can be larger than the grouped lists; a staff person on two
                // events appears twice.
                this.eventIdToEventMap.put(event.getLong("id"), event);
                DynamicObject staffPerson = event.getDynamicObject("staffperson");//人员编制信息
                this.personStaffIdList.add(staffPerson.getLong("id"));//获取人员编制信息ID列表
                if (HRStringUtils.equals(staffPerson.getString("status"), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus())) {//状态为待生效
                    this.schedulEffectPersonStaffList.add(staffPerson);//获取待生效的人员编制信息
                }
                String changeEventNumber = event.getDynamicObject("changeevent").getString("number");//动作编码
                DynamicObject orgUseStaffDetail = event.getDynamicObject("orgusestaffdetail");//组织使用员工编制 - 字段
                // Events without an org-use detail add nothing to the grouping, the action-code
                // map or depEmpIdList.
                if (orgUseStaffDetail == null) {
                    continue;
                }
                // Keyed by detail ID so getNeedUpdateUseStaffDetailData can tell which action
                // produced each bill detail.
                this.orgUseStaffDetailIdToEventActNumberMap.put(orgUseStaffDetail.getLong("id"), changeEventNumber);
                groupingOrgUseStaffDetail(orgUseStaffDetail, event);//分组组织使用人员编制信息
                Long depEmpId = orgUseStaffDetail.getLong("empposorgrel_id");//任职经历ID
                // A null or zero position-relation ID is not collected, so such a detail never
                // gets earlier data loaded for it.
                if (!isEmptyOfLong(depEmpId)) {
                    depEmpIdList.add(depEmpId);//获取任职经历ID列表
                }
            }
        }
        // Runs after the loop so each status group is queried once rather than once per event.
        groupingMuldimUseStaff();//分组多维编制分析
        if (!queryOld) {
            return;
        }
        getExistData(depEmpIdList); //查询上一任数据
    }


    /**
     * Pre-sizes every collection to the bill count; afterwards all are non-null and empty, which
     * the early-return checks elsewhere rely on.
     */
    private void init(int size, boolean tcc, boolean isAbort) {
        this.personStaffIdList = Lists.newArrayListWithExpectedSize(size);

        this.effectOrgUseStaffDetailList = Lists.newArrayListWithExpectedSize(size);
        this.effectMuldimUseStaffList = Lists.newArrayListWithExpectedSize(size);
        this.effectChangeEventIdList = Lists.newArrayListWithExpectedSize(size);

        this.schedulEffectOrgUseStaffDetailList = Lists.newArrayListWithExpectedSize(size);
        this.schedulEffectMuldimUseStaffList = Lists.newArrayListWithExpectedSize(size);
        this.schedulEffectChangeEventIdList = Lists.newArrayListWithExpectedSize(size);

        this.schedulEffectPersonStaffList = Lists.newArrayListWithExpectedSize(size);

        this.hisOrgUseStaffDetailList = Lists.newArrayListWithExpectedSize(size);
        this.hisMuldimUseStaffList = Lists.newArrayListWithExpectedSize(size);
        this.hisPersonDimList = Lists.newArrayListWithExpectedSize(size);

        this.orgUseStaffDetailIdToEventActNumberMap = Maps.newHashMapWithExpectedSize(size);
        this.oldOrgUseStaffDetailList = Lists.newArrayListWithExpectedSize(size);
        this.depEmpIdToReleasingDataMap = Maps.newHashMapWithExpectedSize(size);
        this.newOrgUseStaffDetailList = Lists.newArrayListWithExpectedSize(size);

        this.eventIdToEventMap = Maps.newHashMapWithExpectedSize(size);

        this.offerOrgUseStaffList = Lists.newArrayListWithExpectedSize(size);
        this.offerMuldimUseStaffList = Lists.newArrayListWithExpectedSize(size);
        this.offerEventIdList = Lists.newArrayListWithExpectedSize(size);

        this.isTcc = tcc;
        this.isAbort = isAbort;
    }

    /**
     * 分组组织使用人员编制信息
     */
    private void groupingOrgUseStaffDetail(DynamicObject orgUseStaffDetail, DynamicObject event) {
        // A status other than effecting or to-be-effective leaves the detail out of both groups,
        // although its action code was already recorded by the caller.
        String status = orgUseStaffDetail.getString("status");//获取状态
        if (HRStringUtils.equals(status, HisModelDataStatusEnum.EFFECTING.getStatus())) {//生效中
            this.effectOrgUseStaffDetailList.add(orgUseStaffDetail);
            this.effectChangeEventIdList.add(event.getLong("id"));
        } else if (HRStringUtils.equals(status, HisModelDataStatusEnum.TO_BE_EFFECT.getStatus())) {//待生效
            this.schedulEffectOrgUseStaffDetailList.add(orgUseStaffDetail);
            this.schedulEffectChangeEventIdList.add(event.getLong("id"));
        }
    }

    /**
     * An empty group makes getMuldimUseStaff return an empty list without querying.
     */
    private void groupingMuldimUseStaff() {
        this.effectMuldimUseStaffList.addAll(getMuldimUseStaff(this.effectOrgUseStaffDetailList));
        this.schedulEffectMuldimUseStaffList.addAll(getMuldimUseStaff(this.schedulEffectOrgUseStaffDetailList));
    }

    /**
     * 根据任职经历ID列表查询上一任组织使用人员编制信息列表、以及任职经历ID对应的解除信息
     */
    private void getExistData(List<Long> depEmpIdList) {
        // With no IDs, the earlier-record list and the releasing map keep the empty collections
        // from init.
        if (CollectionUtils.isEmpty(depEmpIdList)) {
            return;
        }
        // Keeps at most one detail per position-relation ID; see getOccupyData.
        this.oldOrgUseStaffDetailList = getOccupyData(depEmpIdList);
        this.depEmpIdToReleasingDataMap = this.personChangeEventService.getDepEmpIdToReleasingDataMap(depEmpIdList);
    }

    /**
    * @description  根据候选人ID列表查询已发offer的人员变动数据
    */
    public void getOfferDataByStaffPersonId(List<Long> candidateIdList) {
        //获取人员实体
        DynamicObject[] staffPersons = PersonStaffInfoRepository.getInstance().queryBaseInfoByPersonIdsOrCandidateId(Lists.newArrayList(),candidateIdList);
        //人员实体IDS
        List<Long> offerStaffPersonId = Arrays.stream(staffPersons).map(dyn->dyn.getLong("id")).collect(Collectors.toList());
        //获取Offer意向人员变动记录
        DynamicObject offerAct = StaffActivityHelper.getStaffActivityMap().get("1090_S");
        // Leaves the offer lists unchanged when nothing is stored under key 1090_S or no staff
        // person matches; the query above passes an empty person-ID list, so only candidate IDs
        // select rows.
        if(offerAct == null || CollectionUtils.isEmpty(offerStaffPersonId)){
            return;
        }
        DynamicObject[] offerBillEvent = personChangeEventService.queryByBizStaffPersonAndChangeEventId(offerStaffPersonId,offerAct.getLong("id"));
        // Every event ID is collected even without an org-use detail, and repeated calls keep
        // appending to the offer lists.
        for(DynamicObject event : offerBillEvent){
            //获取人员变动实体ID
            this.offerEventIdList.add(event.getLong("id"));
            //组织使用人员编制信息
            DynamicObject orgUseStaffDetail = event.getDynamicObject("orgusestaffdetail");
            if (orgUseStaffDetail != null) {
                this.offerOrgUseStaffList.add(orgUseStaffDetail);
            }
        }
        //获取实体多维编制分析字段
        this.offerMuldimUseStaffList.addAll(getMuldimUseStaff(this.offerOrgUseStaffList));

    }
    /**
     * 获取待更新的上一任组织使用人员编制信息、多维编制分析、人员编制信息
     */
    public void getNeedUpdateOldData() {
        // With no earlier details nothing is recalculated, and the his lists keep their current
        // contents.
        if (CollectionUtils.isEmpty(this.oldOrgUseStaffDetailList)) {//oldOrgUseStaffDetailList为上一任组织使用人员编制信息列表
            return;
        }
        // Must run first, because it writes the leffdt and status that the two copy steps below
        // read from these details.
        this.hisOrgUseStaffDetailList = getNeedUpdateUseStaffDetailData();
        this.hisMuldimUseStaffList = getMuldimUseStaff(this.hisOrgUseStaffDetailList);
        if (this.hisMuldimUseStaffList.size() > 0) {
            // Collectors.toMap without a merge function throws IllegalStateException if two
            // details share an ID.
            Map<Long, DynamicObject> orgUseStaffIdToDetailMap = this.hisOrgUseStaffDetailList.stream().collect(Collectors.toMap(detail -> detail.getLong("id"), detail -> detail));
            updateMuldimUseStaffOldData(this.hisMuldimUseStaffList, orgUseStaffIdToDetailMap);
        }
        this.hisPersonDimList = getPersonDim(this.hisOrgUseStaffDetailList);
        if (this.hisPersonDimList.size() > 0) {
            // Keyed by position-relation ID; on a duplicate key the later detail wins.
            Map<Long, DynamicObject> depempIdToOrgUseStaffDetailMap = this.hisOrgUseStaffDetailList.stream().collect(Collectors.toMap(detail ->
                    detail.getLong("empposorgrel_id"), detail -> detail, (v1, v2) -> v2));
            updatePersonDimOldData(this.hisPersonDimList, depempIdToOrgUseStaffDetailMap);
        }
    }


    /**
     * Swaps in the caller's details and action-code map, so getData uses these details whenever
     * they are non-empty. The map is read for each bill detail, so it must not be null.
     */
    public void getNeedUpdateOldData(List<DynamicObject> newOrgUseStaffDetailList, Map<Long, String> orgUseStaffDetailIdToEventActNumberMap) {
        this.newOrgUseStaffDetailList = newOrgUseStaffDetailList;
        this.orgUseStaffDetailIdToEventActNumberMap = orgUseStaffDetailIdToEventActNumberMap;
        getNeedUpdateOldData();
    }


    /**
     * 根据任职经历ID列表查询组织使用人员编制信息列表
     * 此处将会获取已经处理为占用的组织使用人员编制，每个任职经历只取一条
     */
    public List<DynamicObject> getOccupyData(List<Long> depEmpIdList) {
        String[] select = new String[]{"1"};
        DynamicObject[] orgUseStaffDetails = OrgUseStaffDetailRepository.getInstance().queryAllOrgUseStaffByPersonStaffInfoIds(depEmpIdList, select );
        List<DynamicObject> orgUseStaffDetailList = Lists.newArrayListWithExpectedSize(orgUseStaffDetails.length);
        Set<Long> depEmpIdSet = Sets.newHashSetWithExpectedSize(orgUseStaffDetails.length);
        Long depEmpId;
        // Set.add returns false for a repeated ID, so only the first detail returned for each
        // position-relation ID is kept, and the repository's ordering decides which one survives.
        for (DynamicObject detail : orgUseStaffDetails) {
            depEmpId = detail.getLong("empposorgrel_id");
            if (depEmpIdSet.add(depEmpId)) {
                orgUseStaffDetailList.add(detail);
            }
        }
        return orgUseStaffDetailList;
    }

    /**
     * 根据组织使用人员编制信息列表查询多维编制分析信息
     */
    public List<DynamicObject> getMuldimUseStaff(List<DynamicObject> orgUseStaffDetailList) {
        // Empty input returns a new list without querying.
        if (CollectionUtils.isEmpty(orgUseStaffDetailList)) {
            return new ArrayList<>();
        }
        List<Long> orgUseStaffDetailIdList = orgUseStaffDetailList.stream().map(orgUseStaffDetail -> orgUseStaffDetail.getLong("id")).collect(Collectors.toList());
        DynamicObject[] muldimUseStaffs = MuldimUseStaffRepository.getInstance().queryByOrgUseStaffDetailIds(orgUseStaffDetailIdList);
        // Arrays.asList gives a fixed-size view, so callers cannot add to or remove from the
        // returned list.
        return Arrays.asList(muldimUseStaffs);
    }

    /**
     * 根据组织使用人员编制信息列表中的任职经历ID查询人员编制信息
     */
    public List<DynamicObject> getPersonDim(List<DynamicObject> orgUseStaffDetailList) {
        if (CollectionUtils.isEmpty(orgUseStaffDetailList)) {
            return new ArrayList<>();
        }
        // Details with position-relation ID 0 are dropped before the query; repeated IDs stay in
        // the list.
        List<Long> depEmpIdList = orgUseStaffDetailList.stream().filter(orgUseStaffDetail -> orgUseStaffDetail.getLong("empposorgrel_id") != 0L)
                .map(orgUseStaffDetail -> orgUseStaffDetail.getLong("empposorgrel_id")).collect(Collectors.toList());
        DynamicObject[] personDim = OrgPersonStaffInfoRepository.getInstance().queryPersonStaffInfoByDepEmpIds(depEmpIdList);
        return Arrays.asList(personDim);
    }

    /**
     * 获取待更新的上一任组织使用人员编制信息列表
     */
    private List<DynamicObject> getNeedUpdateUseStaffDetailData() {
        // Maps position-relation ID to the new end date for its earlier record; when several bill
        // details share an ID, the last one processed overwrites the others.
        Map<Long, Date> keyFieldValueToNewLeffdtMap = Maps.newHashMapWithExpectedSize(oldOrgUseStaffDetailList.size());
        String actNumber;
        Long depEmpId;
        List<DynamicObject> billData = getData(); //数据
        Date effdt;
        Date leffdt;
        // The rules are tried in order and the first that applies wins through continue; earlier
        // records are matched to bill details only by position-relation ID.
        for (DynamicObject data : billData) {
            actNumber = this.orgUseStaffDetailIdToEventActNumberMap.get(data.getLong("id"));
            depEmpId = data.getLong("empposorgrel_id");
            //1.若当前是离职数据，且已存在调岗的解除数据，则不处理
            if (isQuitJobAndExistJobTransferBill(actNumber, depEmpId)) {
                continue;
            }
            //2.若当前是调岗的终止操作，且存在离职的解除数据，则截止日期为离职解除数据的生效日期前一天
            if (isJobTransferAbort(actNumber)) {
                // With no 1030_S or 1040_S releasing record, the detail falls through to the abort
                // rule below and gets BSLED.
                DynamicObject quitData = getQuitJobReleasingData(depEmpId);
                if (quitData != null) {
                    Date effdt_ = quitData.getDate("effdt");
                    // Example: a releasing record effective on day 20 gives an end date of day 19.
                    Date leffdt_ = HRDateTimeUtils.addDay(effdt_, -1);
                    keyFieldValueToNewLeffdtMap.put(depEmpId, leffdt_);
                    continue;
                }
            }

            //3.若当前是终止动作，截止日期为最大日期
            if (this.isAbort) {
                keyFieldValueToNewLeffdtMap.put(depEmpId, OrgDateTimeUtil.BSLED);
                continue;
            }

            //4.其他情况，截止日期为生效日期前一天
            effdt = HRDateTimeUtils.truncateDate(data.getDate("effdt"));//生效日期
            leffdt = HRDateTimeUtils.addDay(effdt, -1);//生效日期前一天作为截至日期
            keyFieldValueToNewLeffdtMap.put(depEmpId, leffdt);
        }

        return resetOldDataEffdtAndStatus(keyFieldValueToNewLeffdtMap);
    }

    /**
     * 查询离职的解除数据
     */
    private DynamicObject getQuitJobReleasingData(Long depEmpId) {
        // Prefers the 1030_S entry and falls back to 1040_S; an ID without releasing data gives
        // null through the empty default map.
        DynamicObject quitData = this.depEmpIdToReleasingDataMap.getOrDefault(depEmpId, new HashMap<>()).get("1030_S");
        if (quitData == null) {
            quitData = this.depEmpIdToReleasingDataMap.getOrDefault(depEmpId, new HashMap<>()).get("1040_S");
        }
        return quitData;
    }

    /**
     * 判断是否为调岗动作，且是终止的操作
     */
    private boolean isJobTransferAbort(String actNumber) {
        // Only ever true in abort mode, so rule 2 never applies during normal processing.
        return this.isAbort && HRStringUtils.equals("1070_S", actNumber);
    }

    /**
     * 判断当前是否为离职数据，且已存在调岗的解除数据
     */
    private boolean isQuitJobAndExistJobTransferBill(String actNumber, Long depEmpId) {
        boolean isQuitJob = HRStringUtils.equals("1030_S", actNumber) || HRStringUtils.equals("1040_S", actNumber);
        boolean isExistJobTransferBill = this.depEmpIdToReleasingDataMap.getOrDefault(depEmpId, new HashMap<>()).get("1070_S") != null;
        return isQuitJob && isExistJobTransferBill;
    }

    /**
     * 重置上一任的截止日期及状态，若新的截止日期早于上一任的生效日期，则状态置为 -1
     */
    private List<DynamicObject> resetOldDataEffdtAndStatus(Map<Long, Date> keyFieldValueToNewLeffdtMap) {
        List<DynamicObject> handledOldData = Lists.newArrayListWithExpectedSize(oldOrgUseStaffDetailList.size());
        Long depEmpId;
        Date leffdt;
        // Walks the earlier records, not the bill details. In abort mode a record with no entry is
        // reopened with BSLED; otherwise it is skipped and left out of the result.
        for (DynamicObject oldData : oldOrgUseStaffDetailList) {
            depEmpId = oldData.getLong("empposorgrel_id");
            leffdt = keyFieldValueToNewLeffdtMap.get(depEmpId);
            if (this.isAbort && leffdt == null) {
                leffdt = OrgDateTimeUtil.BSLED;
            } else if (leffdt == null) {
                continue;
            }
            oldData.set("leffdt", leffdt);
            // Example: end date day 9 on a record effective day 12 gives status -1, on one
            // effective day 5 gives 2; an end date equal to BSLED gives the effecting status.
            if (HRDateTimeUtils.dayBefore(leffdt, oldData.getDate("effdt"))) {
                oldData.set("status", "-1");
            } else if (HRDateTimeUtils.dayEquals(leffdt, OrgDateTimeUtil.BSLED)) {
                oldData.set("status", HisModelDataStatusEnum.EFFECTING.getStatus());
            } else {
                oldData.set("status", "2");
            }
            handledOldData.add(oldData);
        }
        return handledOldData;
    }

    /**
     * Returns the field's list itself, so the calculation reads the same objects held by this
     * instance.
     */
    private List<DynamicObject> getData() {
        List<DynamicObject> billData;

        //1.TCC时取待生效数据，否则取生效数据
        billData = this.isTcc ? this.schedulEffectOrgUseStaffDetailList : this.effectOrgUseStaffDetailList;
        //2.优先取newOrgUseStaffDetailList数据
        billData = CollectionUtils.isEmpty(this.newOrgUseStaffDetailList) ? billData : this.newOrgUseStaffDetailList;
        return billData;
    }

    /**
     * Copies leffdt and status from the already reset detail each record points to through
     * orgusestaffdetail.id; every record's detail must be in the map.
     */
    private void updateMuldimUseStaffOldData(List<DynamicObject> muldimUseStaffList, Map<Long,
            DynamicObject> orgUseStaffIdToDetailMap) {
        Long orgUseStaffDetailId;
        DynamicObject orgUseStaffDetail;
        for (DynamicObject muldimUseStaff : muldimUseStaffList) {
            orgUseStaffDetailId = muldimUseStaff.getLong("orgusestaffdetail.id");
            orgUseStaffDetail = orgUseStaffIdToDetailMap.get(orgUseStaffDetailId);
            muldimUseStaff.set("leffdt", orgUseStaffDetail.getDate("leffdt"));
            muldimUseStaff.set("status", orgUseStaffDetail.getString("status"));
        }
    }

    /**
     * Does the same copy for person records, matched by position-relation ID; every record's ID
     * must be in the map.
     */
    private void updatePersonDimOldData(List<DynamicObject> personDimList,
                                        Map<Long, DynamicObject> depempIdToOrgUseStaffDetailMap) {
        long depempId;
        DynamicObject orgUseStaffDetail;
        for (DynamicObject personDim : personDimList) {
            depempId = personDim.getLong("empposorgrel_id");
            orgUseStaffDetail = depempIdToOrgUseStaffDetailMap.get(depempId);
            personDim.set("leffdt", orgUseStaffDetail.getDate("leffdt"));
            personDim.set("status", orgUseStaffDetail.getString("status"));
        }
    }


    /**
     * Queries all bills at once and groups events by their perevent value; bills with no events
     * get no key.
     */
    private Map<Long, List<DynamicObject>> getBillToEventMap(List<Long> billIdList) {
        DynamicObject[] events = this.personChangeEventService.queryByBizBillIds(billIdList);
        Map<Long, List<DynamicObject>> billToEventMap = Maps.newHashMapWithExpectedSize(billIdList.size());
        long bizBillId;
        List<DynamicObject> eventList;
        for (DynamicObject event : events) {
            bizBillId = event.getLong("perevent");
            eventList = billToEventMap.get(bizBillId);
            if (eventList == null) {
                eventList = Lists.newArrayListWithExpectedSize(8);
            }
            eventList.add(event);
            billToEventMap.put(bizBillId, eventList);
        }
        return billToEventMap;
    }


    /**
     * Treats null and 0 alike as a missing ID.
     */
    private boolean isEmptyOfLong(Long value) {
        return value == null || 0L == value;
    }

    /**
     * Getters return the internal collections themselves, so changes made by callers are seen by
     * this object.
     */
    public List<Long> getPersonStaffIdList() {
        return this.personStaffIdList;
    }

    public List<DynamicObject> getEffectOrgUseStaffDetailList() {
        return this.effectOrgUseStaffDetailList;
    }

    public List<DynamicObject> getEffectMuldimUseStaffList() {
        return this.effectMuldimUseStaffList;
    }

    public List<Long> getEffectChangeEventIdList() {
        return this.effectChangeEventIdList;
    }

    public List<DynamicObject> getSchedulEffectOrgUseStaffDetailList() {
        return this.schedulEffectOrgUseStaffDetailList;
    }

    public List<DynamicObject> getSchedulEffectMuldimUseStaffList() {
        return this.schedulEffectMuldimUseStaffList;
    }

    public List<Long> getSchedulEffectChangeEventIdList() {
        return this.schedulEffectChangeEventIdList;
    }

    public List<DynamicObject> getSchedulEffectPersonStaffList() {
        return this.schedulEffectPersonStaffList;
    }

    public List<DynamicObject> getHisOrgUseStaffDetailList() {
        return this.hisOrgUseStaffDetailList;
    }

    public List<DynamicObject> getHisMuldimUseStaffList() {
        return this.hisMuldimUseStaffList;
    }

    public List<DynamicObject> getHisPersonDimList() {
        return this.hisPersonDimList;
    }

    public Map<Long, DynamicObject> getEventIdToEventMap() {
        return this.eventIdToEventMap;
    }

    public Map<Long, Map<String, DynamicObject>> getDepEmpIdToReleasingDataMap() {
        return this.depEmpIdToReleasingDataMap;
    }
    /**
     * The offer lists stay empty until getOfferDataByStaffPersonId runs.
     */
    public List<DynamicObject> getOfferOrgUseStaffList() {
        return this.offerOrgUseStaffList;
    }
    public List<DynamicObject> getOfferMuldimUseStaffList() {
        return this.offerMuldimUseStaffList;
    }
    public List<Long> getOfferEventIdList() {
        return this.offerEventIdList;
    }

}
