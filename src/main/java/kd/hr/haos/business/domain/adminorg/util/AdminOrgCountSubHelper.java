/*
 * Counts the subordinate administrative organisations of one organisation that the current user
 * may see, inside one structure project and on one search date. `countSubWithAuth` first builds
 * three filters: a permission filter, a subordinate filter (direct children only or the whole
 * subtree, set by the `onlyOneLevel` flag fixed at creation) and a project filter. It applies them
 * to the structure table, along with the start and end date window. The `adminorg` ids that remain
 * are then counted against the organisation version table, using only enabled history versions in
 * status 1 or 2 whose effective range covers the search date.
 */
package kd.hr.haos.business.domain.adminorg.util;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.common.service.impl.SystemParamHelper;
import kd.hr.haos.business.domain.structproject.service.impl.StructProjectRepository;
import kd.hr.haos.business.infrastructure.client.perm.HAOSPermUtils;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.constants.projectgroup.model.PermissionNeedParamModel;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class AdminOrgCountSubHelper {

    /**
     * Shared, stateless query helper for the `haos_adminorgstruct` entity; both the main count
     * query and the subtree lookup in `genSubFilter` go through it.
     */
    private static final HRBaseServiceHelper ADMINORG_STRUCT_HELPER = new HRBaseServiceHelper("haos_adminorgstruct");

    /**
     * 默认为true，只查询一层直接下属
     */
    private boolean onlyOneLevel = true;

    public static IFormView DEFAULT_AUTHOR_FORM_VIEW;

    /**
     * The constructor is private, so this factory is the only way to get an instance. The flag it
     * sets decides whether `genSubFilter` matches `parentorg` (one level) or a `structlongnumber`
     * prefix (all levels).
     */
    public static AdminOrgCountSubHelper createWithOnlyOneLevel(boolean onlyOneLevel) {
        final AdminOrgCountSubHelper adminOrgCountSubHelper = new AdminOrgCountSubHelper();
        adminOrgCountSubHelper.onlyOneLevel = onlyOneLevel;
        return adminOrgCountSubHelper;
    }

    private AdminOrgCountSubHelper() {
    }

    /**
     * `structProjectId` must be non-null: it is unboxed when passed to `genSubFilter(long, …)` and
     * dereferenced in `getPermStructFilter`. The `formView` parameter is only forwarded. Every
     * structure row must pass the permission filter, the subordinate filter and the project
     * filter, and must have `startdate <= searchDate <= enddate`. Only then is its `adminorg.id`
     * handed to the private overload for the final count.
     */
    public int countSubWithAuth(long orgId, IFormView formView, Date searchDate, Long structProjectId) {
        final String selectProperties = "org,creator,enable";
        DynamicObject structDy = StructProjectRepository.getInstance()
                .queryOriginalOneByPk(selectProperties, structProjectId);
        // The project record is loaded first because the permission shortcut reads its `creator`
        // and `org` fields.
        QFilter permStructFilter = getPermStructFilter(formView, structProjectId, structDy, searchDate);
        QFilter hasSubOrOnlyOneLevelSubFilter = genSubFilter(orgId, structProjectId, this.onlyOneLevel, searchDate);
        QFilter structProjectQf = new QFilter("structproject", "=", structProjectId);
        DynamicObject[] dynamicObjects = ADMINORG_STRUCT_HELPER.queryOriginalArray("id,adminorg.id", new QFilter[]{
                permStructFilter, hasSubOrOnlyOneLevelSubFilter, structProjectQf,
                new QFilter("startdate", "<=", searchDate),
                new QFilter("enddate", ">=", searchDate)
        });
        List<Long> orgIds = Arrays.asList(dynamicObjects)
                .stream()
                .map(dynamicObject -> dynamicObject.getLong("adminorg.id"))
                .collect(Collectors.toList());
        // The structure rows only give org ids. The count itself comes from matching version rows
        // in the organisation table, so a structure row whose org has no valid version on that
        // date adds nothing.
        return this.countSubWithAuth(orgIds, searchDate);
    }

    /**
     * Returns 0 without querying when no ids came from the structure step. Otherwise it returns
     * the number of organisation rows with `boid` in the list, `enable` 1, `datastatus` 1 or 2,
     * `iscurrentversion` 0, and `bsed <= searchDate <= bsled`.
     */
    private int countSubWithAuth(List<Long> orgIds, Date searchDate) {
        if (CollectionUtils.isEmpty(orgIds)) {
            return 0;
        }
        QFilter orgIdQf = new QFilter("boid", "in", orgIds);
        DynamicObject[] dynamicObjects = AdOrgRepository.getInstance().queryOriginalArray("id",
                new QFilter[]{orgIdQf, new QFilter("enable", "=", '1'),
                        genDataStatusQFilter(), genHisVersionQFilter(),
                        new QFilter("bsed", "<=", searchDate),
                        new QFilter("bsled", ">=", searchDate)});
        return dynamicObjects.length;
    }


    /**
     * For one level this needs no lookup: rows whose `parentorg.id` equals `orgId`. For all levels
     * it first finds the org's own structure row in the project, then matches every row whose long
     * number extends it.
     */
    private QFilter genSubFilter(long orgId, long structProjectId, boolean onlyOneLevel, Date searchDate) {
        if (onlyOneLevel) {
            return new QFilter("parentorg.id", "=", orgId);
        }
        QFilter orgIdFilter = new QFilter("adminorg", "=", orgId);
        final DynamicObject dy;
        // `isPast` is false for today or a null date, so those use the current-timeline filter.
        // Any other date, earlier or later, uses the point-in-time filter for that date.
        if (!isPast(searchDate)) {
            dy = ADMINORG_STRUCT_HELPER.queryOriginalOne("id, structlongnumber", new QFilter[]{orgIdFilter,
                    new QFilter("structproject", "=", structProjectId),
                    QFilterHelper.createTimeLineCurrentDataFilter()});
        } else {
            dy = ADMINORG_STRUCT_HELPER.queryOriginalOne("id, structlongnumber", new QFilter[]{orgIdFilter,
                    new QFilter("structproject", "=", structProjectId),
                    QFilterHelper.createTimeLineFilterByOnePoint(searchDate)});
        }
        if (dy != null) {
            // The left operand is a String, so the two chars are appended as text. A long number
            // `A!B` gives the pattern `A!B!%`, which matches `A!B!C` and deeper rows but not `A!B`
            // itself.
            return new QFilter("structlongnumber", "like", dy.getString("structlongnumber") + '!' + '%');
        }
        // No structure row for the org in this project on that date, so a 1 != 1 condition is
        // returned and the count ends up 0.
        return new QFilter("1", "!=", 1);
    }

    /**
     * Returns a 1 = 1 condition when no restriction applies: either the creator shortcut or
     * all-org permission. Otherwise it returns an OR of permitted org ids and the subtrees of
     * permitted orgs that include subordinates.
     */
    private QFilter getPermStructFilter(IFormView formView, Long structProjectId, DynamicObject structDy, Date searchDate) {
        //根据是否为创建者，以及是否启用“所有人都有的查询权限” 过滤掉不需要权限的组织
        if (!structProjectId.equals(AdminOrgConstants.ADMINORG_STRUCT)) {
            // The creator shortcut is skipped for the `ADMINORG_STRUCT` project. For any other
            // project it applies only when the current user created the project and the system
            // parameter for the project's `org` grants creators permission.
            Long userId = RequestContext.get().getCurrUserId();
            Long creatorId = structDy.getLong("creator");
            if (userId.equals(creatorId) && SystemParamHelper.getCreatorHasPermission(structDy.getLong("org"))) {
                return new QFilter("1", "=", 1);
            }
        }

        // 有权限控制，获取存在权限的组织集合（含下级）
        PermissionNeedParamModel permissionNeedParamModel = this.getDefaultPermissionNeedParamModel();
        // 获取权限的过滤字段，用于关联权限
        String permField = "boid";
        // The custom parameter map is built for the `boid` field of this project and is passed
        // with the user id and the fixed app, entity and item ids from
        // `getDefaultPermissionNeedParamModel`.
        Map<String, Object> map = HAOSPermUtils.getStructProjectCustomInParam(permField, structProjectId);
        AuthorizedOrgResultWithSub authOrgResultWithSub = (AuthorizedOrgResultWithSub) HRMServiceHelper.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService",
                "getUserAdminOrgsWithSub",
                new Object[]{RequestContext.get().getCurrUserId(), permissionNeedParamModel.getAppId(), permissionNeedParamModel.getPermEntityId(),
                        permissionNeedParamModel.getPermItemId(), permField,map});

        //历史日期时按查询日期重置权限结果
        if (isPast(searchDate)){
            // For any date other than today the permission result is adjusted to the search date
            // before it is read below. This must happen before the `isHasAllOrgPerm` check.
            OrgPermHelper.resetPermOrgResultWithSubWithDate(authOrgResultWithSub,searchDate,structProjectId);
        }

        if (authOrgResultWithSub.isHasAllOrgPerm()) {
            return new QFilter("1", "=", 1);
        }

        return getLongStructNumberFilter(authOrgResultWithSub);
    }

    /**
     * Compares calendar days only: true for any non-null date that is not today, including future
     * dates; null counts as today.
     */
    private boolean isPast(Date searchDate) {
        return searchDate != null && !HRDateTimeUtils.truncateDate(new Date()).equals(HRDateTimeUtils.truncateDate(searchDate));
    }

    /**
     * Fixed app, permission entity and permission item used for the remote permission call; `F7`
     * is switched off.
     */
    private PermissionNeedParamModel getDefaultPermissionNeedParamModel() {
        PermissionNeedParamModel permissionNeedParamModel = new PermissionNeedParamModel();
        permissionNeedParamModel.setAppId("homs");
        permissionNeedParamModel.setF7(false);
        permissionNeedParamModel.setPermEntityId("haos_adminorgdetail");
        permissionNeedParamModel.setPermItemId("47150e89000000ac");
        return permissionNeedParamModel;
    }

    /**
     * Builds `adminorg in (ids of every permitted org)`, then ORs in one long-number prefix
     * condition per permitted org flagged `containsSub`. With no permitted orgs the result is an
     * `in` over an empty list.
     */
    private QFilter getLongStructNumberFilter(AuthorizedOrgResultWithSub authOrgResultWithSub) {
        List<OrgSubInfo> hasPermOrgsWithSub = authOrgResultWithSub.getHasPermOrgsWithSub();
        // `partitioningBy` always yields both the true and false keys, so the `get(true)` below is
        // never null even when no org has subordinates.
        Map<Boolean, List<OrgSubInfo>> orgSubInfoPartitionByContainsSub = hasPermOrgsWithSub.stream()
                .collect(Collectors.partitioningBy(OrgSubInfo::isContainsSub));
        List<Long> idsWithOutSub = hasPermOrgsWithSub.stream()
                .map(OrgSubInfo::getOrgId)
                .collect(Collectors.toList());
        //含下级的权限组织，按结构长编码匹配其下级
        Optional<QFilter> structLongNumberContainsSubFilter = orgSubInfoPartitionByContainsSub.get(true)
                .stream()
                .map(orgSubInfo -> new QFilter("structlongnumber", "like", orgSubInfo.getLongStructNumber() + '!' + '%'))
                .reduce((qFilter, qFilter2) -> qFilter.or(qFilter2));

        //权限组织本身直接根据id过滤
        QFilter adminOrgIdFilter = new QFilter("adminorg", "in", idsWithOutSub);
        if (structLongNumberContainsSubFilter.isPresent()) {
            final QFilter or = adminOrgIdFilter
                    .or(structLongNumberContainsSubFilter.get());
            adminOrgIdFilter = or;
        }
        return adminOrgIdFilter;
    }


    /**
     * Selects history version rows (`iscurrentversion` 0) rather than the current-version row.
     */
    private QFilter genHisVersionQFilter() {
        return new QFilter("iscurrentversion", "=", "0");
    }

    /**
     * Data status values 1 and 2 are accepted; any other status is excluded from the count.
     */
    private QFilter genDataStatusQFilter() {
        return new QFilter("datastatus", "in",
                Arrays.asList("1", "2"));
    }
}
