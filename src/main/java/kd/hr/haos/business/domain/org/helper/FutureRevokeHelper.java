/*
 * Undo steps run when a planned admin-org change is revoked. The delete methods each remove all
 * stored cooperation relations, structure rows or full names of the given orgs with one filtered
 * delete. recovery2OldCoopRel and revoke2OldStruct then rebuild what was valid before, from maps
 * shaped like those filled by FutureEffectHelper.assembleCoolRelMap and
 * assembleOrg2StructId2ParentIdMap. Structure recovery walks the structure tree of each affected
 * org, merges adjoining history rows, saves them, and rebuilds full names for the default
 * structure.
 */
package kd.hr.haos.business.domain.org.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgFullNameRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.model.org.OrgTreeNode;
import kd.hr.haos.common.util.AdaptHisUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * @Description 作废时的回退操作的Help
 */
public class FutureRevokeHelper {
    /**
     * @Description 如果信息有变化(作废)  需要删除已生成的上下级、协作关系
     * @param adminorgBoidList
     */
    public static void deleteCoopRel(List<Long> adminorgBoidList) {
        HRBaseServiceHelper orgteamcooprelHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        // Deletes every relation of these orgs, of all dates and types, not only those created by
        // an effect.
        orgteamcooprelHelper.deleteByFilter(new QFilter[]{new QFilter("org", "in", adminorgBoidList)});
    }

    /**
     * @Description 如果信息有变化/作废  需要删除已生成的实体维度相关结构信息
     * @param adminorgBoidList
     */
    public static void deleteStruct(List<Long> adminorgBoidList) {
        HRBaseServiceHelper structHelper = new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey());
        // Removes all structure rows of these orgs across every structure and date.
        structHelper.deleteByFilter(new QFilter[]{new QFilter("adminorg", "in", adminorgBoidList)});
    }

    public static void deleteFullName(List<Long> adminOrgBoidList) {
        OrgFullNameRepository.getInstance().deleteFullNameByFilter(new QFilter("adminorg", "in", adminOrgBoidList));
    }

    /**
     * @Description: 作废时，恢复原有的协作关系：按原有关系复制新增，并删除其余的数据库协作关系
     */
    public static void recovery2OldCoopRel(DynamicObject[] orgDys,
                                           Map<Long, Map<Long, DynamicObject>> oldOrgId2coolRelTypeId2ParentIdMap,
                                           Map<Long, List<DynamicObject>> orgId2DBcoolRelsMap) {
        List<DynamicObject> relations = Lists.newArrayListWithExpectedSize(orgDys.length);
        // Every restored relation gets this end date, whatever end date it had in the database.
        Date date2999 = AdaptHisUtil.getDate2999(null);
        List<Long> toDelRelIds = Lists.newArrayListWithExpectedSize(orgDys.length);
        for (DynamicObject orgDy : orgDys) {
            long orgId = orgDy.getLong("boid");
            // An org with no old relation valid on its compare date is skipped entirely, so its
            // later-starting database relations are neither restored nor deleted.
            Map<Long, DynamicObject> type2RelMap = oldOrgId2coolRelTypeId2ParentIdMap.get(orgId);
            if (type2RelMap != null) {
                // 数据库中的协作关系
                List<DynamicObject> allDbRels = orgId2DBcoolRelsMap.get(orgId);
                type2RelMap.forEach((relTypeId, dbRel) -> {
                    DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("haos_orgteamcooprel");
                    HRDynamicObjectUtils.copy(dbRel, relation);
                    // The copy keeps the old relation's data but is closed with the open end date
                    // and saved as a new record.
                    relation.set("enddate", date2999);
                    // 复制为新增
                    relations.add(relation);
                    // 已处理的移除
                    if (CollectionUtils.isNotEmpty(allDbRels)) {
                        // This removes from the caller's list itself, not from a copy, so
                        // afterwards orgId2DBcoolRelsMap holds only the relations that get
                        // deleted.
                        allDbRels.removeIf(rel -> rel.getLong("coopreltype.id") == relTypeId);
                    }
                });
                // 剩下未移除的 需要删除当前的
                if (CollectionUtils.isNotEmpty(allDbRels)) {
                    // The relations left are later-starting ones whose type had no relation valid
                    // on the compare date, and their ids go to deletion.
                    toDelRelIds.addAll(allDbRels.stream().map(rel -> rel.getLong("id")).collect(Collectors.toList()));
                }
            }
        }
        // Restored copies are saved before the leftover ids are deleted, both through the timeline
        // helper for the cooperation-relation entity.
        TimeLineHelper.saveTimelineDys("haos_orgteamcooprel", relations.toArray(new DynamicObject[0]));
        TimeLineHelper.deleteTimelineDys("haos_orgteamcooprel", toDelRelIds);
    }

    /**
     * @param opDataMap 操作数据(map<行政组织ID，数据>
     * @param oldOrgMap 老的行政组织Map(map<行政组织ID，数据>
     * @param oldOrgId2structId2ParentIdMap  oldOrgId2structId2ParentIdMap
     * @Description: 作废时，如果有修改上级/非默认实体维度 => 恢复原有的结构维度
     */
    public static void revoke2OldStruct(Map<Long, DynamicObject> opDataMap,
                                        Map<Long, DynamicObject> oldOrgMap,
                                        Map<Long, Map<Long, Long>> oldOrgId2structId2ParentIdMap) {
        // With no old structure map there is nothing to rebuild, and full names are not rebuilt
        // either.
        if (oldOrgId2structId2ParentIdMap == null || oldOrgId2structId2ParentIdMap.size() == 0) {
            return;
        }
        List<DynamicObject> adminOrgStructDys = Lists.newArrayListWithExpectedSize(opDataMap.size());
        oldOrgId2structId2ParentIdMap.forEach((orgId, structId2ParentIdMap) -> {
            if (structId2ParentIdMap != null) {
                structId2ParentIdMap.forEach((structId, parentId) -> {
                    // orgDy is the operated data used to build the tree; oldVersion is the earlier
                    // version used for the rows' dates, and without it the pair is skipped.
                    DynamicObject orgDy = opDataMap.get(orgId);
                    DynamicObject oldVersion = oldOrgMap.get(orgId);
                    // 无老版本时不做此操作
                    if (oldVersion != null) {
                        // 通过结构id+上级行政组织ID构建结构节点
                        Map<Long, OrgTreeNode> orgTreeNodeMap = OrgStructHelper.buildStructNodeMapByRootId(parentId, orgDy, structId);
                        List<DynamicObject> structDys = buildAndSaveStructDys(parentId, oldVersion, orgTreeNodeMap);
                        // 默认实体维度,构建完整组织长名称数据
                        if (AdminOrgConstants.ADMINORG_STRUCT.equals(structId)) {
                            // Rows of non-default structures are saved but take no part in the
                            // full-name rebuild.
                            adminOrgStructDys.addAll(structDys);
                        }
                    }
                });
            }
        });
        if (!adminOrgStructDys.isEmpty()) {
            // 构建完整组织长名称数据
            List<DynamicObject> longNameDys = OrgFullNameHelper.buildOrgFullNameDys(adminOrgStructDys, false);
            if (!longNameDys.isEmpty()) { // 保存完整组织长名称
                TimeLineHelper.saveTimelineDys("haos_orgfullname", longNameDys.toArray(new DynamicObject[0]));
            }
        }
    }

    /**
     * @Description: 构建和保存行政组织结构维度的数据
     * @param structParentId 上级行政组织ID
     * @param adminorgDyn 当前行政组织版本
     * @param orgTreeNodeMap 结构视图数据
     * @return 构建的行政组织结构维度数据
     */
    private static List<DynamicObject> buildAndSaveStructDys(long structParentId,
                                             DynamicObject adminorgDyn,
                                             Map<Long, OrgTreeNode> orgTreeNodeMap) {
        // 获取结构方案的组织动态对象集合
        DynamicObject[] currentVersionOrgDys = OrgRepository.getInstance().loadCurrentVersionOrgDys(orgTreeNodeMap.keySet());
        // 级联处理行政组织结构维度的上下级
        for (DynamicObject currentVersionOrgDy : currentVersionOrgDys) {
            // Tree nodes are matched by the loaded org's id, so a node whose org has no loaded
            // current version keeps its history rows unmerged.
            long orgId = currentVersionOrgDy.getLong("id");
            // 当前行政组织
            OrgTreeNode curAdminOrgNode = orgTreeNodeMap.get(orgId);
            if (curAdminOrgNode != null) {
                // 级联处理行政组织结构维度的上下级
                cascadeStructDyns(curAdminOrgNode.getStructDys(), currentVersionOrgDy);
            }
        }
        // 构建行政组织结构维度数据
        List<DynamicObject> structDys = OrgStructHelper.buildStructDysByStructNode(structParentId, adminorgDyn, orgTreeNodeMap, false);
        // 保存行政组织结构维度数据
        if (!structDys.isEmpty()) {
            // Saved once per org and structure pair inside revoke2OldStruct's loops, not in one
            // batch.
            TimeLineHelper.saveTimelineDys(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey(), structDys.toArray(new DynamicObject[0]));
        }
        return structDys;
    }

    /**
     * @Description: 级联处理行政组织结构维度的上下级
     * @param hisStructDys
     * @param adminOrg
     */
    private static void cascadeStructDyns(List<DynamicObject> hisStructDys, DynamicObject adminOrg) {
        // A null or empty history list is left untouched.
        if (CollectionUtils.isEmpty(hisStructDys)) {
            return;
        }
        // Each org's own bsed is the reference day that decides which history row is current.
        Date effectDate = adminOrg.getDate("bsed");
        // 需要按照开始日期升序, 因为 前面的数据可能会被后面的覆盖
        hisStructDys.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
        // The sort and the final removeIf both edit the node's own list in place, so the node ends
        // up holding the merged history.
        List<Long> removedId = new ArrayList<>();
        for (DynamicObject cur : hisStructDys) {
            // A row already absorbed into an earlier one is not processed again.
            if (removedId.contains(cur.getLong("id"))) {
                continue;
            }
            long curParent = cur.getLong("parentorg.id");
            Date currentStartDate = cur.getDate("startdate");
            Date currentEndDate = cur.getDate("enddate");
            // A row is current when it covers bsed at both ends inclusively, compared to the
            // millisecond.
            boolean isCurrent = currentStartDate.compareTo(effectDate) <= 0 && currentEndDate.compareTo(effectDate) >= 0;
            for (DynamicObject next : hisStructDys) {
                if (cur.getLong("id") == next.getLong("id")) {
                    continue;
                }
                Date startDate = next.getDate("startdate");
                Date endDate = next.getDate("enddate");
                // Rows that ended before the current row started are passed over.
                if (HRDateTimeUtils.dayAfter(currentStartDate, endDate)) {
                    continue;
                }
                long nextParent = next.getLong("parentorg.id");
                // next is merged into cur when both have the same parent, or when cur is current
                // and next starts after bsed; cur then takes next's end date and next is marked
                // for removal. For example, with rows A then B under parent P, A gets B's end date
                // and B is dropped. If B were under Q and A were not current, the scan for A stops
                // at B.
                if (curParent == nextParent || (isCurrent && startDate.after(effectDate))) {
                    cur.set("enddate", endDate);
                    removedId.add(next.getLong("id"));
                } else {// 父级一旦安排了其他, 则跳出
                    break;
                }
            }
        }
        // Absorbed rows are removed only after all scans, so the loops never modify the list while
        // iterating over it.
        hisStructDys.removeIf(dy -> removedId.contains(dy.getLong("id")));
    }
}
