/*
 * Backs the administrative organization detail and list pages. Its page-opening methods fill a
 * show parameter with a form id, status and custom parameters, and usually register a close
 * callback so the calling plugin gets the result. Its permission helpers ask the remote hrcs
 * service which organization boids the current user may see. Its query helpers read organizations,
 * change scenes and relations through HRBaseServiceHelper, often moving between a version row id
 * and its boid. The executeOperate family runs operations on haos_adminorgdetail or the future
 * form with data-permission checks switched off. Instance state is limited to localized message
 * templates, so calls share no mutable data.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.AppParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.TreeView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.domain.adminorg.models.OrgSortRuleDto;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.haos.business.domain.common.service.impl.SystemParamHelper;
import kd.hr.haos.business.domain.org.helper.SynPlatform2HrHelper;
import kd.hr.haos.business.domain.structproject.service.impl.VirtualOrgHelper;
import kd.hr.haos.business.infrastructure.client.perm.HAOSPermUtils;
import kd.hr.haos.business.infrastructure.client.perm.HRCSRPCServiceHelper;
import kd.hr.haos.business.util.AdminOrgSortUtils;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.business.util.OrgUnitUtils;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.haos.common.constants.AdminOrgDetailConstants;
import kd.hr.haos.common.constants.EventOperateEnums;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.util.AdaptHisUtil;
import kd.hr.hbp.business.servicehelper.AppIdServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.timeline.TimelineServiceHelper;

/**
 * 行政组织详情页面服务帮助类
 */
public class AdminOrgDetailHelper {
    /**
     * Used to trace permission lookups and person queries at info level, and to log operation
     * failures just before they are rethrown unchanged.
     */
    private static final Log LOG = LogFactory.getLog(AdminOrgDetailHelper.class);
    /**
     * Caption template with one %s placeholder. Every page-opening method fills it with the
     * organization name using Locale.ROOT, so the format result does not depend on the server
     * locale.
     */
    private final String adminOrg_Name_msg = ResManager.loadKDString("行政组织-%s", "AdminOrgDetailHelper_0", "hrmp-haos-business", new Object[0]);
    /**
     * Shown by checkRootInit when no root structure row exists and the isXK flag is false.
     */
    private final String no_root_msg = ResManager.loadKDString("无根组织，请先完成根组织初始化！初始化根组织的路径：系统服务云>调度中心>调度计划>组织发展云，执行“组织管理根行政组织生成调度计划”。",
            "AdminOrgDetailHelper_2", "hrmp-haos-business", new Object[0]);
    /**
     * Shown by checkOrgParentChg when the organization has no parentorg, so the parent-change page
     * is never opened for it.
     */
    private final String root_parent_msg = ResManager.loadKDString("不能对根组织进行调整上级", "AdminOrgDetailHelper_4", "hrmp-haos-business", new Object[0]);
    /**
     * Fixed caption for the add page opened by openAddOrgPage; it has no placeholder.
     */
    private final String new_adminorg_msg = ResManager.loadKDString("新增组织快速维护-新增组织", "AdminOrgDetailHelper_7", "hrmp-haos-business", new Object[0]);

    /**
     * Uses the positional placeholder %1$s, which showDeptLeaderSet fills with the organization
     * name.
     */
    private final String chargepersonset_msg = ResManager.loadKDString("%1$s-部门负责人设置", "AdminOrgDetailHelper_14", "hrmp-haos-business", new Object[0]);
    /**
     * showChargePersonImportDetail fills the %s with the caption of the haos_chargeperson form
     * config.
     */
    private final String chargeperson_impoertresult_msg = ResManager.loadKDString("%s导入结果", "AdminOrgDetailHelper_16", "hrmp-haos-business", new Object[0]);

    // 组织级应用参数标识
    private static final String ALLOW_ENABLED_POSITION = "allowenabledposition";

    /**
     * 获取当前用户有权限的行政组织
     *
     * @param iFormView view
     * @return 人员权限
     */
    public static AuthorizedOrgResult getOrgAuth(IFormView iFormView) {
        // The user id comes from the current request context, so the result always describes
        // whoever is calling on this thread.
        Long userId = RequestContext.get().getCurrUserId();

        // Every getOrgAuth variant passes this same permission item id unchanged to the remote
        // service.
        String permItemId = "47150e89000000ac";
        // The form's own app number is turned into an app id and then mapped by
        // AppIdServiceHelper.getPermAppId for haos_adminorgdetail. A page opened under another app
        // is therefore checked against the permission app that this mapping returns.
        String appId = AdminOrgDetailHelper.getAppIdWithDealThirdApp(iFormView.getFormShowParameter(), "haos_adminorgdetail");

        // Remote call into hrcs. Passing "boid" as the property key makes the returned permitted
        // organizations business ids rather than version ids, which is why callers filter on boid.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getAuthorizedAdminOrgSet", new Object[]{userId, appId,
                        "haos_adminorgdetail", permItemId, "boid"});
    }

    /**
     * Instance variant used for F7-style checks on any entity and property, for example
     * openAddOrgPage with haos_adminorgdetail and boid. It takes the app id straight from the
     * check-right app id, not from the permission-app mapping.
     */
    public AuthorizedOrgResult getOrgAuth(String entityName,String propKey, IFormView iFormView) {
        Long userId = RequestContext.get().getCurrUserId();

        String permItemId = "47150e89000000ac";
        // If no check-right app id is set, "homs" is used. For example, an empty string gives
        // "homs" and "xyz" stays "xyz".
        String appId = HRStringUtils.isEmpty(iFormView.getFormShowParameter().getCheckRightAppId()) ?"homs" : iFormView.getFormShowParameter().getCheckRightAppId();
        // Calls getAuthorizedAdminOrgsF7 instead of getAuthorizedAdminOrgSet, with the caller's
        // entity and property key.
        AuthorizedOrgResult permResult = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getAuthorizedAdminOrgsF7", new Object[]{userId, appId, entityName, permItemId, propKey});
        return permResult;
    }

    /**
     * Same inputs as getOrgAuth(IFormView), but calls getAuthorizedAdminOrgsWithSub and casts the
     * reply to the with-sub result type.
     */
    public static AuthorizedOrgResultWithSub getOrgAuthWithSub(IFormView iFormView) {
        Long userId = RequestContext.get().getCurrUserId();

        String permItemId = "47150e89000000ac";
        String appId = AdminOrgDetailHelper.getAppIdWithDealThirdApp(iFormView.getFormShowParameter(), "haos_adminorgdetail");

        return (AuthorizedOrgResultWithSub) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getAuthorizedAdminOrgsWithSub", new Object[]{userId, appId,
                        "haos_adminorgdetail", permItemId, "boid"});
    }

    /**
     * Two-step app id resolution: app number to app id, then app id plus entity number to the
     * permission app id.
     */
    private static String getAppIdWithDealThirdApp(FormShowParameter showParameter, String entityNumber) {
        String entryAppId = getAppIdFromShowParam(showParameter);
        return AppIdServiceHelper.getPermAppId(entryAppId, entityNumber);
    }

    /**
     * Returns null when the show parameter has no app number or when AppMetadataCache does not
     * know that number. The null is then passed on as the entry app id.
     */
    public static String getAppIdFromShowParam(FormShowParameter showParameter) {
        String appNumber = showParameter.getAppId();
        if (HRStringUtils.isEmpty(appNumber)) {
            return null;
        }
        AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
        if (appInfo != null) {
            return appInfo.getId();
        }
        return null;
    }

    /**
     * 组织详情页面-变更上级组织按钮事件处理方法
     *
     * @param that     页面插件对象
     * @param adminOrg 行政组织
     */
    public void showChgParentPage(AbstractFormPlugin that, DynamicObject adminOrg) {
        // A parent change is entered as a new version of the organization, tagged with operation
        // "parentchg" and the parent change type.
        showNewVersionPage(that, adminOrg, "parentchg", AdminOrgDetailConstants.ID_CHANGETYPE_PARENT);
    }

    /**
     * 显示组织详情业务版本信息
     *
     * @param that
     * @param adminOrg
     */
    private void showBoPage(AbstractFormPlugin that, DynamicObject adminOrg) {
        // Only read to build the caption.
        String orgName = adminOrg.getString("name");
        // The form id is the object's own entity type name, so the same method opens either the
        // normal detail form or haos_adminorgdetailfuture, depending on which entity the object
        // was loaded from.
        String name = adminOrg.getDynamicObjectType().getName();
        long id = adminOrg.getLong("id");
        long boId = adminOrg.getLong("boid");
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId(name);
        // Only the future form gets the schedule-effect flag.
        if ("haos_adminorgdetailfuture".equals(name)) {
            showParameter.setCustomParam("isShowScheduleEffect", "1");
        }
        String caption = String.format(Locale.ROOT, adminOrg_Name_msg, orgName);
        // Opens the exact version row in VIEW status. boid and the row id also travel as string
        // custom params for the target plugin.
        showParameter.setPkId(id);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParam("caption", caption);
        showParameter.setCustomParam("boid", String.valueOf(boId));
        showParameter.setCustomParam("currentObjectPKId", String.valueOf(id));
        // The callback key adminOrgDetailCloseCallBack is routed back to the plugin passed in as
        // that.
        showParameter.setCloseCallBack(new CloseCallBack(that, "adminOrgDetailCloseCallBack"));
        // The target form is opened with hasRight already set, so the caller's permission decision
        // stands for this view.
        showParameter.setHasRight(true);
        that.getView().showForm(showParameter);
    }

    /**
     * 显示最新版本组织详情信息
     *
     * @param that     操作插件
     * @param adminOrg 操作行政组织
     * @param operation 操作类型
     * @param changeTypeId 变更类型
     */
    private void showNewVersionPage(AbstractFormPlugin that, DynamicObject adminOrg, String operation, Long changeTypeId) {
        String orgName = adminOrg.getString("name");
        // The version row id is turned into its boid. If the row no longer exists this is 0, and
        // the target page then receives "0" as boid.
        long pkId = getBoIdById(adminOrg.getLong("id"));
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("haos_adminorgdetail");
        String caption = String.format(Locale.ROOT, adminOrg_Name_msg, orgName);
        // ADDNEW status with a boid param: the change is captured as a new version of that
        // business object instead of editing the existing row.
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setCustomParam("caption", caption);
        showParameter.setCustomParam("boid", String.valueOf(pkId));
        showParameter.setCustomParam("adminorg_operation", operation);
        showParameter.setCustomParam("changetype.id", changeTypeId);
        // Tells the target page it is acting as the history change page.
        showParameter.setCustomParam("hisPage", HisPageEnum.CHANGE_PAGE.getPage());
        showParameter.setCloseCallBack(new CloseCallBack(that, "adminOrgDetailCloseCallBack"));
        showParameter.setHasRight(true);
        that.getView().showForm(showParameter);
    }

    /**
     * 根据组织id查询组织业务id
     *
     * @param pkId 组织id
     * @return 业务id，查不到时为0
     */
    private Long getBoIdById(long pkId) {
        // Only id and boid are queried, which keeps the lookup light. Compare queryBoIdById, which
        // returns null instead of 0 for a missing row.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject dyn = helper.queryOne("id,boid", pkId);
        if (dyn == null) {
            return 0L;
        }
        return dyn.getLong("boid");
    }

    /**
     * 增加未来版本组织页面流转方法
     *
     * @param that         入口插件
     * @param adminOrg     单据
     * @param operation    操作
     * @param changeTypeId 变更类型
     */
    public void showFutureModifyPage(AbstractFormPlugin that, DynamicObject adminOrg, String operation, Long changeTypeId) {
        // Opens the future-version form in ADDNEW status. Unlike showNewVersionPage, it sets the
        // source row id as pkId and copies the type standard, parent and master org ids from the
        // object as Long params.
        String orgName = adminOrg.getString("name");
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setFormId("haos_adminorgdetailfuture");
        String caption = String.format(Locale.ROOT, adminOrg_Name_msg, orgName);
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.setPkId(adminOrg.getLong("id"));
        showParameter.setCustomParam("caption", caption);
        showParameter.setCustomParam("adminorg_operation", operation);
        showParameter.setCustomParam("changetype.id", changeTypeId);
        showParameter.setCustomParam("adminorgtypestd.id", adminOrg.getLong("adminorgtype.id"));
        showParameter.setCustomParam("parentorg", adminOrg.getLong("parentorg.id"));
        showParameter.setCustomParam("master_org", adminOrg.getLong("org.id"));
        showParameter.setCloseCallBack(new CloseCallBack(that, "adminOrgDetailCloseCallBack"));
        showParameter.setCustomParam("isShowScheduleEffect", "1");
        showParameter.setCustomParam("hisPage", HisPageEnum.NOT_HIS_PAGE.getPage());
        // A parent page id is set only when there is a parent view, so the new tab is linked to
        // it. Without a parent view the tab opens unlinked.
        if (that.getView().getParentViewNoPlugin() != null) {
            showParameter.setParentPageId(that.getView().getParentViewNoPlugin().getPageId());
        }
        showParameter.setHasRight(true);
        that.getView().showForm(showParameter);
    }

    /**
     * Checks view permission on haos_adminorgdetailfuture for the current user under the
     * check-right app id, or "homs" when that is empty. The inputs and the answer are both logged.
     */
    public static boolean haveFuturePageViewPerm(IFormView view) {
        long currUserId = RequestContext.get().getCurrUserId();
        String appId = view.getFormShowParameter().getCheckRightAppId();
        LOG.info("query_futurepageviewperm,userid:{},appid:{}", currUserId, appId);
        boolean havePerm = PermissionServiceHelper.hasViewPermission(currUserId,
                HRStringUtils.isEmpty(appId) ? "homs" : appId, "haos_adminorgdetailfuture");
        LOG.info("query_futurepageviewperm,havePerm:{}", havePerm);
        return havePerm;
    }

    /**
     * 增加未来版本组织查看页面流转方法
     *
     * @param that       入口插件
     * @param futureVid  未来版本Id
     * @param orgName    单据名称
     * @param opMsg      操作提示语
     */
    public void showFutureViewPage(AbstractFormPlugin that, long futureVid, String orgName, String opMsg) {
        // Opens an existing future version read-only. isfuturetips and op_msg let the target page
        // show the given message, and structproject is fixed to the admin organization structure
        // as a string.
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId("haos_adminorgdetailfuture");
        formShowParameter.setCustomParam("isShowScheduleEffect", "1");
        formShowParameter.setCustomParam("isfuturetips", "1");
        formShowParameter.setCustomParam("structproject", String.valueOf(AdminOrgConstants.ADMINORG_STRUCT));
        formShowParameter.setCustomParam("op_msg", opMsg);
        formShowParameter.setPkId(futureVid);
        String caption = String.format(Locale.ROOT, adminOrg_Name_msg, orgName);
        formShowParameter.setCustomParam("caption", caption);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        // As in showFutureModifyPage, the new tab is attached to the parent view only when one
        // exists.
        if (that.getView().getParentViewNoPlugin() != null) {
            formShowParameter.setParentPageId(that.getView().getParentViewNoPlugin().getPageId());
        }
        that.getView().showForm(formShowParameter);
    }
     /**
     * 显示将行政组织停用的相关信息
     *
     * @param iFormView   view
     * @param pluginName  插件名称
     * @param orgIds      id集合
     */
    public void showDisableInfoPage(IFormView iFormView, String pluginName, List<Long> orgIds) {
        // Modal page. The selected ids travel as a List, and the close callback is addressed by
        // plugin name with key show_disable_callback, so the listing plugin handles the outcome.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("haos_orgfastdisable");
        formShowParameter.setCustomParam("selectRowIds", orgIds);
        formShowParameter.setCustomParam("adminorg_operation", "disableorg");
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, "show_disable_callback"));
        formShowParameter.setCustomParam("changetype.id", AdminOrgDetailConstants.ID_CHANGETYPE_DISABLE);
        iFormView.showForm(formShowParameter);
    }


    /**
     * 根据变更情景ID请求变更情景
     *
     * @param changeSceneId 变更情景ID
     * @return 变更情景实体信息
     */
    public static DynamicObject getChangeSceneById(Long changeSceneId) {
        // Loads only id, orgchangetype and changeoperat of the change scene with that id.
        return new HRBaseServiceHelper("haos_changescene")
                .queryOne("id,orgchangetype,changeoperat", changeSceneId);
    }

    /**
     * 检查是否有初始化的根组织
     *
     * @param iFormView view对象
     * @param isXK 星空标识
     * @return true或false
     */
    public boolean checkRootInit(IFormView iFormView, boolean isXK) {
        // The system counts as initialized when at least one current structure row of the admin
        // org structure is flagged isroot. No root organization loading is done here.
        QFilter qFilter = new QFilter("isroot", "=", Boolean.TRUE);
        DynamicObject[] structDys = OrgStructRepository.getInstance().loadCurrentStructDys(
                AdminOrgConstants.ADMINORG_STRUCT, qFilter);
        if (structDys != null && structDys.length != 0) {
            return true;
        }
        // With isXK true the missing-root message is suppressed. The caller gets false either way
        // and must decide what to show.
        if (!isXK) {
            iFormView.showErrorNotification(no_root_msg);
        }
        return false;
    }


    /**
     * 检查是否有父组织，没有则提示：根组织不能调整上级
     *
     * @param view   view对象
     * @param orgDy  行政组织实体
     * @return true或false
     */
    public boolean checkOrgParentChg(IFormView view, DynamicObject orgDy) {
        // An organization without a parentorg is treated as a root, so the check fails and a tip
        // is shown instead of opening the parent-change page.
        if (orgDy.getDynamicObject("parentorg") == null) {
            view.showTipNotification(root_parent_msg);
            return false;
        }
        return true;
    }

    /**
     * 新增组织，在树形列表当前焦点组织下新增
     *
     * @param that        入口插件
     * @param view        view对象
     * @param callBackPlugin 回调插件对象
     */
    public void checkAddOrg(AbstractFormPlugin that, IFormView view, String callBackPlugin) {
        // Entry point for adding an organization under the focused tree node. It picks the parent,
        // refuses when that parent is pending disable and changes are not allowed, and otherwise
        // hands over to openAddOrgPage.
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        TreeView orgTree = (TreeView) view.getControl("treeview");
        // With no focused node (nothing clicked yet) the new organization goes under the admin
        // root organization.
        Map<String, Object> focusNode = orgTree.getTreeState().getFocusNode();
        long orgId;
        if (focusNode == null) {
            orgId = OrgServiceUtil.getAdminRootOrgId();
        } else {
            // Tree node ids are stored as strings; a value that is not numeric makes parseLong
            // throw.
            orgId = Long.parseLong((String) focusNode.get("id"));
        }

        // Loads the fields that openAddOrgPage needs: boid, the type standard and the business
        // unit.
        DynamicObject orgDy = orgHelper.loadOne("id,org,boid,adminorgtype.adminorgtypestd.id,sourcevid", orgId);
        // If the focused id no longer matches a row, for example after a delete or refresh, the
        // method falls back to the root organization and loads that instead.
        if (orgDy == null) {
            orgId = OrgServiceUtil.getAdminRootOrgId();
            orgDy = orgHelper.loadOne("id,org,boid,adminorgtype.adminorgtypestd.id,sourcevid", orgId);
        }


        QFilter qFilter = new QFilter("boid", "=", orgDy.getLong("boid"));
        qFilter.and("iscurrentversion", "=", '1');
        qFilter.and("enable", "=", "0");
        // The filter that is actually used matches the focused organization's boid and current
        // version only, so the current version is loaded whatever its enable state.
        qFilter = new QFilter("boid", "=", orgDy.getLong("boid"));
        qFilter.and("iscurrentversion", "=", '1');

        // This current version is the one whose pending-disable flag and business unit decide
        // whether adding is allowed.
        DynamicObject parentOrg = orgHelper.loadDynamicObject(qFilter);



        //上级行政组织为待停用组织且不允许待停用组织变更时，弹出提示信息
        if (!getAllowTobeDisableChg(parentOrg.getLong("org.id")) && parentOrg.getBoolean("tobedisableflag")) {
            // This block runs only when the parent's business unit parameter forbids changes under
            // pending-disable organizations and the parent has tobedisableflag set. The first
            // configured promptadd text is used as a format with the parent name; with no
            // configured prompts the built-in message is shown, and a null first entry shows
            // nothing.
            List<String> tipList = HRCSRPCServiceHelper.queryPromptForString(view, "haos_adminorgdetail", "promptadd");
            if(tipList==null || tipList.isEmpty()){
                view.showTipNotification(ResManager.loadKDString("上级行政组织为待停用组织，不能在该组织下新设组织。",
                        "AdminOrgDetailHelper_15", "hrmp-haos-business", new Object[0]));
            }else{
                if(tipList.get(0)!=null){
                    view.showTipNotification(String.format(Locale.ROOT, tipList.get(0), parentOrg.getString("name")));
                }
            }
            // The add page is not opened in this case.
            return;
        }

        // The loaded focused row, not the current-version parentOrg, is passed on as the new
        // organization's parent.
        openAddOrgPage(that, view, orgDy, callBackPlugin);
    }

    /**
     * 根据id查询boid
     * @param pkId
     * @return
     */
    public Long queryBoIdById(Object pkId) {
        // A null id gives null. Any other value is parsed from its toString, so a non-numeric id
        // throws.
        if (pkId == null) {
            return null;
        }
        HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject adminOrg = orgHelper.queryOne("boid", Long.parseLong(pkId.toString()));
        // A missing row gives null, unlike getBoIdById, which returns 0.
        if (adminOrg == null) {
            return null;
        }
        return adminOrg.getLong("boid");
    }

    /**
     * 获取是否允许待停用行政组织的变更--单个
     *
     * @param buOrgId
     * @return
     */
    public static boolean getAllowTobeDisableChg(Long buOrgId) {
        // Reads the organization-level homs parameter allowtobedisablechg for one business unit
        // from the parameter cache. If the homs app is not registered, the app id passed is null.
        AppInfo appInfo = AppMetadataCache.getAppInfo("homs");
        String appId = appInfo != null ? appInfo.getId() : null;
        AppParam appParam = new AppParam(appId, buOrgId);
        Object parameter = SystemParamServiceHelper.loadAppParameterFromCache(appParam, "allowtobedisablechg");
        // An absent parameter counts as false. Any non-null value is unboxed as Boolean.
        return parameter != null && (Boolean) parameter;
    }

    /**
     * 获取是否允许待停用行政组织的变更--多个
     *
     * @param buOrgIdSet
     * @return
     */
    public static Map<Long,Boolean>  getAllowTobeDisableChgByBuIds(Set<Long> buOrgIdSet) {

        // Batch form of getAllowTobeDisableChg. It returns one entry per business unit id, as
        // SystemParamHelper builds it.
        return SystemParamHelper.getBatchOrgParameter(buOrgIdSet, "allowtobedisablechg");

    }

    /**
     * 批量获取组织级参数allowenabledposition
     *
     * @param buOrgIdSet 业务单元id集合
     * @return 参数值
     */
    public static Map<Long,Boolean>  getAllowEnabledPosition(Set<Long> buOrgIdSet) {
        // Batch read of the allowenabledposition org parameter, keyed by business unit id.
        return SystemParamHelper.getBatchOrgParameter(buOrgIdSet, ALLOW_ENABLED_POSITION);
    }

    /**
     * 打开新增组织页面，根据上级组织类型及权限确定默认组织类型
     *
     * @param that 新增组织入口插件
     * @param view view对象
     * @param orgDy 上级行政组织实体
     * @param callBackPlugin 回调
     */
    private void openAddOrgPage(AbstractFormPlugin that, IFormView view, DynamicObject orgDy, String callBackPlugin) {
        // The new organization's parent is identified by boid. The parent's business unit becomes
        // the master org of the new one.
        Long parentBoId = orgDy.getLong("boid");
        long adminOrgTypeStdId = orgDy.getLong("adminorgtype.adminorgtypestd.id");
        // The default type standard depends only on the parent's: 1010 maps to 1020, and every
        // other value, including 0 when empty, maps to 1040.
        adminOrgTypeStdId = adminOrgTypeStdId == 1010L ? 1020L : 1040L;
        boolean exists;
        // Only the 1020 candidate needs a check: the user must be able to see the parent,
        // otherwise the default drops back to 1040.
        if (adminOrgTypeStdId != 1040L) {
            HRBaseServiceHelper orgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
            // Matches the row whose id equals the parent boid, that is, the parent's business
            // record row.
            QFilter filter = new QFilter("id", "=", parentBoId);
            HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
            // Limits the check to organizations in the business units the user holds HR permission
            // for, unless that permission covers all of them.
            if (!hrPermOrg.hasAllOrgPerm()) {
                QFilter baseDataFilter = BaseDataHelper
                        .getAdminOrgBaseDataFilter("haos_adminorgdetail",hrPermOrg.getHasPermOrgs());
                filter.and(baseDataFilter);
            }
            // Also limits the check by the user's admin organization permission on boid. A null
            // result adds no limit.
            AuthorizedOrgResult permResult= getOrgAuth("haos_adminorgdetail", "boid", view);
            if (permResult != null && !permResult.isHasAllOrgPerm()) {
                QFilter authFilter = new QFilter("boid", "in", permResult.getHasPermOrgs());
                filter.and(authFilter);
            }

            exists = orgHelper.isExists(filter.toArray());
            // Worked example: parent standard 1010 gives 1020; if the parent row is outside either
            // permission set, the query finds nothing and the default becomes 1040.
            adminOrgTypeStdId = !exists ? 1040L : adminOrgTypeStdId;
        }
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId("haos_adminorgdetail");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Both the chosen type standard and the parent boid are passed as strings.
        formShowParameter.setCustomParam("adminorgtypestd.id", String.valueOf(adminOrgTypeStdId));
        formShowParameter.setCustomParam("parentorg", String.valueOf(orgDy.getLong("boid")));
        // Registers the callback under the caller-supplied plugin name with key addnew.
        formShowParameter.setCloseCallBack(new CloseCallBack(callBackPlugin, "addnew"));
        formShowParameter.setCustomParam("caption", new_adminorg_msg);
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.setCustomParam("adminorg_operation", "addnew");
        // The new page is tagged as an add with the add change type, matching the addnew operation
        // above.
        formShowParameter.setCustomParam("changetype.id", AdminOrgDetailConstants.ID_CHANGETYPE_ADD);
        formShowParameter.setCustomParam("master_org", String.valueOf(orgDy.getLong("org.id")));
        // When no plugin name is given, registers the plugin object itself with the shared
        // adminOrgDetailCloseCallBack key.
        if (HRStringUtils.isEmpty(callBackPlugin)) {
            formShowParameter.setCloseCallBack(new CloseCallBack(that, "adminOrgDetailCloseCallBack"));
        }
        view.showForm(formShowParameter);
    }


    /**
     * 显示将行政组织启用的相关信息
     *
     * @param iFormView   iformview
     * @param pluginName  插件名称
     * @param orgIds      orgIds
     */
    public void showEnableInfoPage(IFormView iFormView, String pluginName, List<Long> orgIds) {
        // Counterpart of showDisableInfoPage for enabling. Results return through the
        // show_enable_callback key of the named plugin.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("haos_orgfastenable");
        formShowParameter.setCustomParam("selectRowIds", orgIds);
        formShowParameter.setCustomParam("adminorg_operation", "enableorg");
        formShowParameter.setCloseCallBack(new CloseCallBack(pluginName, "show_enable_callback"));
        formShowParameter.setCustomParam("changetype.id", AdminOrgDetailConstants.ID_CHANGETYPE_ENABLE);
        iFormView.showForm(formShowParameter);
    }

    /**
     * 详情组织页面操作-业务版本
     *
     * @param that
     * @param adminOrg
     */
    public void showEmptyOpPage(AbstractFormPlugin that, DynamicObject adminOrg) {
        //业务页面
        showBoPage(that, adminOrg);
    }

    /**
     * 详情组织页面操作-修改基本信息
     *
     * @param that
     * @param adminOrg
     */
    public void showChangeInfoPage(AbstractFormPlugin that, DynamicObject adminOrg) {
        //新版本
        showNewVersionPage(that, adminOrg, "infochg", AdminOrgDetailConstants.ID_CHANGETYPE_INFO);
    }

    /**
     * 根据id获取行政组织动态对象
     *
     * @param orgId 行政组织id
     * @return
     */
    public static DynamicObject getOrgDyById(Long orgId) {
        // Loads the full object for one id, or whatever loadDynamicObject returns when none
        // matches.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("id", "=", orgId);
        DynamicObject dynamicObject = serviceHelper.loadDynamicObject(qFilter.toArray());
        return dynamicObject;
    }

    /**
     * 根据id及是否启用获取数据
     *
     * @param orgIdList id
     * @param enable 是否启用
     * @return
     */
    public static List<DynamicObject> getOrgDyById(List<Long> orgIdList, String enable) {
        // Returns only id and number of the rows that are both in the list and have the given
        // enable value, which is compared as a string such as "1" or "0".
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter qFilter = new QFilter("id", "in", orgIdList);
        QFilter enableFilter = new QFilter("enable", "=", enable);
        DynamicObject[] adminOrgs = serviceHelper.queryOriginalArray("id,number", new QFilter[]{qFilter, enableFilter});
        // The raw query array is copied into a new list, so callers may add or remove entries
        // freely.
        return Arrays.stream(adminOrgs).collect(Collectors.toList());
    }

    /**
     * 根据组织类型设置页面模型中的所属公司
     *
     * @param view 视图控制对象
     */
    public void setBelongCompany(IFormView view) {
        // Keeps the model's belongcompany consistent with the organization type. A group or
        // company belongs to itself, a region or department inherits its parent's belongcompany,
        // and any other type, or a missing type, leaves the field untouched.
        IDataModel model = view.getModel();
        DynamicObject orgTypeDy = model.getDataEntity().getDynamicObject("adminorgtype");
        DynamicObject parentDy = model.getDataEntity().getDynamicObject("parentorg");
        if (orgTypeDy != null) {
            Long typestd = orgTypeDy.getLong("adminorgtypestd.id");
            if (AdminOrgDetailConstants.ID_ORGTYPE_GROUP.equals(typestd) || AdminOrgDetailConstants.ID_ORGTYPE_COMPANY.equals(typestd)) {
                DynamicObject dataEntity = view.getModel().getDataEntity();
                // boid is 0 while the record has not been saved yet, so the org cannot yet point
                // to itself by id.
                long boId = dataEntity.getLong("boid");
                if (boId != 0) {
                    // Saved group or company: the field is set by its own boid.
                    model.setValue("belongcompany", boId);
                } else {
                    //若boId为0，先清空再设置为当前组织
                    model.setValue("belongcompany", null);
                    model.setValue("belongcompany", dataEntity);
                }
            } else if ((AdminOrgDetailConstants.ID_ORGTYPE_REGION.equals(typestd) || AdminOrgDetailConstants.ID_ORGTYPE_DEPARTMENT.equals(typestd)) && parentDy != null) {
                DynamicObject parentBelongCompany = parentDy.getDynamicObject("belongcompany");
                // The parent's belongcompany is copied even when it is null, which then clears the
                // field.
                model.setValue("belongcompany", parentBelongCompany);
            }
        }
    }

    /**
     * 根据组织类型设置行政组织动态对象中的所属公司
     *
     * @param orgDy 行政组织动态对象
     */
    public void setBelongCompany(DynamicObject orgDy) {
        // Same rules as the view overload, but written straight onto the object, so no model
        // change events fire.
        DynamicObject orgTypeDy = orgDy.getDynamicObject("adminorgtype");
        DynamicObject parentDy = orgDy.getDynamicObject("parentorg");
        if (orgTypeDy != null) {
            Long typeStd = orgTypeDy.getLong("adminorgtypestd.id");
            if (AdminOrgDetailConstants.ID_ORGTYPE_GROUP.equals(typeStd) || AdminOrgDetailConstants.ID_ORGTYPE_COMPANY.equals(typeStd)) {
                long boId = orgDy.getLong("boid");
                if (boId != 0) {
                    orgDy.set("belongcompany", boId);
                } else {
                    // For an unsaved object the object itself becomes its belongcompany reference.
                    orgDy.set("belongcompany", orgDy);
                }
            } else if ((AdminOrgDetailConstants.ID_ORGTYPE_REGION.equals(typeStd) || AdminOrgDetailConstants.ID_ORGTYPE_DEPARTMENT.equals(typeStd)) && parentDy != null) {
                DynamicObject parentBelongCompany = parentDy.getDynamicObject("belongcompany");
                orgDy.set("belongcompany", parentBelongCompany);
            }
        }
    }

    /**
     * 设置导入排序号：按上级分组，未设置排序号的子级从上级对应的排序号开始，按排序规则步长递增
     *
     * @param orgDys 子级动态对象
     * @param parentKey 上级属性标识
     */
    public void setImportIndex(DynamicObject[] orgDys, String parentKey) {
        // The sort rule is read with an empty key, and its step length is the gap between indexes
        // assigned below.
        OrgSortRuleDto sortRuleDto = AdminOrgSortUtils.getOrgSortRuleDto("");
        // 只处理有上级的组织
        List<DynamicObject> parentNotNullList = Arrays.stream(orgDys).filter(dy -> dy.getDynamicObject(parentKey) != null).collect(Collectors.toList());

        // 按上级分组
        Map<DynamicObject, List<DynamicObject>> groupedOrgDys = parentNotNullList.stream()
                .collect(Collectors.groupingBy(orgDy -> orgDy.getDynamicObject(parentKey)));

        for (Map.Entry<DynamicObject, List<DynamicObject>> entry : groupedOrgDys.entrySet()) {
            DynamicObject parentDy = entry.getKey();
            List<DynamicObject> list = entry.getValue();
            // The start index comes from AdminOrgSortUtils.getOrgIndex for the parent's boid.
            int index = AdminOrgSortUtils.getOrgIndex((Long) parentDy.get("boid"));
            for (int i = 0; i < list.size(); i++) {
                DynamicObject childDy = list.get(i);
                // Only children whose index is still 0 are changed; a child that already has an
                // index keeps it.
                if (childDy.getInt("index") == 0) {
                    if (i == 0) {
                        //第一个节点直接使用获取到的排序号
                        childDy.set("index", index);
                    } else {
                        //后续节点按步长递增
                        index += sortRuleDto.getStepLength();
                        // Worked example: start 100, step 10, three children all at 0 gives 100,
                        // 110, 120. If the first child already has 5, the others still get 110 and
                        // 120, because the step is applied by list position.
                        childDy.set("index", index);
                    }
                }
            }
        }
    }

    /**
     * 为行政组织创建与上级组织的从属关系时间轴数据
     *
     * @param operationKey 操作关键字
     * @param adminOrgs 行政组织动态对象
     */
    public void adminOrgCoopHandle(String operationKey, DynamicObject[] adminOrgs) {
        // A null array does nothing. An empty array still reaches createTimespans with an empty
        // array.
        if (adminOrgs == null) {
            return;
        }
        // There is exactly one relation record per organization, in the same order as the input.
        DynamicObject[] coops = new DynamicObject[adminOrgs.length];
        // The subordination type is loaded once and shared by every relation built in this call.
        DynamicObject typeDyn = getSubordinationType();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_orgteamcooprel");
        int index = 0;
        for (DynamicObject adminOrg : adminOrgs) {
            DynamicObject coop = helper.generateEmptyDynamicObject();
            buildCoop(coop, adminOrg, typeDyn, operationKey);
            coops[index++] = coop;
        }
        // All relations are handed to the timeline service in one call, which creates their time
        // spans.
        TimelineServiceHelper.createTimespans("haos_orgteamcooprel", coops);
    }

    /**
     * 获取从属关系类型
     *
     * @return 从属关系类型
     */
    private DynamicObject getSubordinationType() {
        // queryOne by the fixed subordination type id from AdminOrgDetailConstants.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_teamcoopreltype");
        return helper.queryOne(AdminOrgDetailConstants.COOPREL_TYPE_SUBORDINATION);
    }

    /**
     * 构造从属关系对象
     *
     * @param coop 从属关系对象
     * @param adminOrg 行政组织
     * @param typeDyn 从属关系类型
     * @param operationKey 操作关键字
     */
    private void buildCoop(DynamicObject coop, DynamicObject adminOrg, DynamicObject typeDyn, String operationKey) {
        coop.set("initdatasource", adminOrg.get("initdatasource"));
        // The relation starts on the organization's effective date and runs to the far end date
        // from AdaptHisUtil.getDate2999.
        coop.set("startdate", adminOrg.get("bsed"));
        coop.set("enddate", AdaptHisUtil.getDate2999(null));
        coop.set("org", adminOrg);
        coop.set("coopreltype", typeDyn);
        // 启用操作时关联上级组织
        if (HRStringUtils.equals("enableorg", operationKey)) {
            coop.set("cooporgteam", adminOrg.get("parentorg"));
        }
        // Fills the standard system fields on the new relation before it is saved.
        HRBaseUtils.setSysField(coop);
    }

    /**
     * 执行相应的操作
     *
     * @param operationKey 操作key
     * @param adminOrgs    数据包
     * @param option       操作参数
     * @return 返回
     */
    public OperationResult executeOperate(String operationKey, DynamicObject[] adminOrgs, OperateOption option) {
        // Writes into the caller's option object, so the permission-skipping flags stay on it
        // after the call. The operation then runs on haos_adminorgdetail.
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        // 跳过数据权限校验
        option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        option.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
        try {
            return OperationServiceHelper.executeOperate(operationKey, "haos_adminorgdetail", adminOrgs, option);
        } catch (Exception ex) {
            // Failures are logged and rethrown unchanged, so callers still see the original
            // exception.
            LOG.error("executeOperate  error", ex);
            throw ex;
        }
    }

    public OperationResult executeOperate(String operationKey, DynamicObject[] adminOrgs) {
        // The operation key also serves as the adminorg_operation value, through the
        // three-argument String overload.
        return this.executeOperate(operationKey, adminOrgs, operationKey);
    }

    /**
     * 执行相应的操作
     *
     * @param operationKey    操作key
     * @param adminOrgs       数据包
     * @param operationParams 操作参数
     * @return 返回
     */
    public OperationResult executeOperate(String operationKey, DynamicObject[] adminOrgs, Map<String, String> operationParams) {
        // Copies each map entry into a fresh option as a variable. A null or empty map adds
        // nothing.
        OperateOption option = OperateOption.create();
        if (!CollectionUtils.isEmpty(operationParams)) {
            operationParams.forEach(option::setVariableValue);
        }
        // The operation key is reused as the adminorg_operation value, and the copied params go in
        // as the extra option.
        return this.executeOperate(operationKey, adminOrgs, operationKey, option);
    }

    /**
     * 执行相应的操作，并传入操作类型
     *
     * @param extOption 额外参数
     * @param operation 操作名字
     * @param operationKey 数字key
     * @param adminOrgs 行政组织动态对象
     * @return 操作结果
     */
    public OperationResult executeOperate(String operationKey, DynamicObject[] adminOrgs, String operation, OperateOption extOption) {
        // Builds a new option, so the caller's extOption is never changed.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        option.setVariableValue("adminorg_operation", operation);
        // 跳过数据权限校验
        option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        option.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());
        // The extra variables are applied after the defaults above, so an entry with the same key,
        // such as adminorg_operation, wins.
        if (extOption != null) {
            extOption.getVariables().forEach(option::setVariableValue);
        }
        try {
            return OperationServiceHelper.executeOperate(operationKey, "haos_adminorgdetail", adminOrgs, option);
        } catch (Exception ex) {
            LOG.error("executeOperate  error", ex);
            throw ex;
        }
    }

    /**
     * 执行相应的操作，并传入操作类型
     *
     * @param operationKey 操作名字
     * @param adminOrgs    数据包
     * @param operation    操作类型
     * @return 返回
     */
    public OperationResult executeOperate(String operationKey, DynamicObject[] adminOrgs, String operation) {
        // No extra variables, so only the defaults are set.
        return this.executeOperate(operationKey, adminOrgs, operation, null);
    }

    /**
     * 执行相应的生效操作
     *
     * @param operationKey 操作key
     * @param adminOrgs 数据包
     * @return 返回
     */
    public OperationResult executeEffectOperate(String operationKey, DynamicObject[] adminOrgs) {
        // Same permission-skipping flags as executeOperate, but the target is
        // haos_adminorgdetailfuture and no adminorg_operation variable is set.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", Boolean.TRUE.toString());
        // 跳过数据权限校验
        option.setVariableValue("skipCheckDataPermission", Boolean.TRUE.toString());
        option.setVariableValue("skipCheckSpecialDataPermission", Boolean.TRUE.toString());

        try {
            return OperationServiceHelper.executeOperate(operationKey, "haos_adminorgdetailfuture", adminOrgs, option);
        } catch (Exception ex) {
            LOG.error("executeOperate  error", ex);
            throw ex;
        }
    }

    /**
     * 根据组织id查找对应业务版本的行政组织，并填充停用信息
     *
     * @param orgIdList id集合
     * @param stopDyn 停用业务对象
     * @return 行政组织
     */
    public static DynamicObject[] buildAdminOrg(List<Long> orgIdList, DynamicObject stopDyn) {
        // First step: read the boid of each given version id.
        QFilter idFilter = new QFilter("id", "in", orgIdList);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject[] dbAdminOrgs = helper.load("id,boid", new QFilter[]{idFilter});
        List<Long> boIdlist = Arrays.stream(dbAdminOrgs).map(dbAdminOrg -> dbAdminOrg.getLong("boid")).collect(Collectors.toList());
        // Second step: load the rows whose id equals one of those boids, so the result holds the
        // business record rows, not the versions passed in.
        QFilter boIdFilter = new QFilter("id", "in", boIdlist);
        DynamicObject[] adminOrgs = helper.loadDynamicObjectArray("haos_adminorgdetail", new QFilter[]{boIdFilter});
        if (adminOrgs == null) {
            return null;
        }
        Arrays.stream(adminOrgs).forEach(adminorg -> {
            // Every row gets the change scene, its change type, the reason, the description and
            // the effective date from the stop object.
            DynamicObject changeScene = stopDyn.getDynamicObject("changescene");
            adminorg.set("changescene", changeScene);
            adminorg.set("changetype", changeScene.get("orgchangetype"));
            adminorg.set("changereason", stopDyn.get("changereason"));
            adminorg.set("changedescription", stopDyn.get("changedescription"));
            adminorg.set("bsed", stopDyn.get("bsed"));
            // The rows are marked with the temporary before-change data status, ready for the stop
            // operation that follows.
            adminorg.set("datastatus", EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue());
        });
        return adminOrgs;
    }

    /**
     * 查询行政组织下有效的人员
     *
     * @param dataEntities adminOrgs
     * @return map(行政组织id,人员名称集合)
     */
    public Map<Long, List<String>> queryPersonByOrgId(ExtendedDataEntity[] dataEntities) {
        // 按业务单元获取参数
        List<Long> buIdList = Arrays.stream(dataEntities).map(entity -> entity.getDataEntity().getLong("org.id")).collect(Collectors.toList());
        // Holds one allow-person-on-position-disable parameter per business unit. Repeated
        // business units just overwrite the same value.
        Map<Long, Boolean> buAllowMap = Maps.newHashMapWithExpectedSize(16);
        buIdList.forEach(buId -> buAllowMap.put(buId,
                SystemParamHelper.getAllowPersonOnPosDisableParameter(buId)));
        LOG.info("queryPersonByOrgId_buAllowMap_{}", buAllowMap);
        // 需要检查人员的组织及其生效日期
        Map<Long, Date> orgIdBsedMap = Maps.newHashMapWithExpectedSize(16);
        // Each entity is checked against its own business unit's parameter.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject adminOrg = dataEntity.getDataEntity();
            long buId = adminOrg.getLong("org.id");
            // 参数为false时，需要检查组织下的有效人员
            if (!buAllowMap.get(buId)) {
                // Only organizations whose business unit does not allow the disable are checked,
                // keyed by boid with their effective date. For example, with unit A true and unit
                // B false, only B's organizations are collected.
                orgIdBsedMap.put(adminOrg.getLong("boid"), adminOrg.getDate("bsed"));
            }
        }
        LOG.info("queryPersonByOrgId_orgIdBsedMap_{}", orgIdBsedMap);
        // An empty map is passed on as well, and its query returns no relation rows.
        return this.queryPersonByOrgId(orgIdBsedMap);
    }

    /**
     * 获取行政组织下在生效日期有效的人员
     *
     * @param orgIdBsedMap 行政组织id与生效日期
     * @return 行政组织下的人员名称集合
     */
    public Map<Long, List<String>> queryPersonByOrgId(Map<Long, Date> orgIdBsedMap) {
        Map<Long, List<String>> orgIdNameMap = new HashMap<>(16);
        HRBaseServiceHelper empPosRelHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        // Relations are matched by boid, the same key used in the map.
        QFilter orgFilter = new QFilter("adminorg", "in", orgIdBsedMap.keySet());
        QFilter isDeleteFilter = new QFilter("isdeleted", "=", "0");
        // 当前数据
        Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();
        // A record counts as current when its end date equals the system maximum date. This filter
        // is reused for the hire records below.
        QFilter isCurrentDataFilter = new QFilter("enddate", "=", sysMaxDate);
        // 获取人员与组织关系记录
        DynamicObject[] empPosRels = empPosRelHelper.load(
                "employee,adminorg",
                new QFilter[]{orgFilter, isDeleteFilter, isCurrentDataFilter});
        // No current relations means no person to report, so an empty map is returned.
        if (empPosRels == null || empPosRels.length == 0) {
            return orgIdNameMap;
        }
        LOG.info("queryPersonByOrgId_query_empPosRel_size_{}", empPosRels.length);
        // A person with two current relations to the same organization appears twice in its list,
        // so the name can be reported twice.
        Map<Long, List<Long>> adminOrgPersonIdMap = new HashMap<>(16);
        Set<Long> personIdSet = new HashSet<>(16);
        // 按行政组织归集人员
        for (DynamicObject empPosRel : empPosRels) {
            long adminOrgId = empPosRel.getLong("adminorg.id");
            List<Long> personIdList = adminOrgPersonIdMap.getOrDefault(adminOrgId, new ArrayList<>());
            personIdList.add(empPosRel.getLong("employee.id"));
            personIdSet.add(empPosRel.getLong("employee.id"));
            adminOrgPersonIdMap.put(adminOrgId, personIdList);
        }
        HRBaseServiceHelper empentrelHelper = new HRBaseServiceHelper("hrpi_empentrel");
        // Only hire records that are marked hired and still current are considered.
        QFilter personFilter = new QFilter("employee", "in", personIdSet);
        QFilter ishiredFilter = new QFilter("ishired", "=", "1");
        // 查询人员任职记录
        DynamicObject[] empentrels = empentrelHelper.load(
                "employee,startdate,enddate",
                new QFilter[]{personFilter, ishiredFilter, isCurrentDataFilter});
        // Without such records nobody can be in service, so the empty map is returned.
        if (empentrels == null || empentrels.length == 0) {
            return orgIdNameMap;
        }
        LOG.info("queryPersonByOrgId_query_empentrels_size_{}", empentrels.length);
        // 按员工id分组
        Map<Long, List<DynamicObject>> employeeEmpMap = Arrays.stream(empentrels).collect(Collectors.groupingBy(empentrel -> empentrel.getLong("employee.id")));
        // Each organization is checked on its own effective date. Organizations with nobody in
        // service on that date are left out of the result.
        adminOrgPersonIdMap.forEach((adminOrgId, employeeIdList) -> {
            // 取组织生效日期时处于任职期间的人员
            Date bsed = orgIdBsedMap.get(adminOrgId);
            List<String> personNameList = getPersonName(employeeIdList, employeeEmpMap, bsed);
            if (!CollectionUtils.isEmpty(personNameList)) {
                orgIdNameMap.put(adminOrgId, personNameList);
            }
        });
        LOG.info("queryPersonByOrgId_query_orgIdNameMap_{}", orgIdNameMap);
        return orgIdNameMap;
    }

    /**
     * 获取有效人员姓名列表
     *
     * @param employeeIdList 组织下的员工id
     * @param employeeEmpMap 员工任职记录map
     * @param bsed 生效日期
     * @return 人员名字
     */
    private List<String> getPersonName(List<Long> employeeIdList, Map<Long, List<DynamicObject>> employeeEmpMap, Date bsed) {
        // Collects a name for every hire record whose period covers the effective date.
        List<String> personNameList = new ArrayList<>(10);
        // An empty employee list or an empty record map gives an empty list.
        if (CollectionUtils.isEmpty(employeeIdList) || CollectionUtils.isEmpty(employeeEmpMap)) {
            return personNameList;
        }
        employeeIdList.forEach(employeeId -> {
            List<DynamicObject> empList = employeeEmpMap.get(employeeId);
            // Employees without a current hire record are skipped.
            if (CollectionUtils.isEmpty(empList)) {
                return;
            }
            empList.forEach(emp -> {
                Date startDate = emp.getDate("startdate");
                Date endDate = emp.getDate("enddate");
                // 生效日期落在任职开始日期与结束日期之间（含边界）
                boolean inNowDate = !HRDateTimeUtils.dayBefore(bsed, startDate)
                        && !HRDateTimeUtils.dayAfter(bsed, endDate);
                // Boundaries are inclusive: an effective date equal to the start or end day still
                // counts as in service.
                if (inNowDate) {
                    // The name is read from the employee reference on the hire record. An employee
                    // with two covering records is listed twice.
                    personNameList.add(emp.getDynamicObject("employee").getString("name"));
                }
            });
        });
        return personNameList;
    }


    /**
     * 获取组织下启用的子级
     *
     * @param orgIdSet 父组织boid集合
     * @return 结果 key:父组织boid value:组织动态对象
     */
    public Map<Long, List<DynamicObject>> enabledChildren(Set<Long> orgIdSet) {
        // Empty map returned when nothing matches.
        Map<Long, List<DynamicObject>> parentOrgIdOrgIdSetMap = Maps.newHashMapWithExpectedSize(16);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter orgIdFilter = new QFilter("parentorg", "in", orgIdSet);
        orgIdFilter.and(new QFilter("enable", "=", "1"));
        // Children that are themselves in the input set are excluded, so an org and its own child
        // passed together do not report that child.
        orgIdFilter.and("boid", "not in", orgIdSet);
        // Only currently effective, enabled rows are read. The original collection returns
        // parentorg as a raw id, which is why it can be read with getLong below.
        DynamicObjectCollection orgColl = serviceHelper.queryOriginalCollection("boid,name,parentorg,bsed,bsled", new QFilter[]{orgIdFilter, QFilterHelper.createCurrentEffectDataFilter()});
        if (CollectionUtils.isEmpty(orgColl)) {
            return parentOrgIdOrgIdSetMap;
        }
        // Result is keyed by parent boid. A parent with no enabled children has no key, rather
        // than an empty list.
        return orgColl.stream().collect(Collectors.groupingBy(dy -> dy.getLong("parentorg")));
    }

    /**
     * 组织id查询从属关系，排除类型为1010的从属关系
     *
     * @param orgId  组织id
     * @param bsed   生效日期
     * @return 从属关系记录
     */
    public DynamicObject[] getCooprelByOrgId(Long orgId, Date bsed) {
        // Returns relations of the organization that are valid on bsed, with both ends inclusive,
        // excluding relation type 1010.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter startDate = new QFilter("startdate", "<=", bsed);
        QFilter endDate = new QFilter("enddate", ">=", bsed);
        QFilter typeFilter = new QFilter("coopreltype", "!=", 1010L);
        return serviceHelper.query("org,coopreltype,cooporgteam", new QFilter[]{orgFilter, startDate, endDate, typeFilter});

    }

    /**
     * 根据entityName和hr组织内码获取基础资料id
     *
     * @param entityTypes entityTypes
     * @param orgId       hr组织内码
     * @return Map<entityName, Set < Long>>
     */
    public Map<String, Set<Long>> getBaseDataIdsByHrOrgBuID(Collection<String> entityTypes,
                                                            long orgId) {
        // Runs one query per entity type. Each query keeps only the base data that
        // BaseDataServiceHelper lets the given HR org use, and stores the matching ids under the
        // entity type name.
        HashMap<String, Set<Long>> result = Maps.newHashMapWithExpectedSize(entityTypes.size());
        entityTypes.forEach(entityType -> {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(entityType);
            result.put(entityType,
                    Arrays.stream(helper.query("id", new QFilter[]{
                            BaseDataServiceHelper.getBaseDataFilter(entityType, orgId)
                    })).map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
        });
        return result;
    }

    /**
     * 获取组织级应用参数chooseallorg
     */
    public boolean getOrgParameter (Long buOrgId) {
         // 根据appnumber获取appid
        AppInfo appInfo = AppMetadataCache.getAppInfo("homs");
        // A null app id is used if the homs app is not registered.
        String appId = appInfo != null ? appInfo.getId() : null;

        AppParam appParam = new AppParam(appId, buOrgId);
        // Same cache lookup as getAllowTobeDisableChg, but for chooseallorg; an absent value means
        // false.
        Object parameter = SystemParamServiceHelper.loadAppParameterFromCache(appParam, "chooseallorg");
        return parameter != null && (Boolean) parameter;
    }

    /**
     * 显示部门负责人配置页面
     *
     * @param formPlugin 插件对象
     * @param orgId      组织fid
     */
    public void showDeptLeaderSet(AbstractFormPlugin formPlugin, Long orgId) {
        // Loads the organization by version id to get its name, boid, org and establishment date.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        DynamicObject adminOrgInfo = helper.queryOne("id, boid, name, number, enable, establishmentdate, org", orgId);
        FormShowParameter formShowParameter = new FormShowParameter();
        // The caption uses the localized charge-person template with the organization name.
        formShowParameter.setCaption(String.format(Locale.ROOT, chargepersonset_msg, adminOrgInfo.getString("name")));
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("homs_chargepersonset");
        String mainPageId = "";
        if (formPlugin.getView().getMainView() != null) {
            mainPageId = formPlugin.getView().getMainView().getPageId();
        }
        // The page id combines the row id and the main page id, so each organization gets its own
        // page id under a given main view.
        formShowParameter.setPageId("homs_chargepersonset_" + adminOrgInfo.getLong("id") + "_" + mainPageId);
        // The target page receives the boid, and the org reference read as a string.
        formShowParameter.setCustomParam("adminorg", adminOrgInfo.getString("boid"));
        formShowParameter.setCustomParam("org", adminOrgInfo.getString("org"));
        formShowParameter.setCustomParam("establishmentdate", adminOrgInfo.getDate("establishmentdate"));
        formPlugin.getView().showForm(formShowParameter);
    }

    /**
     * 打开日志列表页面
     *
     * @param billFormId 表单标识
     * @param formView 界面插件
     * @param orgLists 行政组织主版本idList
     * @param fieldKey 行政组织权限过滤字段key
     * @param buFieldKey 组织字段key
     */
    public void showLogPage(String billFormId, IFormView formView, List<Long> orgLists,
                            String fieldKey, String buFieldKey) {
        // Opens the generic list for billFormId. It either targets the given organizations or
        // limits the list to what the user may see.
        ListShowParameter formShowParameter = new ListShowParameter();
        // 单据业务实体标识
        formShowParameter.setBillFormId(billFormId);
        // 通用单据列表标识
        formShowParameter.setFormId("bos_list");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // 设置参数
        QFilter filter = null;
        // With explicit organizations, their boids are confirmed through AdOrgRepository and
        // passed as a JSON array custom param. No permission filter is added in this branch.
        if (!CollectionUtils.isEmpty(orgLists)) {
            AdOrgRepository adOrgRepository = AdOrgRepository.getInstance();
            DynamicObject[] adminOrgArr = adOrgRepository.queryOrgInfoByBoId("boid", orgLists);
            if (adminOrgArr != null && adminOrgArr.length > 0) {
                // 抽取主版本idList
                Set<Long> adminOrgIds = Arrays.stream(adminOrgArr)
                        .map(adminOrg -> adminOrg.getLong("boid"))
                        .collect(Collectors.toSet());
                // Only boids that the repository actually returned are passed on. If none are
                // found, no param is set.
                formShowParameter.setCustomParam("adminOrgIds", JSON.toJSONString(adminOrgIds));
            }
        } else {
            // 行政组织权限
            AuthorizedOrgResult orgAuth = this.getOrgAuth(formView);
            if (!orgAuth.isHasAllOrgPerm()) {
                filter = new QFilter(fieldKey, "in", orgAuth.getHasPermOrgs());
            }
            HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
            // 业务单元权限
            if (!hrPermOrg.hasAllOrgPerm()) {
                QFilter buFilter = new QFilter(buFieldKey, "in", hrPermOrg.getHasPermOrgs());
                // The business unit limit on buFieldKey is ANDed onto the admin organization
                // filter, or used alone when there is none.
                filter = filter == null ? buFilter : filter.and(buFilter);
            }
        }
        if (filter != null) {
            formShowParameter.getListFilterParameter().getQFilters().add(filter);
        }
        formView.showForm(formShowParameter);
    }

    /**
     * 部门负责人导入结果弹窗
     *
     * @param formPlugin 插件对象
     */
    public void showChargePersonImportDetail(AbstractFormPlugin formPlugin) {
        IFormView formView = formPlugin.getView();
        // The haos_chargeperson form config supplies both the display caption and the entity type
        // id for the import result list.
        FormConfig config = FormMetadataCache.getFormConfig("haos_chargeperson");
        // 获取主实体显示名称
        String mainEntityDisplayName = config.getCaption().getLocaleValue();
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setCaption(String.format(Locale.ROOT, chargeperson_impoertresult_msg, mainEntityDisplayName));
        showParameter.setFormId("bos_list");
        showParameter.setBillFormId("hies_taskinfo");
        // 用户自定义参数
        showParameter.setCustomParam("oprFormId", "haos_adminorgdetail");
        showParameter.setCustomParam("MainEntityDisplayName", mainEntityDisplayName);
        showParameter.setCustomParam("MainEntityId", config.getEntityTypeId());
        // The calling view is cast to ListView to read its bill form id, so this only works when
        // called from a list.
        showParameter.setCustomParam("ParentEntityId", ((ListView) formView).getBillFormId());
        //以跳转页签的方式打开
        showParameter.getOpenStyle().setShowType(ShowType.NewTabPage);
        // The import result list opens as a new tab in the sub main tab area of the app view.
        showParameter.getOpenStyle().setTargetKey("_submaintab_");
        IFormView mainView = formView.getMainView();
        // Only when the calling view is not itself the main view is the list shown, in the app
        // view found by app id plus main page id. In any other case nothing is opened.
        if (mainView != null && !mainView.getPageId().equals(formView.getPageId())) {
            IFormView appView = SessionManager.getCurrent().getViewNoPlugin(formView.getFormShowParameter().getAppId() + mainView.getPageId());
            appView.showForm(showParameter);
            // Pushes the app view's pending actions back to the client through the calling view's
            // response.
            formView.sendFormAction(appView);
        }
    }

    /**
     * 构造参数-过滤当前用户的日志即可
     *
     * @param entityId 实体标识
     */
    private static ListFilterParameter buildListFilterParameter(String entityId) {
        // Limits the list to rows for the given entity created by the current user.
        QFilter f1 = new QFilter("entitynum", "=", entityId).and("creator", "=", RequestContext.get().getCurrUserId());
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        listFilterParameter.setFilter(f1);
        return listFilterParameter;
    }

    /**
     * 校验是否只选择了一条数据
     *
     * @param iFormView      表单视图
     * @param dynamicObjects 选中数据
     * @return boolean
     */
    public static boolean listCheckRevise(IFormView iFormView, DynamicObject[] dynamicObjects) {
        // Only more than one selected row is rejected; an empty selection passes.
        if (dynamicObjects.length > 1) {
            iFormView.showTipNotification(ResManager.loadKDString("只能选择一条数据。", "AdminorgDetailListPlugin_10", "odc-homs-formplugin", new Object[0]));
            return false;
        }
        return true;
    }

    /**
     * 显示历史修订记录页面
     *
     * @param that  插件
     * @param orgId 组织Id
     */
    public static void showRevisePage(AbstractFormPlugin that, Long orgId, String orgName) {
        // The revise page is keyed by organization id and main page id, and receives the boid as
        // orgBoId.
        FormShowParameter formShowParameter = new FormShowParameter();
        String caption = String.format(Locale.ROOT, ResManager.loadKDString("历史记录-%s", "AdminOrgDetailHelper_13", "hrmp-haos-business", new Object[0]), orgName);
        formShowParameter.setCaption(caption);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId("homs_adminorgrevise");
        String mainPageId = "";
        if (that.getView().getMainView() != null) {
            mainPageId = that.getView().getMainView().getPageId();
        }
        formShowParameter.setPageId("homs_adminorgrevise_" + orgId + "_" + mainPageId);
        formShowParameter.setCustomParam("orgBoId", String.valueOf(orgId));
        that.getView().showForm(formShowParameter);
    }

    /**
     * 获取变更类型
     *
     * @param adminOrgDyn 组织实体对象
     * @return 变更类型
     */
    public static long getChangeType(DynamicObject adminOrgDyn) {
        // Returns 0 when no change scene is set. Otherwise it returns the scene's change type id.
        DynamicObject changeScene = adminOrgDyn.getDynamicObject("changescene");
        if (changeScene == null) {
            return 0L;
        }
        return changeScene.getLong("orgchangetype.id");
    }

    /**
     * 操作步骤表单
     *
     * @param formView 视图
     */
    public static void showOperateStepsPage(IFormView formView) {
        // Opens the generic list over homs_orgoperatetask in a main tab, with no filter.
        ListShowParameter formShowParameter = new ListShowParameter();
        // 单据业务实体标识
        formShowParameter.setBillFormId("homs_orgoperatetask");
        // 通用单据列表标识
        formShowParameter.setFormId("bos_list");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formView.showForm(formShowParameter);
    }

    /**
     * 查询行政组织数据库状态
     *
     * @param adminOrgIdList id
     * @return map(id, enbale)
     */
    public static Map<Long, String> queryDbStatus(List<Long> adminOrgIdList) {
        // Maps each found id to its enable value as stored. Ids that are not found have no entry.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter idFilter = new QFilter("id", "in", adminOrgIdList);
        DynamicObject[] adminOrgs = helper.query("id,enable", new QFilter[]{idFilter});
        Map<Long, String> resultMap = new HashMap(16);
        if (adminOrgs == null) {
            return resultMap;
        }
        Arrays.stream(adminOrgs).forEach(adminOrg -> {
            resultMap.put(adminOrg.getLong("id"), adminOrg.getString("enable"));
        });
        return resultMap;
    }

    /**
     * 根据变更类型获取可选变更情景
     *
     * @param changeTypeId 变更类型
     * @param orgId        hr组织id
     * @return list 变更情景
     */
    public static List<DynamicObject> getChagneScene(Long changeTypeId, Long orgId) {
        // Candidate scenes must be audited (status C), enabled, of the given change type, and
        // visible to the HR org through the base data filter.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_changescene");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", '1');
        QFilter changeTyeFilter = new QFilter("orgchangetype.id", "=", changeTypeId);
        QFilter buFilter = BaseDataHelper.getBaseDataFilter("haos_changescene", orgId);
        // Scene 1070 is dropped in memory after the load, so it is never offered even when it
        // matches.
        DynamicObject[] changeSceneDyns = serviceHelper.loadDynamicObjectArray(new QFilter[]{statusFilter, enableFilter,
                changeTyeFilter, buFilter});
        //排除id为1070的变更情景
        return Arrays.stream(changeSceneDyns).filter(dyn -> dyn.getLong("id") != 1070L).collect(Collectors.toList());
    }

    /**
     * 根据变更情景获取变更原因
     *
     * @param changeScene 变更情景
     * @param orgId       hr组织内码
     * @return 变更原因
     */
    public static DynamicObject[] getChangeReason(DynamicObject changeScene, Long orgId) {
        // The scene's multi-select changereason entries hold reason ids under fbasedataid. Only
        // reasons that are enabled and visible to the HR org are returned.
        Set<Long> changeReasonSet = changeScene.getDynamicObjectCollection("changereason").stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_orgchangereason");
        return helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", changeReasonSet),
                BaseDataHelper.getBaseDataFilter("haos_orgchangereason", orgId),
                new QFilter("enable", "=", "1")
        });
    }

    /**
     * 获取变更情景
     *
     * @param changeSceneId 变更情景id
     * @return 变更情景
     */
    public static DynamicObject getChagneSceneById(Long changeSceneId) {
        // Returns the scene only when it is audited and enabled; otherwise loadOne yields nothing.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_changescene");
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", '1');
        QFilter changeTyeFilter = new QFilter("id", "=", changeSceneId);
        return serviceHelper.loadOne("id,name,changereason", new QFilter[]{statusFilter, enableFilter, changeTyeFilter});
    }


    /**
     * 获取行政组织根组织id
     *
     * @return 根行政组织id
     */
    public static Long getAdminOrgRootIdDyn() {
        // Finds the current root row of structure project 1010 on the timeline and returns the
        // admin organization id it points to.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        QFilter isRootFilter = new QFilter("isroot", "=", '1');
        QFilter structProjectFilter = new QFilter("structproject", "=", 1010L);
        return serviceHelper.loadOne("id,adminorg",
                new QFilter[]{isRootFilter, structProjectFilter, QFilterHelper.createTimeLineCurrentDataFilter()})
                .getLong("adminorg.id");
    }


    /**
     * 根据行政组织集合获取组织团队关系数据（排除从属关系类型）
     *
     * @param adminOrgIdSet adminOrgIdSet
     * @return org, coopreltype,cooporgteam
     */
    public static DynamicObject[] queryOrgTeamCoopeRel(Set<Long> adminOrgIdSet) {
        // Returns currently valid relations of the given organizations, excluding subordination
        // and keeping only relation types whose org team type includes OTCLASSIFY_1010.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_orgteamcooprel");
        QFilter orgFilter = new QFilter("org", "in", adminOrgIdSet);
        QFilter coopTypeFilter = new QFilter("coopreltype", "!=", AdminOrgDetailConstants.COOPREL_TYPE_SUBORDINATION);
        QFilter otClassifyFilter = new QFilter("coopreltype.orgteamtype.fbasedataid", "in", AdminOrgDetailConstants.OTCLASSIFY_1010);
        return serviceHelper.load("org,coopreltype,cooporgteam",
                new QFilter[]{orgFilter, coopTypeFilter,
                        otClassifyFilter,
                        QFilterHelper.createTimeLineCurrentDataFilter()});
    }

    /**
     * 根据从属关系类型id集合获取启用的从属关系类型
     *
     * @param coopTypeIdSet coopTypeIdSet
     * @return id,number,name,orgteamtype
     */
    public static DynamicObject[] queryCoopeType(Set<Long> coopTypeIdSet) {
        // Loads only the enabled relation types among the given ids.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_teamcoopreltype");
        QFilter filter = new QFilter("id", "in", coopTypeIdSet);
        return serviceHelper.load("id,name,number,orgteamtype",
                new QFilter[]{filter, QFilterHelper.createEnabledFilter()});
    }

    /**
     * 是否存在根组织
     *
     * @return 是否存在根组织
     */
    public static boolean existRoot() {
        // A root is an organization with no parent (parentorg 0) of classification OTCLASSIFY_1010
        // that is currently effective.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgdetail");
        QFilter parentFilter = new QFilter("parentorg", "=", 0L);
        QFilter otClassifyFilter = new QFilter("otclassify", "=", AdminOrgDetailConstants.OTCLASSIFY_1010);
        return serviceHelper.isExists(new QFilter[]{parentFilter,
                otClassifyFilter,
                QFilterHelper.createCurrentEffectDataFilter()});
    }

    /**
     * Collects the distinct validation messages of a failed operation. A null or successful result
     * gives an empty set.
     */
    public static Set<String>  parseOpResult(OperationResult operationResult){
        Set<String> result = new HashSet<>(16);
        if (operationResult != null && !operationResult.isSuccess()) {
            operationResult.getValidateResult().getValidateErrors().forEach(errors -> {
                errors.getAllErrorInfo().forEach(errInfo -> {
                    result.add(errInfo.getMessage());
                });
            });
            return result;
        }
        return result;
    }

    /**
     * 行政组织结构项目变更
     *
     * @param iFormView view
     * @param e         属性改变事件参数
     */
    public static void structProjectChg(IFormView iFormView, PropertyChangedArgs e) {
        // Only the first change set entry is handled, which fits a single-row change.
        ChangeData changeData = e.getChangeSet()[0];
        DynamicObject newValue = (DynamicObject) changeData.getNewValue();
        // 获取当前行下标
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        // 设置结构长名称
        if (newValue != null) {
            DynamicObjectCollection entryDynColl = iFormView.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("struct_project_entry");
            DynamicObject focusEntryDyn = entryDynColl.get(rowIndex);
            // The structure project of the changed row decides which structure the long name is
            // built in.
            long structId = focusEntryDyn.getLong("struct_project.id");
            // The long name is computed for the selected organization's boid as of today, with the
            // time cut off.
            String orgLongName = OrgBatchBillHelper.getOrgLongName(newValue.getLong("boid"), HRDateTimeUtils.truncateDate(new Date()),
                    String.valueOf(structId));
            iFormView.getModel().setValue("struct_long_name", orgLongName, rowIndex);
        } else {
            // Clearing the selection also clears the long name on the same row.
            iFormView.getModel().setValue("struct_long_name", "", rowIndex);
        }
    }

    /**
     * 设置结构项目上级组织F7过滤条件
     *
     * @param event     目标Form事件
     * @param iFormView 当前Form
     */
    public static void showStructParentOrgF7(BeforeF7SelectEvent event, IFormView iFormView) {
        // Builds the list filters for picking a parent organization inside the structure project
        // of the current entry row.
        DynamicObject orgObject = iFormView.getModel().getDataEntity(true);
        int rowIndex = event.getRow();
        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
        DynamicObjectCollection entryDynColl = orgObject.getDynamicObjectCollection("struct_project_entry");
        // The event row index picks the entry row whose structure project applies.
        DynamicObject focusEntryDyn = entryDynColl.get(rowIndex);
        DynamicObject structDy = focusEntryDyn.getDynamicObject("struct_project");
        // 获取结构id和根组织id
        long structId = structDy.getLong("id");
        long rootOrgId = structDy.getLong("rootorg.id");
        // 当前版本数据
        QFilter isCurrentVersion = new QFilter("iscurrentversion", "=", "1");
        // Only organizations that are enabled and present in the current version of that structure
        // are offered.
        DynamicObject[] structOrgArr = OrgStructRepository.getInstance().queryOriginalCurrentStructDys(structId,
                new QFilter("adminorg.enable", "=", "1"));
        Set<Long> orgIds = Arrays.stream(structOrgArr).map(dynamicObject -> dynamicObject.getLong("adminorg.id"))
                .collect(Collectors.toSet());
        // 先根据结构项目过滤一遍数据
        event.getCustomQFilters().add(new QFilter("boid", "in", orgIds));
        // 权限过滤
        AuthorizedOrgResult permResult = AdminOrgDetailHelper.getOrgAuth(iFormView, structId);
        // The framework's own right check is switched off for the F7, so the permission filter
        // added below is what limits the list.
        event.getFormShowParameter().setHasRight(false);
        // Adds a boid limit when the structure-scoped permission does not cover all organizations.
        if (permResult != null && !permResult.isHasAllOrgPerm()) {
            QFilter authFilter = new QFilter("boid", "in", permResult.getHasPermOrgs());
            event.getCustomQFilters().add(authFilter);
        }

        // 过滤上级行政组织
        long boId = orgObject.getLong("boid");
        Date effectDate = HRDateTimeUtils.getNowDate();
        // A new organization has boid 0, so there is no self or descendant to exclude yet.
        if (boId != 0) {
            // 上级行政不能是自己
            event.getCustomQFilters().add(new QFilter("id", "!=", boId));
            // 不能是自己的后代
            Set<Long> subOrgSet = VirtualOrgHelper.getSubOrgSet(boId, structId, effectDate);
            // Excluding descendants keeps a cycle from forming when the parent is changed.
            if (!subOrgSet.isEmpty()) {
                event.getCustomQFilters().add(new QFilter("boid", "not in", subOrgSet));
            }
        }
        // 加上结构根组织子集过滤条件
        Set<Long> subOrgSet = VirtualOrgHelper.getSubOrgSet(rootOrgId, structId, effectDate);
        // The parent must also lie in the subtree of the structure's root on today's date.
        event.getCustomQFilters().add(new QFilter("boid", "in", subOrgSet));

        // 有效的
        Date effDate = HRDateTimeUtils.getNowDate();
        // The candidate must be valid today: its effective start is on or before now and its end
        // is on or after now.
        event.getCustomQFilters().add(new QFilter("bsed", "<=", effDate));
        event.getCustomQFilters().add(new QFilter("bsled", ">=", effDate));
        // 数据状态为生效中
        QFilter dataStatusFilter = new QFilter("datastatus", "in",
                Arrays.asList(HisModelDataStatusEnum.EFFECTING.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()));
        // Only rows whose data status is effecting are kept.
        event.getCustomQFilters().add(dataStatusFilter);
        // 单据状态为C
        QFilter statusFilter = new QFilter("status", "=", "C");
        event.getCustomQFilters().add(statusFilter);
        // 当前版本
        event.getCustomQFilters().add(isCurrentVersion);
        // hr管控单元内组织
        HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
        // Unless the user has all HR business units, candidates are limited to base data of the
        // permitted units.
        if (!hrPermOrg.hasAllOrgPerm()) {
            QFilter baseDataFilter = BaseDataHelper.getAdminOrgBaseDataFilter(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey(),
                    hrPermOrg.getHasPermOrgs());
            event.getCustomQFilters().add(baseDataFilter);
        }

        // The F7 list caption is set to the localized parent organization label.
        formShowParameter.setCaption(ResManager.loadKDString("上级组织", "AdminOrgDetailHelper_17", "hrmp-haos-business", new Object[0]));
    }

    /**
     * 组织范围权限过滤
     *
     * @param iFormView 当前Form，主要是获取appId信息
     * @param structId  组织结构id
     * @return AuthorizedOrgResult 有权限界面对象
     */
    public static AuthorizedOrgResult getOrgAuth(IFormView iFormView, Long structId) {
        // Structure-scoped permission lookup used by the parent F7. It takes the check-right app
        // id with no fallback and adds the custom params built for struct_parent_org and the
        // structure id.
        Long userId = RequestContext.get().getCurrUserId();

        String permItemId = "47150e89000000ac";
        String appId = iFormView.getFormShowParameter().getCheckRightAppId();
        String propKey = "struct_parent_org";
        Map<String, Object> map = HAOSPermUtils.getStructProjectCustomInParam(propKey, structId);
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
                "getUserAdminOrgsF7", new Object[]{userId, appId, iFormView.getEntityId(), permItemId, propKey, map});
    }

    /**
     * 增加查看行政组织流转方法
     *
     * @param that 入口插件
     * @param boid     业务id
     * @param orgName  单据名称
     * @param opMsg    操作提示语
     */
    public void showAdminOrgViewPage(AbstractFormPlugin that, long boid, String orgName, String opMsg) {
        // Opens the organization's business record read-only by boid, with an operation message
        // for the target page.
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.setFormId("haos_adminorgdetail");
        formShowParameter.setCustomParam("structproject", String.valueOf(AdminOrgConstants.ADMINORG_STRUCT));
        formShowParameter.setCustomParam("op_msg", opMsg);
        formShowParameter.setPkId(boid);
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setStatus(OperationStatus.VIEW);
        String caption = String.format(Locale.ROOT, adminOrg_Name_msg, orgName);
        formShowParameter.setCustomParam("caption", caption);
        // Linked to the parent view only when there is one.
        if (that.getView().getParentViewNoPlugin() != null) {
            formShowParameter.setParentPageId(that.getView().getParentViewNoPlugin().getPageId());
        }
        that.getView().showForm(formShowParameter);
    }

    /**
     * 星空初始化添加根组织
     *
     * @param plugin plugin
     * @param view view
     * @return boolean
     */
    public static boolean initXKRootOrg(IFormPlugin plugin, IFormView view) {
        // Three outcomes: no root organization opens the add-root form and returns false; exactly
        // one root is synced and that result is returned; several roots open a chooser popup and
        // return false.
        List<Long> rootOrgIds = OrgUnitUtils.getRootOrgIds();
        // 如果为空就进入单据进行添加
        if (rootOrgIds.isEmpty()) {
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.setFormId("haos_adminorg_initadd");
            OpenStyle openStyle = new OpenStyle();
            openStyle.setShowType(ShowType.Modal);
            formShowParameter.setOpenStyle(openStyle);
            formShowParameter.setCustomParam("adminorg_operation", "addnew");
            formShowParameter.setCustomParam("changetype.id", AdminOrgDetailConstants.ID_CHANGETYPE_ADD);
            formShowParameter.setCustomParam("master_org", OrgServiceUtil.getHRRootOrgId());
            formShowParameter.setCloseCallBack(new CloseCallBack(plugin, "adminOrgDetailCloseCallBack"));
            view.showForm(formShowParameter);
            return false;
        }
        if (rootOrgIds.size() == 1) {
            // With exactly one root, it is synced by SynPlatform2HrHelper.initUnitOrgToHR and that
            // method's result is returned.
            return SynPlatform2HrHelper.initUnitOrgToHR(rootOrgIds.get(0));
        }
        // With more than one root the user must pick one, so false is returned while the popup is
        // open.
        showAddRootOrgPopPage(view);
        return false;
    }

    public static void showAddRootOrgPopPage(IFormView view) {
        // Opens the haos_initadminorgpop form as a modal with no custom params or callback.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("haos_initadminorgpop");
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        formShowParameter.setOpenStyle(openStyle);
        view.showForm(formShowParameter);
    }



}
