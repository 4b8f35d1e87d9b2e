/*
 * Permission helpers of admin-org pages: the HR business units the current user may see admin
 * orgs in, and a permission result with subordinates re-read for a past date, since the
 * subordinates of a permitted org are found by its structure long number, which can differ on
 * that date.
 */
package kd.hr.haos.business.util;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;

/**
 * 组织权限帮助类
 */
public class OrgPermHelper {

    /**
     * HR组织视图类型
     */
    private static final String HR_ORG_VIEW_TYPE = "21";
    private static final String APP_ID = "homs";
    private static final String ADMIN_ORG_ENTITY = "haos_adminorgdetail";
    /**
     * 查看权限项
     */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private OrgPermHelper() {
    }

    /**
     * 当前用户有行政组织查看权限的HR业务单元
     *
     * @return 权限组织结果
     */
    public static HasPermOrgResult getHRPermOrg() {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), HR_ORG_VIEW_TYPE,
                APP_ID, ADMIN_ORG_ENTITY, VIEW_PERM_ITEM, true);
    }

    /**
     * 按查询日期重置含下级权限组织的结构长编码，当日没有结构记录的组织保留原长编码
     *
     * @param permResult      含下级的权限结果
     * @param searchDate      查询日期
     * @param structProjectId 组织架构方案id
     */
    public static void resetPermOrgResultWithSubWithDate(AuthorizedOrgResultWithSub permResult, Date searchDate,
            Long structProjectId) {
        if (permResult == null || permResult.isHasAllOrgPerm() || searchDate == null) {
            return;
        }
        List<OrgSubInfo> withSub = permResult.getHasPermOrgsWithSub().stream()
                .filter(OrgSubInfo::isContainsSub).collect(Collectors.toList());
        if (withSub.isEmpty()) {
            return;
        }
        Set<Long> orgIds = withSub.stream().map(OrgSubInfo::getOrgId).collect(Collectors.toSet());
        DynamicObjectCollection structCol = AdminOrgStructRepository.getInstance()
                .queryHisColByBoDate(orgIds, searchDate, searchDate, structProjectId);
        Map<Long, String> orgIdVsLongNumber = structCol == null ? Collections.emptyMap() : structCol.stream()
                .collect(Collectors.toMap(dy -> dy.getLong("adminorg.id"), dy -> dy.getString("structlongnumber"),
                        (first, second) -> first));
        for (OrgSubInfo orgSubInfo : withSub) {
            String longNumber = orgIdVsLongNumber.get(orgSubInfo.getOrgId());
            if (longNumber != null) {
                orgSubInfo.setLongStructNumber(longNumber);
            }
        }
    }
}
