/*
 * Prepares and stages the duty-organization entries ("aentryentity") of staff records for saving.
 * The constructor loads existing DB rows the user may see by org permission. beforeInvokeStaff
 * uses them to map each page entry's duty-org boid to its stored entry id and to collect
 * invalidated boids. When the user lacks full org permission, it also gathers DB rows the user
 * can't see, keyed by structure long number. saveTempStaffInfo drops entries outside the permitted
 * orgs, strips field prefixes, links each entry to its staff and adds StaffHisParamBO items to the
 * caller's list.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.models.StaffHisParamBO;
import kd.hr.haos.common.constants.EventOperateEnums;

/**
 * 员工任职信息保存操作
 *
 *
 */
public class DutyOrgInfoSaveChain extends AbstractOrgStaffSaveService {

    /**
     * 页面任职组织分录，按结构长编码索引
     */
    private Map<String, DynamicObject> dutyStructLongNumberMap;
    /**
     * 数据库中存在，当前用户无权限的任职组织数据，按结构长编码索引
     */
    private Map<String, DynamicObject> dutyStructLongNumberFromDBMap;

    /**
     * 根据员工数据初始化DutyOrgInfoSaveChain
     * 
     * @param staffDynArr 员工动态对象数组
     */
    public DutyOrgInfoSaveChain(DynamicObject[] staffDynArr) {
        // The super call fixes entityName and entryName for the whole chain. The
        // permission-filtered load must happen here, because beforeInvokeStaff reads
        // staffIdVsEntryDataFromDBMap.
        super(staffDynArr, "haos_dutyorgdetail", "aentryentity");
        QFilter orgPermQFilter = StaffCommonService.getOrgPermQFilterForDutyOrgEntry();
        staffIdVsEntryDataFromDBMap = super.getStaffInfoByStaffIdList(orgPermQFilter);
    }

    /**
     * Reassigned for every staff in beforeInvokeStaff, so after a batch it holds the entries of
     * the last staff processed.
     */
    public Map<String, DynamicObject> getDutyStructLongNumberMap() {
        return dutyStructLongNumberMap;
    }

    /**
     * Stays null when the user has all org permission or when no unpermitted DB rows were found.
     */
    public Map<String, DynamicObject> getDutyStructLongNumberFromDBMap() {
        return dutyStructLongNumberFromDBMap;
    }

    @Override
    protected void beforeInvokeStaff(DynamicObject[] staffDynArr) {
        // Starts empty and is only refilled when the user lacks all-org permission. Only that
        // branch reads it.
        Map<Long, List<DynamicObject>> staffIdVsEntryDataFromDBNoPermMap = new HashMap<>();
        // 当前用户是否拥有部门所有权限
        if (!isHasAllOrgPerm) {
            staffIdVsEntryDataFromDBNoPermMap = this.getDutyInfoByStaffIdList();
        }

        for (DynamicObject staffDyn : staffDynArr) {
            long staffId = staffDyn.getLong("id");

            List<DynamicObject> entryDataFromDBList = staffIdVsEntryDataFromDBMap.get(staffId);

            Map<String, Long> boEntryIdMap = Maps.newHashMapWithExpectedSize(16);
            if (!CollectionUtils.isEmpty(entryDataFromDBList)) {
                for (DynamicObject entryData : entryDataFromDBList) {
                    String dataStatus = entryData.getString("datastatus");
                    String dutyOrgBoId = entryData.getString("dutyorg.boid");
                    // Invalidated rows are recorded by duty-org boid in invalidIdList but still
                    // get an id mapping below, so their page entries keep the stored id.
                    if (EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue().equals(dataStatus)) {
                        invalidIdList.add(dutyOrgBoId);
                    }
                    // If two DB rows share a duty-org boid, the later one's id wins.
                    boEntryIdMap.put(dutyOrgBoId, entryData.getLong("id"));
                }
            }

            DynamicObjectCollection dutyOrgEntryCol = staffDyn.getDynamicObjectCollection(entryName);
            // 0L fills the slot where the multi-entry chains pass a use-org boid. Page entries are
            // matched by "adutyorg.boid" against boEntryIdMap.
            super.setEntryField("adutyorg.boid", 0L, dutyOrgEntryCol, boEntryIdMap);
            // The merge function keeps the first entry when two entries share a structure long
            // number. For example, two entries with the same value leave only the earlier one in
            // the map.
            dutyStructLongNumberMap = dutyOrgEntryCol.stream()
                .collect(Collectors.toMap(k -> k.getString("astructlongnumber"), value -> value, (k1, k2) -> k1));
            // 当前用户是否拥有部门所有权限
            if (!isHasAllOrgPerm) {
                List<DynamicObject> entryDataFromDBNoPermList = staffIdVsEntryDataFromDBNoPermMap.get(staffId);
                if (entryDataFromDBNoPermList != null) {
                    DynamicObjectCollection usOrgEntryColFormPage = staffDyn.getDynamicObjectCollection("bentryentity");
                    // These are the use-org boids present on the page's "bentryentity". They are
                    // compared against each unpermitted DB row's duty-org boid.
                    Set<Long> useorgboidSet = usOrgEntryColFormPage.stream()
                        .map(dutyOrgHis -> dutyOrgHis.getLong("buseorg.boid"))
                        .collect(Collectors.toSet());
                    dutyStructLongNumberFromDBMap = new HashMap<>(entryDataFromDBNoPermList.size());
                    for (DynamicObject dutyOrgFromDB : entryDataFromDBNoPermList) {
                        long useorgboid = dutyOrgFromDB.getLong("dutyorg.boid");
                        // An unpermitted DB row is kept only when its duty-org boid is not among
                        // the page's use orgs. It is indexed by the duty org's structure long
                        // number, and a later row with the same number replaces an earlier one.
                        if (!useorgboidSet.contains(useorgboid)) {
                            dutyStructLongNumberFromDBMap.put(dutyOrgFromDB.getString("dutyorg.structlongnumber"),
                                dutyOrgFromDB);
                        }
                    }
                }
            }
        }
    }

    /**
     * Duty-org entries need no post-processing once the staff have been handled.
     */
    @Override
    protected void afterInvokeStaff(List<StaffHisParamBO> staffHisParamBOList) {
        // do nothing
    }

    @Override
    protected void saveTempStaffInfo(DynamicObject[] staffDynArr, List<StaffHisParamBO> staffHisParamBOList) {
        List<DynamicObject> dutyOrgHisInfoList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject staffDyn : staffDynArr) {
            long staffId = staffDyn.getLong("id");
            DynamicObjectCollection dutyOrgInfos = staffDyn.getDynamicObjectCollection(entryName);
            // This mutates the staff's own entry collection. With full org permission nothing is
            // removed. Otherwise, entries whose duty-org boid is outside hasPermOrgIdSet are
            // dropped.
            dutyOrgInfos.removeIf(dutyorgInfo -> !isHasAllOrgPerm
                && !hasPermOrgIdSet.contains(dutyorgInfo.getLong("adutyorg.boid")));
            // 过滤字段前缀
            DynamicObjectCollection dutyOrgInfoNew = StaffCommonService.removePrefix(dutyOrgInfos, entityName);
            // staffInfo DynamicObject setter
            dutyOrgInfoNew.forEach(dutyOrgInfo -> dutyOrgInfo.set("staff", staffDyn));
            // 如果当前员工下的任职信息被全部移除，则不执行后续插入
            if (dutyOrgInfoNew.size() == 0) {
                // A staff left with no entries still gets its own StaffHisParamBO with empty lists
                // and its staffId, rather than being omitted from staffHisParamBOList.
                staffHisParamBOList
                    .add(new StaffHisParamBO(entityName, Lists.newArrayListWithExpectedSize(1), new ArrayList<>(),
                        new ArrayList<>(), staffId));
                continue;
            }
            dutyOrgHisInfoList.addAll(dutyOrgInfoNew);
        }
        // 为空跳过不做处理
        if (!CollectionUtils.isEmpty(dutyOrgHisInfoList)) {
            // Entries of all remaining staff are batched into a single StaffHisParamBO. Nothing is
            // added when every staff ended up empty.
            staffHisParamBOList.add(new StaffHisParamBO(entityName, dutyOrgHisInfoList));
        }
    }

}
