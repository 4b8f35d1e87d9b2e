/*
 * Builds and queries time-sliced administrative organization structure records, where each record
 * places an org under a parent for a date range and carries a "!"-joined long number and sort code
 * describing its path. buildAddOrgStructDys lays new org nodes under their parents' loaded or
 * just-built records, and hands children whose parent has no records yet to buildChildStructDys
 * once that parent is built. buildStructNodeMapByRootId gathers a subtree's records into
 * OrgTreeNode objects keyed by org id. buildStructDysByStructNode then rebuilds that subtree under
 * a new parent, using the recursive getNewHisTreeProperty to derive each record's path prefix and
 * date ranges. The remaining methods look up records through OrgStructRepository by long-number
 * substring or by path segments.
 */
package kd.hr.haos.business.domain.org.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.model.org.OrgStructBo;
import kd.hr.haos.common.model.org.OrgTreeNode;
import kd.hr.haos.common.util.AdaptHisUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

import org.joda.time.DateTime;

public class OrgStructHelper {

    private static final Log LOG = LogFactory.getLog(OrgStructHelper.class);

    /**
     * Every method here loads records of the admin structure entity, or creates empty ones,
     * through this shared helper, so all generated records have that entity type.
     */
    public static final HRBaseServiceHelper STRUCT_HELPER =
            new HRBaseServiceHelper(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey());

    /**
     * Orders records by ascending startdate and treats equal dates as 0, so the stable sorts used
     * below keep equal-dated records in their prior order. Both records need a startdate, because
     * Date.before throws on null.
     */
    private static final Comparator<DynamicObject> START_DATE_SORT = (s1, s2) -> {
        Date s1Date = s1.getDate("startdate");
        Date s2Date = s2.getDate("startdate");
        if (s1Date.before(s2Date)) {
            return -1;
        } else if (s1Date.after(s2Date)) {
            return 1;
        } else {
            return 0;
        }
    };

    /**
     * Returns only the newly built records, sorted by start date. orgDyMap must hold an entry for
     * every node id. Nodes are handled in list order: a parent placed earlier in the list has its
     * records ready for its children, while a child whose parent has no records yet is deferred.
     * As a side effect, any parent record that receives a child slice gets isleaf "0".
     */
    public static DynamicObject[] buildAddOrgStructDys(final List<OrgTreeNode> orgNodes, final Map<Long, DynamicObject> orgDyMap, Long structProjectId) {
        // 1.parenetOrgIds
        Set<Long> parentOrgIds = Sets.newHashSetWithExpectedSize(orgNodes.size());
        // Top-level nodes contribute their own parent id, which may be null or 0, to this set.
        for (OrgTreeNode orgNode : orgNodes) {
            Long parentId = orgNode.getParentId();
            parentOrgIds.add(parentId);
        }
        //查询 所有parentId 的结构记录, 并按开始日期排序
        QFilter parentOrgFilter = new QFilter("adminorg", "in", parentOrgIds);
        // Without a project id, parent records from every project are loaded and sliced together.
        if (structProjectId != null) {
            parentOrgFilter.and(new QFilter("structproject", "=", structProjectId));
        }
        DynamicObject[] structInfoArr = STRUCT_HELPER.loadDynamicObjectArray(new QFilter[]{parentOrgFilter});
        // The slicing loop below depends on this start-date order. It emits the gap record only
        // before the first parent slice, and it moves lastStartDate forward one slice at a time.
        structInfoArr = Arrays.stream(structInfoArr).sorted(START_DATE_SORT).toArray(DynamicObject[]::new);
        //2.store parent org id
        Map<Long, List<DynamicObject>> allStructMap = Maps.newHashMapWithExpectedSize(orgNodes.size() + structInfoArr.length);
        // Parents loaded from the database serve only as templates for slicing. Their ids are kept
        // here so their lists can be dropped from the result at the end.
        Set<Long> dbParentIds = Sets.newHashSetWithExpectedSize(structInfoArr.length);
        for (DynamicObject structDy : structInfoArr) {
            long parentOrgId = structDy.getLong("adminorg.id");
            List<DynamicObject> parentStructList = allStructMap.get(parentOrgId);
            // Each list is created on first sight of a parent, then reused for that parent's later
            // records.
            if (parentStructList == null) {
                parentStructList = Lists.newArrayListWithExpectedSize(orgNodes.size() + structInfoArr.length);
            }
            parentStructList.add(structDy);
            allStructMap.put(parentOrgId, parentStructList);
            //需要移除的
            dbParentIds.add(parentOrgId);
        }
        //return
        List<DynamicObject> returnAddStructList = Lists.newArrayListWithExpectedSize(orgNodes.size() + structInfoArr.length);
        //3.构建结构树
        Map<Long, List<DynamicObject>> tempChildListMap = Maps.newHashMapWithExpectedSize(orgNodes.size());
        // After each node is placed, buildChildStructDys runs with that node's id. Any deferred
        // children waiting on it are then sliced against its fresh records, and so are their own
        // waiting children.
        for (OrgTreeNode orgNode : orgNodes) {
            Long orgId = orgNode.getId();
            DynamicObject orgDy = orgDyMap.get(orgId);
            DynamicObject newStructDy = genEmptyStructDyByOrg(orgDy);
            // bsed is the org's effective start and the earliest date any of its slices can begin.
            // A node missing from orgDyMap fails here.
            Date currentStartDate = orgDy.getDate("bsed");
            Long parentOrgId = orgNode.getParentId();
            //boid 为0时直接关联组织对象，否则关联boid
            long orgBoId = orgDy.getLong("boid");
            // When the org has no boid, the record links to the org object itself. Otherwise it
            // links to the boid.
            if (orgBoId == 0) {
                newStructDy.set("adminorg", orgDy);
            } else {
                newStructDy.set("adminorg", orgBoId);
            }
            newStructDy.set("index", orgDy.getInt("index"));
            // The zero-filled index becomes this org's segment of the sort code and is joined
            // after the parent's sort code.
            String sortCode = AdminOrgHisServiceHelper.fillIndexWithZero(orgDy.getString("index"));
            // Every new record starts as a leaf. Only a record that later receives a child slice
            // is switched to "0".
            newStructDy.set("isleaf", "1");
            newStructDy.set("structproject", structProjectId);
            newStructDy.set("isroot", orgDy.get("isroot"));

            String structNumber = orgDy.getString("structnumber");
            List<DynamicObject> parentStructList = allStructMap.get(parentOrgId);

            // The parent list may come from the database or from a node placed earlier in this
            // batch.
            if (parentStructList != null) {
                List<DynamicObject> currentStructList = Lists.newArrayListWithExpectedSize(parentStructList.size() + 1);
                Date lastStartDate = currentStartDate;
                Date lastEndDate = null;
                // Worked example: org starts 2020-01-01, and the parent has slices
                // 2020-03-01..2020-12-31 and 2021-01-01..2999. This yields a gap record
                // 2020-01-01..2020-02-29, a child slice 2020-03-01..2020-12-31, and a child slice
                // 2021-01-01..2999.
                for (DynamicObject parentStructDy : parentStructList) {
                    Date parentStartDate = parentStructDy.getDate("startdate");
                    Date parentEndDate = parentStructDy.getDate("enddate");
                    // The gap record covers the time before the parent's first slice. lastEndDate
                    // is null only until the first record is made, so at most one gap record is
                    // produced. It has level 1, no parentorg, and only the org's own number as its
                    // long number.
                    if (lastStartDate.before(parentStartDate) && lastEndDate == null) {
                        DynamicObject structDy = STRUCT_HELPER.generateEmptyDynamicObject();
                        HRDynamicObjectUtils.copy(newStructDy, structDy);
                        structDy.set("startdate", lastStartDate);
                        //父结构开始之前的空档区间
                        Date endDate = new DateTime(parentStartDate).minusDays(1).toDate();
                        structDy.set("enddate", endDate);
                        structDy.set("sortcode", sortCode);
                        structDy.set("structlongnumber", structNumber);
                        structDy.set("level", 1);
                        currentStructList.add(structDy);
                        lastStartDate = parentStartDate;
                        lastEndDate = endDate;
                    }
                    // The end date is inclusive. If lastStartDate passes the parent slice's end,
                    // no child slice is made for that parent record.
                    if (!lastStartDate.after(parentEndDate)) {
                        String parentStructLongNumber = parentStructDy.getString("structlongnumber");
                        String structLongNumber = parentStructLongNumber + "!" + structNumber;
                        String parentSortCode = parentStructDy.getString("sortcode");
                        //父结构行记录是非叶子
                        parentStructDy.set("isleaf", "0");

                        DynamicObject structDy = STRUCT_HELPER.generateEmptyDynamicObject();
                        HRDynamicObjectUtils.copy(newStructDy, structDy);
                        structDy.set("startdate", lastStartDate);
                        structDy.set("enddate", parentEndDate);
                        structDy.set("sortcode", parentSortCode + "!" + sortCode);
                        structDy.set("structlongnumber", structLongNumber);
                        // Level is the count of path segments, so "A!B!C" gives 3.
                        structDy.set("level", structLongNumber.split("!").length);
                        structDy.set("parentorg", parentOrgId);
                        currentStructList.add(structDy);
                        // The next slice begins the day after this parent slice ends, which keeps
                        // the child's slices contiguous and non-overlapping.
                        lastStartDate = new DateTime(parentEndDate).plusDays(1).toDate();
                        lastEndDate = parentEndDate;
                    }
                }
                // Storing the list under the org id lets later nodes and deferred children use
                // this org as their parent.
                allStructMap.put(orgId, currentStructList);
            } else {
                //父组织没有结构记录
                //parentStructList=null 但parentId不为0
                if (parentOrgId != null && parentOrgId != 0L) {
                    List<DynamicObject> childStructDys = tempChildListMap.get(parentOrgId);
                    if (childStructDys == null) {
                        childStructDys = Lists.newArrayListWithExpectedSize(orgDyMap.size());
                    }
                    newStructDy.set("startdate", currentStartDate);
                    newStructDy.set("enddate", AdaptHisUtil.getDate2999(null));
                    newStructDy.set("structlongnumber", structNumber);
                    newStructDy.set("sortcode", sortCode);
                    childStructDys.add(newStructDy);
                    tempChildListMap.put(parentOrgId, childStructDys);

                } else {//处理父组织是顶层组织
                    // The parent id is null or 0, so this org becomes a root. It gets one
                    // open-ended record, and its level is the segment count of its own number.
                    List<DynamicObject> currentStructList = Lists.newArrayListWithExpectedSize(1);
                    newStructDy.set("startdate", currentStartDate);
                    newStructDy.set("enddate", AdaptHisUtil.getDate2999(null));
                    newStructDy.set("sortcode", sortCode);
                    newStructDy.set("structlongnumber", structNumber);
                    newStructDy.set("level", structNumber.split("!").length);
                    newStructDy.set("parentorg", parentOrgId);
                    // This overrides the isroot value copied from the org, and the record is
                    // marked non-leaf whether or not children follow.
                    newStructDy.set("isroot", true);
                    newStructDy.set("isleaf", "0");
                    currentStructList.add(newStructDy);
                    allStructMap.put(orgId, currentStructList);
                }
            }
            //将 可以处理的有 parent结构记录的子结构记录，转化为父结构记录组，
            // 如果出现孙记录 也可以被转换为 子记录的父记录被 后面的循环处理
            buildChildStructDys(orgId, tempChildListMap, allStructMap);
        }
        //删除已有结构记录的中间项
        for (Long parentOrgId : dbParentIds) {
            // Removing the loaded parents' lists leaves only the records generated in this call.
            allStructMap.remove(parentOrgId);
        }
        //转化为list
        for (List<DynamicObject> structDyList : allStructMap.values()) {
            returnAddStructList.addAll(structDyList);
        }
        //按开始时间排序
        returnAddStructList.sort(START_DATE_SORT);
        // The result is re-sorted because collecting by map value loses start-date order across
        // orgs.
        return returnAddStructList.toArray(new DynamicObject[0]);
    }

    /**
     * 将 可以处理的有 parent结构记录的子结构记录，转化为父结构记录组，
     * 然后翻译为 结构记录，以及以它为父结构记录的子记录
     *
     * @param parentOrgId      父组织ID
     * @param tempChildListMap 待处理的子结构记录
     * @param allStructMap     已生成的结构记录
     */
    private static void buildChildStructDys(long parentOrgId, Map<Long, List<DynamicObject>> tempChildListMap, Map<Long, List<DynamicObject>> allStructMap) {
        //父组织与子组织是递归关系
        List<DynamicObject> childStructDys = tempChildListMap.get(parentOrgId);
        // Nothing is waiting on this org.
        if (childStructDys == null) {
            return;
        }
        List<DynamicObject> parentStructDyList = allStructMap.get(parentOrgId);
        // The parent has no records yet, so its queued children stay in tempChildListMap for a
        // later call.
        if (parentStructDyList == null) {
            return;
        }

        // After every queued child and its descendants are built, the queue entry for this parent
        // is removed, so they are not processed twice.
        for (DynamicObject childStructDy : childStructDys) {
            // Reads the child's org id through PropertyGetUtils from the adminorg set on the
            // placeholder.
            long orgId = PropertyGetUtils.getDyBdPropId(childStructDy, "adminorg");
            Date currentStartDate = childStructDy.getDate("startdate");
            // At this point structlongnumber holds just the child's own number, set when it was
            // deferred.
            String structNumber = childStructDy.getString("structlongnumber");
            String sortCode = childStructDy.getString("sortcode");
            List<DynamicObject> currentStructList = Lists.newArrayListWithExpectedSize(parentStructDyList.size() + 1);
            Date lastStartDate = currentStartDate;
            Date lastEndDate = null;
            for (DynamicObject parentStructDy : parentStructDyList) {
                Date parentStartDate = parentStructDy.getDate("startdate");
                Date parentEndDate = parentStructDy.getDate("enddate");
                // Both checks here compare the child's original start date rather than
                // lastStartDate. The lastEndDate gate still limits the gap record to one. A
                // parent record that receives a child slice gets isleaf "0".
                if (currentStartDate.before(parentStartDate) && lastEndDate == null) {
                    DynamicObject structDy = STRUCT_HELPER.generateEmptyDynamicObject();
                    HRDynamicObjectUtils.copy(childStructDy, structDy);
                    structDy.set("startdate", lastStartDate);
                    Date endDate = new DateTime(parentStartDate).minusDays(1).toDate();
                    structDy.set("enddate", endDate);
                    structDy.set("level", 1);
                    currentStructList.add(structDy);
                    lastStartDate = parentStartDate;
                    lastEndDate = endDate;
                }
                // A slice is made for every parent record that ends on or after the child's
                // original start. Each slice starts at lastStartDate and ends with its parent
                // record.
                if (!currentStartDate.after(parentEndDate)) {
                    String parentStructLongNumber = parentStructDy.getString("structlongnumber");
                    String structLongNumber = parentStructLongNumber + "!" + structNumber;
                    String parentSortCode = parentStructDy.getString("sortcode");
                    parentStructDy.set("isleaf", "0");
                    DynamicObject structDy = STRUCT_HELPER.generateEmptyDynamicObject();
                    HRDynamicObjectUtils.copy(childStructDy, structDy);
                    structDy.set("startdate", lastStartDate);
                    structDy.set("enddate", parentEndDate);
                    structDy.set("structlongnumber", structLongNumber);
                    structDy.set("sortcode", parentSortCode + "!" + sortCode);
                    structDy.set("level", structLongNumber.split("!").length);
                    structDy.set("parentorg", parentOrgId);
                    lastStartDate = new DateTime(parentEndDate).plusDays(1).toDate();
                    lastEndDate = parentEndDate;
                    currentStructList.add(structDy);
                }
            }
            // The list is stored under the child's id so the recursive call can slice
            // grandchildren against it.
            allStructMap.put(orgId, currentStructList);
            //子组织 的子组织
            buildChildStructDys(orgId, tempChildListMap, allStructMap);
        }
        //清空分配给子组织
        tempChildListMap.remove(parentOrgId);
    }

    /**
     * 获取rootOrg下 所有子孙组织 的结构基础信息，并转化为<orgId,List<structDy>>
     *
     * @param rootDy
     * @param structProjectId
     * @return
     */
    public static Map<Long, List<DynamicObject>> getRootAllChildStructGroupByMap(DynamicObject rootDy, Long structProjectId) {
        // A null root yields an empty map.
        if (rootDy == null) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        long otClassifyId = PropertyGetUtils.getDyBdPropId(rootDy, "otclassify");
        QFilter rootQFilter = QFilter.of("1 = 1");
        if (otClassifyId != 0) {
            rootQFilter.and(new QFilter("otclassify", "=", otClassifyId));
        }
        String structNumber = rootDy.getString("structnumber");
        // The like pattern matches the root's number anywhere in a long number, so the root's own
        // records are included along with its descendants' records.
        QFilter parentStructLongNumberQFilter = new QFilter("structlongnumber", "like", "%" + structNumber + "%");
        if (otClassifyId != 0) {
            parentStructLongNumberQFilter.and(new QFilter("otclassify", "=", otClassifyId));
        }
        // Only the long-number filter, with its optional otclassify condition, is sent to the
        // repository together with the project id.
        DynamicObject[] structDys = OrgStructRepository.getInstance().queryNoTimeStructDys(structProjectId, parentStructLongNumberQFilter);
        // Groups by org id. Within each group, records stay in the order the query returned them.
        return Arrays.stream(structDys).collect(Collectors.groupingBy(dy -> dy.getLong("adminorg_id")));
    }

    /**
     * 获取组织结构指定的组织下，所有组织的ID
     *
     * @param orgDys
     * @param structProjectId
     * @return
     */
    public static Set<Long> getAllChildOrgIds(List<DynamicObject> orgDys, Long structProjectId) {
        // Null or empty input returns an empty set without querying.
        if (orgDys == null || orgDys.isEmpty()) {
            return Sets.newHashSetWithExpectedSize(0);
        }
        // The base condition is always false, so the OR chain matches only long numbers that
        // contain one of the given numbers.
        QFilter parentStructLongNumberQFilter = QFilter.of("1 != 1");
        Set<String> structNumberSet = Sets.newHashSetWithExpectedSize(orgDys.size());
        // The set removes duplicates, so orgs that share a structnumber add only one like
        // condition.
        for (DynamicObject orgDy : orgDys) {
            structNumberSet.add(orgDy.getString("structnumber"));
        }
        for (String structNumber : structNumberSet) {
            parentStructLongNumberQFilter.or(new QFilter("structlongnumber", "like", "%" + structNumber + "%"));
        }
        DynamicObject[] structDys = OrgStructRepository.getInstance().queryNoTimeStructDys(structProjectId, parentStructLongNumberQFilter);
        Set<Long> allChildOrgIds = Sets.newHashSetWithExpectedSize(structDys.length);
        for (DynamicObject structDy : structDys) {
            // The result includes the given orgs themselves, because their own long numbers
            // contain their numbers.
            allChildOrgIds.add(structDy.getLong("adminorg_id"));
        }
        return allChildOrgIds;
    }

    /**
     * Copies classification, audit fields and initdatasource from the org, and defaults isroot to
     * false. Callers must set dates, path fields, index and links themselves.
     */
    private static DynamicObject genEmptyStructDyByOrg(DynamicObject orgDy) {
        DynamicObject structDy = STRUCT_HELPER.generateEmptyDynamicObject();
        structDy.set("otclassify", orgDy.get("otclassify"));
        structDy.set("creator", orgDy.get("creator"));
        structDy.set("createtime", orgDy.get("createtime"));
        structDy.set("modifier", orgDy.get("modifier"));
        structDy.set("modifytime", orgDy.get("modifytime"));
        structDy.set("initdatasource", orgDy.get("initdatasource"));
        structDy.set("isroot", Boolean.FALSE);
        return structDy;
    }

    /**
     * Returns one OrgTreeNode per org in the root's subtree. If a new parent is given and has
     * records, a node for that parent is added too. The result is meant for
     * buildStructDysByStructNode with that same parent id.
     */
    public static Map<Long, OrgTreeNode> buildStructNodeMapByRootId(final Long rootNewParentOrgId, final DynamicObject rootDy, Long structProjectId) {
        if (rootDy == null) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        //1.按组织分组的结构记录
        Map<Long, List<DynamicObject>> structGroupByMap = OrgStructHelper.getRootAllChildStructGroupByMap(rootDy, structProjectId);
        LOG.info("buildStructTreeModelByRootId_getRootAllChildStructMap_orgStructIds_{}", structGroupByMap.keySet());
        Map<Long, OrgTreeNode> structMap = Maps.newHashMapWithExpectedSize(structGroupByMap.size());
        for (Map.Entry<Long, List<DynamicObject>> structEntry : structGroupByMap.entrySet()) {
            //一个行政组织结构，关联的多个结构记录 的树节点
            structMap.put(structEntry.getKey(), new OrgTreeNode(structEntry.getKey(), structProjectId, structEntry.getValue()));
        }
        //把 根的新父组织的结构记录 作为树节点加入
        if (rootNewParentOrgId != null && rootNewParentOrgId != 0L) {
            long otClassifyId = PropertyGetUtils.getDyBdPropId(rootDy, "otclassify");
            // This filter collects the optional otclassify condition and the new parent's org id
            // before the query.
            QFilter rootQFilter = QFilter.of("1 = 1");
            if (otClassifyId != 0) {
                rootQFilter.and(new QFilter("otclassify", "=", otClassifyId));
            }
            rootQFilter.and(new QFilter("adminorg", "=", rootNewParentOrgId));
            DynamicObject[] rootParentStructDys = OrgStructRepository.getInstance().queryNoTimeStructDys(structProjectId, rootQFilter);
            if (rootParentStructDys != null && rootParentStructDys.length > 0) {
                structMap.put(rootNewParentOrgId, new OrgTreeNode(rootNewParentOrgId, structProjectId, Lists.newArrayList(rootParentStructDys)));
            }
        }

        return structMap;
    }

    /**
     * 根据 <orgId,结构树节点> 生成新的结构记录
     *
     * @param rootParentOrgId   根的父组织
     * @param currentOrg        当前根组织
     * @param nodeMap           <OrgId,结构树节点>
     * @param changeDyStartDate 是否按父结构区间调整开始日期
     * @return 新的结构记录
     */
    public static List<DynamicObject> buildStructDysByStructNode(final long rootParentOrgId, DynamicObject currentOrg, Map<Long, OrgTreeNode> nodeMap, boolean changeDyStartDate) {
        // Keys in nodeMap are org ids, and currentOrg's boid marks which node is the subtree root.
        // Every record produced here starts no earlier than currentOrg's bsed.
        if (currentOrg == null) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        long currentOrgId = currentOrg.getLong("boid");
        Date startDate = currentOrg.getDate("bsed");
        List<DynamicObject> structDys = Lists.newArrayListWithExpectedSize(10);
        for (Map.Entry<Long, OrgTreeNode> orgTreeNodeEntry : nodeMap.entrySet()) {
            long orgId = orgTreeNodeEntry.getKey();
            //根的父组织结构记录只作为属性，跳过
            if (rootParentOrgId == orgId) {
                continue;
            }
            OrgTreeNode orgTreeNode = orgTreeNodeEntry.getValue();
            List<DynamicObject> hisStructDys = orgTreeNode.getStructDys();
            for (DynamicObject hisStructDy : hisStructDys) {

                // Each historical record gets a fresh path list. The list starts with its own org,
                // so a chain that loops back to it is detected.
                List<Long> childOrgIds = Lists.newArrayListWithExpectedSize(nodeMap.size());
                long parentOrgId = hisStructDy.getLong("parentorg.id");
                //记录递归路径上的组织，防止环
                childOrgIds.add(orgId);
                Date structEndDate = hisStructDy.getDate("enddate");
                //结构在开始日期前已结束，跳过
                if (startDate.after(structEndDate)) {
                    continue;
                }
                //根组织的父组织 变为分配的父节点业务主键
                if (orgId == currentOrgId) {
                    // For the subtree root, the new parent replaces the stored parent, and its
                    // index comes from currentOrg.
                    parentOrgId = rootParentOrgId;
                }

                String structNumber = hisStructDy.getString("adminorg.structnumber");
                int index = hisStructDy.getInt("index");
                //根
                if (orgId == currentOrgId) {
                    //根的index取自当前组织
                    index = currentOrg.getInt("index");
                }
                String sortCode = AdminOrgHisServiceHelper.fillIndexWithZero(String.valueOf(index));
                Date structStartDate = hisStructDy.getDate("startdate");

                // The start is clamped to the effective date. For example, a record from
                // 2019-01-01 with bsed 2020-06-01 is treated as starting on 2020-06-01.
                if (structStartDate.before(startDate)) {
                    structStartDate = startDate;
                }
                //当前组织作为根不会在下面再出现，禁止子等于父的情况，防止栈溢出
                List<OrgStructBo> parentPropertyBos = getNewHisTreeProperty(parentOrgId, childOrgIds, structStartDate, nodeMap, currentOrg, rootParentOrgId);
                if (parentPropertyBos == null || parentPropertyBos.isEmpty()) {
                    continue;
                }
                // Parent properties are processed in start-date order, so the new records come out
                // in that order for each historical record.
                parentPropertyBos.sort(Comparator.comparing(OrgStructBo::getStructStartDate));
                for (OrgStructBo parentPropertyBo : parentPropertyBos) {
                    Date parentPropertyBoStructStartDate = parentPropertyBo.getStructStartDate();
                    Date parentPropertyBoStructEndDate = parentPropertyBo.getStructEndDate();
                    //如果 子的结束比父的开始早 或 则子的开始比父的结束晚 跳过该父结构
                    if (structEndDate.before(parentPropertyBoStructStartDate) || structStartDate.after(parentPropertyBoStructEndDate)) {
                        continue;
                    }
                    // Audit fields are copied from currentOrg for every rebuilt record, including
                    // descendants' records.
                    DynamicObject newStructDy = genEmptyStructDyByOrg(currentOrg);
                    // Worked example: clamped start 2020-06-01 and parent property starting
                    // 2021-01-01. With the flag the start becomes 2021-01-01. Without it, the
                    // clamped start 2020-06-01 is kept.
                    if (changeDyStartDate) {
                        //时间起点以边界点为主
                        if (structStartDate.before(parentPropertyBoStructStartDate)) {
                            newStructDy.set("startdate", parentPropertyBoStructStartDate);
                        } else {
                            newStructDy.set("startdate", structStartDate);
                        }
                    } else {
                        newStructDy.set("startdate", structStartDate);
                    }
                    // The end date comes from the historical record and is not clipped to the
                    // parent property's end.
                    newStructDy.set("enddate", structEndDate);
                    newStructDy.set("adminorg", orgTreeNodeEntry.getKey());
                    newStructDy.set("parentorg", parentOrgId);
                    String structLongNumber = structNumber;
                    // The top-level exit property has no long number or sort code, so a root's
                    // records keep only their own number and sort code.
                    if (HRStringUtils.isNotEmpty(parentPropertyBo.getStructLongNumber())) {
                        structLongNumber = parentPropertyBo.getStructLongNumber() + "!" + structLongNumber;
                    }
                    String structSortCode = sortCode;
                    if (HRStringUtils.isNotEmpty(parentPropertyBo.getSortCode())) {
                        structSortCode = parentPropertyBo.getSortCode() + "!" + structSortCode;
                    }

                    newStructDy.set("index", index);
                    newStructDy.set("sortcode", structSortCode);
                    newStructDy.set("structlongnumber", structLongNumber);
                    newStructDy.set("level", newStructDy.getString("structlongnumber").split("!").length);
                    //上一级结构只可能是同一套
                    newStructDy.set("structproject", hisStructDy.get("structproject.id"));
                    // Only records whose resolved parent is 0 are flagged as roots.
                    if (parentOrgId == 0L) {
                        newStructDy.set("isroot", Boolean.TRUE);
                    }
                    structDys.add(newStructDy);
                }//end for parent

            }
        }

        return structDys;
    }

    /**
     * 递归获取父结构的长编码，sortcode，时间区间
     *
     * @param parentOrgId     寻找的父
     * @param childOrgIds     递归路径上的子组织，防止环
     * @param structStartDate 子结构的开始时间
     * @param nodeMap         所有结构的树节点
     * @param rootOrg         根组织的 完整数据
     * @param rootParentOrgId 根的父组织
     * @return 父结构属性
     */
    private static List<OrgStructBo> getNewHisTreeProperty(Long parentOrgId, List<Long> childOrgIds, Date structStartDate, Map<Long, OrgTreeNode> nodeMap, DynamicObject rootOrg, Long rootParentOrgId) {
        //父组织已在递归路径中，说明有环
        if (parentOrgId != null && childOrgIds.contains(parentOrgId)) {
            // A parent already on the path means a loop. The empty result makes the caller skip
            // this record.
            LOG.error("getNewHisTreeProperty_currentOrgId_contains_parentOrgId,structStartDate={},parentOrgId={},childOrgIds={}", structStartDate, parentOrgId, childOrgIds);
            return Lists.newArrayListWithExpectedSize(0);
        }
        long rootOrgId = rootOrg.getLong("boid");
        // The subtree root is matched by boid, so its stored index and parent are swapped for
        // currentOrg's index and the new parent further down.
        boolean isRoot = Objects.equals(parentOrgId, rootOrgId);
        OrgTreeNode parentOrgNode = nodeMap.get(parentOrgId);
        // A parent that has no node in the map either ends the chain at the top or cuts it off.
        if (parentOrgNode == null) {
            //root 的 父节点 会为空，这是顶点递归出口
            if (parentOrgId == null || parentOrgId == 0L) {
                // This is the top-level exit. The property has no path and spans structStartDate
                // to the 2999 date, so the callers' overlap test accepts any record that is still
                // open then.
                OrgStructBo propertyBo = new OrgStructBo();
                propertyBo.setStructStartDate(structStartDate);
                propertyBo.setStructEndDate(AdaptHisUtil.getDate2999(null));
                return Lists.newArrayList(propertyBo);
            } else {
                // A non-zero parent outside the map gives no properties, so records under it
                // produce nothing.
                return Lists.newArrayListWithExpectedSize(0);
            }

        } else {
            List<DynamicObject> structDys = parentOrgNode.getStructDys();
            //根的父组织 对所有的父记录 return
            if (Objects.equals(parentOrgId, rootParentOrgId)) {
                //没有父记录
                if (structDys == null || structDys.isEmpty()) {
                    return Lists.newArrayListWithExpectedSize(0);
                }
                List<OrgStructBo> propertyBoList = Lists.newArrayListWithExpectedSize(structDys.size());
                // At the new parent, every record still open on or after structStartDate becomes
                // its own property with that record's path and range. The caller then makes one
                // record per overlapping parent record.
                for (DynamicObject structDy : structDys) {
                    Date rootStartDate = structDy.getDate("startdate");
                    Date rootEndDate = structDy.getDate("enddate");
                    //结束日期在子结构开始之前 跳过
                    if (rootEndDate.before(structStartDate)) {
                        continue;
                    }
                    OrgStructBo propertyBo = new OrgStructBo();
                    propertyBo.setSortCode(structDy.getString("sortcode"));
                    propertyBo.setStructLongNumber(structDy.getString("structlongnumber"));
                    propertyBo.setStructStartDate(rootStartDate);
                    propertyBo.setStructEndDate(rootEndDate);
                    propertyBoList.add(propertyBo);
                }
                return propertyBoList;
            }

            // Below the new parent, only the first of the parent's records that covers
            // structStartDate is used. The returned properties therefore carry the date ranges
            // found higher up the chain.
            for (DynamicObject structDy : structDys) {
                long newCurrentOrgId = structDy.getLong("adminorg.id");
                Date parentStructStartDate = structDy.getDate("startdate");
                Date parentStructEndDate = structDy.getDate("enddate");
                //以第一个包括子结构开始时间的记录 为本次结构
                if (!structStartDate.before(parentStructStartDate) && !structStartDate.after(parentStructEndDate)) {
                    String structLongNumber = structDy.getString("adminorg.structnumber");
                    int index = structDy.getInt("index");
                    long newParentOrgId = structDy.getLong("parentorg.id");
                    // When the parent is the subtree root, its index and parent come from rootOrg
                    // and the new parent rather than from its stored record.
                    if (isRoot) {
                        //根组织取当前组织的序号和分配的父组织
                        index = rootOrg.getInt("index");
                        newParentOrgId = rootParentOrgId;
                    }
                    String sortCode = AdminOrgHisServiceHelper.fillIndexWithZero(String.valueOf(index));
                    // The path list is shared by the whole recursion and only grows, so every
                    // ancestor visited is checked for loops.
                    childOrgIds.add(newCurrentOrgId);
                    //针对 树上找到的 当前结构
                    List<OrgStructBo> parentProperties = getNewHisTreeProperty(newParentOrgId, childOrgIds,
                            structStartDate, nodeMap, rootOrg, rootParentOrgId);
                    // Worked example: the new parent's property has "A!R" and this parent's number
                    // is "X", so the property becomes "A!R!X". The caller then appends the child's
                    // number to get "A!R!X!C". Sort codes are built the same way.
                    for (OrgStructBo parentProperty : parentProperties) {
                        String propertyLongNumber = structLongNumber;
                        String parentStructLongNumber = parentProperty.getStructLongNumber();
                        if (HRStringUtils.isNotEmpty(parentStructLongNumber)) {
                            propertyLongNumber = parentStructLongNumber + "!" + propertyLongNumber;
                        }
                        String propertySortCode = sortCode;
                        String parentPropertySortCode = parentProperty.getSortCode();
                        if (HRStringUtils.isNotEmpty(parentPropertySortCode)) {
                            propertySortCode = parentPropertySortCode + "!" + propertySortCode;
                        }
                        parentProperty.setStructLongNumber(propertyLongNumber);
                        parentProperty.setSortCode(propertySortCode);
                    }
                    return parentProperties;
                }
            }
            // No record of the parent covers the start date, so the child gets nothing.
            return Lists.newArrayListWithExpectedSize(0);

        }//end 获取结构节点
    }

    /**
     * 查询组织所在分支中所有节点的结构记录，按 结构方案ID_结构编码 分组
     *
     * @param structProjectIds      结构方案ID
     * @param boIds                 组织业务ID
     * @param startDate             开始日期
     * @param structNumberToBoIdMap 结构编码到业务ID的映射，由本方法填充
     * @return key为 结构方案ID_结构编码 的结构记录
     */
    public static Map<String, List<DynamicObject>> getAllStructNumberMap(Collection<Long> structProjectIds, Collection<Long> boIds, Date startDate, Map<String, Long> structNumberToBoIdMap) {
        //获取分支中所有节点 的结构长编号
        QFilter filter = QFilter.of("1 = 1");
        // This end-date filter is used in both queries, so only records still open on or after
        // startDate are read.
        QFilter endDateFilter = new QFilter("enddate", ">=", startDate);
        QFilter boIdFilter = new QFilter("adminorg.id", "in", boIds);
        filter = filter.and(endDateFilter).and(boIdFilter);
        // The first query finds the given orgs' own records, whose long numbers list every
        // ancestor on their branch.
        DynamicObject[] structDys = OrgStructRepository.getInstance().queryNoTimeStructDys(structProjectIds, filter);
        Set<String> structNumbers = Sets.newHashSetWithExpectedSize(structDys.length * 15);
        for (DynamicObject structDy : structDys) {
            String structLongNumber = structDy.getString("structlongnumber");
            // Every segment is collected, so the set holds the structnumbers of all ancestors plus
            // the orgs themselves.
            String[] numbers = structLongNumber.split("!");
            structNumbers.addAll(Arrays.asList(numbers));
        }
        //查询分支中所有节点的结构记录
        QFilter filterStart = QFilter.of("1 = 1");
        filterStart = filterStart.and(endDateFilter);
        QFilter structNumberFilter = new QFilter("adminorg.structnumber", "in", structNumbers);
        filterStart.and(structNumberFilter);
        // The second query loads the records of every org named in any collected path.
        DynamicObject[] allStructDys = OrgStructRepository.getInstance().queryNoTimeStructDys(structProjectIds, filterStart);
        //key(结构方案ID_结构编码) <结构记录1 结构记录2>
        Map<String, List<DynamicObject>> structDyMap = Maps.newHashMapWithExpectedSize(structNumbers.size() * structProjectIds.size());
        for (DynamicObject structDy : allStructDys) {
            long structProjectId = structDy.getLong("structproject.id");
            long boId = structDy.getLong("adminorg.boid");
            String structNumber = structDy.getString("adminorg.structnumber");
            // Keys look like projectId + "_" + structNumber. structNumberToBoIdMap must be
            // mutable, and when several records share a structnumber, the last record read sets
            // its boid.
            List<DynamicObject> structDyList = structDyMap.computeIfAbsent(structProjectId + "_" + structNumber, key -> Lists.newArrayListWithExpectedSize(allStructDys.length));
            structDyList.add(structDy);
            //结构编号寻找 业务主键
            structNumberToBoIdMap.put(structNumber, boId);
        }
        return structDyMap;
    }

}
