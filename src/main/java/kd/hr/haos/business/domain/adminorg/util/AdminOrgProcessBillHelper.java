/*
 * Collects data from organization change bills in status B or D for validation: planned child org
 * names grouped by parent, one check DTO per bill entry, structure rows with derived long numbers,
 * and cooperation links. It also detects cycles in a graph of org-to-coop links. The entry loaders
 * share a per-call map keyed by org id, so a merge or split entry can reuse fields from an earlier
 * non-merge/split entry for the same org; row order therefore matters. The loader pipeline exists
 * twice with identical row handling, once for the module's OrgBatchCheckDto and once for the
 * kd.sdk type. containsCycle walks a map from org id to CycleOrgBean links that the caller
 * supplies; assembleCurrentCycleOrg, queryCoopOrgCollNotIncludeSubordination and
 * queryBillOrgCoopList produce such beans.
 */
package kd.hr.haos.business.domain.adminorg.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.models.CycleOrgBean;
import kd.hr.haos.business.domain.adminorg.models.OrgBatchCheckDto;
import kd.hr.haos.business.domain.adminorg.models.OrgBatchNameDto;
import kd.hr.haos.business.domain.adminorg.models.OrgBatchStructDto;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgTeamCoopRelRepository;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * @Description 行政组织变更单校验帮助类
 */
public class AdminOrgProcessBillHelper {

    /**
     * 查询状态为B、D的行政组织变更单，按上级组织boid构建下级行政组织名称Map对象
     * @param parentOrgSet 上级组织boid集合
     * @return 对应的行政组织名称KeySet
     */
    public static Map<Long, List<OrgBatchNameDto>> queryBillOrgNameKeySet(Set<Long> parentOrgSet) {
        // 获取状态为B、D的变更单主键,用于分录的billId条件
        HRBaseServiceHelper orgBathcChgBillServiceHelper = new HRBaseServiceHelper("homs_orgbatchchgbill");
        // Only headers in status B or D qualify; their ids then restrict the entry query below.
        QFilter billFilter = new QFilter("billstatus", "in", Arrays.asList("B", "D"));
        DynamicObjectCollection chgBillOriginalCollection = orgBathcChgBillServiceHelper.queryOriginalCollection("id,billno", new QFilter[]{ billFilter });
        // The same collection also feeds the id-to-number map below. Collectors.toMap there throws
        // IllegalStateException if two rows share an id, and NullPointerException for a null
        // billno.
        List<Long> billIdList = chgBillOriginalCollection.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
        // 获取单据ID对对应单据编号的Map对象
        Map<Long, String> billIdToBillNo = chgBillOriginalCollection.stream().collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("billno")));
        // 根据行政组织分录查询行政组织变更单中的行政组织分录
        HRBaseServiceHelper orgBatchEntityHelper = new HRBaseServiceHelper("homs_batchorgentity");
        QFilter billIdFilter = new QFilter("billid", "in", billIdList);
        // An entry must belong to a qualifying bill and have a parent whose boid is in
        // parentOrgSet; queryOrgNameMap groups by that same parentorg.boid.
        billIdFilter.and(new QFilter("parentorg.boid", "in", parentOrgSet));
        // Keys of the result are parent boids. A parent with no matching entry is absent from the
        // map rather than mapped to an empty list.
        return queryOrgNameMap(orgBatchEntityHelper, new QFilter[]{ billIdFilter }, billIdToBillNo);
    }

    /**
     * 根据行政组织分录查询下级行政组织名称，构建Map<上级组织boid, List<下级行政组织分录>>
     * @param orgHelper 行政组织分录帮助类
     * @param qFilters 过滤条件
     * @param billIdToBillNo 单据ID对对应单据编号的Map对象
     * @return 对应的行政组织名称KeySet
     */
    private static Map<Long, List<OrgBatchNameDto>> queryOrgNameMap(HRBaseServiceHelper orgHelper, QFilter[] qFilters, Map<Long, String> billIdToBillNo) {
        Map<Long, List<OrgBatchNameDto>> orgNameKeyMap = new HashMap<>(10);
        DynamicObject[] orgArr = orgHelper.loadDynamicObjectArray(qFilters);
        for (DynamicObject dynamicObject : orgArr) {
            // 构建上级组织作为key的Map
            long parentId = dynamicObject.getLong("parentorg.boid");
            // On the first row for a parent, the new list is stored by the put; later rows
            // re-store the same list. Example: entries A and B under parent 7 and C under 9 give
            // {7:[A,B], 9:[C]}, in load order.
            List<OrgBatchNameDto> orDefaultList = orgNameKeyMap.getOrDefault(parentId, new ArrayList<>());
            orDefaultList.add(buildDto(dynamicObject, billIdToBillNo));
            orgNameKeyMap.put(parentId, orDefaultList);
        }
        return orgNameKeyMap;
    }

    /**
     * @param dynamicObject 行政组织分录下级行政组织
     * @param billIdToBillNo 单据ID对对应单据编号的Map对象
     * @return 名称实体包装
     */
    private static OrgBatchNameDto buildDto(DynamicObject dynamicObject, Map<Long, String> billIdToBillNo) {
        // The bill number comes from the id map built by the caller; because the entry filter
        // limits billid to that map's keys, each loaded entry finds its number.
        OrgBatchNameDto nameDto = new OrgBatchNameDto();
        // 单据编号
        nameDto.setBillNo(billIdToBillNo.get(dynamicObject.getLong("billid")));
        // 行政组织主键
        nameDto.setAdminOrgId(dynamicObject.getLong("adminorg.id"));
        // 行政组织boid
        nameDto.setAdminOrgBoId(dynamicObject.getLong("adminorg.boid"));
        // 行政组织名称
        nameDto.setName(dynamicObject.getLocaleString("name"));
        return nameDto;
    }

    /**
     * 判断指定节点是否有环
     * @param checkOrg 当前节点
     * @param orgIdNodesMap 节点连接信息
     * @param isTime 是否按时间校验
     * @return 成环路径，无环返回null
     */
    public static Deque<CycleOrgBean> containsCycle(CycleOrgBean checkOrg, Map<Long, List<CycleOrgBean>> orgIdNodesMap, boolean isTime) {
        // Each bean is a directed edge from orgId to coopOrgId, and orgIdNodesMap lists the edges
        // leaving each org. The walk is depth-first from checkOrg's target and looks for an edge
        // that leads back to checkOrg's orgId. With isTime, every step must also overlap in time
        // with the edge it continues from.
        Deque<CycleOrgBean> stack = new ArrayDeque<>();
        // 自己朝向自己
        if (checkOrg.getOrgId() != null && checkOrg.getCoopOrgId() != null && checkOrg.getOrgId().equals(checkOrg.getCoopOrgId())) {
            stack.push(checkOrg);
            return stack;
        }
        // 已访问节点
        Set<CycleOrgBean> recordSet = Sets.newHashSetWithExpectedSize(orgIdNodesMap.size() << 3);
        // 栈中保存当前路径
        stack.push(checkOrg);
        // Every edge that is reached is compared with this id, so checkOrg needs a non-null org id
        // once any edge is found.
        Long checkOrgId = checkOrg.getOrgId();
        boolean hasCycle = false;
        while (!hasCycle && !stack.isEmpty()) {
            CycleOrgBean current = stack.pop();
            Long coopId = current.getCoopOrgId();
            // 查询当前结点联通的所有节点
            List<CycleOrgBean> coopNodeList = orgIdNodesMap.getOrDefault(coopId, new ArrayList<>(48));
            for (CycleOrgBean coopOrg : coopNodeList) {
                // 只处理未访问过的节点
                boolean success = recordSet.add(coopOrg);
                if (success) {
                    // 时间存在交叉时，判断是否指回起始节点
                    if (isTimeOverlap(isTime, current, coopOrg)) {
                        // Example: start A→B, map B:[B→C], C:[C→A]. Popping A→B pushes A→B then
                        // B→C. Popping B→C finds C→A, whose target is A, so the cycle is found.
                        // The returned deque is B→C then A→B, with B→C carrying C→A's bill number.
                        if (checkOrgId.equals(coopOrg.getCoopOrgId()) && isTimeOverlap(isTime, checkOrg, coopOrg)) {
                            hasCycle = true;
                            // 存在当前路径
                            current.setBillNo(coopOrg.getBillNo());
                            stack.push(current);
                            break;
                        }
                        // current goes back under the child so it stays on the stack after the
                        // child is popped.
                        stack.push(current);
                        stack.push(coopOrg);
                    }
                }
            }
        }
        // Returns null when no cycle is found, including when the start's target has no outgoing
        // edges.
        return hasCycle ? stack : null;
    }

    /**
     * 判断两个定日期是否相交
     * @param isTime 是否按时间校验
     * @param checkOrg 当前节点
     * @param coopOrg 下级的新合作组织
     * @return 是否相交
     */
    public static boolean isTimeOverlap(boolean isTime, CycleOrgBean checkOrg, CycleOrgBean coopOrg) {
        // With isTime set, the two periods count as overlapping when they strictly interleave, or
        // when one starts on the same day the other ends. Example: days 1–10 against days 10–20
        // fails the strict test but matches on day 10. All four dates must be non-null in this
        // case.
        if (isTime) {
            return checkOrg.getBsed().before(coopOrg.getBsled()) && checkOrg.getBsled().after(coopOrg.getBsed())
                    || HRDateTimeUtils.dayEquals(checkOrg.getBsed(), coopOrg.getBsled())
                    || HRDateTimeUtils.dayEquals(checkOrg.getBsled(), coopOrg.getBsed());
        }
        // 默认开始、结束日期忽略
        return true;
    }

    /**
     * 查询状态为B、D的行政组织变更单分录
     * @return 变更单中的行政组织校验信息
     */
    public static List<OrgBatchCheckDto> queryBillOrgList() {
        // The query joins each entry (a) to its header (b), the org as it is now (c), the org of
        // the entry's new parent (g) and the change type (e). Only bills in status B or D are
        // read, and without an ORDER BY the rows arrive in the database's order.
        List<OrgBatchCheckDto> result = Lists.newArrayListWithExpectedSize(10);
        final StringBuilder sb = new StringBuilder();
        sb.append("select b.fid,b.fbillno,a.fentryid,b.feffdt,a.festablishmentdate,a.fnumber,a.fmergesplitstatus,a.fname,a.fadminorgid,a.fmodifytime,")
                .append("c.fboid,c.fname name,c.fnumber number,c.fadminorgtypeid orgtype,c.ftobedisableflag flag,c.fparentid parent,g.fboid parentBoId,")
                .append("a.fparentid,a.fadminorgtypeid,a.ftobedisableflag, a.fchangesceneid,a.fchangetypeid,e.fname changetypename,")
                .append("a.fbeforemergeorgid,a.faftermergeorgid,a.fbeforesplitorgid,a.faftersplitorgid ")
                .append("from t_homs_orgchgbillentry a ")
                .append("left join t_homs_orgchgbill b on b.fid = a.fid ")
                .append("left join t_haos_adminorg c on a.fadminorgid = c.fid ")
                .append("left join t_haos_adminorg g on g.fid = a.fparentid ")
                .append("left join t_haos_adminorg_a d on d.fid = c.fid ")
                .append("left join t_haos_orgchangetype e on e.fid = a.fchangetypeid ")
                .append("where b.fbillstatus in('B','D') ");
        Object[] queryParams = null;
        // Shared across rows and keyed by org id; only non-merge/split rows are put here, and
        // merge/split rows read from it.
        Map<Long, OrgBatchCheckDto> map = new HashMap<>();
        Date modifyTime = null;
        // try-with-resources closes the DataSet even if reading a row throws. The SQL has no
        // placeholders, so the parameter array stays null.
        try (final DataSet ds = HRDBUtil.queryDataSet("queryBillOrgList", new DBRoute("hr"), sb.toString(), queryParams)) {
            Row data;
            while (ds.hasNext()) {
                data = ds.next();
                if (modifyTime == null) {
                    modifyTime = data.getDate("fmodifytime");
                }
                // Bill, entry, change and date fields are filled the same way for every row before
                // the branch fills the org fields.
                OrgBatchCheckDto checkDto = getNewCheckDto(data);
                Long type = data.getLong("fchangetypeid");
                // A merge or split row copies org fields from an earlier non-merge/split row for
                // the same org if there is one, and otherwise from the org's current record. A
                // later row for the same org does not change DTOs already built.
                if (AdminOrgDetailConstants.CHANGE_TYPE_MERGE.equals(type) || AdminOrgDetailConstants.CHANGE_TYPE_SPLIT.equals(type)) {
                    // 合并分立：名称、停用标志等取原组织
                    setCheckDtoCommonFiled(map, checkDto, data);
                } else {
                    // 其他变更类型：取变更单分录上的字段
                    createChangeCheckDto(map, data, checkDto);
                }
                // Every row yields one DTO, so one org can appear several times in the result.
                result.add(checkDto);
            }
        }
        return result;
    }

    /**
     * 查询变更单中指定架构方案下的行政组织架构（不含合并、分立）
     * @param structProjectIds 架构方案ID集合
     * @return 组织变更单据中的行政组织架构
     */
    public static List<OrgBatchStructDto> queryBillOrgStructList(Collection<Long> structProjectIds) {
        // An empty collection returns an empty list without querying the database.
        if (CollectionUtils.isEmpty(structProjectIds)) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        List<OrgBatchStructDto> result = Lists.newArrayListWithExpectedSize(10);
        StringBuilder sb = new StringBuilder();
        // The join chain is header (a), entries (b), struct lines (c), the entry's org (d), the
        // struct parent org (e) and the parent's admin structure rows by boid in the struct line's
        // project (f). The project filter applies to f, so each struct line pairs only with the
        // parent's structure rows in its own project.
        sb.append("select a.fbillno billNo,")
                .append("b.fname name,")
                .append("b.fadminorgid adminOrgId,")
                .append("b.fchangetypeid changeTypeId,")
                .append("d.fboid adminOrgBoId,")
                .append("d.fstructnumber structNumber,")
                .append("c.fstructprojectid structProjectId,")
                .append("c.fstructparentorgid structParentOrgId,")
                .append("e.fboid structParentOrgBoId,")
                .append("f.fstructlongnumber parentStructLongNumber,")
                .append("f.fstartdate startDate, ")
                .append("f.fenddate endDate").append(" ")
                .append("from t_homs_orgchgbill a ")
                .append("left join t_homs_orgchgbillentry b on a.fid = b.fid ")
                .append("left join t_homs_orgchgbillstruct c on b.fentryid = c.fentryid ")
                .append("left join t_haos_adminorg d on b.fadminorgid = d.fid ")
                .append("left join t_haos_adminorg e on c.fstructparentorgid = e.fid ")
                .append("left join t_haos_adminstruct f on e.fboid = f.fadminorgid and f.fstructprojectid = c.fstructprojectid ")
                .append("where a.fbillstatus in ('B', 'D') ")
                .append("and f.fstructprojectid in (")
                .append(structProjectIds.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .append(")");
        // The ids are written into the SQL as decimal text, for example [1001, 1002] becomes "in
        // (1001,1002)", so no parameters are passed.
        try (final DataSet ds = HRDBUtil.queryDataSet("queryBillOrgStructList", new DBRoute("hr"), sb.toString(), null)) {
            Row data;
            while (ds.hasNext()) {
                data = ds.next();
                Long type = data.getLong("changeTypeId");
                if (AdminOrgDetailConstants.CHANGE_TYPE_MERGE.equals(type) || AdminOrgDetailConstants.CHANGE_TYPE_SPLIT.equals(type)) {
                    // 跳过合并、分立
                    continue;
                }
                OrgBatchStructDto structDto = new OrgBatchStructDto();
                structDto.setBillNo(data.getString("billNo"));
                structDto.setOrgName(data.getString("name"));
                structDto.setOrgId(data.getLong("adminOrgId"));
                structDto.setOrgBoId(data.getLong("adminOrgBoId"));
                structDto.setParentOrgId(data.getLong("structParentOrgId"));
                structDto.setParentOrgBoId(data.getLong("structParentOrgBoId"));
                // These start and end dates belong to the parent's structure row (f), not to the
                // changed org.
                structDto.setStartDate(data.getDate("startDate"));
                structDto.setEndDate(data.getDate("endDate"));
                // 设置方案id
                structDto.setStructProjectId(data.getLong("structProjectId"));
                // 设置组织结构number，当前org
                structDto.setStructNumber(data.getString("structNumber"));
                // 上级组织的longnumber，本组织的longnumber由其拼接自身number得到
                structDto.setParentStructLongNumber(data.getString("parentStructLongNumber"));
                // Example: parent long number "01!0102" and own number "010203" give
                // "01!0102!010203". A null part is written as the text null.
                structDto.setStructLongNumber(structDto.getParentStructLongNumber() + "!" + structDto.getStructNumber());
                result.add(structDto);
            }
        }
        return result;
    }

    /**
     * 合并、分立以外的变更类型处理
     */
    private static void createChangeCheckDto(Map<Long, OrgBatchCheckDto> map, Row data, OrgBatchCheckDto checkDto) {
        // 取变更单分录上的字段
        // 强制停用标志(取变更后)
        checkDto.setTobeDisableFlag(data.getBoolean("ftobedisableflag"));
        // Number, name, type and the new parent id come from the entry, so they are the values
        // after the change, unlike the merge/split branch.
        checkDto.setNumber(data.getString("fnumber"));
        checkDto.setName(data.getString("fname"));
        checkDto.setParentOrgId(data.getLong("fparentid"));
        // 行政组织当前的上级
        checkDto.setParentOrgBoId(data.getLong("parent"));
        // 变更后上级的boid
        checkDto.setAfterParentBoId(data.getLong("parentBoId"));
        checkDto.setOrgTypeId(data.getLong("fadminorgtypeid"));
        // This registers the DTO under its org id so that later merge/split rows for the same org
        // copy these fields. A later non-merge/split row for the same org replaces this one.
        map.put(checkDto.getOrgId(), checkDto);
        if (map.containsKey(checkDto.getOrgId())) {
            OrgBatchCheckDto existCheckDto = map.get(checkDto.getOrgId());
            existCheckDto.setTobeDisableFlag(checkDto.isTobeDisableFlag());
            existCheckDto.setNumber(checkDto.getNumber());
            existCheckDto.setName(checkDto.getName());
            existCheckDto.setParentOrgId(checkDto.getParentOrgId());
            existCheckDto.setParentOrgBoId(checkDto.getParentOrgBoId());
            existCheckDto.setOrgTypeId(checkDto.getOrgTypeId());
        }
    }

    // 合并、分立以外的变更类型处理
    private static void createChangeCheckDto(Map<Long, kd.sdk.hr.haos.common.dto.OrgBatchCheckDto> map, Row data, kd.sdk.hr.haos.common.dto.OrgBatchCheckDto checkDto) {
        // 取变更单分录上的字段
        // 强制停用标志(取变更后)
        checkDto.setTobeDisableFlag(data.getBoolean("ftobedisableflag"));
        // Same field mapping as the overload above, applied to the kd.sdk DTO built by
        // queryBillProcessOrgList.
        checkDto.setNumber(data.getString("fnumber"));
        checkDto.setName(data.getString("fname"));
        checkDto.setParentOrgId(data.getLong("fparentid"));
        // 行政组织当前的上级
        checkDto.setParentOrgBoId(data.getLong("parent"));
        // 变更后上级的boid
        checkDto.setAfterParentBoId(data.getLong("parentBoId"));
        checkDto.setOrgTypeId(data.getLong("fadminorgtypeid"));
        map.put(checkDto.getOrgId(), checkDto);
        if (map.containsKey(checkDto.getOrgId())) {
            kd.sdk.hr.haos.common.dto.OrgBatchCheckDto existCheckDto = map.get(checkDto.getOrgId());
            existCheckDto.setTobeDisableFlag(checkDto.isTobeDisableFlag());
            existCheckDto.setNumber(checkDto.getNumber());
            existCheckDto.setName(checkDto.getName());
            existCheckDto.setParentOrgId(checkDto.getParentOrgId());
            existCheckDto.setParentOrgBoId(checkDto.getParentOrgBoId());
            existCheckDto.setOrgTypeId(checkDto.getOrgTypeId());
        }
    }

    /**
     * 分立合并处理
     */
    private static void setCheckDtoCommonFiled(Map<Long, OrgBatchCheckDto> map, OrgBatchCheckDto checkDto, Row data) {
        // 已存在时沿用已有记录的字段
        if (map.containsKey(checkDto.getOrgId())) {
            // The earlier DTO for the org supplies the org fields. Bill, entry, change type and
            // date fields already set from this row are kept.
            OrgBatchCheckDto existCheckDto = map.get(checkDto.getOrgId());
            setFiledFromExistCheckDto(checkDto, existCheckDto);
        } else {
            // 否则取行政组织上的字段
            // 强制停用标志
            Boolean flag = data.getBoolean("flag");
            // A missing flag, as when the left join finds no current org row, is read as false.
            checkDto.setTobeDisableFlag(flag == null ? false : flag.booleanValue());
            checkDto.setNumber(data.getString("number"));
            checkDto.setName(data.getString("name"));
            // These values come from the org's current record (c) and the entry's new parent (g),
            // not from the entry's own name or number columns.
            checkDto.setParentOrgBoId(data.getLong("parent"));
            checkDto.setAfterParentBoId(data.getLong("parentBoId"));
            checkDto.setParentOrgId(data.getLong("fparentid"));
            checkDto.setOrgTypeId(data.getLong("orgtype"));
            checkDto.setOrgBoId(data.getLong("fboid"));
            checkDto.setEstablishmentDate(data.getDate("festablishmentdate"));
            checkDto.setEffectDate(data.getDate("feffdt"));
            // The raw value of the current org's name column is stored as well as its string form.
            checkDto.setOrgNameObj(data.get("name"));
        }
    }

    // 分立合并处理
    private static void setCheckDtoCommonFiled(Map<Long, kd.sdk.hr.haos.common.dto.OrgBatchCheckDto> map, kd.sdk.hr.haos.common.dto.OrgBatchCheckDto checkDto, Row data) {
        // 已存在时沿用已有记录的字段
        if (map.containsKey(checkDto.getOrgId())) {
            // Same branch as the overload above, for the kd.sdk DTO type.
            kd.sdk.hr.haos.common.dto.OrgBatchCheckDto existCheckDto = map.get(checkDto.getOrgId());
            setFiledFromExistCheckDto(checkDto, existCheckDto);
        } else {
            // 否则取行政组织上的字段
            // 强制停用标志
            Boolean flag = data.getBoolean("flag");
            checkDto.setTobeDisableFlag(flag == null ? false : flag.booleanValue());
            checkDto.setNumber(data.getString("number"));
            checkDto.setName(data.getString("name"));
            checkDto.setParentOrgBoId(data.getLong("parent"));
            checkDto.setAfterParentBoId(data.getLong("parentBoId"));
            checkDto.setParentOrgId(data.getLong("fparentid"));
            checkDto.setOrgTypeId(data.getLong("orgtype"));
            checkDto.setOrgBoId(data.getLong("fboid"));
            checkDto.setEstablishmentDate(data.getDate("festablishmentdate"));
            checkDto.setEffectDate(data.getDate("feffdt"));
            checkDto.setOrgNameObj(data.get("name"));
        }
    }

    /**
     * 从已有记录复制关键字段
     */
    private static void setFiledFromExistCheckDto(kd.sdk.hr.haos.common.dto.OrgBatchCheckDto checkDto, kd.sdk.hr.haos.common.dto.OrgBatchCheckDto existCheckDto) {
        // The copy includes orgId, orgBoId and adminOrgBoid, overwriting what getNewCheckSdkDto
        // set. Bill id and number, entry id, change type and scene, dates and afterParentBoId stay
        // those of the current row.
        checkDto.setTobeDisableFlag(existCheckDto.isTobeDisableFlag());
        checkDto.setNumber(existCheckDto.getNumber());
        checkDto.setName(existCheckDto.getName());
        checkDto.setParentOrgId(existCheckDto.getParentOrgId());
        checkDto.setParentOrgBoId(existCheckDto.getParentOrgBoId());
        checkDto.setOrgTypeId(existCheckDto.getOrgTypeId());
        checkDto.setOrgId(existCheckDto.getOrgId());
        checkDto.setOrgBoId(existCheckDto.getOrgBoId());
        checkDto.setAdminOrgBoid(existCheckDto.getAdminOrgBoid());
        checkDto.setOrgNameObj(existCheckDto.getOrgNameObj());
    }

    /**
     * Same field copy as above, for the module's own DTO type.
     */
    private static void setFiledFromExistCheckDto(OrgBatchCheckDto checkDto, OrgBatchCheckDto existCheckDto) {
        checkDto.setTobeDisableFlag(existCheckDto.isTobeDisableFlag());
        checkDto.setNumber(existCheckDto.getNumber());
        checkDto.setName(existCheckDto.getName());
        checkDto.setParentOrgId(existCheckDto.getParentOrgId());
        checkDto.setParentOrgBoId(existCheckDto.getParentOrgBoId());
        checkDto.setOrgTypeId(existCheckDto.getOrgTypeId());
        checkDto.setOrgId(existCheckDto.getOrgId());
        checkDto.setOrgBoId(existCheckDto.getOrgBoId());
        checkDto.setAdminOrgBoid(existCheckDto.getAdminOrgBoid());
        checkDto.setOrgNameObj(existCheckDto.getOrgNameObj());
    }

    // 前置字段赋值
    private static OrgBatchCheckDto getNewCheckDto(Row data) {
        // orgBoId and adminOrgBoid both take the current org's boid; they are null when the
        // entry's org has no row in t_haos_adminorg.
        OrgBatchCheckDto checkDto = new OrgBatchCheckDto();
        checkDto.setBillId(data.getLong("fid"));
        checkDto.setBillNo(data.getString("fbillno"));
        checkDto.setEntryId(data.getLong("fentryid"));
        checkDto.setChangeTypeId(data.getLong("fchangetypeid"));
        checkDto.setChangeSceneId(data.getLong("fchangesceneid"));
        checkDto.setOrgId(data.getLong("fadminorgid"));
        checkDto.setOrgBoId(data.getLong("fboid"));
        checkDto.setAdminOrgBoid(data.getLong("fboid"));
        checkDto.setEstablishmentDate(data.getDate("festablishmentdate"));
        checkDto.setAfterParentBoId(data.getLong("parentBoId"));
        // 生效日期
        checkDto.setEffectDate(data.getDate("feffdt"));
        checkDto.setChangeTypeName(data.getString("changetypename"));
        return checkDto;
    }

    // 前置字段赋值
    private static kd.sdk.hr.haos.common.dto.OrgBatchCheckDto getNewCheckSdkDto(Row data) {
        // Same mapping as getNewCheckDto, producing the kd.sdk DTO type.
        kd.sdk.hr.haos.common.dto.OrgBatchCheckDto checkDto = new kd.sdk.hr.haos.common.dto.OrgBatchCheckDto();
        checkDto.setBillId(data.getLong("fid"));
        checkDto.setBillNo(data.getString("fbillno"));
        checkDto.setEntryId(data.getLong("fentryid"));
        checkDto.setChangeTypeId(data.getLong("fchangetypeid"));
        checkDto.setChangeSceneId(data.getLong("fchangesceneid"));
        checkDto.setOrgId(data.getLong("fadminorgid"));
        checkDto.setOrgBoId(data.getLong("fboid"));
        checkDto.setAdminOrgBoid(data.getLong("fboid"));
        checkDto.setEstablishmentDate(data.getDate("festablishmentdate"));
        checkDto.setAfterParentBoId(data.getLong("parentBoId"));
        // 生效日期
        checkDto.setEffectDate(data.getDate("feffdt"));
        checkDto.setChangeTypeName(data.getString("changetypename"));
        return checkDto;
    }

    /**
     * 当前组织合作组织对象
     * @param orgId 行政组织ID
     * @param parentOrgId 上级组织ID
     * @param effectDate 生效时间
     * @return CycleOrgBean
     */
    public static CycleOrgBean assembleCurrentCycleOrg(Long orgId, Long parentOrgId, Date effectDate) {
        // Builds an edge from the org to its parent, so it can serve as a containsCycle start
        // edge.
        CycleOrgBean cycleOrg = new CycleOrgBean();
        cycleOrg.setOrgId(orgId);
        cycleOrg.setCoopOrgId(parentOrgId);
        cycleOrg.setBsed(effectDate);
        // The end date is the moment of the call, so with time checks the edge covers effectDate
        // up to now.
        Date bsled = new Date();
        cycleOrg.setBsled(bsled);
        return cycleOrg;
    }

    /**
     * 查询存在合作组织的行政组织集合（不包含从属）
     * @param effectDate 生效日期
     * @return 存在合作组织的行政组织集合
     */
    public static List<CycleOrgBean> queryCoopOrgCollNotIncludeSubordination(Date effectDate) {
        // Subordination links are excluded by the condition added below, on top of the
        // repository's date filter.
        QFilter adminFilter = OrgTeamCoopRelRepository.createDateQFilter(effectDate);
        // 查询非从属上级关系
        adminFilter.and(new QFilter("coopreltype", "!=", AdminOrgDetailConstants.COOPREL_TYPE_SUBORDINATION));
        DynamicObject[] orgColl = OrgTeamCoopRelRepository.getInstance().queryNoTimeTeamCoopRel(adminFilter);
        List<CycleOrgBean> result = Lists.newArrayListWithCapacity(orgColl.length);
        CycleOrgBean cycleOrg;
        for (DynamicObject dy : orgColl) {
            // 行政组织
            Long orgId = dy.getLong("org.id");
            // 合作组织
            Long coopOrgId = dy.getLong("cooporgteam.id");
            // 合作类型
            Long coopTypeId = dy.getLong("coopreltype.id");
            // isValidateOrgId is true when an id is missing (null or 0). Example: a link whose
            // type id is 0 is skipped.
            if (isValidateOrgId(orgId) || isValidateOrgId(coopOrgId) || isValidateOrgId(coopTypeId)) {
                // 空数据过滤
                continue;
            }
            cycleOrg = new CycleOrgBean();
            cycleOrg.setOrgId(orgId);
            // The boid is filled with the same value as org.id.
            cycleOrg.setOrgBoid(orgId);
            cycleOrg.setCoopOrgId(coopOrgId);
            cycleOrg.setCoopTypeId(coopTypeId);
            cycleOrg.setBsed(dy.getDate("startdate"));
            cycleOrg.setBsled(dy.getDate("enddate"));
            result.add(cycleOrg);
        }
        return result;
    }

    /**
     * 查询正在变更单合作组织集合并构建所有变更行政组织从属关系集合
     * @param affiliationList 所有变更行政组织从属关系集合
     * @param includeAff 是否包含变更行政组织从属关系
     * @return 正在变更单合作组织集合
     */
    public static List<CycleOrgBean> queryBillOrgCoopList(List<CycleOrgBean> affiliationList, boolean includeAff) {
        // The query reads header (a), entries (b), the entries' coop lines (c) and the coop team's
        // org (d). Each bean points from the entry's org id to the coop org's boid. Entries
        // without coop lines come through the left joins with null coop ids and are added as they
        // are.
        List<CycleOrgBean> result = Lists.newArrayListWithExpectedSize(10);
        final StringBuilder sb = new StringBuilder();
        sb.append("select a.fbillno,b.fadminorgboid,b.fadminorgid,b.fparentid,c.fteamcoopreltypeid,c.forgteamid,d.fboid ")
                .append(" from t_homs_orgchgbill a ").append(" left join t_homs_orgchgbillentry b on b.fid = a.fid ")
                .append(" left join t_homs_orgchgbillcoop c on c.fentryid = b.fentryid ")
                .append(" left join t_haos_adminorg d on  d.fid = c.forgteamid")
                .append(" where a.fbillstatus in('B','D')");
        try (final DataSet ds = HRDBUtil.queryDataSet("queryBillOrgCoopList", new DBRoute("hr"), sb.toString(), null)) {
            Row data;
            // 去重
            Set<Long> orgIdSet = Sets.newHashSetWithExpectedSize(10);
            CycleOrgBean cycleOrg;
            while (ds.hasNext()) {
                data = ds.next();
                cycleOrg = new CycleOrgBean();
                cycleOrg.setBillNo(data.getString("fbillno"));
                cycleOrg.setOrgId(data.getLong("fadminorgid"));
                cycleOrg.setOrgBoid(data.getLong("fadminorgboid"));
                cycleOrg.setCoopOrgId(data.getLong("fboid"));
                cycleOrg.setCoopTypeId(data.getLong("fteamcoopreltypeid"));
                result.add(cycleOrg);
                // When includeAff is set, affiliationList must be non-null and mutable. Each org
                // adds one edge from the org to the entry's new parent.
                if (includeAff) {
                    if (orgIdSet.add(data.getLong("fadminorgid"))) {
                        CycleOrgBean affiliationOrg = new CycleOrgBean();
                        affiliationOrg.setBillNo(data.getString("fbillno"));
                        affiliationOrg.setOrgId(data.getLong("fadminorgid"));
                        affiliationOrg.setCoopOrgId(data.getLong("fparentid"));
                        affiliationList.add(affiliationOrg);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true when the id is null or 0, which callers treat as missing data.
     */
    private static boolean isValidateOrgId(Long orgId) {
        return orgId == null || orgId.equals(0L);
    }

    /**
     * 查询状态为B、D的行政组织变更单分录
     * @return 变更单中的行政组织校验信息
     */
    public static List<kd.sdk.hr.haos.common.dto.OrgBatchCheckDto> queryBillProcessOrgList() {
        // Uses the same SQL and row handling as queryBillOrgList but builds the kd.sdk DTO type
        // with its own per-call map.
        List<kd.sdk.hr.haos.common.dto.OrgBatchCheckDto> result = Lists.newArrayListWithExpectedSize(10);
        final StringBuilder sb = new StringBuilder();
        sb.append("select b.fid,b.fbillno,a.fentryid,b.feffdt,a.festablishmentdate,a.fnumber,a.fmergesplitstatus,a.fname,a.fadminorgid,a.fmodifytime,")
                .append("c.fboid,c.fname name,c.fnumber number,c.fadminorgtypeid orgtype,c.ftobedisableflag flag,c.fparentid parent,g.fboid parentBoId,")
                .append("a.fparentid,a.fadminorgtypeid,a.ftobedisableflag, a.fchangesceneid,a.fchangetypeid,e.fname changetypename,")
                .append("a.fbeforemergeorgid,a.faftermergeorgid,a.fbeforesplitorgid,a.faftersplitorgid ")
                .append("from t_homs_orgchgbillentry a ").append("left join t_homs_orgchgbill b on b.fid = a.fid ")
                .append("left join t_haos_adminorg c on a.fadminorgid = c.fid ")
                .append("left join t_haos_adminorg g on g.fid = a.fparentid ")
                .append("left join t_haos_adminorg_a d on d.fid = c.fid ")
                .append("left join t_haos_orgchangetype e on e.fid = a.fchangetypeid ")
                .append("where b.fbillstatus in('B','D') ");
        Object[] queryParams = null;
        Map<Long, kd.sdk.hr.haos.common.dto.OrgBatchCheckDto> map = new HashMap<>();
        Date modifyTime = null;
        // The DataSet is labelled with the same name as in queryBillOrgList.
        try (final DataSet ds = HRDBUtil.queryDataSet("queryBillOrgList", new DBRoute("hr"), sb.toString(), queryParams)) {
            Row data;
            while (ds.hasNext()) {
                data = ds.next();
                if (modifyTime == null) {
                    modifyTime = data.getDate("fmodifytime");
                }
                kd.sdk.hr.haos.common.dto.OrgBatchCheckDto checkDto = getNewCheckSdkDto(data);
                Long type = data.getLong("fchangetypeid");
                if (AdminOrgDetailConstants.CHANGE_TYPE_MERGE.equals(type) || AdminOrgDetailConstants.CHANGE_TYPE_SPLIT.equals(type)) {
                    // 合并分立：名称、停用标志等取原组织
                    setCheckDtoCommonFiled(map, checkDto, data);
                } else {
                    // 其他变更类型：取变更单分录上的字段
                    createChangeCheckDto(map, data, checkDto);
                }
                result.add(checkDto);
            }
        }
        return result;
    }

}
