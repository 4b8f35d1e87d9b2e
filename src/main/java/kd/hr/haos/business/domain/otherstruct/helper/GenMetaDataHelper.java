/*
 * Creates and edits developer-portal designer metadata (blank form and entity models, extension
 * models, app menus and extension apps) through the platform metadata and app services.
 * createMetaAndSave builds a blank model with MetaDataUtil, patches the entity and form item maps
 * by page type, trims permission items and saves. Both create methods then pass the save result to
 * handlerResult. handlerResult throws on a reported failure; otherwise it links the new form to
 * its app and business unit and writes operation logs. The menu methods load the app metadata,
 * change its menu list and save the whole app back.
 */
package kd.hr.haos.business.domain.otherstruct.helper;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.cache.ThreadCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicLocaleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.devportal.util.MetaDataUtil;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.exception.KDBizException;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.haos.business.domain.otherstruct.meta.AppMenuInfo;
import kd.hr.haos.business.domain.otherstruct.meta.AppMenuUtil;
import kd.hr.haos.common.constants.otherstruct.StructTypeConstant;

/**
 *@description：生成表单/实体/功能组元数据、数据表实体
 */
public class GenMetaDataHelper {
    private static final Log log = LogFactory.getLog(GenMetaDataHelper.class);
	private static final String REGEX = "[a-z0-9_]+";
	private static final String HBSS_CLOUD = "hbss_cloud";
	private static final Pattern PATTERN = Pattern.compile(REGEX);
	/**
	 * Keys used to read and write entries in the designer item maps that createBlankModel returns.
	 */
	public static final String BASE_ENTITY_ID = "BaseEntityId";
	public static final String KEY = "Key";
	public static final String DEF_VALUE = "DefValue";

	/**
	 * @description 创建并保存单据、列表、实体
	 * @param pageNumber 标准编码参数，是标准字段保存到动态对象的编码
	 * @param pageName 编码对应的名称
	 * @param modelType 特殊表单参数，如平台内置的body、childBody、list
	 * @param parentId 所属实体菜单
	 * @param bizUnitId 业务组件菜单
	 * @param bizAppId 应用菜单
	 * @param appId 精细化分权对应的app
	 * @param orgFormId 特殊单据关联到系统内置组织单据
	 * @param roleFormId 特殊单据关联到系统内置角色单据
	 * @param otClassify 关联组织归档类别
	 * @return 保存结果
	 */
	public static Map<String, Object> createMetaAndSave(String pageNumber, String pageName, String modelType,
														String parentId, String bizUnitId, String bizAppId, String appId, String orgFormId,
														String roleFormId, DynamicObject otClassify) {
		// 获取空白xml模板
		MetaDataUtil metaDataUtil = new MetaDataUtil();
		// Input map for createBlankModel; pageNumber becomes the model id, which is later read
		// back from content as the form id.
		Map<String, Object> map = new HashMap(16);
		map.put("bizappid",bizAppId);
		map.put("name",pageName);
		map.put("modelType",modelType);
		map.put("id",pageNumber);
		map.put("bizunitid",bizUnitId);
		map.put("parentId",parentId);
		// The blank model holds "entitymeta" and "formmeta" maps, each with an "Items" list; every
		// later step edits these lists in place before the single save.
		Map<String, Object> content = metaDataUtil.createBlankModel(map);
		// 实体和表单定义
		Map<String, Object> entityMeta = (Map<String, Object>) content.get("entitymeta");
		Map<String, Object> formMeta = (Map<String, Object>) content.get("formmeta");
		// 修改isv 通过isv服务获取到isv
		String currentIsv = getCurrentIsv();
		entityMeta.put("Isv",currentIsv);
		formMeta.put("Isv",currentIsv);
		// 是开发者模式
		content.put("isDeveloper",true);
		// 组装实体和表单的环境
		List<Map<String, Object>> items = (List<Map<String, Object>>) entityMeta.get("Items");
		List<Map<String, Object>> formMetaItems = (List<Map<String, Object>>) formMeta.get("Items");
		// 根据不同的表单创建不同的字段和其他设置
		if(pageNumber.contains("haos_othrole")){
			for(Map<String, Object> item : items){
				if(item.get(KEY).equals("adminorg")){
					// Points the adminorg basedata field at the caller-supplied organization form.
					item.put(BASE_ENTITY_ID,orgFormId);
				} 
			}
		} else if(pageNumber.contains("haos_othemproleorgrel")){
			for(Map<String, Object> item : items){
				if(item.get(KEY).equals("adminorg") || item.get(KEY).equals("enorgteam")){
					item.put(BASE_ENTITY_ID,orgFormId);
				}

				// The role fields are bound to roleFormId, while the organization fields in the
				// branch above are bound to orgFormId.
				if(item.get(KEY).equals("otherrole") || item.get(KEY).equals("encustomorole")){
					item.put(BASE_ENTITY_ID,roleFormId);
				}
			}
		} else if(pageNumber.contains("haos_othadminorg")){
			for(Map<String, Object> item : items){
				if(item.get(KEY).equals("otclassify")){
					// Gives the otclassify field a default value computed by the getBasedata
					// function, using the number, name and id of the passed classification;
					// otClassify must be non-null on this path.
					Map<String,Object> defValueDesign = new HashMap<>(3);
					JSONObject funcParameter = new JSONObject();
					funcParameter.put("number",otClassify.getString("number"));
					funcParameter.put("name",otClassify.getString("name"));
					funcParameter.put("id",otClassify.getString("id"));
					defValueDesign.put("_Type","DefValueDesign");
					defValueDesign.put("FuncParameter",funcParameter.toJSONString());
					defValueDesign.put("FuncType","getBasedata");
					item.put("DefValueDesign", defValueDesign);
				}
				if(item.get(KEY).equals("parentothorg")){
					// The parent field points at this same new form's id, so records of the form
					// can reference each other as a parent-child tree.
					item.put(BASE_ENTITY_ID,content.get("id"));
				}
			}
		}
		//启用共享和个性化分权
		Map<String, Object> dm = items.get(0);
		Map<String, Object> formMetaItemsDm = formMetaItems.get(0);
		dm.put("EnableInheritProperty",true);
		dm.put("EnableExtendProperty",true);
		// 去掉主实体上指定的权限项
		List<Map<String,String>> permissionItems =(List<Map<String,String>>)dm.get("PermissionItems");
		// Items are removed through the iterator because removing from the list while iterating it
		// in a for-each loop would throw ConcurrentModificationException.
		Iterator<Map<String,String>> iterator=permissionItems.iterator();
		while(iterator.hasNext()) {
		Map<String,String> permissionItem =iterator.next();
		String itemId =permissionItem.get("ItemId");
			for(String permissionId:StructTypeConstant.PERMISSION_ID) {
				if(permissionId.equals(itemId)) {
					iterator.remove();
				}
			}
		}
		formMetaItemsDm.put("EnableInheritProperty",true);
		formMetaItemsDm.put("EnableExtendProperty",true);
		// 需要判断是否需要精细化分权
		Map<String, Object> permissionDimension = (Map<String, Object>)dm.get("PermissionDimension");
		// PublishApps is written only when the blank main entity already carries a
		// PermissionDimension; it is stored as a JSON array string holding the single appId.
		if(null != permissionDimension){
			List<String> arrayList = new ArrayList<>();
			arrayList.add(appId);
			permissionDimension.put("PublishApps",SerializationUtils.toJsonString(arrayList));
		}
		// 进行保存
		Map<String, Object> saveResult = metaDataUtil.save(content);
		Map<String, Object> resultMap = handlerResult(saveResult, content, bizAppId, bizUnitId, pageName);
		return resultMap;
	}

	/**
	 * @description 处理保存元数据之后的结果
	 * @param saveResult，保存元数据之后的结果
	 * @param content，表单元数据
	 * @param bizAppId，bizAppId
	 * @param bizUnitId，bizUnitId
	 * @param pageName，pageName
	 */
	private static Map<String, Object> handlerResult(Map<String, Object> saveResult, Map<String, Object> content, String bizAppId, String bizUnitId, String pageName) {
		Map<String, Object> message = new HashMap(16);
		// Failure is detected only when "success" is present and false and "errors" is present; a
		// result lacking either key falls through to the success branch.
		if (saveResult.get("success") != null && !(boolean)saveResult.get("success") && saveResult.get("errors") != null) {// 报错
			message.put("success", false);
			List<ErrorInfo> errors = (List<ErrorInfo>) saveResult.get("errors");
			StringBuilder sb = new StringBuilder();
			for (ErrorInfo error : errors) {
				sb.append(error.getError()).append("\r\n");
			}
			// If every ErrorInfo gives an empty text, a generic localized failure message is used
			// instead of the joined errors.
			if (StringUtils.isBlank(sb.toString())) {
				message.put("message", ResManager.loadKDString("创建元数据失败，请联系管理员。","GenMetaDataHelper_4","hrmp-haos-business"));
			} else {
				message.put("message", sb.toString());
			}
			log.error("创建失败原因：" + saveResult);
			// Failures surface as an exception, so callers never receive a map with success set to
			// false from this method.
			throw new KDBizException(message.get("message").toString());
		} else {
			// The form id comes from the saved content's "id", which is the page number passed to
			// createBlankModel.
			String formId = (String) content.get("id");
			// 增加操作日志
			AppUtils.addLog("bos_formmeta", ResManager.loadKDString("保存", "GenMetaDataHelper_0", "hrmp-haos-business"), ResManager.loadKDString("保存空白表单", "GenMetaDataHelper_1", "hrmp-haos-business"));
			// 保存表单和功能分组的关联关系bos_devportal_unitrelform
			DynamicObject dObject = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
			dObject.set("bizapp", bizAppId);
			dObject.set("bizunit", bizUnitId);
			dObject.set("form", formId);
			SaveServiceHelper.save(new DynamicObject[] { dObject });
			// 增加操作日志
			AppUtils.addLog("bos_formmeta", ResManager.loadKDString("保存", "GenMetaDataHelper_0", "hrmp-haos-business"), ResManager.loadKDString("保存表单和功能分组的关联关系", "GenMetaDataHelper_2", "hrmp-haos-business"));
			// 返回表单id
			message.put("formid", formId);
			message.put("formname", pageName);
			message.put("success", true);
			message.put("message", ResManager.loadKDString("创建成功。","GenMetaDataHelper_3","hrmp-haos-business"));
		}
		return message;
	}

	/**
	 * @description 创建并保存扩展元数据
	 * @param extPageNumber 标准编码参数，是标准字段保存到动态对象的编码
	 * @param extPageName 编码对应的名称
	 * @param modelType 特殊表单参数，如平台内置的body、childBody、list
	 * @param parentId 所属实体菜单
	 * @param bizUnitId 业务组件菜单
	 * @param bizAppId 应用菜单
	 * @return 保存结果
	 */
	public static Map<String, Object> createExtMetaAndSave(String extPageNumber, String extPageName, String modelType,
														   String parentId, String bizUnitId, String bizAppId) throws KDBizException {
		// Builds an extension model in one step with no per-page field changes, then reuses
		// handlerResult for error handling and the unit relation.
		MetaDataUtil metaDataUtil = new MetaDataUtil();
		Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
		map.put("bizappid",bizAppId);
		map.put("bizunitid",bizUnitId);
		map.put("name",extPageName);
		map.put("id",extPageNumber);
		map.put("modelType",modelType);
		map.put("parentId",parentId);
		// devType "2" and entityId set to parentId are passed to createBlankModel so it builds an
		// extension model of the parent entity.
		map.put("devType", "2");
		map.put("entityId", parentId);
		Map<String, Object> content = metaDataUtil.createBlankModel(map);
		Map<String, Object> saveResult = metaDataUtil.save(content);
		return handlerResult(saveResult, content, bizAppId, bizUnitId, extPageName);
	}

	/**
	 * 根据编码，去对表单进行修改
	 * @param metaNumber  元数据编码
	 * @param metaName 元数据名称
	 * @param appId 精细化分权对应的app
	 */
	public static Map<String, Object> editMetadata(String metaNumber, String metaName, String appId) {
		// Stays empty if no designer metadata is found for the number, so a missing form yields an
		// empty map rather than an exception.
		Map<String, Object> result = new HashMap<>();
		// 获取最新的设计数据
		Map<String, Object> lastestMetadata= MetadataDao.loadDesignerMetadata(getMetaIdByNumber(metaNumber));
		if (lastestMetadata != null) {
			LocaleString name = new LocaleString(metaName);
			// 更新名称
			lastestMetadata.put("caption", metaName);
			Map<String,Object> entityTree = (Map<String, Object>) lastestMetadata.get("entitytree");
			if (entityTree != null){
				entityTree.put("Name",metaName);
			}
			Map<String,Object> formmeta = (Map<String, Object>) lastestMetadata.get("formmeta");
			if (formmeta != null){
				formmeta.put("Name",metaName);
				ArrayList<Map<String,Object>> items = (ArrayList<Map<String,Object>>) formmeta.get("Items");
				if (items != null && items.size() > 0){
					Map<String,Object> map = items.get(0);
					// The first item is renamed only when its Key equals the metadata number, so
					// other root nodes keep their names.
					if (map != null && metaNumber.equals(map.get("Key"))){
						map.put("Name",metaName);
					}
				}
			}
			Map<String,Object> entitymeta = (Map<String, Object>) lastestMetadata.get("entitymeta");
			if (entitymeta != null){
				entitymeta.put("Name",metaName);
				ArrayList<Map<String,Object>> items = (ArrayList<Map<String,Object>>) entitymeta.get("Items");
				if (items != null && items.size() > 0){
					Map<String,Object> map = items.get(0);
					if (map != null && metaNumber.equals(map.get("Key"))){
						map.put("Name",metaName);
					}
					// 更新精细化分权
					if(map != null){
						Map<String, Object> permissionDimension = (Map<String, Object>)map.get("PermissionDimension");
						List<String> arrayList = new ArrayList<>();
						arrayList.add(appId);
						if(null != permissionDimension){
							permissionDimension.put("PublishApps",SerializationUtils.toJsonString(arrayList));
						}
					}
				}
			}
			Map<String,Object> localeItems = (Map<String, Object>) lastestMetadata.get("localeItems");
			if (localeItems != null){
				ArrayList<Map<String,Object>> form = (ArrayList<Map<String,Object>>) localeItems.get("form");
				// The locale name entry is set only when the locale list has more than three
				// entries, and then always on the first entry.
				if (form != null && form.size() > 3){
					Map<String,Object> formMetadataName = form.get(0);
					formMetadataName.put("FormMetadata.Name",name);
				}
				ArrayList<Map<String,Object>> entity = (ArrayList<Map<String,Object>>) localeItems.get("entity");
				if (entity != null && entity.size() > 3){
					Map<String,Object> entityMetadataName = entity.get(0);
					entityMetadataName.put("EntityMetadata.Name",name);
				}
			}
			// 保存数据
			MetaDataUtil metaDataUtil = new MetaDataUtil();
			// The whole edited designer map is saved back, and the platform save result is
			// returned as is.
			result = metaDataUtil.save(lastestMetadata);
		}
		return result;
	}

	/**
	 * @description 添加菜单到应用
	 * @param appMenuInfo 菜单信息
	 */
	public static void createAppMenuAndSave(AppMenuInfo appMenuInfo, boolean handleDel) {
		// handleDel is not read here; menu changes are delegated to AppMenuUtil.buildMenus, which
		// edits the loaded app's menu list in place.
		String bizAppId = appMenuInfo.getBizAppId();
		AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
		List<AppMenuElement> appMenus = metadata.getAppMenus();
		// 构建菜单
		AppMenuUtil.buildMenus(appMenus,appMenuInfo,bizAppId);
		// The ThreadCache flag is set only around the app save and removed right after, so it does
		// not affect later calls on the same thread.
		ThreadCache.put("AppMetaDao.querySubApp.ignoreExtApp", "true");
		Map<String, Object> save = AppMetaServiceHelper.save(metadata);
		log.info("createAppMenuAndSave.saveApp:{}", save);
		ThreadCache.remove("AppMetaDao.querySubApp.ignoreExtApp");
		// 增加操作日志
		AppUtils.addLog("bos_devportal_menu", ResManager.loadKDString("保存", "GenMetaDataHelper_0", "hrmp-haos-business"),
				ResManager.loadKDString("保存菜单","GenMetaDataHelper_5","hrmp-haos-business"));
	}

	/**
	 * @description 编辑应用下面的菜单
	 * @param bizAppId，应用id
	 * @param menuName,菜单名称
	 * @param formId，表单id
	 * @param formName，表单名称
	 * @param menuId，菜单id
	 */
	public static boolean editAppMenuAndSave(String bizAppId, String menuName, String formId, String formName, String menuId){
		// Returns true only when a menu with menuId was found and saved; if none matches, nothing
		// is saved or logged.
		boolean isSuccess = false;
		AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);
		List<AppMenuElement> appMenus = metadata.getAppMenus();
		for (AppMenuElement appMenu : appMenus) {
			if (!menuId.equals(appMenu.getId())) {
				continue;
			}
			appMenu.setName(new LocaleString(menuName));
			appMenu.setFormName(formName);
			appMenu.setFormId(formId);
			if(StringUtils.isNotBlank(formId)){
				// The form number is looked up from formId only when formId is non-blank;
				// otherwise the menu keeps its previous form number.
				appMenu.setFormNumber(MetadataDao.getNumberById(formId));
			}
			// The edited menu is always made visible, and the loop stops at the first matching id.
			appMenu.setVisible("true");
			isSuccess = true;
			break;
		}
		if(isSuccess){
			ThreadCache.put("AppMetaDao.querySubApp.ignoreExtApp", "true");
			AppMetaServiceHelper.save(metadata);
			ThreadCache.remove("AppMetaDao.querySubApp.ignoreExtApp");
			// 增加操作日志
			AppUtils.addLog("bos_devportal_menu", ResManager.loadKDString("保存", "GenMetaDataHelper_0", "hrmp-haos-business"),
					ResManager.loadKDString("保存菜单", "GenMetaDataHelper_5", "hrmp-haos-business"));
		}
		return isSuccess;
	}


	/**
	 * @description 根据number获取元数据ID
	 * @param metaNumber 元数据编码
	 */
	public static String getMetaIdByNumber(String metaNumber){
		return MetadataDao.getIdByNumber(metaNumber, MetaCategory.Form);
	}

	public static String getCurrentIsv(){
		return ISVService.getISVInfo().getId();
	}

	/**
	 * @description 删除菜单
	 * @param menuId，菜单id
	 * @param bizAppId，应用id
	 */
	public static Map<String, Object> deleteMenuById(String menuId, String bizAppId){
		// Returns the platform save result when the menu is found and removed; otherwise returns a
		// map built below.
		Map<String,Object> result = new HashMap<>(16);
		// 获取应用的菜单
		AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataById(bizAppId, false);
		if (metadata != null) {
			for (int j = 0; j < metadata.getAppMenus().size(); j++) {
				AppMenuElement menu = metadata.getAppMenus().get(j);
				// Ids are compared ignoring case, and only the first match is removed before the
				// app is saved and returned.
				if (menuId.equalsIgnoreCase(menu.getId())) {
					metadata.getAppMenus().remove(menu);
					return AppMetaServiceHelper.save(metadata);
				}
			}
		}
		// A missing app or menu is reported as success with offline true, so callers can treat an
		// already-removed menu as deleted.
		result.put("success", true);
		result.put("offline", true);
		result.put("message", ResManager.loadKDString("菜单已不存在。","GenMetaDataHelper_12","hrmp-haos-business"));
		log.error("菜单已不存在，删除应用下的菜单失败，参数为menuId：{}，bizAppId：{}", menuId,bizAppId);
		return result;
	}

	/**
	 * 创建扩展应用
	 * @param bizCloudId bizCloudId
	 * @param bizAppId bizAppId
	 */
	public static String createExtendApp(String bizCloudId,String bizAppId){
		// Returns null when the source app cannot be loaded or the save returns no keys; otherwise
		// returns the new app's id.
		DynamicObject appObj = BusinessDataServiceHelper.loadSingleFromCache(bizAppId,"bos_devportal_bizapp");
		DynamicObject extendAppObj = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
		if(appObj != null){
			DataEntityPropertyCollection props = appObj.getDataEntityType().getProperties();
			Iterator propIterator = props.iterator();
			while(propIterator.hasNext()){
				IDataEntityProperty prop = (IDataEntityProperty)propIterator.next();
				String key = prop.getName();
				// Every property except isv, id and DynamicLocaleProperty ones is copied;
				// multi-language text properties are copied as their current locale value.
				if(!"isv".equals(key) && !"id".equals(key) && !(prop instanceof DynamicLocaleProperty)){
					if(prop instanceof MuliLangTextProp){
						OrmLocaleValue localValue = (OrmLocaleValue)prop.getValue(appObj);
						Object val = localValue.getLocaleValue();
						extendAppObj.set(key,val);
					} else {
						Object val = prop.getValue(appObj);
						extendAppObj.set(key,val);
					}
				}
			}
			//更新继承路径
			String parentInheritPath = appObj.getString("inheritpath");
			String inheritPath = "";
			if(StringUtils.isNotBlank(parentInheritPath)){
				if(parentInheritPath.startsWith(",")){
					parentInheritPath = parentInheritPath.substring(1,parentInheritPath.length());
				}
				inheritPath = parentInheritPath + ","+ bizAppId;
			} else {
				inheritPath = bizAppId;
			}
			extendAppObj.set("inheritpath",inheritPath);
			// 自动更新编码
			String number =  AppReader.getAppNumberById(bizAppId);
			// 自动递增扩展应用编码
			number = AppUtils.autoExtendedNumber(number);
			number = AppUtils.autoAppNumber(bizCloudId,number,"_ext");
			extendAppObj.set("number",number.toLowerCase());
			//自动更新类型为扩展应用
			extendAppObj.set("type","2");
			//上级应用
			extendAppObj.set("parentid",bizAppId);
			// The master app is the parent's masterid when set, so a chain of extensions keeps
			// pointing at the first app; otherwise the parent itself.
			String masterId = bizAppId;
			if (appObj != null && StringUtils.isNotBlank(appObj.getString("masterid"))){
				masterId = appObj.getString("masterid");
			}
			//母应用
			extendAppObj.set("masterid",masterId);
			// 扩展的时候，行业需要单独再次获取一下所属的行业
			if(StringUtils.isNotBlank(bizCloudId)){
				// 设置应用所属的行业
				DynamicObject cloudIndustry = BusinessDataServiceHelper.loadSingleFromCache(bizCloudId, "bos_devportal_bizcloud", "industry");
				if (cloudIndustry != null) {
					// The industry is taken from the cloud's industry field; the copied industry
					// stays if the cloud record is not found.
					String cloudIndustryId = cloudIndustry.get("industry_id").toString();
					extendAppObj.set("industry", cloudIndustryId);
				}
			}
			// 修改isv 通过isv服务获取到isv
			String currentIsv = getCurrentIsv();
			extendAppObj.set("isv",currentIsv);
			Object[] pks = SaveServiceHelper.save(new DynamicObject[] { extendAppObj});
			if(null != pks && pks.length > 0){
				// The first returned element is cast to DynamicObject to read the id.
				return ((DynamicObject) pks[0]).getString("id");
			}
		}
		return null;
	}
}
