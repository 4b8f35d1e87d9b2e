/*
 * Reads organisation-level system parameters of the "homs" app (组织发展参数) through the host's
 * parameter service. A parameter that is not set reads as false.
 */
package kd.hr.haos.business.domain.common.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 系统参数帮助类
 */
public class SystemParamHelper {

    private static final String APP_NUMBER = "homs";
    /**
     * 是否允许停用有在岗人员的行政组织
     */
    private static final String ALLOW_PERSON_ON_POS_DISABLE = "allowpersononposdisable";
    /**
     * 组织架构方案创建者是否拥有该方案的数据权限
     */
    private static final String CREATOR_HAS_PERMISSION = "creatorhaspermission";
    /**
     * 是否允许修改过往月份的编制
     */
    private static final String STAFF_PAST_MONTH_MODIFY = "staffpastmonthmodify";

    private SystemParamHelper() {
    }

    /**
     * 批量获取业务单元的布尔参数
     *
     * @param buOrgIdSet 业务单元id集合
     * @param key        参数标识
     * @return 业务单元id -> 参数值，每个业务单元都有一项
     */
    public static Map<Long, Boolean> getBatchOrgParameter(Set<Long> buOrgIdSet, String key) {
        Map<Long, Boolean> result = new HashMap<>(buOrgIdSet.size());
        if (buOrgIdSet.isEmpty()) {
            return result;
        }
        Map<String, Map<String, Object>> parameterMap = SystemParamServiceHelper
                .loadBatchAppParameterByOrgFromCache(newAppParam(null), new ArrayList<>(buOrgIdSet));
        for (Long buOrgId : buOrgIdSet) {
            Map<String, Object> orgParams = parameterMap == null ? null : parameterMap.get(String.valueOf(buOrgId));
            result.put(buOrgId, toBoolean(orgParams == null ? null : orgParams.get(key)));
        }
        return result;
    }

    /**
     * 是否允许停用有在岗人员的行政组织
     */
    public static Boolean getAllowPersonOnPosDisableParameter(Long buOrgId) {
        return getParameter(buOrgId, ALLOW_PERSON_ON_POS_DISABLE);
    }

    /**
     * 创建者是否拥有架构方案权限
     */
    public static boolean getCreatorHasPermission(Long buOrgId) {
        return getParameter(buOrgId, CREATOR_HAS_PERMISSION);
    }

    /**
     * 是否允许修改过往月份编制
     */
    public static Boolean getStaffPastMonthModifyParameter(Long buOrgId) {
        return getParameter(buOrgId, STAFF_PAST_MONTH_MODIFY);
    }

    private static Boolean getParameter(Long buOrgId, String key) {
        return toBoolean(SystemParamServiceHelper.loadAppParameterFromCache(newAppParam(buOrgId), key));
    }

    /**
     * The batch read passes no org: the orgs are given to it separately.
     */
    private static AppParam newAppParam(Long buOrgId) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(APP_NUMBER);
        String appId = appInfo != null ? appInfo.getId() : null;
        if (buOrgId != null) {
            return new AppParam(appId, buOrgId);
        }
        AppParam appParam = new AppParam();
        appParam.setAppId(appId);
        return appParam;
    }

    /**
     * Boolean values are taken as they are; the texts "true" and "1" read as true.
     */
    private static Boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
    }
}
