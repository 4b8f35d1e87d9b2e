/*
 * Maintains administrative-organisation history versions through OrgRepository and the
 * history-model API. It adds parentless versions that end before the parent's first version, and
 * loads effective versions grouped by business id. After an organisation moves under a new parent,
 * it recomputes the belong-company of affected versions from the new ancestry and builds change
 * messages. It also resets or clears per-version redundant fields, so values stay only on current
 * versions and on versions that a current version names as its sourcevid.
 * buildOrgDysChangeBelongCompany and getParentBelongCompanyId share the orgHisMap, which the
 * former mutates before the latter walks it.
 */
package kd.hr.haos.business.domain.org.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisServiceHelper;
import kd.hr.haos.business.domain.org.service.AdminChangeMsgService;
import kd.hr.haos.business.util.PropertyGetUtils;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.hbp.business.application.impl.history.HisModelAPIService;
import kd.hr.hbp.business.service.history.util.HisModelCopyUtil;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

import org.joda.time.DateTime;

public class OrgHelper {

    /**
     * Each organisation must carry a parentorg with a firstbsed. All copies are created in one
     * createDataVersions batch at the end.
     */
    public static void addEmptyParentOrgVersionData(List<DynamicObject> addEmptyParentOrgList) {
        List<DynamicObject> updateDys = Lists.newArrayListWithExpectedSize(addEmptyParentOrgList.size());
        OrgRepository orgRepository = OrgRepository.getInstance();
        HisModelCopyUtil hisModelCopyUtil = new HisModelCopyUtil();
        for (DynamicObject org : addEmptyParentOrgList) {
            DynamicObject parentOrgDy = org.getDynamicObject("parentorg");
            DynamicObject copyDy = hisModelCopyUtil.copyTempVersionData(org, orgRepository.getServiceHelper());
            copyDy.set("parentorg", null);
            // 失效日期为上级组织首个版本生效日期的前一天
            copyDy.set("bsled", new DateTime(parentOrgDy.getDate("firstbsed")).minusDays(1).toDate());
            String index = copyDy.getString("index");
            copyDy.set("sortcode", AdminOrgHisServiceHelper.fillIndexWithZero(index));
            copyDy.set("structlongnumber", copyDy.getString("structnumber"));
            // Without a parent, the copy becomes a top-level node: level 1, and a long number
            // equal to its own structnumber.
            copyDy.set("level", 1);
            updateDys.add(copyDy);
        }
        HisModelAPIService hisModelAPIService = new HisModelAPIService();
        HisCreateVersionParam hisCreateVersionParam = HisModelHelper.buildOneHisParam(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), updateDys);
        hisModelAPIService.createDataVersions(hisCreateVersionParam);
    }

    /**
     * Returns versions keyed by boid. A null load result gives an empty map instead of null.
     */
    public static Map<Long, List<DynamicObject>> getOrgVersionData(Collection<Long> orgIds, Date startDate) {
        OrgRepository orgRepository = OrgRepository.getInstance();
        DynamicObject[] orgHisDys = orgRepository.loadEffectHisVersionOrgDys(orgIds, null);
        if (orgHisDys == null) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // 按照组织业务主键分组版本数据，避免后续重复查询
        return Arrays.stream(orgHisDys).collect(Collectors.groupingBy(org -> org.getLong("boid")));
    }

    /**
     * Registers currentOrg (the moved organisation's new version) in orgHisMap, mutating the
     * caller's map and list. It then visits every other organisation except the new parent and the
     * moved one. For each version that has not ended before the move date, it derives the
     * belong-company at the clipped start date. Only versions whose belong-company changes produce
     * a copied version, which is returned; matching change messages are appended to msgDetailList.
     * A null currentOrg returns an empty list and leaves the map untouched.
     */
    public static List<DynamicObject> buildOrgDysChangeBelongCompany(long rootParentOrgId,
                                                                     DynamicObject currentOrg,
                                                                     Map<Long, List<DynamicObject>> orgHisMap,
                                                                     Map<Long, Long> currentVersionMap,
                                                                     List<DynamicObject> msgDetailList) {
        if (currentOrg == null) {
            return Lists.newArrayListWithExpectedSize(0);
        }
        OrgRepository orgRepository = OrgRepository.getInstance();
        long currentOrgId = currentOrg.getLong("boid");
        // 当前的历史版本数据
        List<DynamicObject> currentOrgHisDys = orgHisMap.get(currentOrgId);
        if (currentOrgHisDys == null) {
            currentOrgHisDys = Lists.newArrayList(currentOrg);
        } else {
            currentOrgHisDys.add(0, currentOrg); // 新版本在前：旧版本在本次版本生成前仍覆盖调动日
        }
        // 当前组织版本的生效日期
        Date currentEffectDate = currentOrg.getDate("bsed");
        // The moved organisation's new version must be in the map. getParentBelongCompanyId finds
        // it when it climbs through the moved organisation.
        orgHisMap.put(currentOrgId, currentOrgHisDys);
        HisModelCopyUtil hisModelCopyUtil = new HisModelCopyUtil();
        List<DynamicObject> orgHisDys = Lists.newArrayListWithExpectedSize(10);
        for (Map.Entry<Long, List<DynamicObject>> hisEntry : orgHisMap.entrySet()) {
            if (rootParentOrgId == hisEntry.getKey()
                    || currentOrgId == hisEntry.getKey()) {
                // 跳过上级组织和当前组织
                continue;
            }
            List<DynamicObject> hisOrgDys = hisEntry.getValue();
            // Ids are reserved for every version of the organisation, but index advances only when
            // a copy is made, so unused ids are simply left over.
            long[] newHisIds = ORM.create().genLongIds(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(), hisOrgDys.size());
            int index = 0;
            for (DynamicObject hisOrgDy : hisOrgDys) {
                long orgId = hisOrgDy.getLong("boid");
                // 上级组织业务主键
                long parentOrgId = hisOrgDy.getLong("parentorg.id");
                // 组织类型标准
                long orgTypeStdId = hisOrgDy.getLong("adminorgtype.adminorgtypestd.id");
                // 该版本的所属公司
                long belongCompanyId = hisOrgDy.getLong("belongcompany.id");
                Date effectDate = hisOrgDy.getDate("bsed");
                Date endDate = hisOrgDy.getDate("bsled");
                // after() is strict, so a version ending exactly on the move date is still
                // processed.
                if (currentEffectDate.after(endDate)) {
                    // 在调动生效日之前失效的版本不需要处理
                    continue;
                }
                // Example: a version starting on day 1 with a move effective on day 10 yields a
                // copy starting on day 10.
                if (effectDate.before(currentEffectDate)) {
                    // 早于调动生效日生效的版本以调动生效日为准
                    effectDate = currentEffectDate;
                }

                if (AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(orgTypeStdId)) {
                    // 公司或集团的所属公司为自身
                    if (orgId != belongCompanyId) {
                        // 所属公司字段有变更，才需要新增版本
                        belongCompanyId = orgId;
                    } else {
                        // 不变更不需要新增数据
                        continue;
                    }
                } else {
                    // 否则取上级组织在该日期的所属公司
                    Long parentBelongCompanyId = getParentBelongCompanyId(parentOrgId, currentOrgId, rootParentOrgId, orgHisMap, effectDate);
                    // Null means the ancestor chain has no version covering effectDate or is
                    // missing from orgHisMap; such versions are left unchanged.
                    if (parentBelongCompanyId == null) {
                        continue;
                    }
                    // The Long unboxes here, so the ids are compared by value, not by reference.
                    if (parentBelongCompanyId != belongCompanyId) {
                        belongCompanyId = parentBelongCompanyId;
                    } else {
                        // 不变更不需要新增数据
                        continue;
                    }
                }
                // 复制临时版本数据并更新所属公司
                DynamicObject copyDy = hisModelCopyUtil.copyTempVersionData(hisOrgDy, orgRepository.getServiceHelper());
                copyDy.set("belongcompany_id", belongCompanyId);
                copyDy.set("bsed", effectDate);
                // Each copy takes a freshly generated id, so the copy becomes a new version rather
                // than overwriting hisOrgDy.
                copyDy.set("id", newHisIds[index++]);
                orgHisDys.add(copyDy);
                // 原为当前版本时生成变更消息
                DynamicObject msgDy = dealBelongCompanyMsg(currentVersionMap, orgId, hisOrgDy, copyDy);
                if (msgDy != null) {
                    msgDetailList.add(msgDy);
                }
            }
        }
        return orgHisDys;
    }

    /**
     * 更新所属公司字段进行消息更新
     *
     * @param currentVersionMap currentVersionMap
     * @param orgId             orgId
     * @param hisOrgDy          hisOrgDy
     * @param copyDy            copyDy
     * @return DynamicObject
     */
    private static DynamicObject dealBelongCompanyMsg(Map<Long, Long> currentVersionMap,
                                                      long orgId,
                                                      DynamicObject hisOrgDy,
                                                      DynamicObject copyDy) {
        if (currentVersionMap.containsKey(orgId)) {
            long beforeVersionId = currentVersionMap.get(orgId);
            // A recorded value of 0 is treated as "no current version", and no message is built.
            if (beforeVersionId != 0) {
                if (beforeVersionId == hisOrgDy.getLong("id")) {
                    // 如果调动时原来是当前版本
                    DynamicObject adminChangeMsgDy = new AdminChangeMsgService().getAdminChangeMsgDy();
                    adminChangeMsgDy.set("bo", orgId);
                    adminChangeMsgDy.set("beforeversion", beforeVersionId);
                    adminChangeMsgDy.set("afterversion", copyDy.getLong("id"));
                    adminChangeMsgDy.set("isbelongcompanychange", true);
                    adminChangeMsgDy.set("traceid", RequestContext.get().getTraceId());
                    adminChangeMsgDy.set("changeoperate", 1030L);
                    adminChangeMsgDy.set("changescene", null);
                    adminChangeMsgDy.set("sendstate", "0");
                    adminChangeMsgDy.set("creator", RequestContext.get().getCurrUserId());
                    return adminChangeMsgDy;
                }
            }
        }
        return null;
    }

    /**
     * 递归获取上级组织在指定日期的所属公司
     *
     * @param parentOrgId     parentOrgId
     * @param rootOrgId       rootOrgId
     * @param rootParentOrgId rootParentOrgId
     * @param orgHisMap       orgHisMap
     * @param effectDate      effectDate
     * @return Long
     */
    private static Long getParentBelongCompanyId(long parentOrgId, long rootOrgId, long rootParentOrgId, Map<Long, List<DynamicObject>> orgHisMap, Date effectDate) {
        // 上级部门的组织版本映射
        List<DynamicObject> hisDys = orgHisMap.get(parentOrgId);
        // Returns null when the parent has no versions in the map, which stops the climb.
        if (hisDys == null) {
            return null;
        }
        for (DynamicObject hisOrgDy : hisDys) {
            long orgId = hisOrgDy.getLong("boid");
            Date parentEffectDate = hisOrgDy.getDate("bsed");
            Date parentEndDate = hisOrgDy.getDate("bsled");
            long hisParentOrgId = hisOrgDy.getLong("parentorg.id");
            // 上级部门的这个版本在当前的时间内，包括当前的时间
            if (!(effectDate.before(parentEffectDate) || effectDate.after(parentEndDate))) {
                // 该版本的组织类型标准
                long orgTypeStdId = hisOrgDy.getLong("adminorgtype.adminorgtypestd.id");
                if (AdminOrgConstants.ADMIN_ORG_TYPE_COMPANY_AND_GROUP.contains(orgTypeStdId)) {
                    // 公司或集团的所属公司返回自己
                    return orgId;
                } else {
                    // The moved organisation's versions still hold the old parent, so the climb is
                    // redirected to the new parent.
                    if (orgId == rootOrgId) {
                        // 当前调动组织的上级取调动后的上级组织
                        hisParentOrgId = rootParentOrgId;
                    }
                    // Reaching the new parent ends the climb with that version's stored
                    // belong-company. A company or group parent has already returned its own id
                    // above.
                    if (parentOrgId == rootParentOrgId) {
                        // 上级为调动后的上级组织时，返回其所属公司
                        return hisOrgDy.getLong("belongcompany.id");
                    } else {
                        // 否则继续向上递归判断
                        return getParentBelongCompanyId(hisParentOrgId, rootOrgId, rootParentOrgId, orgHisMap, effectDate);
                    }
                }
            }
        }
        // No parent version covers effectDate.
        return null;
    }

    /**
     * 清除组织多余时间段字段的方法，只保留生效的值
     * @param timeLineDys 时间段数据集合
     * @param fields 字段集合
     * @param isAddTempTag 是否添加临时标志
     * @param getDbTimeLineDysFunction 获取时间轴数据的方法
     */
    public static void resetRedundancyOrgFields(List<DynamicObject> timeLineDys, List<String> fields, boolean isAddTempTag, Function<QFilter, DynamicObject[]> getDbTimeLineDysFunction) {
        // Empty or null input and an empty field list return before any query or update.
        if (timeLineDys == null || timeLineDys.isEmpty() || fields == null || fields.isEmpty()) {
            return;
        }

        Map<Long, List<DynamicObject>> timeLineDyMap = Maps.newHashMapWithExpectedSize(timeLineDys.size());
        Set<Long> orgBoIds = Sets.newHashSetWithExpectedSize(timeLineDys.size());
        for (DynamicObject timeLineDy : timeLineDys) {
            long orgBoId = PropertyGetUtils.getDyBdPropId(timeLineDy, "adminorg.id");
            orgBoIds.add(orgBoId);
            // Incoming timeline rows are grouped by organisation; they serve as fallback when no
            // timeline row is effective today.
            timeLineDyMap.computeIfAbsent(orgBoId, key -> Lists.newArrayListWithExpectedSize(timeLineDys.size())).add(timeLineDy);
        }

        // 查询组织版本数据
        QFilter dbOrgFilter = new QFilter("boid", "in", orgBoIds);
        // With the temp tag, only versions that are virtual or have status "A" are loaded and
        // updated.
        if (isAddTempTag) {
            // 如果传入了临时表过滤标志，过滤对应的条件
            dbOrgFilter.and(new QFilter("isvirtualorg", "=", "1").or(new QFilter("status", "=", "A")));
        }
        // The caller's field names are appended to the select list, so each must be a queryable
        // organisation field.
        String selectFields = "id,boid,sourcevid,iscurrentversion,bsed,modifytime," + String.join(",", fields);
        DynamicObject[] dbOrgDys = OrgRepository.getInstance().queryOrgDys(selectFields, dbOrgFilter);

        // 查询组织时间轴数据
        QFilter orgFilter = new QFilter("adminorg", "in", orgBoIds);
        Date nowDate = HRDateTimeUtils.getNowDate();
        orgFilter.and(new QFilter("startdate", "<=", nowDate));
        orgFilter.and(new QFilter("enddate", ">=", nowDate));
        // Rows effective today are those whose start and end dates both enclose today,
        // inclusively. If several exist for one organisation, the later one wins in the map below.
        DynamicObject[] timeLineDbDys = getDbTimeLineDysFunction.apply(orgFilter);
        // 当前生效的时间轴映射，在遍历组织的时候进行取值
        Map<Long, DynamicObject> timeLineMap = Arrays.stream(timeLineDbDys)
                .collect(Collectors.toMap(dy -> dy.getLong("adminorg.id"), dy -> dy, (x, y) -> y));

        // This check runs after both queries. With no organisation versions, the method returns
        // without updating anything.
        if (dbOrgDys == null || dbOrgDys.length <= 0) {
            return;
        }
        // 获取最后一版的版本ID用于判断是不是最后一版的数据
        Set<Long> lastVersionIds = Sets.newHashSetWithExpectedSize(dbOrgDys.length);
        // A version is "last" when some current version names it in sourcevid. Such versions keep
        // their values like the current ones.
        for (DynamicObject dbOrgDy : dbOrgDys) {
            if (dbOrgDy.getBoolean("iscurrentversion")) {
                lastVersionIds.add(dbOrgDy.getLong("sourcevid"));
            }
        }

        Date nowDateTime = HRDateTimeUtils.getNowDateTime();
        for (DynamicObject dbOrgDy : dbOrgDys) {
            long vId = dbOrgDy.getLong("id");
            // Kept versions copy the fields from today's timeline row. Otherwise they copy from
            // each incoming row whose period covers bsed, with the last covering row winning. If
            // nothing covers bsed, the loaded values stay.
            if (dbOrgDy.getBoolean("iscurrentversion") || lastVersionIds.contains(vId)) {
                // 当前版本或者最新版不需要清除
                long orgBoId = dbOrgDy.getLong("boid");
                // 优先取当前生效的时间轴数据
                DynamicObject timeLineDy = timeLineMap.get(orgBoId);
                if (timeLineDy != null) {
                    for (String field : fields) {
                        dbOrgDy.set(field, timeLineDy.get(field));
                    }
                } else {
                    List<DynamicObject> timeLineList = timeLineDyMap.get(orgBoId);
                    if (timeLineList != null) {
                        Date effectDate = dbOrgDy.getDate("bsed");
                        for (DynamicObject currentTimeLineDy : timeLineList) {
                            Date timeLineStartDate = currentTimeLineDy.getDate("startdate");
                            Date timeLineEndDate = currentTimeLineDy.getDate("enddate");
                            if (timeLineStartDate.compareTo(effectDate) <= 0 && timeLineEndDate.compareTo(effectDate) >= 0) {
                                for (String field : fields) {
                                    dbOrgDy.set(field, currentTimeLineDy.get(field));
                                }
                            }
                        }
                    }
                }
                // 更新修改时间
                dbOrgDy.set("modifytime", nowDateTime);
            } else {
                // 清除失效版本的字段
                for (String field : fields) {
                    // Every other version has each listed field set to null.
                    dbOrgDy.set(field, null);
                }
            }
        }
        // All loaded versions are written back, both the refreshed and the cleared ones.
        OrgRepository.getInstance().update(dbOrgDys);
    }

    /**
     * 清除组织历史版本的指定字段
     * @param orgDys 组织版本集合
     * @param isAddTempTag 是否添加临时标志
     * @param fields 指定字段
     */
    public static void cleanOrgHisFields(List<DynamicObject> orgDys, boolean isAddTempTag, List<String> fields) {
        if (orgDys == null || orgDys.isEmpty() || fields == null || fields.isEmpty()) {
            // 如果集合为空，不需要处理
            return;
        }
        Set<Long> orgBoIds = Sets.newHashSetWithExpectedSize(orgDys.size());
        for (DynamicObject orgDy : orgDys) {
            orgBoIds.add(orgDy.getLong("boid"));
        }
        QFilter dbOrgFilter = new QFilter("boid", "in", orgBoIds);
        if (isAddTempTag) {
            // Unlike resetRedundancyOrgFields, the temp tag here filters on isvirtualorg alone,
            // without the status "A" alternative.
            dbOrgFilter.and(new QFilter("isvirtualorg", "=", "1"));
        }
        // Only these columns are loaded. The listed fields are expected to be among them for the
        // nulling to carry over.
        DynamicObject[] dbOrgDys = OrgRepository.getInstance().queryOrgDys("id,boid,sourcevid,iscurrentversion,sortcode,structlongnumber,level,fullname,structfullname", dbOrgFilter);
        Set<Long> lastVersionIds = Sets.newHashSetWithExpectedSize(dbOrgDys.length);
        for (DynamicObject dbOrgDy : dbOrgDys) {
            if (dbOrgDy.getBoolean("iscurrentversion")) {
                lastVersionIds.add(dbOrgDy.getLong("sourcevid"));
            }
        }

        List<DynamicObject> updateDys = Lists.newArrayListWithExpectedSize(dbOrgDys.length);
        for (DynamicObject dbOrgDy : dbOrgDys) {
            long vId = dbOrgDy.getLong("id");
            // The reverse of resetRedundancyOrgFields: current and last versions are neither
            // changed nor written. Only the other versions are nulled and collected.
            if (!dbOrgDy.getBoolean("iscurrentversion") && !lastVersionIds.contains(vId)) {
                // 只处理非当前版本的数据，否则不处理
                for (String field : fields) {
                    dbOrgDy.set(field, null);
                }
                updateDys.add(dbOrgDy);
            }
        }
        // Only the cleared versions are saved, in one update call; an empty array is passed when
        // nothing qualifies.
        OrgRepository.getInstance().update(updateDys.toArray(new DynamicObject[]{}));

    }
}
