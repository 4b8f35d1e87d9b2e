/*
 * Shared static helpers for staff records. They build prefixed field-name lists for extension
 * entries, copy and compare dynamic objects, read per-organization parameters of the "homs" app,
 * resolve the current user's admin-org permissions, and assemble the use-org entry tree of a
 * staff. The main path runs getStaffEntryInfo → buildSqlWithPerm, which appends permission and
 * rule-config restrictions to ADMIN_ORG_SELECT_SQL, then executes the query, and
 * buildStaffStructInfo links the resulting entries into a parent/child tree. The rule-config staff
 * id comes from the form model, or from STAFF_INTERFACE_STAFF_ID when no form is passed. The
 * permission helpers share findCommonStructLongNumber, which collapses nested subtrees to their
 * topmost long numbers.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.form.IFormView;
import kd.bos.id.ID;
import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.haos.business.domain.adminorg.models.OrgSortRuleDto;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.business.domain.common.service.impl.BaseDataHelper;
import kd.hr.haos.business.domain.org.service.fullname.OrgFullNameServiceWrapper;
import kd.hr.haos.business.domain.staff.helper.StaffExtEntryHelper;
import kd.hr.haos.business.domain.staff.models.UseOrgEntryParamBO;
import kd.hr.haos.business.infrastructure.client.position.HaosPositionQueryService;
import kd.hr.haos.business.util.AdminOrgSortUtils;
import kd.hr.haos.common.constants.EventOperateEnums;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.model.OrgSubInfo;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class StaffCommonService {

	private static final Log logger = LogFactory.getLog(StaffCommonService.class);

	/**
	 * Carries the staff id for calls made without a form view. buildSqlWithPerm reads and unboxes
	 * it when formView is null, so such callers must set it on the current thread before calling
	 * getStaffEntryInfo or buildSqlWithPerm.
	 */
	public static final ThreadLocal<Long> STAFF_INTERFACE_STAFF_ID = new ThreadLocal<>();

	/**
	 * Keys looked up inside each organization's parameter map by getBatchOrgParameter (boolean
	 * flag) and getBatchOrgBaseDataParameter (map value).
	 */
	private static final String STAFF_EFFECT_OCCUPATION = "effectoccupation";
	private static final String STAFF_OCCUPATION_ACTIVITY = "occupationactivity";

	private static final String STAFF_EFFECT_RELEASE = "effectrelease";
	private static final String STAFF_RELEASE_ACTIVITY = "releaseactivity";
	/**
	 * Selects current, enabled admin-org versions with a nonzero fsourcevid. Both placeholders are
	 * bound to the same id, so a row matches on either forgid or fboid. The aliases id, boid,
	 * parentorg, level1 and structlongnumber are the names getStaffEntryInfo reads. The statement
	 * ends inside the WHERE clause, so callers may keep appending " AND ..." conditions before the
	 * final ORDER BY.
	 */
	private static final String ADMIN_ORG_SELECT_SQL = "SELECT A.fsourcevid AS id, a.fboid AS boid, A.fparentid as parentorg, A.flevel as level1, "
			+ " A.fstructlongnumber as structlongnumber FROM T_HAOS_ADMINORG A "
			+ "WHERE A.fiscurrentversion = '1' AND A.fenable = '1' and fotclassifyid='1010' and fsourcevid != 0 "
			+ " AND (A.forgid = ? OR A.fboid = ?)";

	/**
	 * With a non-empty prefix, only that entry's name is returned, followed by its suffixed
	 * variant when a suffix is given. Example: ("p", "_s") gives ["pyearstaff", "pyearstaff_s"].
	 * With an empty prefix, the same pair is produced for every prefix returned by
	 * getAllPrefixWithoutA.
	 */
	public static List<String> getYearStaff(String prefix, String suffix) {

		List<String> yearStaffs = Lists.newArrayListWithExpectedSize(16);
		// 如果是单个扩展分录 获取
		if (!HRStringUtils.isEmpty(prefix)) {
			yearStaffs.add(prefix + "yearstaff");
			if (!HRStringUtils.isEmpty(suffix)) {
				yearStaffs.add(prefix + "yearstaff" + suffix);
			}
			return yearStaffs;
		}

		// 如果是所有扩展分录
		StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();
		// Names are emitted per prefix, base name first and then its suffixed form, so callers see
		// the pairs adjacent.
		for (String prefixX : staffExtEntryHelper.getAllPrefixWithoutA()) {
			yearStaffs.add(prefixX + "yearstaff");
			if (!HRStringUtils.isEmpty(suffix)) {
				yearStaffs.add(prefixX + "yearstaff" + suffix);
			}
		}
		return yearStaffs;
	}

	/**
	 * Same scheme as getYearStaff but with two half-year fields per prefix. Example: ("p", "_s")
	 * gives ["phalfyearstaff1", "phalfyearstaff2", "phalfyearstaff1_s", "phalfyearstaff2_s"].
	 */
	public static List<String> getHalfYearStaff(String prefix, String suffix) {

		List<String> halfYearStaffs = Lists.newArrayListWithExpectedSize(16);
		// 如果是单个扩展分录 获取
		if (!HRStringUtils.isEmpty(prefix)) {
			halfYearStaffs.add(prefix + "halfyearstaff1");
			halfYearStaffs.add(prefix + "halfyearstaff2");
			if (!HRStringUtils.isEmpty(suffix)) {
				halfYearStaffs.add(prefix + "halfyearstaff1" + suffix);
				halfYearStaffs.add(prefix + "halfyearstaff2" + suffix);
			}
			return halfYearStaffs;
		}

		// 如果是所有扩展分录
		StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();
		for (String prefixX : staffExtEntryHelper.getAllPrefixWithoutA()) {
			halfYearStaffs.add(prefixX + "halfyearstaff1");
			halfYearStaffs.add(prefixX + "halfyearstaff2");
			if (!HRStringUtils.isEmpty(suffix)) {
				halfYearStaffs.add(prefixX + "halfyearstaff1" + suffix);
				halfYearStaffs.add(prefixX + "halfyearstaff2" + suffix);
			}
		}

		return halfYearStaffs;
	}

	/**
	 * Produces twelve month fields per prefix. When onlyOnce is true and a suffix is given, only
	 * the suffixed names appear. Example: ("p", "_s", true) gives pmonthstaff1_s through
	 * pmonthstaff12_s. Otherwise each plain name is followed by its suffixed form when a suffix
	 * exists, so ("p", "_s", false) gives 24 interleaved names.
	 */
	public static List<String> getMonthStaff(String prefix, String suffix, boolean onlyOnce) {
		List<String> monthStaffList = Lists.newArrayListWithExpectedSize(16);
		StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();
		// 如果是单个扩展分录 获取
		String[] prefixArr = !HRStringUtils.isEmpty(prefix) ? new String[]{prefix}
				: staffExtEntryHelper.getAllPrefixWithoutA().toArray(new String[0]);

		for (String prefixX : prefixArr) {
			for (int i = 1; i <= 12; i++) {
				if (onlyOnce && !HRStringUtils.isEmpty(suffix)) {
					monthStaffList.add(prefixX + "monthstaff" + i + suffix);
				} else {
					monthStaffList.add(prefixX + "monthstaff" + i);
					if (!HRStringUtils.isEmpty(suffix)) {
						monthStaffList.add(prefixX + "monthstaff" + i + suffix);
					}
				}
			}
		}
		return monthStaffList;
	}

	/**
	 * Defaults onlyOnce to false, so both plain and suffixed month names are returned.
	 */
	public static List<String> getMonthStaff(String prefix, String suffix) {
		return getMonthStaff(prefix, suffix, false);
	}

	/**
	 * Four quarter fields per prefix, each optionally followed by its suffixed form. With an empty
	 * prefix, the prefixes come from getAllPrefix rather than getAllPrefixWithoutA, which the
	 * year, half-year and month lists use.
	 */
	public static List<String> getQuarterStaff(String prefix, String suffix) {
		List<String> monthStaffList = Lists.newArrayListWithExpectedSize(16);

		// 如果是单个扩展分录 获取
		if (!HRStringUtils.isEmpty(prefix)) {
			for (int i = 1; i <= 4; i++) {
				monthStaffList.add(prefix + "quarterstaff" + i);
				if (!HRStringUtils.isEmpty(suffix)) {
					monthStaffList.add(prefix + "quarterstaff" + i + suffix);
				}
			}
			return monthStaffList;
		}

		// 如果是所有扩展分录
		StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();
		for (String prefixX : staffExtEntryHelper.getAllPrefix()) {
			for (int i = 1; i <= 4; i++) {
				monthStaffList.add(prefixX + "quarterstaff" + i);
				if (!HRStringUtils.isEmpty(suffix)) {
					monthStaffList.add(prefixX + "quarterstaff" + i + suffix);
				}
			}
		}

		return monthStaffList;
	}

	/**
	 * Returns the three control-strategy field names per prefix, with no suffix variants. With an
	 * empty prefix, one triple is returned for every prefix from getAllPrefix.
	 */
	public static List<String> getStaffProjectField(String prefix) {
		List<String> staffProjectFields = Lists.newArrayListWithExpectedSize(16);

		// 如果是单个扩展分录 获取
		if (!HRStringUtils.isEmpty(prefix)) {
			staffProjectFields.add(prefix + "controlstrategy");
			staffProjectFields.add(prefix + "elasticcontrol");
			staffProjectFields.add(prefix + "elasticcount");

			return staffProjectFields;
		}

		// 如果是所有扩展分录
		StaffExtEntryHelper staffExtEntryHelper = new StaffExtEntryHelper();
		for (String prefixX : staffExtEntryHelper.getAllPrefix()) {
			staffProjectFields.add(prefixX + "controlstrategy");
			staffProjectFields.add(prefixX + "elasticcontrol");
			staffProjectFields.add(prefixX + "elasticcount");
		}

		return staffProjectFields;
	}

	public static String addPrefix(String prefix, String field) {
		return prefix + field;
	}

	/**
	 * The fixed "_import" tail is appended after prefix and field. Example: ("p", "yearstaff")
	 * gives "pyearstaff_import".
	 */
	public static String addPrefixAndPostfix(String prefix, String field) {
		return prefix + field + "_import";
	}

	/**
	 * Converts rows of a prefixed extension entry into objects of entityName whose fields carry no
	 * prefix. Target field f takes the source value of prefix+f, while "id" and "pid" are copied
	 * by the same name. The prefix is derived from the source collection's type name. Empty input
	 * returns an empty collection.
	 */
	public static DynamicObjectCollection removePrefix(DynamicObjectCollection data, String entityName) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper(entityName);
		DynamicObjectCollection result = new DynamicObjectCollection();
		if (CollectionUtils.isEmpty(data)) {
			return result;
		}

		String prefix = StaffExtEntryHelper.getPrefix(data.getDynamicObjectType().getName());
		int size = data.size();
		// One id per row is generated in a single call up front. It is consumed only by rows whose
		// source id is 0.
		long[] ids = ORM.create().genLongIds(entityName, size);
		for (int i = 0; i < size; i++) {
			DynamicObject dyn = data.get(i);
			DataEntityPropertyCollection sourceProperties = dyn.getDataEntityType().getProperties();
			// Snapshots every source value by name, so each target field becomes a map lookup. A
			// target field with no matching prefixed source name receives null.
			Map<String, Object> propVsValueMap = Maps.newLinkedHashMapWithExpectedSize(sourceProperties.size());
			DynamicObject dynamicObject = helper.generateEmptyDynamicObject();
			DataEntityPropertyCollection targetProperties = dynamicObject.getDataEntityType().getProperties();
			for (IDataEntityProperty sourceProp : sourceProperties) {
				String fieldName = sourceProp.getName();
				propVsValueMap.put(fieldName, dyn.get(fieldName));
			}
			for (IDataEntityProperty target : targetProperties) {
				String targetFieldName = target.getName();
				if (HRStringUtils.equals(targetFieldName, "pid") || HRStringUtils.equals(targetFieldName, "id")) {
					dynamicObject.set(targetFieldName, propVsValueMap.get(targetFieldName));
				} else {
					dynamicObject.set(targetFieldName, propVsValueMap.get(prefix + targetFieldName));
				}
			}
			// 源数据无主键时使用新生成的id
			if (dyn.getLong("id") == 0) {
				dynamicObject.set("id", ids[i]);
			} else {
				dynamicObject.set("id", dyn.get("id"));
			}
			// The sequence is the row index, starting at 0, so the result keeps the input order.
			dynamicObject.set("sequence", i);
			result.add(dynamicObject);
		}
		return result;
	}

	/**
	 * Each element of fields is either a Map from source name to destination name, the literal
	 * "entryentity" or "staffdimension", or a plain field name copied under the same name.
	 * Elements are applied in array order, so a later element can overwrite an earlier one. A null
	 * or empty array does nothing.
	 */
	public static void fieldCopy(DynamicObject srcData, DynamicObject desData, Object[] fields) {

		if (fields == null || fields.length == 0) {
			return;
		}

		for (Object fieldSource : fields) {
			// 字段不一致的情况下用字段集合拷贝
			if (fieldSource instanceof java.util.Map) {
				// Keys are source field names and values are destination names. Example: {"a":
				// "b"} sets desData.b from srcData.a.
				Map<String, String> fieldMap = (Map<String, String>) fieldSource;
				fieldMap.forEach((key, value) -> desData.set(value, srcData.get(key)));
				continue;
			}

			if ("entryentity".equals(fieldSource)) {
				// The whole entry value is assigned in one set call, unlike staffdimension below,
				// which is rebuilt row by row.
				desData.set("entryentity", srcData.get("entryentity"));
				continue;
			}

			// 多选基础资料字段重新赋值
			if ("staffdimension".equals(fieldSource)) {
				// The destination's own multi-select collection is cleared and refilled with new
				// rows of its entry type. These rows carry only fbasedataid, so other columns of
				// the source rows are not transferred.
				DynamicObjectCollection dimensionMulBaseDataCol = desData.getDynamicObjectCollection("staffdimension");
				dimensionMulBaseDataCol.clear();
				DynamicObjectType entryType = dimensionMulBaseDataCol.getDynamicObjectType();
				for (DynamicObject dimension : srcData.getDynamicObjectCollection("staffdimension")) {
					DynamicObject row = new DynamicObject(entryType);
					row.set("fbasedataid", dimension.getDynamicObject("fbasedataid"));
					dimensionMulBaseDataCol.add(row);
				}
				desData.set("staffdimension", dimensionMulBaseDataCol);
				continue;
			}

			desData.set((String) fieldSource, srcData.get((String) fieldSource));
		}
	}

	/**
	 * 获取系统参数
	 */
	public static Object getSystemParam(long orgId, String param) {

		// Reads one parameter of the "homs" app scoped to the given org. If the app info cannot be
		// found, a null app id is passed to AppParam.
		AppInfo appInfo = AppMetadataCache.getAppInfo("homs");
		String appId = (appInfo != null ? appInfo.getId() : null);
		AppParam appParam = new AppParam(appId, orgId);// 应用id、组织id
		return SystemParamServiceHelper.loadAppParameterFromCache(appParam, param);
	}

	/**
	 * 获取系统参数的布尔字段值（为空就赋默认值）
	 */
	public static Object getSystemParamBooleanValue(long orgId, String param, boolean defaultValue) {
		// The default is used only when the parameter is null. A non-null value is returned as
		// loaded, without converting it to Boolean.
		Object value = getSystemParam(orgId, param);
		if (value == null) {
			return defaultValue;
		}
		return value;
	}


	/**
	 * 批量获取系统参数
	 */
	public static Map<String, Map<String, Object>> batchLoadSystemParam(List<Long> orgIds) {
		// Batch form: the org list is passed separately instead of being set on AppParam. The
		// result is keyed by the org id as a string, which getBatchOrgParameter relies on through
		// String.valueOf.
		AppInfo appInfo = AppMetadataCache.getAppInfo("homs");
		String appId = (appInfo != null ? appInfo.getId() : null);
		AppParam appParam = new AppParam();
		appParam.setAppId(appId);
		return SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParam, orgIds);
	}

	/**
	 * 根据行政组织id，查询其下的岗位id、职务id
	 */
	public static Map<Long, HashSet<Long>[]> getPositionAndJobIds(List<Long> adminOrgIds) {
		// Empty input short-circuits to an empty map without calling the position query.
		if (CollectionUtils.isEmpty(adminOrgIds)) {
			return Maps.newHashMapWithExpectedSize(16);
		}

		List<DynamicObject> positionList = HaosPositionQueryService.queryPositionUnderAdminorg(adminOrgIds);
		Map<Long, HashSet<Long>[]> positionAndJobMap = Maps.newHashMapWithExpectedSize(16);

		// Groups positions by admin org id into a two-slot array: slot 0 holds position ids and
		// slot 1 holds job ids. Zero ids are skipped, so an org whose positions have no job keeps
		// an empty job set.
		for (DynamicObject positionInfo : positionList) {

			long adminOrgId = positionInfo.getLong("adminorg.id");
			long positionId = positionInfo.getLong("id");
			long jobId = positionInfo.getLong("job.id");

			// A new array is created on the first position of an org. The put below stores it, and
			// for later positions it re-puts the same array.
			HashSet<Long>[] positionAndJobIds = positionAndJobMap.get(adminOrgId);
			if (positionAndJobIds == null) {
				HashSet<Long> positionIds = Sets.newHashSetWithExpectedSize(16);
				HashSet<Long> jobIds = Sets.newHashSetWithExpectedSize(16);
				positionAndJobIds = new HashSet[]{positionIds, jobIds};
			}

			if (positionId != 0L) {
				positionAndJobIds[0].add(positionId);
			}

			if (jobId != 0L) {
				positionAndJobIds[1].add(jobId);
			}

			positionAndJobMap.put(adminOrgId, positionAndJobIds);
		}

		return positionAndJobMap;
	}

	/**
	 * 查询用户行政组织维度有权限的组织
	 */
	public static AuthorizedOrgResult getOrgAuth() {
		// Asks the HR permission service which admin orgs the current user may access for
		// "haos_staff" in app "homs", using a fixed permission item and the "adminorgboid" field.
		// The response is cast to AuthorizedOrgResult.
		Long userId = RequestContext.get().getCurrUserId();
		String permItemId = "47150e89000000ac";
		String appId = "homs";
		AuthorizedOrgResult permResult =
				(AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
						"getAuthorizedAdminOrgsF7",
						new Object[] { userId, appId, "haos_staff", permItemId, "adminorgboid" });
		return permResult;
	}

	/**
	 * 查询用户行政组织维度有权限的组织(包含下级)
	 */
	public static AuthorizedOrgResultWithSub getOrgAuthWithSub() {
		// Same permission request, but through getAuthorizedAdminOrgsWithSub on the "useorg"
		// field. Each returned org carries a containsSub flag, which buildSqlWithPerm and
		// getHasPermOrgIdSet use to split direct orgs from whole subtrees.
		Long userId = RequestContext.get().getCurrUserId();
		String permItemId = "47150e89000000ac";
		AuthorizedOrgResultWithSub permResult =
				(AuthorizedOrgResultWithSub) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService",
						"getAuthorizedAdminOrgsWithSub",
						new Object[] { userId, "homs", "haos_staff", permItemId, "useorg" });
		return permResult;
	}

	/**
	 * 基础资料权限过滤方法
	 */
	public static QFilter getBaseDataAuthByOrg(DynamicObject org, String baseDataEntityName) {
		// "1 != 1" never holds, so a null org yields a filter that matches no base data.
		QFilter filter = new QFilter("1", "!=", 1);
		if (org == null) {
			return filter;
		}

		return BaseDataHelper.getBaseDataFilter(baseDataEntityName, org.getLong("id"));
	}

	/**
	 * Maps each admin org id to the full name of its parent org at queryDate, not to its own name.
	 * Parent ids come from haos_adminorgdetail, and their full names are fetched in one batch. An
	 * org with no detail row is absent from the result.
	 */
	public static Map<Long, String> getOrgNameMap(Set<Long> adminOrgIds, Date queryDate) {
		HRBaseServiceHelper adminOrgHelper = new HRBaseServiceHelper("haos_adminorgdetail");
		QFilter idFilter = new QFilter("id", "in", adminOrgIds);
		DynamicObject[] adminOrgInfoArr = adminOrgHelper.queryOriginalArray("id, parentorg", new QFilter[]{idFilter});
		Map<Long, Long> parentOrgIdMap =
				Arrays.stream(adminOrgInfoArr).collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn.getLong("parentorg")));

		OrgFullNameServiceWrapper fullNameServiceWrapper = new OrgFullNameServiceWrapper();
		Map<Long, String> parentOrgLongName = fullNameServiceWrapper.getBatchOrgFullName(parentOrgIdMap.values(), queryDate);
		Map<Long, String> orgLongNameMap = Maps.newHashMapWithExpectedSize(16);

		parentOrgIdMap.forEach((adminOrgId, parentOrgId) -> {
			// The value is null when the full-name lookup returned nothing for that parent.
			orgLongNameMap.put(adminOrgId, parentOrgLongName.get(parentOrgId));
		});

		return orgLongNameMap;
	}

	/**
	 * 根据行政组织查找使用组织数据，并包含员工已有数据
	 *
	 * @param formView     表单
	 * @param orgId        员工所属组织id
	 * @param queryPerm    是否查询权限 true查询
	 */
	public static List<UseOrgEntryParamBO> getStaffEntryInfo(IFormView formView, long orgId, List<UseOrgEntryParamBO> useOrgEntryDataFromDB,
			boolean queryPerm) {
		// Loads the admin orgs matching orgId that pass the permission and rule-config filters, in
		// fsortcode order. Each becomes a UseOrgEntryParamBO for "bentryentity"/"buseorg". An
		// entry already saved for the same boid keeps its id and parent entry id; otherwise it
		// gets a fresh id. buildStaffStructInfo then adds names, direct counts and tree links.
		Map<Long, UseOrgEntryParamBO> useOrgFromDBMap = Maps.newHashMapWithExpectedSize(16);
		if (!CollectionUtils.isEmpty(useOrgEntryDataFromDB)) {
			// Saved entries are keyed by boid. If two share a boid, the first one is kept.
			useOrgFromDBMap = useOrgEntryDataFromDB.stream().collect(Collectors.toMap(UseOrgEntryParamBO::getBoId, dyn -> dyn, (v1, v2) -> v1));
		}
		List<UseOrgEntryParamBO> entryInfos = Lists.newArrayListWithExpectedSize(16);
		Map<Long, UseOrgEntryParamBO> entryInfoMap = Maps.newHashMapWithExpectedSize(16);
		Set<Long> adminOrgIds = Sets.newHashSetWithExpectedSize(16);
		// The SQL depends on the form (or the thread-local staff id) and the user's permissions,
		// so it must be built before the query runs.
		StringBuilder sql = buildSqlWithPerm(formView, queryPerm);
		logger.info("StaffCommonService#getStaffEntryInfo sql={}", sql);
		Object[] param = {orgId, orgId};
		ORM orm = ORM.create();
		try (DataSet dataSet = HRDBUtil.queryDataSet("haos_adminOrgHisSearch", new DBRoute("hr"), sql.toString(), param)) {
			DynamicObjectCollection retDynCol = orm.toPlainDynamicObjectCollection(dataSet);
			int size = retDynCol.size();
			// One fresh id per row. It is used only for rows without a saved entry of the same
			// boid.
			long[] ids = ID.genLongIds(size);
			for (int i = 0; i < size; i++) {
				DynamicObject row = retDynCol.get(i);
				long adminOrgId = row.getLong("id");
				long boId = row.getLong("boid");
				long parentOrgId = row.getLong("parentorg");
				String structLongNumber = row.getString("structlongnumber");
				UseOrgEntryParamBO staffEntryParamBO = new UseOrgEntryParamBO("bentryentity", "buseorg", adminOrgId);
				UseOrgEntryParamBO useOrgFromDB = useOrgFromDBMap.get(boId);
				// Reusing the saved id keeps the entry tied to its stored row rather than creating
				// a second row for the same org.
				if (useOrgFromDB != null) {
					staffEntryParamBO.setId(useOrgFromDB.getId());
					staffEntryParamBO.setParentEntryId(useOrgFromDB.getParentEntryId());
				} else {
					staffEntryParamBO.setId(ids[i]);
					// 接口调用时没有表单
					if (formView != null) {
						// Any new org entry marks the page cache with need_sync = "1". Interface
						// calls pass no form, so the flag is skipped for them.
						formView.getPageCache().put("need_sync", "1");
					}
				}
				staffEntryParamBO.setBoId(boId);
				staffEntryParamBO.setLevel(row.getInt("level1"));
				staffEntryParamBO.setParentOrgId(parentOrgId);
				staffEntryParamBO.setStructLongNumber(structLongNumber);
				// buildStaffStructInfo finds a parent by looking up parentOrgId in this boid-keyed
				// map. A parent is linked only when it appears in this same result.
				entryInfoMap.put(boId, staffEntryParamBO);
				adminOrgIds.add(boId);
				entryInfos.add(staffEntryParamBO);
			}
		}
		// Runs after the DataSet is closed, working only on the in-memory entries.
		buildStaffStructInfo(entryInfos, entryInfoMap, adminOrgIds);
		return entryInfos;
	}

	/**
	 * Appends AND clauses to ADMIN_ORG_SELECT_SQL. A permission clause is added when queryPerm is
	 * true and the user lacks all-org permission. Rule-config clauses are added when the staff has
	 * a rule config entry. ORDER BY fsortcode always comes last. Org ids are written into the SQL
	 * as literal numbers.
	 */
	public static StringBuilder buildSqlWithPerm(IFormView formView, boolean queryPerm) {
		StringBuilder sql = new StringBuilder(ADMIN_ORG_SELECT_SQL);

		if (queryPerm) {
			AuthorizedOrgResultWithSub permResult = getOrgAuthWithSub();
			if (!permResult.isHasAllOrgPerm()) {
				// Sorting puts every ancestor long number before its descendants, which
				// findCommonStructLongNumber requires.
				List<String> subStructLongNumbers = permResult.getHasPermOrgsWithSub().stream().filter(OrgSubInfo::isContainsSub)
						.map(OrgSubInfo::getLongStructNumber).sorted().collect(Collectors.toList());
				List<Long> orgBoIdList = permResult.getHasPermOrgsWithSub().stream().filter(permOrg -> !permOrg.isContainsSub())
						.map(OrgSubInfo::getOrgId).sorted().collect(Collectors.toList());

				// Collapses nested subtrees. Example: ["01!02", "01!02!05", "01!03"] becomes
				// ["01!02", "01!03"].
				List<String> commonStructLongNumber = findCommonStructLongNumber(subStructLongNumbers);
				// The clause shape is " AND (A.fboid in (orgs under the subtree roots) OR A.fboid
				// in (directly permitted orgs))", with either half present only when its list is
				// non-empty.
				if (!CollectionUtils.isEmpty(commonStructLongNumber) || !CollectionUtils.isEmpty(orgBoIdList)) {
					sql.append(" AND (");
					if (!CollectionUtils.isEmpty(commonStructLongNumber)) {
						// Fetches every org whose struct long number starts with one of the
						// subtree roots, so whole subtrees enter the IN list.
						DynamicObject[] adminOrgStructDyns =
								AdminOrgStructRepository.getInstance().queryOriginStructInfoLikeStructLongNum("id, adminorg",
										commonStructLongNumber);
						List<Long> adminOrgBoIdList =
								Arrays.stream(adminOrgStructDyns).map(dyn -> dyn.getLong("adminorg")).collect(Collectors.toList());

						sql.append("A.fboid in (");
						adminOrgBoIdList.forEach(orgBoId -> sql.append(orgBoId).append(","));
						// Removes the trailing comma left by the loop above.
						sql.delete(sql.length() - 1, sql.length());
						// " OR" is appended speculatively. When no direct-org list follows, the
						// next line deletes the two characters "OR" and leaves only trailing
						// spaces before the closing parenthesis.
						sql.append(")  OR");
						if (CollectionUtils.isEmpty(orgBoIdList)) {
							sql.delete(sql.length() - 2, sql.length());
						}
					}

					if (!CollectionUtils.isEmpty(orgBoIdList)) {
						sql.append(" A.fboid in (");
						orgBoIdList.forEach(orgBoId -> sql.append(orgBoId).append(","));
						sql.delete(sql.length() - 1, sql.length());
						sql.append(")");
					}
					sql.append(")");
				} else {
					sql.append(" AND 1 = 0");
				}
			}
		}

		// 处理员工关联的行管规则
		long staffId = formView != null ? formView.getModel().getDataEntity().getLong("id")
				: STAFF_INTERFACE_STAFF_ID.get().longValue();

		QFilter staffIdFilter = new QFilter("refstaff", "=", staffId);

		// Loads the single rule config entry that references this staff. No rule restriction is
		// added when none exists.
		DynamicObject ruleConfigEntryDyn = StaffRuleConfigEntryRepository.getInstance().loadDynamicObject(staffIdFilter);

		if (Objects.nonNull(ruleConfigEntryDyn)) {
			// The current entry's orgs first narrow the result, then orgs claimed by other entries
			// of the same rule config are excluded.
			filterRuleConfigCurEntryRow(sql, ruleConfigEntryDyn);
			filterRuleConfigOtherEntryRow(sql, ruleConfigEntryDyn);
		}

		sql.append(" ORDER BY A.fsortcode");
		return sql;
	}

	/**
	 * 人员关联了行管规则（可用），按行管规则，过滤使用组织分录以外的行政组织
	 */
	private static void filterRuleConfigOtherEntryRow(StringBuilder sql, DynamicObject ruleConfigEntryDyn) {
		// 当前分录所属行管规则id
		long staffRuleConfigId = ruleConfigEntryDyn.getLong("staffruleconfig.id");
		// 当前分录行管行政组织
		DynamicObjectCollection staffRuleOrgDynCol = ruleConfigEntryDyn.getDynamicObjectCollection("staffruleorg");
		// The current entry's own org ids are later removed from the other entries' sets, so the
		// current entry's orgs are never excluded.
		Set<Long> orgIdSet = staffRuleOrgDynCol.stream().map(orgDyn -> orgDyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
		long staffRuleConfigEntryId = ruleConfigEntryDyn.getLong("id");
		// 其它分录
		QFilter staffRuleConfigFilter = new QFilter("staffruleconfig", "=", staffRuleConfigId);
		// Other entries of the same rule config, skipping this entry and entries whose referenced
		// staff has enable "0".
		staffRuleConfigFilter.and("id", "!=", staffRuleConfigEntryId);
		staffRuleConfigFilter.and("refstaff.enable", "!=", "0");
		DynamicObject[] ruleConfigEntryAllDyns = StaffRuleConfigEntryRepository.getInstance().loadDynamicObjectArray(staffRuleConfigFilter);

		// 包含了下级的其它分录中行管行政组织id集合
		Set<Long> constainsSubOtherEntryAdminOrgIdSet = Sets.newHashSetWithExpectedSize(ruleConfigEntryAllDyns.length);

		// 不包含下级的其它分录中行管行政组织id集合
		Set<Long> notConstainsSubOtherEntryAdminOrgIdSet = Sets.newHashSetWithExpectedSize(ruleConfigEntryAllDyns.length);

		// Splits the other entries' orgs by whether their entry includes subordinates.
		Arrays.stream(ruleConfigEntryAllDyns).forEach(dyn -> {
			DynamicObjectCollection staffRuleOrgDynOtherCol = dyn.getDynamicObjectCollection("staffruleorg");
			boolean includeSub = dyn.getBoolean("includesub");
			Set<Long> entryAdminorgIdSet =
					staffRuleOrgDynOtherCol.stream().map(orgDyn -> orgDyn.getLong("fbasedataid.id")).collect(Collectors.toSet());
			if (includeSub) {
				constainsSubOtherEntryAdminOrgIdSet.addAll(entryAdminorgIdSet);
			} else {
				notConstainsSubOtherEntryAdminOrgIdSet.addAll(entryAdminorgIdSet);
			}
		});

		// 移除当前分录的行管行政组织
		constainsSubOtherEntryAdminOrgIdSet.removeAll(orgIdSet);
		notConstainsSubOtherEntryAdminOrgIdSet.removeAll(orgIdSet);

		if (constainsSubOtherEntryAdminOrgIdSet.size() > 0) {
			// 其它分录包含了下级
			QFilter adminOrgIdFilter = new QFilter("adminorg", "in", constainsSubOtherEntryAdminOrgIdSet);
			QFilter isCurrentVersionFilter = new QFilter("iscurrentdata", "=", "1");
			// Reads the current struct rows for the other entries' subtree roots to get their
			// structlongnumber values.
			DynamicObject[] orgStructDyns = AdminOrgStructRepository.getInstance().queryArray("id, adminorg, structlongnumber", new QFilter[] { adminOrgIdFilter, isCurrentVersionFilter, StructProjectConstants.ORG_STRUCT_FILTER.get() });
			List<String> otherEntryOrgStructLongNumberList =
					Arrays.stream(orgStructDyns).map(dyn -> dyn.getString("structlongnumber")).collect(Collectors.toList());
			// 当前分录行管行政是否被其它分录包含了下级
			Set<String> structLongNumberSet = filterSubOrgStructLongNumber(ruleConfigEntryDyn, otherEntryOrgStructLongNumberList);
			// Keeps only the other roots whose long number contains one of the current entry's
			// struct numbers. Every org under those roots is then excluded with NOT IN. Example:
			// with the current struct number "02", the other root "01!02!07" is kept and its whole
			// subtree removed.
			if (!CollectionUtils.isEmpty(structLongNumberSet)) {
				DynamicObject[] adminOrgStructDyns =
						AdminOrgStructRepository.getInstance().queryOriginStructInfoLikeStructLongNum("id, adminorg", new ArrayList<>(structLongNumberSet));
				List<Long> adminOrgBoIdList =
						Arrays.stream(adminOrgStructDyns).map(dyn -> dyn.getLong("adminorg")).collect(Collectors.toList());
				sql.append(" and (");
				sql.append("A.fboid not in (");
				adminOrgBoIdList.forEach(orgBoId -> sql.append(orgBoId).append(","));
				sql.delete(sql.length() - 1, sql.length());
				sql.append("))");

			}
		}

		// Other entries without subordinates exclude just their own orgs, without expanding to
		// subtrees.
		if (notConstainsSubOtherEntryAdminOrgIdSet.size() > 0) {
			// 其它分录没有包含了下级
			sql.append(" and A.fboid not in (");
			notConstainsSubOtherEntryAdminOrgIdSet.forEach(orgBoId -> sql.append(orgBoId).append(","));
			sql.delete(sql.length() - 1, sql.length());
			sql.append(")");
		}
	}

	/**
	 * 当前分录行管行政，是否被其它分录包含了下级
	 */
	private static Set<String> filterSubOrgStructLongNumber(DynamicObject ruleConfigEntryDyn,
			List<String> otherEntryOrgStructLongNumberList) {
		DynamicObjectCollection ruleConfigAdminOrgDynCol = ruleConfigEntryDyn.getDynamicObjectCollection("staffruleorg");
		// Struct numbers of the current entry's orgs, used as the search text below.
		List<String> curStructNumberList =
				ruleConfigAdminOrgDynCol.stream().map(dyn -> dyn.getString("fbasedataid.structnumber")).collect(Collectors.toList());
		Set<String> structLongNumberSet = Sets.newHashSetWithExpectedSize(16);
		for (String structLongNumber : otherEntryOrgStructLongNumberList) {
			for (String structNumber : curStructNumberList) {
				// This is a plain substring test on the long number, not a prefix test. The break
				// adds each long number once even when several struct numbers match.
				if (structLongNumber.contains(structNumber)) {
					structLongNumberSet.add(structLongNumber);
					break;
				}
			}
		}
		return structLongNumberSet;
	}

	/**
	 * 人员关联了行管规则（可用），过滤掉当前分录行政组织下级以外的行政组织
	 */
	private static void filterRuleConfigCurEntryRow(StringBuilder sql, DynamicObject ruleConfigEntryDyn) {

		// includesub decides between restricting to whole subtrees of the entry's orgs and
		// restricting to exactly those orgs.
		boolean includeSub = ruleConfigEntryDyn.getBoolean("includesub");
		DynamicObjectCollection staffRuleOrgDynCol = ruleConfigEntryDyn.getDynamicObjectCollection("staffruleorg");
		Set<Long> orgIdSet = staffRuleOrgDynCol.stream().map(orgDyn -> orgDyn.getLong("fbasedataid.id")).collect(Collectors.toSet());

		if (includeSub) {
			// 包含了下级
			QFilter adminOrgFilter = new QFilter("adminorg", "in", orgIdSet);
			QFilter isCurrentVersionFilter = new QFilter("iscurrentdata", "=", "1");
			// The current struct rows of the entry's orgs supply the subtree roots, filtered by
			// iscurrentdata = 1 and the project filter.
			DynamicObject[] orgStructDyns = AdminOrgStructRepository.getInstance().queryArray("id, adminorg, structlongnumber", new QFilter[] { adminOrgFilter, isCurrentVersionFilter, StructProjectConstants.ORG_STRUCT_FILTER.get() });
			List<String> structLongNumberList = Arrays.stream(orgStructDyns).map(dyn -> dyn.getString("structlongnumber")).collect(Collectors.toList());
			// Without any struct rows, no clause is appended, so the current entry adds no
			// restriction in this branch.
			if (CollectionUtils.isEmpty(structLongNumberList)) {
				return;
			}
			// Expands each root to every org whose struct long number starts with it. The IN list
			// therefore holds the roots and all their descendants.
			DynamicObject[] adminOrgStructDyns = AdminOrgStructRepository.getInstance().queryOriginStructInfoLikeStructLongNum("id, adminorg", structLongNumberList);
			List<Long> adminOrgBoIdList = Arrays.stream(adminOrgStructDyns).map(dyn -> dyn.getLong("adminorg")).collect(Collectors.toList());
			sql.append(" and (");
			sql.append("A.fboid in (");
			adminOrgBoIdList.forEach(orgBoId -> sql.append(orgBoId).append(","));
			sql.delete(sql.length() - 1, sql.length());
			sql.append("))");
		} else {
			// 没有包含下级
			sql.append(" and A.fboid in (");
			orgIdSet.forEach(orgBoId -> sql.append(orgBoId).append(","));
			sql.delete(sql.length() - 1, sql.length());
			sql.append(")");
		}
	}

	/**
	 * The filter uses field "useorgbo". All-org permission gives "1 = 1", which matches every row;
	 * otherwise rows are limited to the permitted org set.
	 */
	public static QFilter getOrgPermQFilterForUseOrgEntry() {
		AuthorizedOrgResultWithSub permResult = getOrgAuthWithSub();
		if (permResult.isHasAllOrgPerm()) {
			return new QFilter("1", "=", 1);
		}
		Set<Long> hasPermOrgIdSet = getHasPermOrgIdSet(permResult);

		return new QFilter("useorgbo", "in", hasPermOrgIdSet);
	}

	/**
	 * Same rule as the use-org filter, applied to "dutyorg.boid".
	 */
	public static QFilter getOrgPermQFilterForDutyOrgEntry() {
		AuthorizedOrgResultWithSub permResult = getOrgAuthWithSub();
		if (permResult.isHasAllOrgPerm()) {
			return new QFilter("1", "=", 1);
		}
		Set<Long> hasPermOrgIdSet = getHasPermOrgIdSet(permResult);

		return new QFilter("dutyorg.boid", "in", hasPermOrgIdSet);
	}

	/**
	 * Same rule again, applied to "useorg.boid".
	 */
	public static QFilter getOrgPermQFilterForMultiEntry() {
		AuthorizedOrgResultWithSub permResult = getOrgAuthWithSub();

		if (permResult.isHasAllOrgPerm()) {
			return new QFilter("1", "=", 1);
		}

		Set<Long> hasPermOrgIdSet = getHasPermOrgIdSet(permResult);

		return new QFilter("useorg.boid", "in", hasPermOrgIdSet);
	}

	/**
	 * The permitted set is the directly permitted orgs plus every org under a permitted subtree.
	 * Subtree roots are collapsed first, so nested roots do not produce redundant LIKE conditions.
	 */
	public static Set<Long> getHasPermOrgIdSet(AuthorizedOrgResultWithSub permResult) {
		Set<Long> hasPermOrgIdSet = permResult.getHasPermOrgsWithSub().stream().filter(permOrg -> !permOrg.isContainsSub())
				.map(OrgSubInfo::getOrgId).collect(Collectors.toSet());
		List<String> subStructLongNumbers = permResult.getHasPermOrgsWithSub().stream().filter(OrgSubInfo::isContainsSub)
				.map(OrgSubInfo::getLongStructNumber).sorted().collect(Collectors.toList());
		List<String> commonStructLongNumberList = findCommonStructLongNumber(subStructLongNumbers);
		QFilter structLongNumberFilter = null;
		// Example: the roots ["01!02", "01!03"] give structlongnumber like '01!02%' or like
		// '01!03%'.
		for (String commonStructLongNumber : commonStructLongNumberList) {
			if (structLongNumberFilter == null) {
				structLongNumberFilter = new QFilter("structlongnumber", "like", commonStructLongNumber + "%");
			} else {
				structLongNumberFilter.or(new QFilter("structlongnumber", "like", commonStructLongNumber + "%"));
			}
		}
		// The filter stays null when no permitted org includes subordinates, so the struct query
		// is skipped.
		if (structLongNumberFilter != null) {
			DynamicObject[] adminOrgStructDyns = AdminOrgStructRepository.getInstance().queryOriginal("id, adminorg.id",
					new QFilter[] { structLongNumberFilter, StructProjectConstants.ORG_STRUCT_FILTER.get() });
			Set<Long> orgBoIdSet =
					Arrays.stream(adminOrgStructDyns).map(dyn -> dyn.getLong("adminorg.id")).collect(Collectors.toSet());
			hasPermOrgIdSet.addAll(orgBoIdSet);
		}
		return hasPermOrgIdSet;
	}

	/**
	 * Expects input sorted ascending. The first element is kept as a root, and each later element
	 * that does not start with the last kept root becomes a new root. An empty list returns an
	 * empty list.
	 */
	private static List<String> findCommonStructLongNumber(List<String> subStructLongNumbers) {
		List<String> structLongNumberResult = new ArrayList<>(subStructLongNumbers.size());

		if (CollectionUtils.isEmpty(subStructLongNumbers)) return structLongNumberResult;

		structLongNumberResult.add(subStructLongNumbers.get(0));
		String structlongnumber = subStructLongNumbers.get(0);
		// Compares each element only with the most recent root. Sorting guarantees that
		// descendants of a root follow it before the next unrelated number.
		for (int i = 0; i < subStructLongNumbers.size() - 1; i++) {
			if (!subStructLongNumbers.get(i + 1).startsWith(structlongnumber)) {
				structLongNumberResult.add(subStructLongNumbers.get(i + 1));
				structlongnumber = subStructLongNumbers.get(i + 1);
			}
		}
		return structLongNumberResult;
	}

	/**
	 * 构建员工使用组织的树结构信息
	 */
	public static void buildStaffStructInfo(List<UseOrgEntryParamBO> entryInfos, Map<Long, UseOrgEntryParamBO> entryInfoMap,
			Set<Long> adminOrgBOIds) {

		// Both lookups stay empty when no org ids are given, so entries then get no names or
		// counts.
		Map<Long, String> orgLongNameMap = Maps.newHashMapWithExpectedSize(16);
		Map<Long, DynamicObject> staffOrgEmpCountInfoMap = Maps.newHashMapWithExpectedSize(16);
		if (!CollectionUtils.isEmpty(adminOrgBOIds)) {
			// The date is truncated to the day, so names reflect today's state regardless of the
			// time of the call.
			orgLongNameMap = getOrgNameMap(adminOrgBOIds, HRDateTimeUtils.truncateDate(new Date()));
			DynamicObject[] staffOrgEmpCountInfoArr =
					StaffOrgEmpCountRepository.getInstance().queryStaffEmpCountByOrgId(new ArrayList<>(adminOrgBOIds));
			staffOrgEmpCountInfoMap =
					Arrays.stream(staffOrgEmpCountInfoArr).collect(Collectors.toMap(dyn -> dyn.getLong("useorgbo.id"), dyn -> dyn, (v1, v2) -> v1));
		}
		int size = entryInfos.size();
		// Walks backward over the entries. Each child is appended to its parent's list, so
		// children end up in reverse order of entryInfos.
		for (int i = size - 1; i >= 0; i--) {
			UseOrgEntryParamBO staffEntryParamBO = entryInfos.get(i);
			// An org missing from a non-empty name map gets a null long name.
			if (!CollectionUtils.isEmpty(orgLongNameMap)) {
				String orgLongName = orgLongNameMap.get(staffEntryParamBO.getBoId());
				staffEntryParamBO.setLongName(orgLongName);
			}

			DynamicObject staffOrgEmpInfo = staffOrgEmpCountInfoMap.get(staffEntryParamBO.getBoId());
			// directNum is left unset when the org has no count row.
			if (staffOrgEmpInfo != null) {
				staffEntryParamBO.setDirectNum(staffOrgEmpInfo.getInt("count"));
			}

			long parentOrgId = staffEntryParamBO.getParentOrgId();
			UseOrgEntryParamBO parentStaffEntry = entryInfoMap.get(parentOrgId);
			if (parentStaffEntry != null) {
				List<UseOrgEntryParamBO> childStaffEntry;
				if (parentStaffEntry.getChildEntryInfos() == null) {
					childStaffEntry = Lists.newArrayListWithExpectedSize(16);
				} else {
					childStaffEntry = parentStaffEntry.getChildEntryInfos();
				}
				childStaffEntry.add(staffEntryParamBO);
				parentStaffEntry.setChildEntryInfos(childStaffEntry);
				// The parent's id replaces any parent entry id copied from saved data. Entries
				// whose parent is not in the map keep their earlier value.
				staffEntryParamBO.setParentEntryId(parentStaffEntry.getId());
			}
		}
	}

	/**
	 * Returns this staff's rows in the given entry entity whose datastatus is the effecting or
	 * temporary status. Invalidated rows are excluded.
	 */
	public static DynamicObject[] queryStaffTempAndEffectData(String entryEntityName, Long staffId, String selectFields) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entryEntityName);
		QFilter staffIdFilter = new QFilter("staff", "=", staffId);
		QFilter dataStatusFilter = new QFilter("datastatus", "in",
				new String[] { EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue(),
						EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue() });
		DynamicObject[] staffTempAndEffectData = serviceHelper.query(selectFields, new QFilter[] { staffIdFilter, dataStatusFilter });

		return staffTempAndEffectData;
	}

	/**
	 * Same status rule plus the caller's extra filter. Rows are ordered by the admin-org sort rule
	 * resolved for "useorg".
	 */
	public static DynamicObject[] queryStaffTempAndEffectDataWithFilter(String entryEntityName, Long staffId, QFilter otherFilter, String selectFields) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entryEntityName);
		QFilter staffIdFilter = new QFilter("staff", "=", staffId);
		QFilter dataStatusFilter = new QFilter("datastatus", "in",
				new String[] { EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue(),
						EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue() });
		OrgSortRuleDto orgSortRuleDto = AdminOrgSortUtils.getOrgSortRuleDto("useorg");
		DynamicObject[] staffTempAndEffectData = serviceHelper.query(selectFields, new QFilter[] { staffIdFilter, dataStatusFilter, otherFilter }, orgSortRuleDto.getSortFields());

		return staffTempAndEffectData;
	}

	/**
	 * Adds invalidated rows to the effecting and temporary ones. It also keeps only use orgs the
	 * current user may access, through the "useorgbo" permission filter.
	 */
	public static DynamicObject[] queryStaffTempAndEffectDisableData(String entryEntityName, Long staffId, String selectFields) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entryEntityName);
		QFilter staffIdFilter = new QFilter("staff", "=", staffId);
		QFilter dataStatusFilter = new QFilter("datastatus", "in",
				new String[] { EventOperateEnums.CHANGE_BEFORE_STATUS_EFFECTING.getValue(),
						EventOperateEnums.CHANGE_BEFORE_STATUS_TEMP.getValue(),
						EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue() });
		QFilter permFilter = getOrgPermQFilterForUseOrgEntry();
		DynamicObject[] staffTempAndEffectData =
				serviceHelper.query(selectFields, new QFilter[] { staffIdFilter, dataStatusFilter, permFilter });

		return staffTempAndEffectData;
	}

	/**
	 * Rebuilds each row as a new object of the same type carrying only fbasedataid, so the copies
	 * carry no other fields from the source rows. Null or empty input returns an empty collection.
	 */
	public static DynamicObjectCollection removeMultiDataId(DynamicObjectCollection staffDimensions) {
		DynamicObjectCollection useOrgStaffDimensions = new DynamicObjectCollection();
		if (!CollectionUtils.isEmpty(staffDimensions)) {
			staffDimensions.forEach(item -> {
				DynamicObject dyn = new DynamicObject(item.getDynamicObjectType());
				dyn.set("fbasedataid", item.get("fbasedataid"));
				useOrgStaffDimensions.add(dyn);
			});
		}
		return useOrgStaffDimensions;
	}

	/**
	 * 根据结构长编码构建各层级的长编码数组
	 */
	public static String[] buildStructLongNumberArr(String structLongNumber) {

		// A null or empty long number returns an empty array.
		if (HRStringUtils.isEmpty(structLongNumber)) {
			return new String[0];
		}

		// Builds one cumulative long number per level. Example: "01!02!05" gives ["01", "01!02",
		// "01!02!05"].
		String[] structNumbers = structLongNumber.split("!");
		int length = structNumbers.length;
		String[] structLongNumbers = new String[length];
		StringBuilder longNumber = new StringBuilder(structNumbers[0]);
		structLongNumbers[0] = longNumber.toString();
		for (int i = 1; i < length; i++) {
			longNumber.append("!").append(structNumbers[i]);
			structLongNumbers[i] = longNumber.toString();
		}
		return structLongNumbers;
	}

	/**
	 * 弹性值计算
	 *
	 * @param roundType - 计算结果取整方式
	 * @param elasticControl - 弹性值类型
	 * @param elasticCount - 弹性编制值/百分比
	 * @param staffNum - 控编值-标准编制数
	 * @return Integer
	 */
	public static Integer elasticValueCalc(String roundType, String elasticControl, int elasticCount, Integer staffNum) {
		// Returns null when the elastic type is empty or the staff number is missing. elasticCount
		// itself is a primitive and is always used.
		if (HRStringUtils.isEmpty(elasticControl) || staffNum == null) {
			return null;
		}
		int result;
		// 按编制数调整
		if ("1".equals(elasticControl)) {
			// Type "1" adds elasticCount as an absolute number. Example: staffNum 10 and
			// elasticCount 3 give 13.
			result = staffNum + elasticCount;
		} else {
			// 按百分比/向下取整
			if ("1".equals(roundType)) {
				result = (int) Math.floor(staffNum * (1 + elasticCount / 100.0));
			} else {
				result = (int) Math.ceil(staffNum * (1 + elasticCount / 100.0));
			}
		}
		return result;
	}

	/**
	 * 员工扩展分录数据比较
	 *
	 * @param dynFromPage 界面扩展的数据 dynFromPage
	 * @param dynFromDB 数据库中获取的扩展数据
	 * @return boolean 相同返回true 不同返回false
	 */
	public static boolean compareDynamicObject(DynamicObject dynFromPage, DynamicObject dynFromDB, List<String> ignoreProp) {

		// Only properties of the page object are compared, so fields present only on the DB object
		// are ignored. ignoreProp is matched against the prefixed page names. The method returns
		// false at the first difference.
		DataEntityPropertyCollection pageDynPropCol = dynFromPage.getDynamicObjectType().getProperties();

		for (IDataEntityProperty pageDynProp : pageDynPropCol) {
			if (ignoreProp.contains(pageDynProp.getName())) {
				continue;
			}
			Object newVal = dynFromPage.get(pageDynProp);
			Object oldVal;
			if (HRStringUtils.equals(pageDynProp.getName(), "pid")) {
				oldVal = dynFromDB.get(pageDynProp.getName());
			} else {
				// The DB object uses unprefixed names, so the page name is stripped before the
				// lookup. "pid" is looked up as is.
				oldVal = dynFromDB.get(StaffExtEntryHelper.removePrefix(pageDynProp.getName()));
			}
			// Two nulls count as equal. Exactly one null counts as a difference.
			if (Objects.isNull(newVal) && Objects.isNull(oldVal)) {
				continue;
			}
			if (Objects.isNull(newVal) || Objects.isNull(oldVal)) {
				return false;
			}

			if (!compareValues(newVal, oldVal)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Multilingual values are compared language by language over the enabled languages; if none
	 * are enabled, they count as equal. Referenced objects are compared by id, and a Long on the
	 * page is matched against the id of a DB object. Multi-select collections go to
	 * compareDynamicObjectCollection, and anything else uses equals. The branch is chosen by the
	 * type of newVal.
	 */
	public static boolean compareValues(Object newVal, Object oldVal) {
		boolean result = true;
		IInteService service = ServiceFactory.getService(IInteService.class);
		List<EnabledLang> enabledLangList = service.getEnabledLang();
		if (newVal instanceof OrmLocaleValue) {
			if (!CollectionUtils.isEmpty(enabledLangList)) {
				for (EnabledLang enabledLang : enabledLangList) {
					String number = enabledLang.getNumber();
					String newItem = ((OrmLocaleValue) newVal).getItem(number);
					String oldItem = ((OrmLocaleValue) oldVal).getItem(number);
					if (!HRStringUtils.equals(newItem, oldItem)) {
						result = false;
					}
				}
			}
		} else if (newVal instanceof LocaleString) {
			if (!CollectionUtils.isEmpty(enabledLangList)) {
				for (EnabledLang enabledLang : enabledLangList) {
					String number = enabledLang.getNumber();
					String newItem = ((LocaleString) newVal).getItem(number);
					String oldItem = ((LocaleString) oldVal).getItem(number);
					if (!HRStringUtils.equals(newItem, oldItem)) {
						result = false;
					}
				}
			}
		} else if (newVal instanceof DynamicObject) {
			Long newId = ((DynamicObject) newVal).getLong("id");
			Long oldId = ((DynamicObject) oldVal).getLong("id");
			if (!newId.equals(oldId)) {
				result = false;
			}
		} else if (newVal instanceof Long && oldVal instanceof DynamicObject) {
			Long oldId = ((DynamicObject) oldVal).getLong("id");
			Long newId = (Long) newVal;
			if (!oldId.equals(newId)) {
				result = false;
			}
		} else if (newVal instanceof DynamicObjectCollection) {
			result = compareDynamicObjectCollection((DynamicObjectCollection) newVal, (DynamicObjectCollection) oldVal);
		} else if (!newVal.equals(oldVal)) {
			result = false;
		}
		return result;
	}

	/**
	 * Compares only the fbasedataid ids of the rows, ignoring order. Example: ids [1, 2] against
	 * [2, 1] are equal, while [1, 2] against [1] differ by size.
	 */
	private static boolean compareDynamicObjectCollection(DynamicObjectCollection newColl, DynamicObjectCollection oldColl) {
		List<Long> baseDataIdListFromNew =
				newColl.stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toList());
		List<Long> baseDataIdListFromOld =
				oldColl.stream().map(dyn -> dyn.getLong("fbasedataid.id")).collect(Collectors.toList());
		if (baseDataIdListFromNew.size() != baseDataIdListFromOld.size()) {
			return false;
		}
		if (baseDataIdListFromNew.containsAll(baseDataIdListFromOld)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the struct row valid on queryDate for each org, meaning startdate <= queryDate <=
	 * enddate under the project filter, keyed by adminorg. An empty id set or a null date returns
	 * an empty map without a query.
	 */
	public static Map<Long, DynamicObject> getStructInfoByOrgId(Set<Long> adminOrgIds, Date queryDate) {
		if (CollectionUtils.isEmpty(adminOrgIds) || queryDate == null) {
			return Maps.newHashMapWithExpectedSize(16);
		}

		HRBaseServiceHelper structServiceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
		QFilter filter = new QFilter("adminorg", "in", adminOrgIds);
		filter.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
		filter.and("startdate", "<=", queryDate);
		filter.and("enddate", ">=", queryDate);
		DynamicObject[] structInfos = structServiceHelper.queryOriginalArray("adminorg, structlongnumber, level", new QFilter[] { filter });
		return Arrays.stream(structInfos).collect(Collectors.toMap(dyn -> dyn.getLong("adminorg"), dyn -> dyn));
	}

	/**
	 * Counts the rows of the given ids. An empty list returns 0 without a query.
	 */
	public static int queryCount(String entryEntityName, List<Long> idList) {
		if (CollectionUtils.isEmpty(idList)) {
			return 0;
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entryEntityName);
		QFilter filter = new QFilter("id", "in", idList);
		return serviceHelper.count(entryEntityName, new QFilter[] { filter });
	}

	/**
	 * 查询选中行政组织生效影响职业系统参数
	 */
	public static Map<Long, Boolean> getStaffEffectOccupationParameter(Set<Long> buOrgIdSet) {
		// Flag per org for STAFF_EFFECT_OCCUPATION, with false where the parameter is unset.
		Map<Long, Boolean> batchOrgParameter = getBatchOrgParameter(buOrgIdSet, STAFF_EFFECT_OCCUPATION);

		return batchOrgParameter;
	}

	/**
	 * 查询选中行政组织生效职业活动系统参数
	 */
	public static Map<Long, Map<String, Object>> getStaffOccupationActivityParameter(Set<Long> buOrgIdSet) {
		// Map value per org for STAFF_OCCUPATION_ACTIVITY, with an empty map where it is unset.
		return getBatchOrgBaseDataParameter(buOrgIdSet, STAFF_OCCUPATION_ACTIVITY);
	}

	/**
	 * 查询选中行政组织生效影响解聘源系统参数
	 */
	public static Map<Long, Boolean> getStaffEffectReleaseParameter(Set<Long> buOrgIdSet) {
		// Flag per org for STAFF_EFFECT_RELEASE, with false where it is unset.
		Map<Long, Boolean> batchOrgParameter = getBatchOrgParameter(buOrgIdSet, STAFF_EFFECT_RELEASE);

		return batchOrgParameter;
	}

	/**
	 * 查询选中行政组织解聘源系统参数
	 */
	public static Map<Long, Map<String, Object>> getStaffReleaseActivityParameter(Set<Long> buOrgIdSet) {
		// Map value per org for STAFF_RELEASE_ACTIVITY, with an empty map where it is unset.
		return getBatchOrgBaseDataParameter(buOrgIdSet, STAFF_RELEASE_ACTIVITY);
	}

	/**
	 * 根据行政组织id查询系统参数
	 *
	 * @param buOrgIdSet 行政组织id集合
	 * @param key 系统参数key
	 * @return Map<组织id, 系统参数key值>
	 */
	public static Map<Long, Boolean> getBatchOrgParameter(Set<Long> buOrgIdSet, String key) {
		// Every org in the set gets an entry, and a missing org map or key defaults to false. If
		// the batch load returned nothing at all, the loop returns an empty map on its first pass
		// instead of defaults.
		Map<String, Map<String, Object>> parameterMap = getBatchParameter(new ArrayList<>(buOrgIdSet));
		Map<Long, Boolean> resultMap = new HashMap<>(buOrgIdSet.size());
		for (Long buOrgId : buOrgIdSet) {
			if (CollectionUtils.isEmpty(parameterMap)) {
				return resultMap;
			}
			Map<String, Object> map = parameterMap.get(String.valueOf(buOrgId));
			// The stored value is cast directly to Boolean.
			Boolean flag = ((!CollectionUtils.isEmpty(map)) && map.get(key) != null) ? (Boolean) map.get(key) : Boolean.FALSE;
			resultMap.put(buOrgId, flag);
		}
		return resultMap;
	}

	/**
	 * 根据行政组织id查询系统参数
	 *
	 * @param buOrgIdSet 行政组织id集合
	 * @param key 系统参数key
	 * @return Map<组织id, 系统参数key值>
	 */
	public static Map<Long, Map<String, Object>> getBatchOrgBaseDataParameter(Set<Long> buOrgIdSet, String key) {
		// Same defaulting as getBatchOrgParameter, but the value is cast to a map and a missing
		// value becomes an empty map.
		Map<String, Map<String, Object>> parameterMap = getBatchParameter(new ArrayList<>(buOrgIdSet));
		Map<Long, Map<String, Object>> resultMap = new HashMap<>(buOrgIdSet.size());
		for (Long buOrgId : buOrgIdSet) {
			if (CollectionUtils.isEmpty(parameterMap)) {
				return resultMap;
			}
			Map<String, Object> map = parameterMap.get(String.valueOf(buOrgId));
			Map<String, Object> baseDataInfoMap =
					(!CollectionUtils.isEmpty(map) && map.get(key) != null) ? (Map<String, Object>) map.get(key) : new HashMap<>(0);
			resultMap.put(buOrgId, baseDataInfoMap);
		}
		return resultMap;
	}

	/**
	 * 根据行政组织id查询系统参数
	 */
	public static Map<String, Map<String, Object>> getBatchParameter(List<Long> buOrgIdList) {
		// Unlike getSystemParam, the app id is left unset rather than set to null when the app
		// info is missing. Results are keyed by the org id as a string.
		AppInfo appInfo = AppMetadataCache.getAppInfo("homs");
		AppParam appParam = new AppParam();
		if (appInfo != null) {
			appParam.setAppId(appInfo.getId());
		}
		return SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParam, buOrgIdList);
	}
}
