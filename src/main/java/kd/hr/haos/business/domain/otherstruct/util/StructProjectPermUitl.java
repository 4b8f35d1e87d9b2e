/*
 * Permission helpers for a structure project's organisation, role and person-relation entities.
 * hasStructProjectPerm reads the project's metanumsuffix and checks view permission on each
 * suffixed entity. It runs the data check checkDataPerm at most once, on the first entity the user
 * can view. getPermOrgResult and getPermOrgResultFormNew ask the hrcs service for authorized
 * organisation teams, differing only in the permission item id, and both resolve the app through
 * getAppId.
 */
package kd.hr.haos.business.domain.otherstruct.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class StructProjectPermUitl {
    private static Log LOGGER = LogFactory.getLog(StructProjectPermUitl.class);

    /**
     * View type passed to getAllPermOrgs when collecting the user's permitted organisations.
     */
    private static final String HR_ORG_VIEW_TYPE = "21";
    private static final String HOMS_APP = "homs";
    public static final String CGNAME_PERID = "3YYZN3RX1J03";
    public static final String RESULT = "result";

    /**
     * 检查是否有组织项目权限
     * @param structProjectId
     * @param appId
     * @return
     */
    public static Map<String, Object> hasStructProjectPerm(Long structProjectId, String appId) {
        // Starts as false, so an unknown project id returns a map holding only RESULT=false,
        // without the three maintain keys.
        Map<String, Object> result = new HashMap<>(4);
        result.put(RESULT, false);
        DynamicObject structTypeDy = QueryServiceHelper.queryOne("haos_structtype", "id,number,metanumsuffix", new QFilter("id", "=", structProjectId).toArray());
        if (!HRObjectUtils.isEmpty(structTypeDy)) {
            String metaNumSuffix = structTypeDy.getString("metanumsuffix");
            // Null means no data check has run yet. Later checks run only while it is still null,
            // so once one entity passes, the rest are judged by view permission alone.
            Boolean checkDataPerm = null;
            String orgMetaData = "haos_othadminorg_"+metaNumSuffix;
            boolean org = checkViewPermission(orgMetaData, appId);
            if (org){
                checkDataPerm = checkDataPerm(orgMetaData, structProjectId,appId);
                // A failed data check returns at once with RESULT false and no maintain keys, even
                // if other entities are viewable.
                if(!checkDataPerm){
                    return result;
                }
            }
            String roleMeta = "haos_othrole_"+metaNumSuffix;
            boolean role = checkViewPermission(roleMeta, appId);
            if (role && checkDataPerm == null){
                checkDataPerm = checkDataPerm(roleMeta, structProjectId,appId);
                if(!checkDataPerm){
                    return result;
                }
            }
            String personMeta = "haos_othemproleorgrel_"+metaNumSuffix;
            boolean person = checkViewPermission(personMeta, appId);
            if (person && checkDataPerm == null){
                checkDataPerm = checkDataPerm(personMeta, structProjectId,appId);
                if(!checkDataPerm){
                    return result;
                }
            }
            // For example, view permission on role and person only yields maintainorg=false,
            // maintainrole=true, maintainperson=true and RESULT=true, provided the data check on
            // the role entity passed.
            boolean flag = org || role || person;
            result.put("maintainorg", org);
            result.put("maintainrole", role);
            result.put("maintainperson", person);
            result.put(RESULT, flag);
        }
        return result;
    }

    private static boolean checkDataPerm(String metaData, Long structProjectId,String appId){
        // Fetches every organisation where the current user holds this permission item on the
        // entity, under HR_ORG_VIEW_TYPE for the given app.
        HasPermOrgResult dataResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                HR_ORG_VIEW_TYPE, appId, metaData, "47150e89000000ac", true);
        LOGGER.info("dataResult:{}", dataResult);
        if (dataResult == null){
            return false;
        }
        //拥有所有组织权限
        if (dataResult.hasAllOrgPerm()){
            return true;
        }
        //拥有部分组织权限
        if (!CollectionUtils.isEmpty(dataResult.getHasPermOrgs())){
            DynamicObjectCollection projectDys = QueryServiceHelper.query("haos_structure",
                    "org", new QFilter[]{new QFilter("otclassify", "=", structProjectId)});
            // A project with no haos_structure row fails even when the user holds partial
            // organisation rights.
            if (projectDys == null || projectDys.size() == 0){
                LOGGER.info("projectDys is null,id:{}", structProjectId);
                return false;
            }
            // Only the first row whose otclassify equals the project id counts. The project passes
            // when that row's org is among the permitted organisations.
            Long org = projectDys.get(0).getLong("org");
            return dataResult.getHasPermOrgs().contains(org);
        }
        return false;
    }

    /**
     * Checks one permission item on one entity for the current user and app. hasStructProjectPerm
     * calls it before any data check.
     */
    public static boolean checkViewPermission(String metaNumber, String appId){
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId, metaNumber, "47150e89000000ac");
    }


    /**
     * 以授权维度为字段
     * @param formView
     * @param permEntityNumber
     * @param propKey
     * @return
     */
    public static AuthorizedOrgTeamResult getPermOrgResult(IFormView formView, String permEntityNumber, String propKey) {
        Long userid = RequestContext.get().getCurrUserId();
        String appId = getAppId(formView);
        String viewId = "47150e89000000ac";
        AuthorizedOrgTeamResult authorizedOrgTeamResult = (AuthorizedOrgTeamResult)HRMServiceHelper
                .invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedOrgTeams",
                        new Object[]{userid, appId, permEntityNumber, viewId, propKey});
        return authorizedOrgTeamResult;
    }

    /**
     * 新增
     * @param formView
     * @param permEntityNumber
     * @param propKey
     * @return
     */
    public static AuthorizedOrgTeamResult getPermOrgResultFormNew(IFormView formView, String permEntityNumber, String propKey) {
        Long userid = RequestContext.get().getCurrUserId();
        String appId = getAppId(formView);
        // Same call as getPermOrgResult except for this permission item id.
        String viewId = "47156aff000000ac";
        AuthorizedOrgTeamResult authorizedOrgTeamResult = (AuthorizedOrgTeamResult)HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getAuthorizedOrgTeams", new Object[]{userid, appId, permEntityNumber, viewId, propKey});
        return authorizedOrgTeamResult;
    }

    /**
     * Falls back to HOMS_APP only when no form view is given. With a view, the app comes wholly
     * from its show parameter and may be null.
     */
    private static String getAppId(IFormView formView) {
        String appId = HOMS_APP;
        if (formView != null) {
            FormShowParameter showParameter = formView.getFormShowParameter();
            appId = getAppIdFromShowParam(showParameter);
        }

        return appId;
    }

    /**
     * Resolves the check-right app number to the app's id through the app metadata cache. Returns
     * null when the number is empty or no app is found.
     */
    public static String getAppIdFromShowParam(FormShowParameter showParameter) {
        String appNumber = showParameter.getCheckRightAppId();
        if (HRStringUtils.isEmpty(appNumber)) {
            return null;
        } else {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
            return appInfo != null ? appInfo.getId() : null;
        }
    }
}
