/*
 * Sets up the things a custom organization structure type needs: a number suffix, a structure
 * project with its root organization, form metadata, an app menu, per-page column settings, and
 * business rules with their rule libraries and operation rule sets. saveNew and saveEnable first
 * draw a fresh suffix with getNextNumberPrefix and store it in metanumsuffix.
 * creatMetaDataAndMenu, saveStructConfig and creatBizRule then build metadata, config and rule
 * numbers from that suffix as "page_suffix". The structure project must be saved before the root
 * organization is created from it, and the rule helpers only fill the caller's lists, which the
 * caller then passes to the save methods.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.ThreadCache;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.MetaDataUtil;
import kd.bos.dlock.DLock;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.haos.business.domain.otherstruct.service.IOtherOrgStructService;
import kd.hr.haos.business.domain.otherstruct.service.OtherStructMetaAndMenuDataService;
import kd.hr.haos.business.domain.otherstruct.service.impl.OtherOrgStructServiceImpl;
import kd.hr.haos.business.domain.otherstruct.util.StructErrorMsgUtil;
import kd.hr.haos.common.constants.otherstruct.BizRuleLibraryEnum;
import kd.hr.haos.common.constants.otherstruct.StructTypeConstant;
import kd.hr.haos.common.util.AdaptHisUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 自定义组织架构需要的一些重复使用方法封装
 */
public class StructClassHelper {

    /**
     * One shared instance, used by createRootOrg and ipeleCreateRootOrg to create the root
     * organization once its structure project has been saved.
     */
    private final static IOtherOrgStructService otherOrgStructService = new OtherOrgStructServiceImpl();

    private static final Log LOG = LogFactory.getLog(StructClassHelper.class);

    /**
     * 其他组织职能类型辅助对象
     */
    private static final HRBaseServiceHelper ORG_TYPE = new HRBaseServiceHelper("haos_adminorgtype");

    /**
     * 其他职能辅助对象
     */
    private static final HRBaseServiceHelper OTH_ORG = new HRBaseServiceHelper("haos_othadminorg");


    /**
     * 自定义组织辅助对象
     */
    private static final HRBaseServiceHelper STRUCT_TYPE_HELPER = new HRBaseServiceHelper("haos_structtype");

    /**
     * 编号后缀自定义辅助对象
     */
    private static final HRBaseServiceHelper NUMBER_PREFIX = new HRBaseServiceHelper("haos_numberprefix");

    /**
     * 结构项目配置辅助对象
     */
    private static final HRBaseServiceHelper STRUCT_PROJECT_CONFIG = new HRBaseServiceHelper("haos_structproconfig");

    /**
     * 实体对象辅助对象
     */
    private static final HRBaseServiceHelper BOS_ENTITY_OBJECT = new HRBaseServiceHelper("bos_entityobject");

    /**
     * 业务规则辅助对象
     */
    private static final HRBaseServiceHelper GBS_BIZ_RULE = new HRBaseServiceHelper("hrcs_bizrule");

    /**
     * 业务规则库辅助对象
     */
    private static final HRBaseServiceHelper GBS_BIZ_RULE_LIBRARY = new HRBaseServiceHelper("hrcs_bizrulelibrary");

    /**
     * 操作业务规则组辅助对象
     */
    private static final HRBaseServiceHelper OP_BIZ_RULE_SET = new HRBaseServiceHelper("bos_opbizruleset");

    /**
     * Key in the map returned by GenMetaDataHelper.createMetaAndSave that holds the id of the
     * newly created form; createMetaData reads it so that later pages can refer to the new org and
     * role forms.
     */
    public static final String FORMID = "formid";
    /**
     * 职能类型-职能组织
     */
    private static DynamicObject FUNC_ORG_TYPE = ORG_TYPE.loadDynamicObject(
            new QFilter("id", "=", 1010L)
                    .and("enable", "=", "1")
    );

    /**
     * 保存新建自定义组织架构
     *
     * @param dynamicObject 自定义组织架构
     */
    public static void saveNew(DynamicObject dynamicObject, long thisId) {
        // Order matters: the id is assigned first, then a suffix is drawn, then an unsaved
        // structure project is built, and createRootOrg saves that project and creates the root
        // org, unless a root org already exists for this type.
        LOG.info("begin struct type save new");
        // 保存后的赋值
        boolean structTypeEnabled = dynamicObject.getBoolean("enable");
        LOG.info("structTypeEnabled : {}", structTypeEnabled);
        // Must be set before creatStructure and createRootOrg, because creatStructure copies this
        // id into otclassify and createRootOrg looks up an existing root org by number and id.
        dynamicObject.set("id", thisId);
        // 获取下一个编号前缀
        String nextNumberPrefix = getNextNumberPrefix();
        LOG.info("getNextNumberPrefix : {}", nextNumberPrefix);

        // 设置编号后缀
        dynamicObject.set("metanumsuffix", nextNumberPrefix);

        // 1.创建结构项目
        DynamicObject structProject = creatStructure(dynamicObject);
        // 2.创建根组织
        createRootOrg(dynamicObject, structProject);

        LOG.info("end struct type save new");
    }

    /**
     * 保存启用辅助自定义组织架构
     *
     * @param dataEntities 自定义组织架构
     */
    public static void saveEnable(DynamicObject[] dataEntities) {
        // With a null or empty array the method returns before any suffix is drawn and before
        // anything is saved.
        if (dataEntities == null || dataEntities.length == 0 ) {
            return;
        }
        // Every entity gets its own suffix, drawn one after another, and each draw takes and
        // releases the lock on its own.
        for (DynamicObject dataEntity : dataEntities) {
            // 获取下一个编号前缀
            String nextNumberPrefix = getNextNumberPrefix();
            LOG.info("getNextNumberPrefix : {}", nextNumberPrefix);
            // 设置编号后缀
            dataEntity.set("metanumsuffix", nextNumberPrefix);
        }

        // 1.创建结构项目
        Map<DynamicObject, DynamicObject> structProject = createStructProject(dataEntities);
        // 2.创建根组织
        ipeleCreateRootOrg(structProject);
    }

    /**
     * 创建元数据和菜单
     *
     * @param nextNumberPrefix 编号后缀
     * @param dynamicObject 自定义组织架构
     */
    public static void creatMetaDataAndMenu(String nextNumberPrefix, DynamicObject dynamicObject) {
        // 创建元数据
        final boolean createMetaResult = createMetaData(nextNumberPrefix, dynamicObject);
        // createMetaData reports failure by returning false rather than throwing; the exception is
        // raised here so that no menu is published for metadata that was not created.
        if (!createMetaResult) {
            throw new KDBizException(
                    ResManager.loadKDString("创建元数据失败，请联系管理员。", "StructClassHelper_0", "hrmp-haos-opplugin",
                            new Object[0]));
        }
        // 创建菜单
        final boolean publishMenuResult = publishMenu(dynamicObject);
        // publishMenu also returns true when a menu with this structure type's id already exists,
        // so calling this method again does not add a second menu.
        if (!publishMenuResult) {
            throw new KDBizException(ResManager.loadKDString("创建菜单失败，请联系管理员。", "StructClassHelper_1", "hrmp-haos-opplugin",
                    new Object[0]));
        }
    }

    /**
     * 保存结构配置
     *
     * @param otClass          自定义组织架构
     * @param nextNumberPrefix 编号前缀
     * @param structTypeIdForMetaMap 已经生成元数据
     * @param defaultStructType 默认自定义组织架构
     * @param bosObjectForMap 实体对象
     */
    public static void saveStructConfig(DynamicObject otClass, String nextNumberPrefix, Map<Long, Set<String>> structTypeIdForMetaMap, DynamicObject defaultStructType, Map<String, DynamicObject> bosObjectForMap) {
        // Loads the business app with number "homs"; appObject[0] is read inside the loop below,
        // so at least one such app must exist whenever some page still needs a config.
        DynamicObject[] appObject = BusinessDataServiceHelper.load("bos_devportal_bizapp", "id,number",
                new QFilter[]{new QFilter("number", "=", "homs")});

        List<DynamicObject> dynamicObjectList = new ArrayList<>();
        // Metadata numbers that already have a config for this structure type; null means none do,
        // and every page in META_PROPER_KEY is then configured.
        Set<String> metaProperKeyList = structTypeIdForMetaMap.get(otClass.getLong("id"));

        StructTypeConstant.META_PROPER_KEY.forEach((page, propKey) -> {
            // 元数据编号：page_编号后缀
            final String metaNum= page + "_" + nextNumberPrefix.toLowerCase(Locale.ROOT);
            // Pages that already have a config are skipped, which lets the method be rerun without
            // creating duplicate configs.
            if (metaProperKeyList != null && metaProperKeyList.contains(metaNum)){
                return;
            }

            // A new config is built for each remaining page; nothing is saved until the loop has
            // finished.
            DynamicObject structProjectConfig = new DynamicObject(MetadataServiceHelper.getDataEntityType("haos_structproconfig"));

            // 实体类型
            structProjectConfig.set("entitytype",bosObjectForMap.get(metaNum));
            // 业务应用
            structProjectConfig.set("bizapp",appObject[0]);

            structProjectConfig.set("issyspreset", "1");

            // The first row links the page's propKey column to this structure type only and is
            // marked preset and not modifiable.
            DynamicObjectCollection entryentity = structProjectConfig.getDynamicObjectCollection("entryentity");
            // 添加新行
            DynamicObject entry = entryentity.addNew();

            DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();

            // otclassify is a multi-select base data collection: each element holds one referenced
            // structure type id in fbasedataid, and its type is taken from the entry's own
            // collection so that it fits that collection.
            DynamicObject dy = new DynamicObject(entry.getDynamicObjectCollection("otclassify").getDynamicObjectType());
            dy.set("fbasedataid",otClass.getLong("id"));
            dynamicObjectCollection.add(dy);

            // 自定义组织架构分录字段赋值
            entry.set("otclassify",dynamicObjectCollection);
            // 属性关联
            entry.set("propkey",propKey);
            // 列名
            entry.set("columnname",propKey);
            // 是否系统预置
            entry.set("entryissyspreset","1");
            // 是否允许修改属性
            entry.set("isallowmodify","0");

            // The org page also gets one extra row for each key in PROP_KEY, with the same link to
            // this structure type and the same preset and non-modifiable flags.
            if ("haos_othadminorg".equals(page)){
                for (String key : StructTypeConstant.PROP_KEY) {
                    // 添加新行
                    DynamicObject parentEntry = entryentity.addNew();
                    DynamicObjectCollection parentDynamicObjectCollection = new DynamicObjectCollection();

                    DynamicObject parentDy = new DynamicObject(parentEntry.getDynamicObjectCollection("otclassify").getDynamicObjectType());
                    parentDy.set("fbasedataid",otClass.getLong("id"));
                    parentDynamicObjectCollection.add(parentDy);

                    // 自定义组织架构分录字段赋值
                    parentEntry.set("otclassify",parentDynamicObjectCollection);
                    // 属性关联
                    parentEntry.set("propkey",key);
                    // 列名
                    parentEntry.set("columnname",key);
                    // 是否系统预置
                    parentEntry.set("entryissyspreset","1");
                    // 是否允许修改属性
                    parentEntry.set("isallowmodify","0");
                }
            }else if ("haos_othemproleorgrel".equals(page)){
                // 添加新行
                DynamicObject entryDyo = entryentity.addNew();
                // The employee-role relation page gets an extra "employee" row; its otclassify
                // list holds this structure type and, when one is given, the default structure
                // type as well.
                DynamicObjectCollection entryDynamicObjectCollection = new DynamicObjectCollection();

                // 自定义
                DynamicObject otClassDy = new DynamicObject(entryDyo.getDynamicObjectCollection("otclassify").getDynamicObjectType());
                otClassDy.set("fbasedataid",otClass.getLong("id"));
                entryDynamicObjectCollection.add(otClassDy);

                // With a null default structure type, the employee row is linked to this structure
                // type alone.
                if (defaultStructType != null){
                    // 默认自定义组织架构
                    DynamicObject defaultOtClassDy = new DynamicObject(entryDyo.getDynamicObjectCollection("otclassify").getDynamicObjectType());
                    defaultOtClassDy.set("fbasedataid",defaultStructType.getLong("id"));
                    entryDynamicObjectCollection.add(defaultOtClassDy);
                }

                // 自定义组织架构分录字段赋值
                entryDyo.set("otclassify",entryDynamicObjectCollection);
                // 属性关联
                entryDyo.set("propkey","employee");
                // 列名
                entryDyo.set("columnname","employee");
                // 是否系统预置
                entryDyo.set("entryissyspreset","1");
                // 是否允许修改属性
                entryDyo.set("isallowmodify","0");

            }

            // Configs are collected and written in one batch after the loop; when every page was
            // skipped, the list is empty and no save is made.
            dynamicObjectList.add(structProjectConfig);
        });
        if (dynamicObjectList.size() > 0){
            STRUCT_PROJECT_CONFIG.save(dynamicObjectList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 转换并发布菜单
     *
     * @param dynamicObject 自定义组织架构
     */
    private static boolean publishMenu(DynamicObject dynamicObject) {
        // Any Throwable, including errors while looking up the extension app, is logged and turned
        // into a false result, which creatMetaDataAndMenu then raises as an exception.
        boolean publishMenuResult = true;
        try {
            kd.hr.haos.business.domain.otherstruct.meta.AppMenuInfo appMenuInfo;

            final OtherStructMetaAndMenuDataService otherStructMetaAndMenuDataService = new OtherStructMetaAndMenuDataService();
            // Menus are looked up in the app metadata cache of the extension app, the same app
            // that chgMenuName edits.
            final String extAppId = otherStructMetaAndMenuDataService.getExtAppId();

            List<AppMenuInfo> appMenusInfoByAppId = AppMetadataCache.getAppMenusInfoByAppId(extAppId);

            // transferCusStructToAppMenuInfo uses the structure type id as the menu id, so a
            // cached menu with that id means this type's menu was already published.
            final Set<AppMenuInfo> collect = appMenusInfoByAppId.stream().filter(data -> dynamicObject.getString("id").equals(data.getId())).collect(Collectors.toSet());

            // 菜单已存在则不再发布
            if (collect.size() > 0){
                return true;
            }

            // Builds the menu description and hands it to the overload that finds or creates the
            // extension app and saves the menu there.
            appMenuInfo = transferCusStructToAppMenuInfo(dynamicObject);
            publishMenu(appMenuInfo);
        } catch (Throwable ex) {
            publishMenuResult = false;
            LOG.error("publishMenu error", ex);
        }
        return publishMenuResult;
    }

    /**
     * 转换自定义结构
     *
     * @param structType 自定义组织架构
     * @return 菜单信息
     */
    private static kd.hr.haos.business.domain.otherstruct.meta.AppMenuInfo transferCusStructToAppMenuInfo(
            DynamicObject structType) {
        // The menu id is the structure type id; both publishMenu(DynamicObject) and chgMenuName
        // find the menu by this id.
        final kd.hr.haos.business.domain.otherstruct.meta.AppMenuInfo projectMenu = new kd.hr.haos.business.domain.otherstruct.meta.AppMenuInfo();
        projectMenu.setId(String.valueOf(structType.get("id")));
        // The menu name keeps all languages of the type name, while the caption below is set from
        // the type name for the current language only.
        projectMenu.setMenuName(structType.getLocaleString("name"));

        // The menu opens the haos_structtypetab form, and the type id travels in the parameter
        // JSON built below.
        projectMenu.setFormId("haos_structtypetab");
        projectMenu.setFormNumber("haos_structtypetab");
        // 组织管理level的父菜单
        projectMenu.setParentNodeId("2355250703120762880");

        // 菜单参数类型参数
        projectMenu.setParameterType("FormShowParameter");
        // 单据打开方式参数
        projectMenu.setOpenType("MainNewTabPage");
        // 这里应该指定单据的主键
        final Map<String, String> param = new HashMap<>(2);
        // Serialized as a JSON object, e.g. id 123 gives {"structProjectId":"123"}.
        param.put("structProjectId", String.valueOf(structType.get("id")));
        projectMenu.setParameter(SerializationUtils.toJsonString(param));

        //设置菜单显示名称
        projectMenu.setCaption(structType.getString("name"));
        // A disabled structure type produces a hidden menu that is also flagged for deletion
        // rather than a visible one.
        if (structType.getBoolean("enable")) {
            projectMenu.setVisible("true");
        } else {
            projectMenu.setVisible("false");
            projectMenu.setDelete(true);
        }

        return projectMenu;
    }

    /**
     * 删除元数据
     *
     * @param metaNumber 元数据编号
     */
    public static void deleteMetaData(String metaNumber) {
        // Only form metadata is looked up; when no form has this number the method returns without
        // doing anything.
        final MetaDataUtil metaDataUtil = new MetaDataUtil();
        final String metaId = MetadataDao.getIdByNumber(metaNumber, MetaCategory.Form);
        if (metaId == null) {
            return;
        }
        final Map<String, Object> result = metaDataUtil.delFormMetadata(metaId);
        LOG.info("元数据：{}，metaDataUtil.delFormMetadata(metaNumber) : {}", metaNumber, result);
        // A result without a "success" key is treated as success; an explicit false is raised with
        // the returned message, or an empty message when none is given.
        if (result.containsKey("success")) {
            final boolean success = (Boolean) result.get("success");
            if (!success) {
                throw new KDBizException(result.get("message") == null ? "" : result.get("message").toString());
            }
        }
    }

    /**
     * 创建元数据
     *
     * @param nextNumberPrefix 这里的编号后缀
     * @param dynamicObject 自定义组织架构
     * @return boolean
     */
    public static boolean createMetaData(String nextNumberPrefix, DynamicObject dynamicObject) {
        // Returns false instead of throwing on failure; creatMetaDataAndMenu turns that into an
        // exception.
        boolean createMetaResult = true;
        // One target number per base page, e.g. with suffix "AB" each page becomes page_ab.
        final List<String> metaNum = new ArrayList<>(StructTypeConstant.BASE_META_PAGE.length);
        for (String metaPage : StructTypeConstant.BASE_META_PAGE) {
            metaNum.add(metaPage + "_" + nextNumberPrefix.toLowerCase(Locale.ROOT));
        }
        String orgFormId = "";
        String roleFormId = "";
        final OtherStructMetaAndMenuDataService otherStructMetaAndMenuDataService = new OtherStructMetaAndMenuDataService();

        // Loading the forms that already exist makes the method rerunnable: only missing forms are
        // created, and existing org and role forms still provide their ids.
        final DynamicObject[] metaDatumById = otherStructMetaAndMenuDataService.getMetaDataByNum(metaNum, "id,number");

        // Collectors.toMap throws IllegalStateException on two records with the same number; this
        // happens before the try block, so that exception propagates instead of giving a false
        // result.
        Map<String, String> metaDatumByIdMap =
                Arrays.stream(metaDatumById).collect(Collectors.toMap(data -> data.getString("number"),
                data -> data.getString("id")));
        List<String> existMetaNum =
                Arrays.stream(metaDatumById).map(data -> data.getString("number")).collect(Collectors.toList());

        try {
            // Pages are handled in BASE_META_PAGE order. The org and role form ids collected so
            // far are passed to each new page, so pages after haos_othadminorg and haos_othrole
            // receive their ids, while earlier pages receive "" unless those forms already
            // existed.
            for (String pageNumber : StructTypeConstant.BASE_META_PAGE) {
                if ("haos_othadminorg".equals(pageNumber)) {
                    // An existing org form's id is taken only once, and only when no id has been
                    // set yet.
                    if (StringUtils.isEmpty(orgFormId)) {
                        orgFormId =
                                metaDatumByIdMap.get(
                                        pageNumber + "_" + nextNumberPrefix.toLowerCase(Locale.ROOT)) == null 
                                        ? "" :
                                        metaDatumByIdMap.get(
                                                pageNumber + "_" + nextNumberPrefix.toLowerCase(Locale.ROOT));
                    }
                } else if ("haos_othrole".equals(pageNumber)) {
                    // Same rule as for the org form: an existing role form's id fills roleFormId
                    // only while it is still empty.
                    if (StringUtils.isEmpty(roleFormId)) {
                        roleFormId =
                                metaDatumByIdMap.get(
                                        pageNumber + "_" + nextNumberPrefix.toLowerCase(Locale.ROOT)) == null ? ""
                                        :
                                        metaDatumByIdMap.get(
                                                pageNumber + "_" + nextNumberPrefix.toLowerCase(Locale.ROOT));
                    }
                }

                if (!existMetaNum.contains(pageNumber + "_" + nextNumberPrefix.toLowerCase(Locale.ROOT))) {
                    // The base page (without a suffix) is read as runtime metadata and used as the
                    // template whose model type and id the new form inherits from.
                    final AbstractMetadata metadata =
                            MetadataDao.readRuntimeMeta(
                                    MetadataDao.getIdByNumber(pageNumber, MetaCategory.Form),
                                    MetaCategory.Form);

                    // The name defaults to the template's localized name; pages listed in
                    // META_TO_NEW_NAME instead get "type name-prefix", e.g. type "Sales" and
                    // prefix "Role" give "Sales-Role".
                    String metaName = null;
                    if (metadata instanceof FormMetadata) {
                        metaName = ((FormMetadata) metadata).getName().getLocaleValue();
                    }

                    final String namePrefix = StructTypeConstant.META_TO_NEW_NAME.get(pageNumber);
                    if (namePrefix != null) {
                        metaName = dynamicObject.getString("name") + "-" + namePrefix;
                    }

                    final Map<String, Object> metaAndSave =
                            GenMetaDataHelper.createMetaAndSave(
                                    pageNumber + "_" + nextNumberPrefix.toLowerCase(Locale.ROOT),
                                    metaName,
                                    metadata.getModelType(),
                                    metadata.getId(),
                                    "5D=3C7HJYBUN",
                                    "W11R1282DJK",
                                    "217WYC/L9U7E",
                                    orgFormId,
                                    roleFormId,
                                    dynamicObject);

                    // 查看页面用以后续的菜单逻辑
                    if ("haos_othadminorg".equals(pageNumber)) {
                        // The new form's id is kept so that pages later in the loop point to the
                        // newly created org or role form.
                        orgFormId = metaAndSave.get(FORMID).toString();
                    } else if ("haos_othrole".equals(pageNumber)) {
                        roleFormId = metaAndSave.get(FORMID).toString();
                    }
                }
            }
        } catch (Throwable ex) {
            // The first failure ends the loop, so the pages after it are not attempted; the error
            // is logged and false is returned.
            createMetaResult = false;
            LOG.error("createMetaData error", ex);
        }

        return createMetaResult;
    }

    /**
     * 修改元数据名称
     *
     * @param nextNumberPrefix 这里的编号后缀
     * @param structTypeName 自定义组织架构名称
     * @return boolean
     */
    public static boolean changeMetaName(String nextNumberPrefix, String structTypeName) {
        // All renames run in a new transaction of their own, separate from any surrounding
        // transaction.
        boolean createMetaResult = true;
        try (final TXHandle required = TX.requiresNew()) {
            try {
                for (String pageNumber : StructTypeConstant.BASE_META_PAGE) {
                    final String namePrefix = StructTypeConstant.META_TO_NEW_NAME.get(pageNumber);
                    if (namePrefix != null) {
                        // Only pages listed in META_TO_NEW_NAME are renamed, to "type
                        // name-prefix", which matches the naming used in createMetaData.
                        final String pageNum = pageNumber + "_" + nextNumberPrefix.toLowerCase(Locale.ROOT);
                        final String metaName = structTypeName + "-" + namePrefix;
                        GenMetaDataHelper.editMetadata(pageNum,metaName,"217WYC/L9U7E");
                    }
                }
            } catch (Throwable ex) {
                // On any failure the new transaction is marked for rollback so that no partial
                // rename is committed; closing the handle in try-with-resources then ends it, and
                // false is returned.
                required.markRollback();
                createMetaResult = false;
                LOG.error("changeMetaName error", ex);
            }
        }

        return createMetaResult;
    }

    /**
     * 发布菜单
     *
     * @param appMenuInfo 应用菜单信息
     */
    public static void publishMenu(kd.hr.haos.business.domain.otherstruct.meta.AppMenuInfo appMenuInfo) {

        // 获取业务应用ID，没有则创建
        String appId = "217WYC/L9U7E";
        // 获取ISV
        String currentIsv = GenMetaDataHelper.getCurrentIsv();
        // The current ISV is needed to pick this developer's extension app; without one the method
        // fails before making any change.
        if (StringUtils.isBlank(currentIsv)) {
            throw new KDBizException("current isv is blank");
        }
        // 根据ISV和应用ID查询扩展应用
        QFilter inheritPathFilter = new QFilter("inheritpath", "like", "%" + appId + "%");
        QFilter isvFilter = new QFilter("isv", "=", currentIsv);
        final String selProp = "id,isv,number,inheritpath";
        DynamicObject[] appObjs = BusinessDataServiceHelper.load("bos_devportal_bizapp", selProp,
                new QFilter[] {inheritPathFilter, isvFilter });
        String extendAppId;
        // An existing extension for this ISV receives the menu; getAppExdDy picks which of the
        // matching apps is used.
        if (appObjs != null && appObjs.length > 0) {
            // 已经有扩展应用不需要重新创建，更新菜单
            DynamicObject appExdDy = OtherStructMetaAndMenuDataService.getAppExdDy(appObjs);
            if (appExdDy == null) {
                throw new KDBizException("get ext app fail");
            }
            extendAppId = appExdDy.getString("id");
            appMenuInfo.setBizAppId(extendAppId);
            GenMetaDataHelper.createAppMenuAndSave(appMenuInfo, true);
        } else {
            // 没有扩展应用时创建并保存
            appObjs = BusinessDataServiceHelper.load("bos_devportal_bizapp", selProp,
                    new QFilter[] {inheritPathFilter });

            DynamicObject appExdDy = OtherStructMetaAndMenuDataService.getAppExdDy(appObjs);
            String toExdAppId = appId;
            if (appExdDy != null && StringUtils.isNotBlank(appExdDy.getString("id"))) {
                toExdAppId = appExdDy.getString("id");
            }
            // The extension app is created and the menu saved into it; a null id from
            // createExtendApp means creation failed and is raised.
            extendAppId = GenMetaDataHelper.createExtendApp("0MUWQ6HSY5JA", toExdAppId);
            if (extendAppId == null) {
                throw new KDBizException("create ext app fail");
            }
            appMenuInfo.setBizAppId(extendAppId);
            GenMetaDataHelper.createAppMenuAndSave(appMenuInfo, true);
        }

    }
    /**
     * 获取下一个编号前缀，获取并使用
     *
     * @return string
     */
    private static String getNextNumberPrefix() {
        // The lock is held while the code rule hands out the next number, so concurrent callers
        // get distinct suffixes; it is always released in finally.
        DLock dLock = DLock.create("create_number_prefix");
        dLock.lock();
        try {
            LOG.info("getNextNumberPrefix locking");
            // A fresh, unsaved object of the suffix entity exists only to give the code rule
            // service an entity type and data to number.
            final DynamicObject dyo = BusinessDataServiceHelper.newDynamicObject(NUMBER_PREFIX.getEntityName());
            final CodeRuleInfo codeRule =
                    CodeRuleServiceHelper.getCodeRule(dyo.getDataEntityType().getName(), dyo, null);
            final String numberPrefix = CodeRuleServiceHelper.getNumber(codeRule, dyo);
            // An empty number means the code rule has no more values, which is reported as the
            // suffix limit being reached.
            if (StringUtils.isEmpty(numberPrefix)) {
                throw new KDBizException(ResManager.loadKDString(
                        "编码后缀已达到上限，请到公共设置-编码规则：“编码后缀编码规则”，调整该编码规则,"
                                + "编码规则配置最大支持3位，请注意！",
                        "StructClassHelper_4", "hrmp-haos-business", new Object[0]));
            }
            return numberPrefix.toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            LOG.error("getNextNumberPrefix error", e);
            throw new KDBizException(ResManager.loadKDString(
                    "编码后缀已达到上限，请到公共设置-编码规则：“编码后缀编码规则”，调整该编码规则,"
                            + "编码规则配置最大支持3位，请注意！",
                    "StructClassHelper_4", "hrmp-haos-business", new Object[0]));
        }finally {
            dLock.unlock();
            LOG.info("getNextNumberPrefix unlocked");
        }
    }
    /**
     * 创建组织（其他组织职能）
     *
     * @param structProjectDy 自定义组织架构
     * @return {@link DynamicObject}
     */
    public static DynamicObject createOrg(DynamicObject structProjectDy) {

        // Builds an unsaved root org; its id is generated now so that updateMatrixOrgSetting can
        // point the structure project at it before either record is saved.
        final DynamicObject otCustom = OTH_ORG.generateEmptyDynamicObject();
        otCustom.set("id", ORM.create().genLongId("haos_othadminorg"));
        // 使用自定义组织架构编码
        otCustom.set("number", structProjectDy.getString("number"));
        // 是否根组织
        otCustom.set("isroot", "1");
        otCustom.set("name", structProjectDy.get("name"));
        // The version start, first start and establishment dates all come from the type's effdt,
        // while the version end comes from getDate2999.
        otCustom.set("bsed", structProjectDy.getDate("effdt"));
        otCustom.set("firstbsed", structProjectDy.getDate("effdt"));
        // 自定义组织成立日期
        otCustom.set("establishmentdate", structProjectDy.getDate("effdt"));
        otCustom.set("bsled", AdaptHisUtil.getDate2999(null));
        otCustom.set("enable", "1");
        otCustom.set("status", "C");
        // A root has no parent, so its long structure number equals its own structure number.
        String structNumber = ORM.create().genStringId("haos_othadminorg");
        otCustom.set("structnumber", structNumber);
        otCustom.set("structlongnumber", structNumber);
        otCustom.set("adminorgtype", FUNC_ORG_TYPE);
        otCustom.set("iscurrentversion", "1");
        otCustom.set("datastatus", "1");
        // Both the referenced object and its id are set, so the reference is filled whether the id
        // or the object is read.
        otCustom.set("otclassify", structProjectDy);
        otCustom.set("otclassify_id", structProjectDy.getLong("id"));
        // Root org values: level 1, index 1 and sort code "1".
        otCustom.set("level", 1);
        otCustom.set("org_id", structProjectDy.getLong("org.id"));
        otCustom.set("index", 1);
        otCustom.set("sortcode", "1");
        return otCustom;
    }

    /**
     * 创建结构项目
     *
     * @param structProjectDy 自定义组织架构
     * @return {@link DynamicObject}
     */
    public static DynamicObject creatStructure(DynamicObject structProjectDy) {

        // Builds the structure project without saving it; createRootOrg or ipeleCreateRootOrg save
        // it later.
        final DynamicObject structProject = BusinessDataServiceHelper.newDynamicObject("haos_structure");

        final CodeRuleInfo codeRule =
                CodeRuleServiceHelper.getCodeRule(structProject.getDataEntityType().getName(), structProject, null);
        // 编号规则调用填充
        String number = CodeRuleServiceHelper.getNumber(codeRule, structProject);
        // 无编号规则时使用自定义组织架构编码
        structProject.set("number", StringUtils.isEmpty(number) ? structProjectDy.getString("number") : number);

        structProject.set("org", structProjectDy.getDynamicObject("org"));
        structProject.set("name", structProjectDy.get("name"));
        structProject.set("enable", "1");
        // 根数据版本生效日期
        structProject.set("rooteffdt", structProjectDy.getDate("effdt"));
        // 新增自定义组织类型
        structProject.set("otclassify", structProjectDy.getLong("id"));
        // 自定义组织
        structProject.set("iscustomorg", "1");
        // 自定义组织数据包含虚拟组织
        structProject.set("isincludevirtualorg", "1");
        // 根类型
        structProject.set("roottype", "1");
        // 根编号
        structProject.set("rootnumber", structProjectDy.getString("number"));
        // 根名称
        structProject.set("rootname", structProjectDy.getString("name"));
        //创建人
        structProject.set("creator", UserServiceHelper.getCurrentUserId());
        // 默认排序字段
        structProject.set("index", 1);
        structProject.set("status", "C");
        // The creation time is set from the type's effdt, not from the current time.
        structProject.set("createtime", structProjectDy.getDate("effdt"));
        structProject.set("org", structProjectDy.getDynamicObject("org"));
        // 职能卡片管理员允许选择的组织范围
        structProject.set("istoallareas", "1");
        return structProject;
    }

    /**
     * 创建结构项目
     *
     * @param structProjectCollection 自定义组织架构
     * @return 自定义组织架构到结构项目的映射
     */
    public static Map<DynamicObject,DynamicObject> createStructProject(DynamicObject[] structProjectCollection) {

        // One unsaved project per input object, keyed by that input object; an empty array gives
        // an empty map.
        Map<DynamicObject,DynamicObject> resultStructProjectForMap = new HashMap<>(2);
        for (DynamicObject structProjectDy : structProjectCollection) {
            final DynamicObject dynamicObject = creatStructure(structProjectDy);
            resultStructProjectForMap.put(structProjectDy,dynamicObject);
        }

        return resultStructProjectForMap;
    }

    /**
     * 设置结构项目的根组织
     *
     * @param structProject 结构项目
     * @param orgTeam 根组织
     */
    private static void updateMatrixOrgSetting(DynamicObject structProject, DynamicObject orgTeam) {
        // Both the object and its id are set, so the reference is filled whether the id or the
        // object is read.
        structProject.set("rootorg", orgTeam);
        structProject.set("rootorg_id", orgTeam.getLong("id"));
    }

    /**
     * 创建根组织
     *
     * @param structType 自定义组织架构
     * @param structProject 结构项目
     */
    public static void createRootOrg(DynamicObject structType, DynamicObject structProject) {
        // When a root org already exists for this number and id, nothing is saved here, not even
        // the structure project passed in.
        final DynamicObject rootOrgTeamStruct =
                StructTypeHelper.getRootOrgTeamStruct(structType.getString("number"), structType.getLong("id"));
        // 根组织已存在，则不再创建
        if (rootOrgTeamStruct == null) {
            final DynamicObject orgTeamDy = createOrg(structType);
            updateMatrixOrgSetting(structProject, orgTeamDy);

            // The project is saved before otherOrgStructService creates the org, so the org is
            // created against a saved project whose rootorg already holds the pre-generated org
            // id.
            final OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("ishasright", "true");
            final OperationResult result =
                    new OperationServiceImpl().localInvokeOperation("save", new DynamicObject[] {structProject},
                            operateOption);
            // A failed save is raised with the message built by StructErrorMsgUtil, and the root
            // org is then not created.
            if (!result.isSuccess()) {
                String errMessage = StructErrorMsgUtil.getErrorMsg(result);
                throw new KDBizException(errMessage);
            }
            otherOrgStructService.createRootOrg(orgTeamDy, structProject);
        }
    }

    /**
     * 批量创建根组织
     *
     * @param structProjectForMap 自定义组织架构到结构项目的映射
     */
    public static void ipeleCreateRootOrg(Map<DynamicObject,DynamicObject> structProjectForMap) {

        // Batch version of createRootOrg: projects whose type already has a root org are left out
        // of the save as well as out of org creation.
        final List<DynamicObject> structureList = new ArrayList<>();
        final Map<DynamicObject, DynamicObject> structForOrgMap = new HashMap<>();

        for(Map.Entry<DynamicObject, DynamicObject> structForStructType : structProjectForMap.entrySet()){

            DynamicObject structType = structForStructType.getKey();
            DynamicObject  structure = structForStructType.getValue();

            DynamicObject rootOrgTeamStruct =
                    StructTypeHelper.getRootOrgTeamStruct(structType.getString("number"), structType.getLong("id"));
            // 根组织已存在，则不再创建
            if (rootOrgTeamStruct == null) {
                final DynamicObject orgTeamDy = createOrg(structType);
                updateMatrixOrgSetting(structure, orgTeamDy);
                structureList.add(structure);
                structForOrgMap.put(structure,orgTeamDy);
            }
        }

        // Both sizes count the projects that need a root org, so they are always equal.
        LOG.info("structForOrgMap.size():{}",structForOrgMap.size());
        LOG.info("structureList.size():{}",structureList.size());

        // All projects are saved in one save operation; if it fails, an exception is raised before
        // any root org is created.
        if (!structureList.isEmpty()){

            final OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("ishasright", "true");
            final OperationResult result =
                    new OperationServiceImpl().localInvokeOperation("save", structureList.toArray(new DynamicObject[0]),
                            operateOption);
            if (!result.isSuccess()) {
                String errMessage = StructErrorMsgUtil.getErrorMsg(result);
                throw new KDBizException(errMessage);
            }
        }

        // Root orgs are created only after the batch save has succeeded; here the key is the saved
        // structure project and the value its org, passed in the order createRootOrg(org, project)
        // expects.
        for (Map.Entry<DynamicObject, DynamicObject> structForOrg : structForOrgMap.entrySet()){
            final DynamicObject structType = structForOrg.getKey();
            final DynamicObject org = structForOrg.getValue();
            otherOrgStructService.createRootOrg(org, structType);
        }
    }

    /**
     * 修改菜单名称
     *
     * @param pkId 自定义组织架构pkid
     * @param values 名称
     */
    public static void chgMenuName(String pkId,Map<String, String> values) {

        // Renames, inside the extension app, the menu whose id is the structure type id, together
        // with its direct children.
        final OtherStructMetaAndMenuDataService otherStructMetaAndMenuDataService = new OtherStructMetaAndMenuDataService();
        String extendAppId = "217WYC/L9U7E";

        // The initial literal is overwritten straight away by the extension app id from the
        // service.
        extendAppId = otherStructMetaAndMenuDataService.getExtAppId();

        AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(extendAppId, false);

        List<AppMenuElement> appMenus = metadata.getAppMenus();

        boolean flag = false;
        // Every menu whose id equals pkId is renamed, together with the menus whose parent is
        // pkId; deeper descendants keep their names.
        for (AppMenuElement menu : appMenus) {
            String id = menu.getId();
            if (HRStringUtils.equals(pkId, id)) {
                menu.setName(LocaleString.fromMap(values));
                menu.setCaption(LocaleString.fromMap(values));

                final String finalPkId = pkId;
                // Only direct children are matched, by comparing parentId with pkId.
                final Set<AppMenuElement> childAppMenus = appMenus.stream().filter(data -> finalPkId.equals(data.getParentId())).collect(Collectors.toSet());
                childAppMenus.forEach(childAppMenu -> {
                    childAppMenu.setName(LocaleString.fromMap(values));
                    childAppMenu.setCaption(LocaleString.fromMap(values));
                });

                flag = true;
            }
        }
        // The app is saved and a log entry written only when a matching menu was found; otherwise
        // the method changes nothing.
        if (flag) {
            // The flag is set in this thread's cache for the duration of the save and removed
            // right after it.
            ThreadCache.put("AppMetaDao.updSubApp.ignoreExtApp", "true");
            Map<String, Object> save = AppMetaServiceHelper.save(metadata);
            LOG.info("chgMenuName.saveApp:{}", save);
            ThreadCache.remove("AppMetaDao.updSubApp.ignoreExtApp");
            // 记录元数据修改日志
            AppUtils.addLog(
                    "bos_devportal_menu",
                    ResManager.loadKDString("更新", "EntityMetadataUtils_0", "hrmp-haos-business", new Object[0]),
                    ResManager.loadKDString("更新菜单", "StructClassHelper_2", "hrmp-haos-business", new Object[0]) );
        }
    }

    /**
     * 创建业务规则以及业务规则组
     * @param dataEntity 自定义组织架构
     * @param bizRuleDyos 业务规则
     * @param bizRuleLibraryDyos 业务规则库
     * @param opBizRuleSetDyns 业务规则组
     */
    public static void creatBizRule(DynamicObject  dataEntity,List<DynamicObject> bizRuleDyos, List<DynamicObject> bizRuleLibraryDyos,
                                    List<DynamicObject> opBizRuleSetDyns) {

        // Adds unsaved rules, libraries and operation rule sets to the three lists passed in; the
        // caller must save them, with saveRizRuleLibrary, saveRizRule and saveOpBizRuleSet.
        BizRuleLibraryEnum[] values = BizRuleLibraryEnum.values();

        final Map<String, List<BizRuleLibraryEnum>> bizRuleEnums =
                Arrays.stream(values).collect(Collectors.groupingBy(v -> v.getEntity()));

        String structTypeName = dataEntity.getString("name");
        // metanumsuffix must already be set, as saveNew and saveEnable do; its lower-case form is
        // used in every number built below.
        String suffix = dataEntity.getString("metanumsuffix").toLowerCase(Locale.ROOT);

        // One library id is reserved per enum value; the running index below picks the value's id,
        // and ids for libraries that already exist are left unused.
        final long[] bizRuleLibraryPkIds = ORM.create().genLongIds(GBS_BIZ_RULE_LIBRARY.getEntityName(), values.length);

        final List<String> bizRuleLibraryNumbers = new ArrayList<>(values.length);
        final List<String> bizRuleNumbers = new ArrayList<>(values.length);
        final Set<String> opBizRuleSet = new HashSet<>(values.length);

        // 获取业务规则编号，业务规则库编号，业务规则组
        getBizRuleNumber(bizRuleEnums, suffix, bizRuleLibraryNumbers, bizRuleNumbers, opBizRuleSet, false);

        // Existing rules, libraries and rule sets are loaded by the numbers built above, so
        // rerunning the method adds only what is missing.
        final DynamicObject[] bizRuleCollection = GBS_BIZ_RULE.load(
                "number,bizrulelibrary"
                , new QFilter(
                        "number"
                        , "in"
                        , bizRuleNumbers
                ).toArray()
        );

        final DynamicObject[] bizRuleLibraryCollection = GBS_BIZ_RULE_LIBRARY.load(
                new QFilter(
                        "number"
                        , "in"
                        , bizRuleLibraryNumbers
                ).toArray()
        );

        final DynamicObject[] opBizRuleSetCollection = OP_BIZ_RULE_SET.load(
                "id,objecttype,opbizrule,isallop,enabled,entryentity,entryentity.operationkey"
                , new QFilter(
                        "objecttype.id"
                        , "in"
                        , opBizRuleSet
                ).and(
                        "opbizrule"
                        , "="
                        , "HRBizRuleValidateExt"
                ).toArray()
        );

        Map<String, DynamicObject> bizRuleForMap =
                Arrays.stream(bizRuleCollection).collect(Collectors.toMap(v ->
                                v.getString("number")
                        , v -> v));

        Map<String, DynamicObject> bizRuleLibraryForMap =
                Arrays.stream(bizRuleLibraryCollection).collect(Collectors.toMap(v ->
                                v.getString("number")
                        , v -> v));

        // Rule sets are keyed as objecttype id + "_" + opbizrule, matching the key looked up in
        // the second loop below.
        Map<String, DynamicObject> opBizRuleSetForMap =
                Arrays.stream(opBizRuleSetCollection).collect(Collectors.toMap(v ->
                                v.getString("objecttype.id") + "_" + v.getString("opbizrule")
                        , v -> v));

        // A single running index across all groups, so each enum value uses its own reserved
        // library id.
        int index = 0;
        for (Map.Entry<String, List<BizRuleLibraryEnum>> bizRuleEnum : bizRuleEnums.entrySet()) {
            final List<BizRuleLibraryEnum> bizRuleLibraryEnums = bizRuleEnum.getValue();
            for (int i = 0; i < bizRuleLibraryEnums.size(); i++) {
                BizRuleLibraryEnum bizRuleLibraryEnum = bizRuleLibraryEnums.get(i);
                String entity = bizRuleLibraryEnum.getEntity();
                String name = bizRuleLibraryEnum.getName();
                String validateType = bizRuleLibraryEnum.getValidateType();
                String level = bizRuleLibraryEnum.getLevel();
                String serviceClass = bizRuleLibraryEnum.getServiceClass();
                String applyOperation = bizRuleLibraryEnum.getApplyOperation();
                // 是否允许停用
                boolean allowDisable = bizRuleLibraryEnum.getAllowDisable();

                String entityNum = entity;
                String bizRuleLibraryNumber = "";
                String bizRuleNumber = "";

                // Example: entity "haos_othrole", suffix "ab", operation "save" and i = 0 give
                // library "haos_othrole_ab_1" and rule "haos_othrole_ab_save_1"; haos_structtype
                // gives "haos_structtype_1" and "haos_structtype_save_1".
                if (!"haos_structtype".equals(entity)) {
                    // 如果是非自定义组织，添加元数据编码后缀
                    entityNum = (entity + "_" + suffix);
                    // 生成业务组规则编号：适用对象_编号后缀_业务组规则index
                    bizRuleLibraryNumber = (entityNum + "_" + (i + 1));
                    // 生成业务规则编号    适用对象_编号后缀_动作编码_业务规则index
                    bizRuleNumber = String.join("_",entityNum, applyOperation,String.valueOf(i + 1));
                }else{
                    entityNum = entity;
                    // 生成业务组规则编号：适用对象_业务组规则index
                    bizRuleLibraryNumber = (entity + "_" + (i + 1));
                    // 生成业务规则编号     适用对象_动作编码_业务规则index
                    bizRuleNumber = String.join("_",entityNum,applyOperation,String.valueOf(i + 1));
                }

                DynamicObject bizRuleDyo;
                // Three cases: rule and library both exist, so nothing is added; the rule exists
                // but its library is missing, so a library is added and the rule updated; or the
                // rule is new and gets an existing or a new library.
                if (bizRuleForMap.containsKey(bizRuleNumber)){
                    bizRuleDyo = bizRuleForMap.get(bizRuleNumber);
                    if (!bizRuleLibraryForMap.containsKey(bizRuleLibraryNumber)){
                        // 业务规则已存在但规则库不存在时补建规则库
                        DynamicObject bizRuleLibrary = creatBizRuleLibrary(bizRuleLibraryPkIds[index]
                                , entityNum
                                , bizRuleLibraryNumber
                                , name
                                , validateType
                                , level
                                , serviceClass);
                        // The existing rule is pointed at the new library and added to the list so
                        // that saving it stores the new link.
                        bizRuleDyo.set("bizrulelibrary", bizRuleLibrary);
                        bizRuleDyos.add(bizRuleDyo);
                        bizRuleLibraryDyos.add(bizRuleLibrary);

                    }

                }else{
                    bizRuleDyo = creatRizRule(
                            structTypeName
                            , name
                            , applyOperation
                            , entityNum
                            , bizRuleNumber
                            , allowDisable);

                    // A new rule reuses an existing library with the same number instead of
                    // creating a second one.
                    if (bizRuleLibraryForMap.containsKey(bizRuleLibraryNumber)){
                        DynamicObject bizRuleLibrary = bizRuleLibraryForMap.get(bizRuleLibraryNumber);
                        bizRuleDyo.set("bizrulelibrary", bizRuleLibrary);
                    }else{
                        DynamicObject bizRuleLibrary = creatBizRuleLibrary(bizRuleLibraryPkIds[index]
                                , entityNum
                                , bizRuleLibraryNumber
                                , name
                                , validateType
                                , level
                                , serviceClass);
                        bizRuleDyo.set("bizrulelibrary", bizRuleLibrary);
                        bizRuleLibraryDyos.add(bizRuleLibrary);
                    }
                    bizRuleDyos.add(bizRuleDyo);
                }


                // Incremented for every enum value, whichever case ran, so it stays aligned with
                // the reserved library ids.
                index++;
            }
        }

        // 判断业务组是否存在，存在在之前添加，不然全部添加进去
        Map<String, Set<String>> bizRuleForEntity = Arrays.stream(values).collect(Collectors.groupingBy(v -> v.getEntity(), Collectors.mapping(v -> v.getApplyOperation(), Collectors.toSet())));

        for (Map.Entry<String, Set<String>> bizRule : bizRuleForEntity.entrySet()) {
            String entity = bizRule.getKey();

            String entityNum = entity;
            Set<String> bizRuleValue = bizRule.getValue();

            if (!"haos_structtype".equals(entity)) {
                // 如果是非自定义组织，添加元数据编码后缀
                entityNum = (entity + "_" + suffix);
            }

            DynamicObject opBizRuleSetDyn;
            // The key follows opBizRuleSetForMap: entity number + "_" + "HRBizRuleValidateExt",
            // with the suffix on every entity except haos_structtype.
            if (opBizRuleSetForMap.containsKey(entityNum + "_" + "HRBizRuleValidateExt")){
                // 存在时判断是否在该规则中
                opBizRuleSetDyn = opBizRuleSetForMap.get(entityNum + "_" + "HRBizRuleValidateExt");
                final DynamicObjectCollection entryEntity = opBizRuleSetDyn.getDynamicObjectCollection("entryentity");
                final Set<String> operationKey = entryEntity.stream().map(data -> data.getString("operationkey")).collect(Collectors.toSet());

                boolean flag = false;

                // Only operations missing from the existing set are added, and the set is added to
                // the list only when at least one row was added.
                for (String operation : bizRuleValue) {
                    if (!operationKey.contains(operation)) {
                        // 添加新行
                        creatOpBizRuleSet(operation, entryEntity);
                        flag = true;
                    }
                }

                if (flag){
                    opBizRuleSetDyns.add(opBizRuleSetDyn);
                }

            }else{

                // With no existing set, a new enabled set is built with one row per operation.
                opBizRuleSetDyn = OP_BIZ_RULE_SET.generateEmptyDynamicObject();

                opBizRuleSetDyn.set("opbizrule", "HRBizRuleValidateExt");
                opBizRuleSetDyn.set("objecttype_id",entityNum);
                opBizRuleSetDyn.set("enabled", "1");

                DynamicObjectCollection entryEntity = opBizRuleSetDyn.getDynamicObjectCollection("entryentity");

                for (String operation : bizRuleValue) {
                    // 添加新行
                    creatOpBizRuleSet(operation, entryEntity);
                }

                opBizRuleSetDyns.add(opBizRuleSetDyn);
            }

        }
    }

    /**
     * 创建OpBizRuleSet
     * @param applyOperation 适用操作
     * @param entryEntity 业务规则组分录
     */
    public static void creatOpBizRuleSet(String applyOperation,  DynamicObjectCollection entryEntity) {

        // Each call adds exactly one operation row; checking for duplicates is left to the caller.
        DynamicObject entry = entryEntity.addNew();

        entry.set("operationkey", applyOperation);
    }

    /**
     * 获取业务规则编号，业务规则库编号，业务规则组
     * @param bizRuleEnums 枚举
     * @param suffix 编号后缀
     * @param bizRuleLibraryNumbers 业务规则库编号
     * @param bizRuleNumbers 业务规则编号
     * @param opBizRuleSet 业务规则组
     * @param isDel 是否删除，删除时跳过自定义组织架构本身的规则
     */
    public static void getBizRuleNumber(Map<String, List<BizRuleLibraryEnum>> bizRuleEnums, String suffix, List<String> bizRuleLibraryNumbers, List<String> bizRuleNumbers, Set<String> opBizRuleSet, boolean isDel) {
        // The numbers must follow the same scheme as creatBizRule, otherwise existing records
        // would not be found and duplicates would be created.
        for (Map.Entry<String, List<BizRuleLibraryEnum>> bizRuleEnum : bizRuleEnums.entrySet()) {
            final List<BizRuleLibraryEnum> bizRuleLibraryEnums = bizRuleEnum.getValue();
            for (int i = 0; i < bizRuleLibraryEnums.size(); i++) {
                BizRuleLibraryEnum bizRuleLibraryEnum = bizRuleLibraryEnums.get(i);
                String entity = bizRuleLibraryEnum.getEntity();
                // x_numsuffix
                String entityNum = entity + "_" + suffix;

                String applyOperation = bizRuleLibraryEnum.getApplyOperation();
                // 生成业务组规则编号：适用对象_编号后缀_业务组规则index
                String bizRuleLibraryNumber = entityNum + "_" + (i + 1);
                // 生成业务规则编号    适用对象_编号后缀_动作编码_业务规则index
                String bizRuleNumber = String.join("_",entityNum, applyOperation,String.valueOf(i + 1));

                // The key follows the same scheme as the entity number used for rule sets in
                // creatBizRule; the structure type uses its bare entity name.
                String opBizRule = entity + "_" + suffix;

                if ("haos_structtype".equals(entity)) {
                    // With isDel true, the structure type's own rules are left out, so only the
                    // suffixed per-type records are collected.
                    if (isDel){
                        continue;
                    }

                    // 自定义组织架构本身不添加元数据编码后缀
                    // 生成业务组规则编号：适用对象_业务组规则index
                    bizRuleLibraryNumber = (entity + "_" + (i + 1));
                    // 生成业务规则编号     适用对象_动作编码_业务规则index
                    bizRuleNumber = String.join("_",entity,applyOperation,String.valueOf(i + 1));

                    opBizRule = entity;
                }

                bizRuleLibraryNumbers.add(bizRuleLibraryNumber);
                bizRuleNumbers.add(bizRuleNumber);
                opBizRuleSet.add(opBizRule);
            }
        }
    }

    private static DynamicObject creatRizRule(String structTypeName, String  name, String applyOperation, String entityNum, String bizRuleNumber, boolean allowDisable) {
        // 创建规则,依赖规则库
        final DynamicObject bizRule = GBS_BIZ_RULE.generateEmptyDynamicObject();

        // The rule's entity is the entity object whose number is entityNum, e.g.
        // "haos_othrole_ab", read from cache.
        final DynamicObject bizObj = BusinessDataServiceHelper.loadSingleFromCache(entityNum,"bos_entityobject");
        bizRule.set("entity", bizObj);
        bizRule.set("entity_id", entityNum);
        bizRule.set("number", bizRuleNumber);
        // Rules for suffixed entities are named "type name-rule name"; a rule for haos_structtype
        // itself keeps the plain enum name.
        bizRule.set("name", structTypeName + "-" + name);
        if ("haos_structtype".equals(entityNum)){
            bizRule.set("name", name);
        }
        bizRule.set("applyoperation",applyOperation);
        bizRule.set("allowdisable",allowDisable);
        // The rule is created as not system-preset, enabled, and in status "C".
        bizRule.set("validateindex","9999");
        bizRule.set("issyspreset",false);
        bizRule.set("enable", "1");
        bizRule.set("status", "C");
        return bizRule;
    }

    /**
     * 生成业务规则库
     * @param bizRuleLibraryPkIds 预生产pkid
     * @param entityNum 实体编号
     * @param bizRuleLibraryNumber 业务组编号
     * @param name 规则库名称
     * @param validateType 验证点类型
     * @param level 规则级别
     * @param serviceClass 服务类
     */
    private static DynamicObject creatBizRuleLibrary(long bizRuleLibraryPkIds
            , String entityNum
            , String bizRuleLibraryNumber
            , String name
            , String validateType
            , String level
            , String serviceClass
    ) {
        final DynamicObject bizRuleLibrary = GBS_BIZ_RULE_LIBRARY.generateEmptyDynamicObject();
        // The library id comes from the ids reserved in creatBizRule rather than being generated
        // here.
        final DynamicObject bizObj = BusinessDataServiceHelper.loadSingleFromCache(entityNum,"bos_entityobject");
        bizRuleLibrary.set("entity", bizObj);
        bizRuleLibrary.set("id", bizRuleLibraryPkIds);
        bizRuleLibrary.set("entity_id", entityNum);
        bizRuleLibrary.set("number", bizRuleLibraryNumber);
        bizRuleLibrary.set("name", name);
        bizRuleLibrary.set("validatetype",validateType);
        bizRuleLibrary.set("level",level);
        bizRuleLibrary.set("serviceclass",serviceClass);
        bizRuleLibrary.set("issyspreset",false);
        bizRuleLibrary.set("enable", "1");
        bizRuleLibrary.set("status", "C");

        return bizRuleLibrary;
    }

    /**
     * 保存规则
     * @param rizRuleData 业务规则
     */
    public static void saveRizRule(List<DynamicObject> rizRuleData) {
        final OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        // Saved through the "save" operation with ishasright set to "true", the same option used
        // for structure projects above.
        OperationResult result = OperationServiceHelper.executeOperate(
                "save"
                , GBS_BIZ_RULE.getEntityName()
                ,rizRuleData.toArray(new DynamicObject[0])
                , operateOption);
        // A failed save is only logged; no exception is thrown and the caller cannot tell that the
        // save failed.
        if (!result.isSuccess()){
            LOG.error("saveRizRule_result:{}",StructErrorMsgUtil.getErrorMsg(result));
        }
    }

    /**
     * 保存规则库
     * @param rizRuleLibraryData 业务规则库
     */
    public static void saveRizRuleLibrary(List<DynamicObject> rizRuleLibraryData) {
        final OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("ishasright", "true");
        OperationResult result = OperationServiceHelper.executeOperate(
                "save"
                , GBS_BIZ_RULE_LIBRARY.getEntityName()
                ,rizRuleLibraryData.toArray(new DynamicObject[0])
                , operateOption);
        // As with saveRizRule, a failure is only logged and the method returns normally.
        if (!result.isSuccess()){
            LOG.error("saveRizRuleLibrary_result:{}",StructErrorMsgUtil.getErrorMsg(result));
        }
    }

    /**
     * 保存业务规则组
     */
    public static void saveOpBizRuleSet(List<DynamicObject> opBizRuleSetDyns) {
        // Saved directly through the service helper rather than through an operation; an empty
        // list leads to a save with an empty array.
        OP_BIZ_RULE_SET.save(opBizRuleSetDyns.toArray(new DynamicObject[0]));
    }

    /**
     * 过滤元数据，保证深度
     *
     * @param metaDatumByPath 动态集合元数据
     * @param metaNum 元数据num
     */
    public static void filterMetaData(DynamicObjectCollection metaDatumByPath,List<String> metaNum){
        // 创建一个映射：父节点Number到子节点Number列表的映射
        final Map<String, List<String>> parentToChildren = new HashMap<>(8);
        // 创建一个Map来存储节点及其对应深度
        final Map<String, Integer> numberToLevel = new LinkedHashMap<>(8);
        // Only the numbers passed in start at depth 1; every other node gets a depth only when
        // reached from one of them.
        for(String num: metaNum){
            numberToLevel.put(num,1);
        }

        // 填充映射
        for (DynamicObject dynamicObject : metaDatumByPath) {
            // Builds a map from parent number to child numbers; rows with a null parent or number
            // are left out.
            String parentId = dynamicObject.getString("parentid.number");
            String number = dynamicObject.getString("number");
            if (parentId != null && number != null) {
                parentToChildren.computeIfAbsent(parentId, k -> new ArrayList<>()).add(number);
            }
        }

        // 使用队列进行层次遍历
        final Queue<String> queue = new LinkedList<>(metaNum);

        // Breadth-first walk. Example: metaNum [A] with rows B (parent A) and C (parent B) gives
        // A=1, B=2, C=3. A node that is already in numberToLevel is not queued again, so cycles
        // and repeated parents end the walk.
        while (!queue.isEmpty()) {
            String current = queue.poll();
            final Integer currentLevel = numberToLevel.get(current);

            if (currentLevel != null) {
                // 获取当前节点的所有子节点
                final List<String> children = parentToChildren.get(current);

                if (children != null) {
                    for (String child : children) {
                        // The first depth given to a node is kept; since the walk is
                        // breadth-first, that is its smallest depth from the starting numbers.
                        if (!numberToLevel.containsKey(child)) {
                            numberToLevel.put(child, currentLevel + 1);
                            queue.add(child);
                        }
                    }
                }
            }
        }

        // 将entrySet转换为List以便排序
        final List<Map.Entry<String, Integer>> tempList = new ArrayList<>(numberToLevel.entrySet());

        // 根据值进行降序排序
        tempList.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        // metaNum is changed in place: it now holds the starting numbers plus all reachable
        // descendants, deepest first, and rows not reachable from the starting numbers are left
        // out.
        metaNum.clear();

        for(Map.Entry<String, Integer> entry: tempList){
            metaNum.add(entry.getKey());
        }
    }
}
