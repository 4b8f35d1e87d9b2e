/*
 * Prepares the use-organization entries of staff records for saving into the haos_useorgdetail
 * history entity as one step of a save chain. The constructor loads the stored entries per staff
 * id under an org permission filter. beforeInvokeStaff links new entries to those stored ones and
 * records invalided use orgs. saveTempStaffInfo turns bentryentity rows into StaffHisParamBO
 * objects, and afterInvokeStaff gives every row a bo, reusing the one already stored for its use
 * org. setDutyOrg fills an entry's duty org from the nearest ancestor structure number known to
 * the preceding duty-org step or to the database, while shared lists and permission data come from
 * the parent class.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.models.StaffHisParamBO;
import kd.hr.haos.common.constants.EventOperateEnums;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;

/**
 * 组织人员使用组织信息保存链
 *
 */
public class UseOrgInfoSaveChain extends AbstractOrgStaffSaveService {


    /**
     * Both maps are keyed by structure long number; the getters below fill them from the preceding
     * DutyOrgInfoSaveChain, and the second is consulted only without all-org permission.
     */
    private Map<String, DynamicObject> dutyStructLongNumberMap = new NullableConcurrentHashMap(0, true);
    private Map<String, DynamicObject> dutyStructLongNumberFromDBMap = new NullableConcurrentHashMap(0, true);

    /**
     * Stored entries are loaded at construction so beforeInvokeStaff can look them up per staff
     * id; the permission filter restricts which stored rows are read.
     */
    public UseOrgInfoSaveChain(DynamicObject[] staffDynArr) {
        // 设置新人员记录 + 构建人员id与对应分录数据的map
        super(staffDynArr, "haos_useorgdetail", "bentryentity");

        // 从数据库获取的原使用组织信息：人员id---分录id
        QFilter orgPermQFilter = StaffCommonService.getOrgPermQFilterForUseOrgEntry();
        // 从数据库获取数据
        staffIdVsEntryDataFromDBMap = getStaffInfoByStaffIdList(orgPermQFilter);
    }

    @Override
    protected void beforeInvokeStaff(DynamicObject[] staffDynArr) {
        // 赋值pid
        for (DynamicObject staffDyn : staffDynArr) {
            // The boid-to-entry map is rebuilt for every staff, so entry ids of one staff are
            // never matched against another's entries.
            long staffId = staffDyn.getLong("id");
            // 从数据库获取的原使用组织信息 用于关联pid
            List<DynamicObject> entryDataList = staffIdVsEntryDataFromDBMap.get(staffId);

            // 人员id对应 使用组织Id---分录id
            Map<String, Long> boIdVsEntryIdMap = Maps.newHashMapWithExpectedSize(16);
            if (!CollectionUtils.isEmpty(entryDataList)) {
                for (DynamicObject entryData : entryDataList) {
                    String dataStatus = entryData.getString("datastatus");
                    // Stored entries are keyed by use org boid; if two stored entries share a
                    // boid, the later one overwrites the earlier in the map.
                    String useOrgBoId = entryData.getString("useorg.boid");
                    // 待失效列表
                    if (EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue().equals(dataStatus)) {
                        // invalidIdList is shared by the whole batch, so it gathers invalided use
                        // orgs from every staff processed, not just the current one.
                        invalidIdList.add(useOrgBoId);
                    }
                    // 人员id对应 使用组织Id---分录id
                    boIdVsEntryIdMap.put(useOrgBoId, entryData.getLong("id"));
                }
            }

            // 获取最新分录信息--使用组织信息
            DynamicObjectCollection useOrgEntryCol = staffDyn.getDynamicObjectCollection(entryName);
            // 设置pid
            setEntryField("buseorg.boid", 0L, useOrgEntryCol, boIdVsEntryIdMap);
        }
    }


    @Override
    protected void afterInvokeStaff(List<StaffHisParamBO> staffHisParamBOs) {
        // 过滤其他实体  获取本子历史数据实体名和数据
        List<StaffHisParamBO> boList = staffHisParamBOs.stream().filter(bo -> HRStringUtils.equals(bo.getEntityName(), entityName)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(boList)) {
            return;
        }
        List<DynamicObject> curEntityDynList = boList.get(0).getDyns();
        // key:使用组织BoId value:bo
        Map<Long, Long> orgBoIdVsBoMap = getBoIdVsBoMap();

        // One id per row is generated up front; each row uses at most one, so the index never runs
        // past the array. Example: three rows whose use orgs map to bo 500, to 0 and to nothing
        // get 500, ids[0] and ids[1].
        long[] ids = ORM.create().genLongIds("haos_useorgdetail", curEntityDynList.size());
        // 同一逻辑实体相同业务的数据的bo可能有传也可能没传
        // bo为0时，设置新id，bo不为0时，则设置该值
        AtomicInteger idIndex = new AtomicInteger(0);
        curEntityDynList.forEach(dyn -> {
            long orgBoId = dyn.getLong("useorg.boid");
            Long bo = orgBoIdVsBoMap.get(orgBoId);
            if (Objects.nonNull(bo) && bo != 0) {
                // key存在且value不为0
                dyn.set("bo", bo);
            }
            // key不存在或者value为0
            else {
                dyn.set("bo", ids[idIndex.getAndIncrement()]);
            }
        });
    }

    @Override
    protected void saveTempStaffInfo(DynamicObject[] staffDynArr, List<StaffHisParamBO> staffHisParamBOs) {
        List<DynamicObject> useOrgInfoList = Lists.newArrayListWithExpectedSize(16);
        // 暂存人员列表
        for (DynamicObject staffDyn : staffDynArr) {
            long staffId = staffDyn.getLong("id");
            // 最新分录信息
            DynamicObjectCollection useOrgInfos = staffDyn.getDynamicObjectCollection(entryName);
            // Without all-org permission, entries whose use org is outside hasPermOrgIdSet are
            // removed from the staff's own collection, so later steps see them removed as well.
            useOrgInfos.removeIf(useorgInfo -> !isHasAllOrgPerm &&
                    !hasPermOrgIdSet.contains(useorgInfo.getLong("buseorg.boid")));
            // 去除entry前缀
            DynamicObjectCollection useOrgInfoNew = StaffCommonService.removePrefix(useOrgInfos, entityName);
            // 设置携带字段
            useOrgInfoNew.forEach(dyn -> {
                // Each converted row points back to its staff and copies the use org boid into
                // useorgbo, the field getBoIdVsBoMap filters on.
                dyn.set("staff", staffDyn);
                dyn.set("useorgbo", dyn.get("useorg.boid"));
            });
            // A staff left with no rows still gets its own parameter object with empty lists and
            // its id, while staff with rows are pooled into a single object added after the loop.
            if (useOrgInfoNew.size() == 0) {
                staffHisParamBOs.add(new StaffHisParamBO(entityName, Lists.newArrayListWithExpectedSize(1), new ArrayList<>(), new ArrayList<>(), staffId));
            } else {
                useOrgInfoList.addAll(useOrgInfoNew);
            }
        }
        if (!CollectionUtils.isEmpty(useOrgInfoList)) {
            staffHisParamBOs.add(new StaffHisParamBO(entityName, useOrgInfoList));
        }

    }

    private Map<Long, Long> getBoIdVsBoMap() {
        HRBaseServiceHelper useOrgHelper = new HRBaseServiceHelper(entityName);
        // key:使用组织BoId value:bo
        QFilter useOrgBoIdFilter = new QFilter("useorgbo", "in", useOrgBoIdList);
        // 仅获取原始数据
        DynamicObject[] useOrgDynArr = useOrgHelper.queryOriginalArray("id, useorgbo, bo", new QFilter[]{useOrgBoIdFilter});
        // Repeated useorgbo keys keep the first row's bo, so the collector never throws on
        // duplicates; a stored bo of 0 is handled by afterInvokeStaff like a missing key.
        return Arrays.stream(useOrgDynArr).collect(Collectors.toMap(dyn -> dyn.getLong("useorgbo"),
                dyn -> dyn.getLong("bo"), (v1, v2) -> v1));
    }

    // 设置特殊字段的值
    @Override
    protected void setSpecialField(Map<String, Object> param) {
        super.setSpecialField(param);
        // 设置特殊字段的值
        DynamicObject newDyn = (DynamicObject) param.get("newDyn");
        DynamicObject entry = (DynamicObject) param.get("entry");
        // Runs after the parent has set its fields and copies the entry's use org boid into
        // useorgbo.
        newDyn.set("useorgbo", entry.get("buseorg.boid"));
    }

    @Override
    protected void setDutyOrg(DynamicObject entry) {
        super.setDutyOrg(entry);

        Map<String, DynamicObject> dutyStructLongNumberMap = getDutyStructLongNumberMap();
        Map<String, DynamicObject> dutyStructLongNumberFromDBMap = null;
        // The database map is read only without all-org permission; with it, only the data from
        // the preceding step is searched.
        if (!isHasAllOrgPerm) {
            dutyStructLongNumberFromDBMap = getDutyStructLongNumberFromDBMap();
        }

        boolean dutyFromPageNotEmpty = dutyStructLongNumberMap != null && dutyStructLongNumberMap.size() > 0;
        boolean dutyFromDBNotEmpty = !isHasAllOrgPerm && dutyStructLongNumberFromDBMap != null && dutyStructLongNumberFromDBMap.size() > 0;

        if (dutyFromPageNotEmpty || dutyFromDBNotEmpty) {
            String structLongNumber = entry.getString("bstructlongnumber");
            String[] parentStructLongNumbers = StaffCommonService.buildStructLongNumberArr(structLongNumber);
            DynamicObject dutyOrgInfo;
            // 获取从上到下的结构长编码 从下至上遍历
            for (int i = parentStructLongNumbers.length - 1; i >= 0; i--) {
                if (dutyFromPageNotEmpty) {
                    dutyOrgInfo = dutyStructLongNumberMap.get(parentStructLongNumbers[i]);
                    if (dutyOrgInfo != null) {
                        entry.set("bdutyorg", dutyOrgInfo.get("adutyorg"));
                        return;
                    }
                }
                if (dutyFromDBNotEmpty) {
                    dutyOrgInfo = dutyStructLongNumberFromDBMap.get(parentStructLongNumbers[i]);
                    if (dutyOrgInfo != null) {
                        entry.set("bdutyorg", dutyOrgInfo.get("dutyorg"));
                        entry.set("bdutyorg_id", dutyOrgInfo.get("dutyorg"));
                        return;
                    }
                }
            }
        }
    }


    private Map<String, DynamicObject> getDutyStructLongNumberMap() {
        // The map is taken from the previous step only while this field is null or empty and that step is a
        // DutyOrgInfoSaveChain; otherwise the current field value is returned as it is.
        if ((dutyStructLongNumberMap == null || dutyStructLongNumberMap.isEmpty()) && preStaffSaveService != null && preStaffSaveService instanceof DutyOrgInfoSaveChain) {
            dutyStructLongNumberMap = ((DutyOrgInfoSaveChain) preStaffSaveService).getDutyStructLongNumberMap();
        }
        return dutyStructLongNumberMap;
    }

    private Map<String, DynamicObject> getDutyStructLongNumberFromDBMap() {
        // Same rule as getDutyStructLongNumberMap, applied to the database-sourced map of the
        // preceding step.
        if ((dutyStructLongNumberFromDBMap == null || dutyStructLongNumberFromDBMap.isEmpty()) && preStaffSaveService != null && preStaffSaveService instanceof DutyOrgInfoSaveChain) {
            dutyStructLongNumberFromDBMap = ((DutyOrgInfoSaveChain) preStaffSaveService).getDutyStructLongNumberFromDBMap();
        }
        return dutyStructLongNumberFromDBMap;
    }
}
