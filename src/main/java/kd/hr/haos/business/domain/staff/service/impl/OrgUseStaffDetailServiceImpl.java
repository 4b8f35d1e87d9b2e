/*
 * Keeps the organisation in-use staff detail records (haos_orgusestaffdetail) in step with the
 * organisation-person dimension rows they are built from. saveByDepempIdList loads dimension rows
 * by organisation-relation id and shortens the end date of rows that have a releasing detail. It
 * then passes them to saveByDimPersonInfo, which turns each row into an OrgUseStaffBo and writes
 * staff persons, dimension links, details and multi-dimension rows in one pass. Every delete entry
 * point first resolves organisation-relation ids and ends in delByIdList. That method removes a
 * detail together with its multi-dimension rows, dimension rows and change-event links. The
 * repositories are shared singletons held in static fields.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.models.MulDimUseStaffBo;
import kd.hr.haos.business.domain.staff.models.OrgPersonStaffInfoBo;
import kd.hr.haos.business.domain.staff.models.OrgUseStaffBo;
import kd.hr.haos.business.domain.staff.models.StaffContext;
import kd.hr.haos.business.domain.staff.service.IOrgUseStaffDetailService;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * Description 组织在用人员明细数据Service接口实现类
 *
 */
public class OrgUseStaffDetailServiceImpl extends AbstractUseStaffService implements IOrgUseStaffDetailService,
        OrgStaffConstants {

    /**
     * Instance helper bound to the detail entity; only save, update and deleteByIds use it, while
     * every other path goes through the static repositories.
     */
    protected HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgusestaffdetail");
    private static OrgUseStaffDetailRepository orgUseStaffDetailRepository = OrgUseStaffDetailRepository.getInstance();

    private static MuldimUseStaffRepository muldimUseStaffRepository = MuldimUseStaffRepository.getInstance();

    private static PersonChangeEventServiceRepository personChangeEventServiceRepository = PersonChangeEventServiceRepository.getInstance();

    private static PersonStaffInfoRepository personStaffInfoRepository = PersonStaffInfoRepository.getInstance();

    private static OrgPersonStaffInfoRepository orgPersonStaffInfoRepository = OrgPersonStaffInfoRepository.getInstance();

    /**
     * The inherited setDefaultFiled fills default fields before the batch is written, so callers
     * may pass records with those fields unset.
     */
    @Override
    public void save(List<DynamicObject> dynList) {
        // 设置默认值
        setDefaultFiled(dynList);
        serviceHelper.save(dynList.toArray(new DynamicObject[0]));
    }

    @Override
    public void update(List<DynamicObject> dynList) {
        // 记录修改人和修改时间
        dynList.stream().forEach(dyn->{
            dyn.set("modifier",RequestContext.get().getCurrUserId());
            dyn.set("modifytime",new Date());
        });
        serviceHelper.update(dynList.toArray(new DynamicObject[0]));
    }

    /**
     * Removes four linked record sets together. Details, multi-dimension rows and change-event
     * links are found by detail id, and dimension rows by organisation-relation id. Returns early
     * only when both lists are empty; if just one is empty, the queries for it still run with an
     * empty list.
     */
    private void delByIdList(List<Long> uidList, List<Long> orgPersonList) {
        if (uidList.isEmpty() && orgPersonList.isEmpty()){
            return;
        }
        //经过根据idList 查询组织在用明细
        DynamicObject[] orgUseDetails = orgUseStaffDetailRepository.queryOrgUseStaffByUidList(uidList);
        //经过查询 多维度在用明细
        DynamicObject[] muldimUseStaffs = muldimUseStaffRepository.queryMuldimUseStaffByUidList(uidList);
        //根据 组织关系id查询组织人员维度信息表
        DynamicObject[] personDimInfos = orgPersonStaffInfoRepository.queryPersonStaffInfoByDepEmpIds(orgPersonList);
        //根据uidList查询人员变动事件业务关联表
        DynamicObject[] eventInfos = personChangeEventServiceRepository.queryEventByUidList(uidList);


        // Ids come from the loaded rows, so only records that exist are passed to delete, and
        // every list is built before the first delete runs.
        List<Long> orgUseIdList = getIdList(orgUseDetails);
        List<Long> muldimUseIdList = getIdList(muldimUseStaffs);
        List<Long> personDimIdList = getIdList(personDimInfos);
        List<Long> eventIdList = getIdList(eventInfos);

        //做删除操作
        orgUseStaffDetailRepository.delete(orgUseIdList);
        muldimUseStaffRepository.delete(muldimUseIdList);
        orgPersonStaffInfoRepository.delete(personDimIdList);
        personChangeEventServiceRepository.delete(eventIdList);
    }

    /**
     * Returns a fresh, modifiable empty list when there are no rows, so callers never receive
     * null.
     */
    private List<Long> getIdList(DynamicObject[] orgUseDetails) {
        if (HRArrayUtils.isEmpty(orgUseDetails)){
            return Lists.newArrayList();
        }
        return Stream.of(orgUseDetails).map(it -> it.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 通过组织人员维度表初始化
     * @param depEmpIdList
     */
    @Override
    public void saveByDepempIdList(List<Long> depEmpIdList) {
        if (CollectionUtils.isEmpty(depEmpIdList)){
            return;
        }
        DynamicObject [] dys = orgPersonStaffInfoRepository.queryPersonStaffInfoByDepEmpIds(depEmpIdList);
        resetLeffdtByReleasingData(Arrays.asList(dys));
        orgPersonStaffInfoRepository.save(dys);
        saveByDimPersonInfo(Arrays.asList(dys));
    }

    /**
     * 保存 组织信息人员表
     * @param orgPersonDimensionDynList
     */
    public void saveByDimPersonInfo(List<DynamicObject> orgPersonDimensionDynList){
        // 1. 收集人员id和使用组织id
        List<Long> personIdList = orgPersonDimensionDynList.stream().map(it -> it.getLong("employee_id")).collect(Collectors.toList());
        List<Long> useOrgIdList = orgPersonDimensionDynList.stream().map(it -> it.getLong("orgteam_id")).collect(Collectors.toList());

        // 预读取内容先确认需要新增，并且跟随上下文保存
        StaffContext staffContext = new StaffContext(useOrgIdList,personIdList );
        staffContext.init();

        List<OrgUseStaffBo> list = Lists.newArrayListWithExpectedSize(orgPersonDimensionDynList.size());
        //因为steffid 为0 无法生成 staff 人员 需要删除
        List<Long> needToDelDimId = Lists.newArrayListWithExpectedSize(orgPersonDimensionDynList.size());
        List<Long> needToDelOrgUseStaffDepempId = Lists.newArrayListWithExpectedSize(orgPersonDimensionDynList.size());
        for (DynamicObject orgPersonDimensionDyn : orgPersonDimensionDynList) {
            // Every row is built with staff type "1". A row whose business object has id 0 is not
            // saved; its dimension id and relation id are kept so that after the saves its
            // dimension record and its type "1" details are deleted.
            OrgUseStaffBo orgUseStaffBo = new OrgUseStaffBo(orgPersonDimensionDyn, "1", staffContext);
            if (orgUseStaffBo.getId() == 0L){
                needToDelDimId.add(orgPersonDimensionDyn.getLong("id"));
                needToDelOrgUseStaffDepempId.add(orgPersonDimensionDyn.getLong("empposorgrel_id"));
                continue;
            }
            list.add(orgUseStaffBo);
        }


        List<DynamicObject> orgUseStaffList = Lists.newArrayListWithExpectedSize(orgPersonDimensionDynList.size());
        List<DynamicObject> staffPersonList = Lists.newArrayListWithExpectedSize(orgPersonDimensionDynList.size());
        List<DynamicObject> mulDimUseStaffList = Lists.newArrayList();
        for (OrgUseStaffBo orgUseStaffBo : list) {
            // Each kept business object yields one detail, a staff person only when isNeedCreate
            // reports one is needed, and any number of multi-dimension records.
            orgUseStaffList.add(orgUseStaffBo.convertToDynamicObject());
            if (orgUseStaffBo.getStaffPersonBo().isNeedCreate()) {
                staffPersonList.add(orgUseStaffBo.getStaffPersonBo().convertToDynamicObject());
            }
            mulDimUseStaffList.addAll(orgUseStaffBo.getMulDimUseStaffBoList().stream().map(MulDimUseStaffBo::convertDynamicObject).collect(Collectors.toList()));
        }

        // 保留下来且尚未关联人员ID的维度数据，需要补充人员ID
        List<Long> staffPersonInfoIds = orgPersonDimensionDynList
                .stream()
                .filter(dynamicObject -> !needToDelDimId.contains(dynamicObject.getLong("id")))
                .filter(dynamicObject -> isEmptyOfLong(dynamicObject.getLong("personstaffinfo_id")))
                .map(dyn->dyn.getLong("id"))
                .collect(Collectors.toList());
        // Only dimension rows that survived the loop and have a null or 0 personstaffinfo_id are
        // reloaded; addPersonStaffId sets the staff person link on these reloaded copies, which
        // are the ones saved below.
        DynamicObject[] staffPersonInfoArr = orgPersonStaffInfoRepository.queryPersonStaffInfoById(staffPersonInfoIds);
        if (staffPersonInfoArr.length > 0){
            List<OrgPersonStaffInfoBo> personStaffInfoBoList = Arrays.stream(staffPersonInfoArr).map(it -> new OrgPersonStaffInfoBo(it, staffContext))
                    .collect(Collectors.toList());
            personStaffInfoBoList.forEach(OrgPersonStaffInfoBo::addPersonStaffId);

        }

        // Staff persons are saved before the dimension rows and details that refer to them, and
        // both deletes run only after all four saves.
        personStaffInfoRepository.save(staffPersonList.toArray(new DynamicObject[0]));
        orgPersonStaffInfoRepository.save(staffPersonInfoArr);
        orgUseStaffDetailRepository.save(orgUseStaffList.toArray(new DynamicObject[0]));
        muldimUseStaffRepository.save(mulDimUseStaffList.toArray(new DynamicObject[0]));

        //将id为0 的 情况删除
        orgPersonStaffInfoRepository.delete(needToDelDimId);
        //删除 id是0 但是 组织关系不是0 的数据
        delByDepEmpIdListInStaffTYPE(needToDelOrgUseStaffDepempId,Collections.singletonList("1"));
    }

    /**
     * Treats null and 0 alike as no id, so a dimension row whose personstaffinfo_id reads 0 counts
     * as not yet linked.
     */
    private boolean isEmptyOfLong(Long value){
        return value == null || value == 0L;
    }

    @Override
    public void deleteByIds(List<Long> ids) {
        // Deletes through the instance helper by id filter only, without the linked
        // multi-dimension, dimension and event rows that delByIdList also removes.
        QFilter idsFilter = new QFilter("id", "in", ids);
        serviceHelper.deleteByFilter(new QFilter[]{idsFilter});
    }


    @Override
    public Map<Long, DynamicObject> getDepEmpIdToReleasingOrgUesStaffMap(List<Long> depEmpIdList) {
        DynamicObject[] orgUseStaffDetails =
                OrgUseStaffDetailRepository.getInstance().queryAllOrgUseStaffByPersonStaffInfoIds(depEmpIdList,new String[]{"3","4"});
        Map<Long,DynamicObject> depEmpIdToReleasingDataMap = Maps.newHashMapWithExpectedSize(orgUseStaffDetails.length);
        for (DynamicObject detail : orgUseStaffDetails){
            Long depEmpId = detail.getLong("empposorgrel_id");
            depEmpIdToReleasingDataMap.put(depEmpId, detail);
        }
        return  depEmpIdToReleasingDataMap;
    }



    /**
     * For each dimension row where HRDateTimeUtils.dayAfter(leffdt, now) is true and a matching
     * "3"/"4" detail exists, sets leffdt to the day before that detail's effdt and sets status
     * "2". Example: a detail effective on day D gives the row leffdt D minus one. Other rows are
     * left unchanged.
     */
    private void resetLeffdtByReleasingData(List<DynamicObject> staffPersonInfos) {
        List<Long> depEmpIdList = staffPersonInfos.stream().map(dyn->dyn.getLong("empposorgrel_id")).collect(Collectors.toList());
        Map<Long, DynamicObject> releasingOrgUesStaffMap = getDepEmpIdToReleasingOrgUesStaffMap(depEmpIdList);
        Date now = HRDateTimeUtils.getNowDate();
        for (DynamicObject staffPersonInfo : staffPersonInfos){
            DynamicObject releasingOrgUesStaff = releasingOrgUesStaffMap.get(staffPersonInfo.getLong("empposorgrel_id"));
            if (HRDateTimeUtils.dayAfter(staffPersonInfo.getDate("leffdt"),now) && releasingOrgUesStaff != null){
                Date releasingOrgUesStaff_effdt = releasingOrgUesStaff.getDate("effdt");
                Date staffPersonInfo_leffdt = HRDateTimeUtils.addDay(releasingOrgUesStaff_effdt,-1L);
                staffPersonInfo.set("leffdt",staffPersonInfo_leffdt);
                staffPersonInfo.set("status", "2");
            }
        }


    }

    /**
     * 根据部门ID和开始时间
     * @param useOrgIdList
     * @param startDate
     */
    @Override
    public void delByUseOrgIdAndDateList(List<Long> useOrgIdList,Date startDate) {
        //1.查询
        DynamicObject[] personStaffInfo = orgPersonStaffInfoRepository.queryByOrgIdListAndDate(useOrgIdList,startDate);
        // 如果没有则跳过
        if (personStaffInfo == null || personStaffInfo.length == 0){
            return;
        }
        List<Long> depempIdList = Arrays.stream(personStaffInfo).map(dyn -> dyn.getLong("empposorgrel_id")).collect(Collectors.toList());
        delByDepEmpIdListInStaffTYPE(depempIdList,Collections.singletonList("1"));
    }

    /**
     *
     * @param depempIdList 根据组织关系
     * @param staffType 标准人员角色
     */
    @Override
    public void delByDepEmpIdListInStaffTYPE(List<Long> depempIdList, List<String> staffType) {
        if (CollectionUtils.isEmpty(depempIdList)){
            return;
        }
        //查询组织在用信息表
        DynamicObject[] orgusestaff = orgUseStaffDetailRepository.queryUseStaffInfoByDepempIdInStaffType(depempIdList,staffType);
        List<Long> uidList = Arrays.stream(orgusestaff).map(dyn->dyn.getLong("id")).collect(Collectors.toList());
        List<Long> depEmpIdList = Arrays.stream(orgusestaff).map(dyn->dyn.getLong("empposorgrel_id")).collect(Collectors.toList());
        delByIdList(uidList,depEmpIdList);
    }

    /**
     * 根据人员id和开始时间
     * @param personIdList
     * @param startDate
     */
    @Override
    public void delByPersonIdAndDateList(List<Long> personIdList, Date startDate) {
        DynamicObject[] personStaffInfo = orgPersonStaffInfoRepository.queryByPersonIdListAndDate(personIdList,startDate);
        // 如果没有则跳过
        if (personStaffInfo == null || personStaffInfo.length == 0){
            return;
        }
        List<Long> depempIdList = Arrays.stream(personStaffInfo).map(dyn -> dyn.getLong("empposorgrel_id")).collect(Collectors.toList());
        delByDepEmpIdListInStaffTYPE(depempIdList,null);

    }
}
