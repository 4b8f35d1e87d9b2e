/*
 * Builds, in one constructor pass, a snapshot of staff counts for a set of administrative
 * organizations and all organizations under them on a query date, and exposes the result through
 * getters. The constructor resolves the given org ids to structure numbers and loads every
 * structure row led by those numbers. It then loads the use-org staff rows for those orgs, reads
 * each row's monthly or yearly count through commonFunctionMap, and loads the include-subordinate
 * totals of their duty orgs. Counts on rows with controlstrategy "3" are adjusted with a rounding
 * type from the staff org's system parameters. Those parameters are loaded first so that every
 * count step can read them.
 */
package kd.hr.haos.business.domain.staff.models;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdOrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgStructRepository;
import kd.hr.haos.business.domain.staff.service.impl.DutyOrgDetailRepository;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;
import kd.hr.haos.business.domain.staff.service.impl.UseOrgDetailRepository;
import kd.hr.haos.common.constants.staff.OrgStaffConstants;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class StaffIncludeSubCountContext implements OrgStaffConstants {
	
	private static final Log LOG = LogFactory.getLog(StaffIncludeSubCountContext.class);
	
	private static AdOrgRepository adminOrgRepository = AdOrgRepository.getInstance();
	private static AdminOrgStructRepository adminOrgStructRepository = AdminOrgStructRepository.getInstance();
	private static UseOrgDetailRepository useOrgDetailRepository = UseOrgDetailRepository.getInstance();
	private static DutyOrgDetailRepository dutyOrgDetailRepository = DutyOrgDetailRepository.getInstance();
	
	/**  key:useorgBoId  ;value :parentorg.id */
	private Map<Long, Long> useOrgBoIdVsParentOrgIdMap = new ConcurrentHashMap<>(16);
	
	/** key:adminorgBoId ; value : structlongnumber*/
	private Map<Long, String> adminOrgBoIdVsLongStructNumberMap = new ConcurrentHashMap<>(16);
	
	/** 当前和下级的行政组织boidlist */
	private List<Long> curAndSubAdminOrgBoIdList = Lists.newArrayListWithExpectedSize(16);
	
	/** key : useorgboid ; value : 编制数*/
	private Map<Long, Integer> useOrgBoIdVsStaffCountMap = new ConcurrentHashMap<>(16);
	
	/** key : useorgBoid; value : 使用组织*/
	private Map<Long, Long> useOrgBoIdVsUseOrgMap = new ConcurrentHashMap<>(16);
	
	/** key : useorgBoid; value : 职责组织*/
	private Map<Long, Long> useOrgBoIdVsDutyOrgMap = new ConcurrentHashMap<>(16);
	
	/** key : dutyorgId; value : 含下级编制数的总和*/
	private Map<Long, Integer> dutyOrgIdVsIncludeSubCountMap = new ConcurrentHashMap<>(16); 
	
	/**
	 * Keyed by staff org id as a string; each inner map keeps only the "elasticcountgroup"
	 * parameter, so it is either empty or has exactly that one key.
	 */
	private Map<String, Map<String, Object>> systemParamMap = new ConcurrentHashMap<>(16);
	
	/** 查询日期所在月份 */
	private Integer month;
	
	/**
	 * Chooses how to read a use-org row's count from its staff cycle; only the month and year
	 * cycles are registered.
	 */
	Map<Long, Function<DynamicObject, Integer>> commonFunctionMap = new ConcurrentHashMap<>(16);
	
	
	/**
	 * The constructor does all querying, so every getter reflects the state as of queryDate and
	 * never reloads. Later steps read month and systemParamMap, so those two must be set before
	 * any count is computed.
	 */
	public StaffIncludeSubCountContext(Date queryDate, List<Long> adminOrgIds) {

		commonFunctionMap.put(STAFF_CYCLE_MONTH, this::getMonthStaffCount);
		commonFunctionMap.put(STAFF_CYCLE_YEAR, this::getYearStaffCount);
		// 获取查询日期所在月份
		month = HRDateTimeUtils.getMonth(queryDate);
		// 根据输入组织的id，获取结构编码
		QFilter idFilter = new QFilter("id", "in", adminOrgIds);
		// Only the structnumber of each input org is used below; the id and boid columns are not
		// read again.
		DynamicObject[] adminOrgDynArr = adminOrgRepository.queryOriginalArray("id, boid, structnumber",
				new QFilter[] { idFilter });
		// 获取所有结构编码
		Set<String> structNumberSet = Arrays.stream(adminOrgDynArr).map(dyn -> dyn.getString("structnumber"))
				.collect(Collectors.toSet());
		// 查询出当前结构编码以及以该结构编码为前导的所有结构，并收集其adminorg和structlongnumber，和adminorgBoId和parentorg
		DynamicObject[] adminOrgStructDynArr = adminOrgStructRepository.queryOriginStructInfoLikeStructNum("id, adminorg, structlongnumber, parentorg",
				new ArrayList<>(structNumberSet));
		// 收集adminOrg和structlongnumber
		adminOrgBoIdVsLongStructNumberMap = Arrays.stream(adminOrgStructDynArr)
				.collect(Collectors.toMap(dyn -> dyn.getLong("adminorg"), dyn -> dyn.getString("structlongnumber")));
		// 收集adminorgBoId和parentorg放到context缓存
		useOrgBoIdVsParentOrgIdMap = Arrays.stream(adminOrgStructDynArr)
				.collect(Collectors.toMap(dyn -> dyn.getLong("adminorg"), dyn -> dyn.getLong("parentorg")));
		// 收集curAndSubAdminOrgBoIdList列表
		curAndSubAdminOrgBoIdList = Arrays.stream(adminOrgStructDynArr).map(dyn -> dyn.getLong("adminorg"))
				.collect(Collectors.toList());

		// Loads the use-org staff rows of every current and subordinate org on queryDate; all maps
		// below are built from these rows.
		DynamicObject[] useOrgDynArr = useOrgDetailRepository.queryOriginalUseOrgStaff(curAndSubAdminOrgBoIdList, queryDate); 

		// 过滤编制组织id，并加载其系统参数
		List<Long> orgIdList = Arrays.stream(useOrgDynArr).filter(dyn -> !longIsNullOrZero(dyn.getLong("staff.org")))
				.map(dyn -> dyn.getLong("staff.org")).collect(Collectors.toList());
		Map<String, Map<String, Object>> systemParamAll = StaffCommonService.batchLoadSystemParam(orgIdList);
		LOG.info("StaffIncludeSubCountContext.systemParamAll:{}", systemParamAll);
		// 加载系统参数中的弹性取整方式
		this.systemParamMap = Maps.newHashMapWithExpectedSize(16);
		// Null inner maps are removed first so the nested forEach below never dereferences null.
		if (systemParamAll != null) {
			Iterator<Map.Entry<String, Map<String, Object>>> iterator = systemParamAll.entrySet().iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getValue() == null) {
					iterator.remove();
				}
			}
			// Copies only "elasticcountgroup" per org. For example, {"100": {"elasticcountgroup":
			// v, "other": w}} becomes {"100": {"elasticcountgroup": v}}.
			systemParamAll.forEach((orgId, paramKeyAndValueAll) -> {
				paramKeyAndValueAll.forEach((paramKey, paramValue) -> {
					if (paramKey.equals("elasticcountgroup")) {
						Map<String, Object> paramKeyAndValue = systemParamMap.getOrDefault(orgId, new HashMap<>());
						paramKeyAndValue.put(paramKey, paramValue);
						systemParamMap.put(orgId, paramKeyAndValue);
					}
				});
			});
		}

		LOG.info("StaffIncludeSubCountContext.systemParamMap= {}", systemParamMap);

		for (DynamicObject useOrgDyn : useOrgDynArr) {
			// 按编制周期（月度/年度）获取编制数
			long staffCycle = useOrgDyn.getLong("staff.staffcycle");
			// The staffcycle value must be one of the two registered cycles; any other value finds
			// no function in commonFunctionMap and the get returns null.
			Integer staffCount = commonFunctionMap.get(staffCycle).apply(useOrgDyn);
			if (staffCount != null) {
				useOrgBoIdVsStaffCountMap.put(useOrgDyn.getLong("useorgbo"), staffCount);
			}
		}

		// Like the maps above, this assumes each useorgbo appears only once among the use-org
		// rows.
		useOrgBoIdVsDutyOrgMap = Arrays.stream(useOrgDynArr)
				.collect(Collectors.toMap(dyn -> dyn.getLong("useorgbo"), dyn -> dyn.getLong("dutyorg")));

		useOrgBoIdVsUseOrgMap = Arrays.stream(useOrgDynArr)
				.collect(Collectors.toMap(dyn -> dyn.getLong("useorgbo"), dyn -> dyn.getLong("useorg")));

		List<Long> dutyOrgIdList = Arrays.stream(useOrgDynArr).filter(dyn -> !longIsNullOrZero(dyn.getLong("dutyorg")))
				.map(dyn -> dyn.getLong("dutyorg")).collect(Collectors.toList());

		// Duty orgs with id null or 0 are excluded before querying their include-subordinate
		// counts for the same date.
		DynamicObject[] dutyDynArr = dutyOrgDetailRepository.queryIncludeSubStaffByOrgId(dutyOrgIdList, queryDate);

		dutyOrgIdVsIncludeSubCountMap = Arrays.stream(dutyDynArr)
				.collect(Collectors.toMap(dyn -> dyn.getLong("dutyorg"), dyn -> {
					Integer includeCount = dyn.getInt("staffcount");
					// The duty row's own controlstrategy, staff.org and elastic fields decide
					// whether its staffcount is adjusted.
					return getAfterSpringResult(dyn, includeCount);
				}));

	}
	
	/**
	 * Treats a missing id and an id of 0 alike as "no org".
	 */
	private boolean longIsNullOrZero(Long aLong) {
		return aLong == null || aLong == 0L;
	}
	
	private Integer getMonthStaffCount(DynamicObject useOrgDyn) {
		// Builds the property name from the query month. If month is 3, the value read is the
		// row's "monthstaff3" field, taken straight from local storage.
		DynamicProperty monthStaffProp = useOrgDyn.getDynamicObjectType().getProperty("monthstaff" + month);
		Object monthStaffValue = useOrgDyn.getDataStorage().getLocalValue(monthStaffProp);
		return getAfterSpringResult(useOrgDyn, monthStaffValue);
	}
	
	/**
	 * Reads the single yearly figure, whatever the query month.
	 */
	private Integer getYearStaffCount(DynamicObject useOrgDyn) {
		DynamicProperty yearStaffProp = useOrgDyn.getDynamicObjectType().getProperty("yearstaff");
		Object yearStaffValue = useOrgDyn.getDataStorage().getLocalValue(yearStaffProp);
		return getAfterSpringResult(useOrgDyn, yearStaffValue);
	}
	
	/**
	 * Returns null when result is null. Otherwise result must be an Integer, since
	 * Integer.class.cast throws ClassCastException for any other type.
	 */
	private Integer getAfterSpringResult(DynamicObject useOrgDyn, Object result) {
		if(Objects.isNull(result)) {
			return null;
		}
		String controlStrategy = useOrgDyn.getString("controlstrategy");
		if (HRStringUtils.equals(controlStrategy, "3")) {
			// 弹性控制方式时，按系统参数中的取整方式计算弹性编制数
			long orgId = useOrgDyn.getLong("staff.org");
			String elasticControl = useOrgDyn.getString("elasticcontrol");
			Integer elasticCount = useOrgDyn.getInt("elasticcount");
			// Looks up the rounding type by the row's staff org id; when the org has no entry, "1"
			// is used.
			String roundType = (String) systemParamMap.getOrDefault(String.valueOf(orgId), new HashMap<>()).getOrDefault("elasticcountgroup",
					"1");
			return StaffCommonService.elasticValueCalc(roundType, elasticControl, elasticCount, Integer.class.cast(result));
		}else {
			return Integer.class.cast(result);
		}
	}

	/**
	 * Getters return the live collections, not copies, so changes made by a caller are seen by
	 * every other user of this context.
	 */
	public Map<Long, Long> getUseOrgBoIdVsParentOrgIdMap() {
		return useOrgBoIdVsParentOrgIdMap;
	}

	public Map<Long, String> getAdminOrgBoIdVsLongStructNumberMap() {
		return adminOrgBoIdVsLongStructNumberMap;
	}

	public List<Long> getCurAndSubAdminOrgBoIdList() {
		return curAndSubAdminOrgBoIdList;
	}

	public Map<Long, Integer> getUseOrgBoIdVsStaffCountMap() {
		return useOrgBoIdVsStaffCountMap;
	}

	public Map<Long, Long> getUseOrgBoIdVsUseOrgMap() {
		return useOrgBoIdVsUseOrgMap;
	}

	public Map<Long, Long> getUseOrgBoIdVsDutyOrgMap() {
		return useOrgBoIdVsDutyOrgMap;
	}

	public Map<Long, Integer> getDutyOrgIdVsIncludeSubCountMap() {
		return dutyOrgIdVsIncludeSubCountMap;
	}

	public Integer getMonth() {
		return month;
	}

}
