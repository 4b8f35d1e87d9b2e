/*
 * Reads stored organization full names by date and builds a dated full-name timeline for
 * administrative structure long numbers. Four rule steps (level map, full-name text, level
 * validity and organization filter) first ask the IOrgFullNameServiceExtPlugin extension. If it
 * gives no result, they fall back to the service that the factory picks from the configuration.
 * createFullNameTimeLineDy does the main work: it finds structure rows, loads the organization
 * versions along their paths, chooses cut dates and emits one full-name row per affected long
 * number and date. initAllOrgLongName pages through current organizations, and for each batch
 * doRefreshOrgFullName regenerates those rows and replaces the stored ones inside one new
 * transaction.
 */
package kd.hr.haos.business.domain.org.service.fullname;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskDao;
import kd.bos.service.KDDateUtils;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgFullNameRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgRepository;
import kd.hr.haos.business.domain.adminorg.service.impl.OrgStructRepository;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.domain.org.helper.OrgHelper;
import kd.hr.haos.business.domain.org.helper.TimeLineHelper;
import kd.hr.haos.business.domain.org.service.fullname.bo.InitOrgFullNameArgs;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.util.LocaleStringUtils;
import kd.hr.hbp.business.service.complexobj.ReportQueryService;
import kd.hr.hbp.business.servicehelper.HREntityHelper;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.util.HRBaseUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.haos.business.extpoint.IOrgFullNameServiceExtPlugin;
import kd.sdk.hr.haos.business.extpoint.OrgFullNameServiceExtArg;

/**
 * 组织全称的服务执行包装器
 *
 * 对IOrgFullNameService的方法调用做包装，由扩展点IOrgFullNameServiceExtPlugin做方法的逻辑替换，
 * 扩展点未返回结果时，调用IOrgFullNameService的实现类
 */
public class OrgFullNameServiceWrapper {
	private static final Log LOG = LogFactory.getLog(OrgFullNameServiceWrapper.class);

	/**
	 * Service chosen by the factory from the configuration; the four rule methods below fall back
	 * to it, and it drives the "fullname" value.
	 */
	private final IOrgFullNameService orgFullNameService;
	/**
	 * Built from the same configuration object; it produces the "structfullname" value and holds
	 * the configuration that getConfigLevel reads.
	 */
	private final OrgFullNameDefaultService orgFullNameDefaultService;
	/**
	 * System time zone, used to turn cut dates into yyyy-MM-dd day keys so that cut points and
	 * their structure numbers can be matched by day.
	 */
	private final TimeZone timeZone;

	public OrgFullNameServiceWrapper() {
		// Reads the current full-name configuration and delegates to the one-argument constructor.
		this(OrgFullNameConfigHelper.getOrgFullNameConfigDy());
	}

	public OrgFullNameServiceWrapper(DynamicObject longNameConfigDy) {
		// Both services are built from the same configuration object, so fullname and
		// structfullname follow the same settings.
		this.orgFullNameService = OrgFullNameServiceFactory.getOrgFullNameService(longNameConfigDy);
		this.orgFullNameDefaultService = new OrgFullNameDefaultService(longNameConfigDy, true);
		this.timeZone = KDDateUtils.getSysTimeZone();
	}

	/**
	 * 获取全称的服务实现类--接口
	 */
	public IOrgFullNameService getOrgFullNameService() {
		return orgFullNameService;
	}

	/**
	 * 获取配置的全称起始级次
	 */
	public int getConfigLevel() {
		DynamicObject orgFullNameConfigDy = this.orgFullNameDefaultService.getOrgFullNameConfigDy();
		// Reads startlevel from the configuration held by the default service, which is the object
		// passed to the constructor.
		return orgFullNameConfigDy.getInt("startlevel");
	}

	/**
	 * 单个获取组织全称
	 *
	 * @param orgId 组织ID
	 * @param date  指定查询日期，为空时返回空字符串
	 * @return -组织全称
	 */
	public String getOrgFullName(Long orgId, Date date) {
		// Wraps the single id in a list; if no full-name row is valid on the date, or the date is
		// null, the result is an empty string rather than null.
		return getBatchOrgFullName(Lists.newArrayList(orgId), date).getOrDefault(orgId, "");
	}

	/**
	 * 批量获取组织全称
	 *
	 * @param orgIds 组织ID
	 * @param date   指定查询日期，为空时返回空Map
	 * @return key-组织ID或boid，value-组织全称
	 */
	public Map<Long, String> getBatchOrgFullName(Collection<Long> orgIds, Date date) {
		// A null or empty id collection, or a null date, returns an empty map without touching the
		// repositories.
		if (orgIds == null || orgIds.isEmpty() || date == null) {
			return Maps.newHashMapWithExpectedSize(0);
		}
		Map<Long, String> longNameMap = Maps.newHashMapWithExpectedSize(orgIds.size());
		Map<Long, Map<String, String>> batchOrgFullNameMap = this.getBatchOrgFullNameMap(orgIds, date);
		for (Map.Entry<Long, Map<String, String>> mapEntry : batchOrgFullNameMap.entrySet()) {
			// Keeps only the "fullname" entry. Each row is keyed both by version id and by boid,
			// so the result carries both keys for one organization.
			longNameMap.put(mapEntry.getKey(), mapEntry.getValue().get("fullname"));
		}
		return longNameMap;
	}

	/**
	 * 批量获取组织全称
	 *
	 * @param orgIds 组织ID
	 * @param date   指定查询日期，为空时返回空Map
	 * @return key-组织ID或boid，value-组织全称，key-fullname-value:组织全称（显示指定级数），key-structfullname-value:组织全称（从全级次）
	 */
	public Map<Long, Map<String, String>> getBatchOrgFullNameMap(Collection<Long> orgIds, Date date) {
		if (orgIds == null || orgIds.isEmpty() || date == null) {
			return Maps.newHashMapWithExpectedSize(0);
		}
		OrgRepository orgRepository = OrgRepository.getInstance();
		// The ids may be version ids; loading them supplies the boid of each one, which the
		// full-name rows are stored under.
		DynamicObject[] orgDys = orgRepository.loadByPks(orgIds);
		Set<Long> boIds = Sets.newHashSetWithExpectedSize(orgDys.length);
		Map<Long, Long> boIdToIdMap = Maps.newHashMapWithExpectedSize(orgDys.length);
		for (DynamicObject orgDy : orgDys) {
			long boId = orgDy.getLong("boid");
			long vid = orgDy.getLong("id");
			boIds.add(boId);
			// If two loaded versions share a boid, the one later in the array becomes that boid's
			// version id.
			boIdToIdMap.put(boId, vid);
		}

		Map<Long, Map<String, String>> longNameMap = Maps.newHashMapWithExpectedSize(orgIds.size());
		OrgFullNameRepository fullNameRepository = OrgFullNameRepository.getInstance();
		// Full-name rows valid on the date are fetched by boid; a boid with several such rows
		// keeps the last one.
		DynamicObject[] fullNameDys = fullNameRepository.loadHisDateFullNameDys(boIds, date);
		for (DynamicObject fullNameDy : fullNameDys) {
			long boId = fullNameDy.getLong("adminorg.id");
			Long vId = boIdToIdMap.get(boId);
			Map<String, String> map = Maps.newHashMapWithExpectedSize(3);
			map.put("fullname", fullNameDy.getString("fullname"));
			map.put("structfullname", fullNameDy.getString("structfullname"));
			longNameMap.put(vId, map);
			// The same inner map is stored under both keys, so callers passing either kind of id
			// find it; for example, version 101 of boid 7 yields keys 101 and 7 pointing to one
			// map.
			longNameMap.put(boId, map);
		}
		return longNameMap;
	}

	/**
	 * createFullNameTimeLineDy:创建行政组织的HR能够识别的全称时间轴动态对象<br>
	 *
	 * @param structLongNumber 行政组织架构长编码
	 * @param startDate        生成的有效时间开始日期
	 * @param endDate          生成的有效时间结束日期
	 * @param includeFuture    是否包含未来生效的版本
	 * @param includeChild     是否包含下级架构
	 * @return List&lt;DynamicObject&gt;
	 */
	public List<DynamicObject> createFullNameTimeLineDy(String structLongNumber, Date startDate, Date endDate,
														boolean includeFuture, boolean includeChild) {
		LOG.info("createLongNameTimeLineDy_structLongNumber={},startDate={},endDate={},includeFuture={},includeChild={}",
				structLongNumber, startDate, endDate, includeFuture, includeChild);
		// timeLineSet holds cut dates as epoch millis in insertion order, and
		// timeLineStrToStructMap maps a yyyy-MM-dd day to the structure numbers whose change
		// starts that day.
		LinkedHashSet<Long> timeLineSet = Sets.newLinkedHashSet();
		LinkedHashMap<String, Set<String>> timeLineStrToStructMap = Maps.newLinkedHashMap();
		// A null start means today and a null end means the system maximum date, so both bounds
		// are always set for the filters below.
		startDate = startDate == null ? HRDateTimeUtils.getNowDate() : startDate;
		Date sysMaxDate = HRDateTimeUtils.getSysMaxDate();
		endDate = endDate == null ? sysMaxDate : endDate;

		Date finalStartDate = startDate;
		// The start date is always a cut point. Its day set holds the whole input long number
		// instead of a single segment, so on that day the input and, with includeChild, every
		// descendant such as A!B!C under A!B gets a row.
		timeLineSet.add(startDate.getTime());
		String startDateStr = HRDateTimeUtils.format(startDate, "yyyy-MM-dd", timeZone);
		Set<String> structLongNumbers = timeLineStrToStructMap.computeIfAbsent(startDateStr, k -> Sets.newHashSet());
		structLongNumbers.add(structLongNumber);
		List<DynamicObject> longNameDys = Lists.newArrayListWithExpectedSize(10);
		// An empty long number returns the empty list before any query runs.
		if (HRStringUtils.isEmpty(structLongNumber)) {
			LOG.info("createLongNameTimeLineDy_longNameDys_size={}", longNameDys.size());
			return longNameDys;
		}
		// Overlap test against the window: the structure row starts on or before endDate and ends
		// on or after startDate.
		QFilter structStartDateFilter = new QFilter("startdate", "<=", endDate);
		QFilter structEndDateFilter = new QFilter("enddate", ">=", startDate);
		QFilter structNumberFilter;
		if (includeChild) {
			// With includeChild, a prefix match also pulls in every structure row below the given
			// long number.
			structNumberFilter = new QFilter("structlongnumber", "like", structLongNumber + "%");
		} else {
			structNumberFilter = new QFilter("structlongnumber", "=", structLongNumber);
		}
		structNumberFilter.and(structStartDateFilter).and(structEndDateFilter);
		// 先根据条件，获取对应的使用中的所有明细行政组织架构对象
		DynamicObject[] structDys = OrgStructRepository.getInstance().queryNoTimeStructDys(AdminOrgConstants.ADMINORG_STRUCT, structNumberFilter);

		Set<String> structNumberSet = Sets.newHashSetWithExpectedSize(structDys.length * 15);
		Map<String, Long> structLongNumberToOrgBoIdMap = Maps.newHashMapWithExpectedSize(structDys.length);
		for (DynamicObject structDy : structDys) {
			String longNumber = structDy.getString("structlongnumber");
			// Maps each long number to its organization boid; these keys decide which paths
			// receive full names, and a repeated long number keeps the last boid.
			structLongNumberToOrgBoIdMap.put(longNumber, structDy.getLong("adminorg.id"));
			// 拆分长编码，收集路径上的所有架构编码
			structNumberSet.addAll(Arrays.asList(longNumber.split("!")));
		}

		// Loads the versions of every organization on any collected path that overlap the window.
		// The status filter includes future versions when includeFuture is set, and the plugin or
		// service organization filter is added on top.
		QFilter orgStructNumberFilter = new QFilter("structnumber", "in", structNumberSet);
		LOG.info("createLongNameTimeLineDy_structNumberSet_size={}", structNumberSet.size());
		LOG.info("createLongNameTimeLineDy_structNumberSet={}", structNumberSet);
		QFilter orgStartDateFilter = new QFilter("bsed", "<=", endDate);
		QFilter orgEndDateFilter = new QFilter("bsled", ">=", startDate);
		QFilter dataStatusFilter = includeFuture ? OrgRepository.getInstance().createEffectHisVersionQFilterIncludeFuture()
				: OrgRepository.getInstance().createEffectHisVersionQFilter();
		orgStructNumberFilter.and(orgStartDateFilter).and(orgEndDateFilter)
				.and(dataStatusFilter)
				.and(this.getCreateFullNameOrgQFilter());
		DynamicObject[] orgVersionDys = OrgRepository.getInstance().loadByQFilter(orgStructNumberFilter);
		//组织ID分组，然后再用生效日期排序
		Map<Long, List<DynamicObject>> orgGroupMap = Arrays.stream(orgVersionDys)
				.collect(Collectors.groupingBy(dy -> dy.getLong("boid"), Collectors.collectingAndThen(
						Collectors.toList(), list -> {
							// Sorting each boid's versions by bsed lets the next loop compare
							// every version with its predecessor.
							list.sort(Comparator.comparing(dy -> dy.getDate("bsed")));
							return list;
						}))
				);
		LOG.info("createLongNameTimeLineDy_orgVersionDys_size={}", orgVersionDys.length);
		// 先获取需要切分的时间轴时间点：每个组织的首个版本及上级、名称或层级有效性有变化的版本的生效日期
		for (Map.Entry<Long, List<DynamicObject>> orgEntry : orgGroupMap.entrySet()) {
			List<DynamicObject> orgVersionList = orgEntry.getValue();
			// Predecessors are tracked per structure number, so versions of one boid under
			// different numbers form separate chains.
			Map<String, DynamicObject> lastVersionOrgMap = Maps.newHashMapWithExpectedSize(orgVersionList.size());
			for (DynamicObject orgVersionDy : orgVersionList) {
				Date versionStartDate = orgVersionDy.getDate("bsed");
				String structNumber = orgVersionDy.getString("structnumber");
				ILocaleString orgName = orgVersionDy.getLocaleString("name");
				DynamicObject lastOrgDy = lastVersionOrgMap.get(structNumber);
				// The first version of a chain always adds its start date as a cut point, tagged
				// with its structure number.
				if (lastOrgDy == null) {
					timeLineSet.add(versionStartDate.getTime());
					String dateStr = HRDateTimeUtils.format(versionStartDate, "yyyy-MM-dd", timeZone);
					Set<String> structNumbers = timeLineStrToStructMap.computeIfAbsent(dateStr, k -> Sets.newHashSetWithExpectedSize(structNumberSet.size()));
					structNumbers.add(structNumber);
				} else {
					//相邻的两个版本，有以下信息变化，则需要进行时间分段
					long lastParentOrgId = lastOrgDy.getLong("parentorg.id");
					long parentOrgId = orgVersionDy.getLong("parentorg.id");
					// Example: if two adjacent versions differ in none of the three checks, no cut
					// is added; if the later one has a new parentorg.id, its bsed becomes a cut
					// point for its structure number.
					if (lastParentOrgId != parentOrgId
							|| !LocaleStringUtils.isEquals(lastOrgDy.getLocaleString("name"), orgName)
							|| this.validOrgLevelDy(lastOrgDy) != this.validOrgLevelDy(orgVersionDy)
					) {
						timeLineSet.add(versionStartDate.getTime());
						String dateStr = HRDateTimeUtils.format(versionStartDate, "yyyy-MM-dd", timeZone);
						Set<String> structNumbers = timeLineStrToStructMap.computeIfAbsent(dateStr, k -> Sets.newHashSetWithExpectedSize(structNumberSet.size()));
						structNumbers.add(structNumber);
					}
				}
				lastVersionOrgMap.put(structNumber, orgVersionDy);
			}
		}

		// Cut points that come from versions starting before the window are dropped, so no row is
		// ever dated before startDate.
		timeLineSet.removeIf(date -> date < finalStartDate.getTime());

		List<Long> timeLineList = new ArrayList<>(timeLineSet);
		// Ascending order makes the rows come out chronologically for each long number.
		Collections.sort(timeLineList);
		LOG.info("createLongNameTimeLineDy_timeLineList={}", timeLineList);
		// 按时间点取当日生效的组织版本，为受影响的长编码生成全称
		for (Long dateLong : timeLineList) {
			Date date = new Date(dateLong);
			String dateStr = HRDateTimeUtils.format(date, "yyyy-MM-dd", timeZone);
			Map<String, DynamicObject> structNumberToVersionMap = Maps.newHashMapWithExpectedSize(structNumberSet.size());
			for (DynamicObject orgVersionDy : orgVersionDys) {
				Date versionStartDate = orgVersionDy.getDate("bsed");
				Date versionEndDate = orgVersionDy.getDate("bsled");
				String structNumber = orgVersionDy.getString("structnumber");
				// Both ends of the version range are inclusive. If two versions of one structure
				// number cover the day, the one later in orgVersionDys wins.
				if (date.compareTo(versionStartDate) >= 0 && date.compareTo(versionEndDate) <= 0) {
					structNumberToVersionMap.put(structNumber, orgVersionDy);
				}
			}

			for (Map.Entry<String, Long> entry : structLongNumberToOrgBoIdMap.entrySet()) {
				String longNumber = entry.getKey();
				if (HRStringUtils.isEmpty(longNumber)) {
					continue;
				}
				//长编码中包含当日有变化的架构编码时，产生新的全称
				Set<String> timeLineStructNumbers = timeLineStrToStructMap.get(dateStr);
				boolean needAddLongName = false;
				if (timeLineStructNumbers != null) {
					for (String structNumber : timeLineStructNumbers) {
						if (longNumber.contains(structNumber)) {
							needAddLongName = true;
							break;
						}
					}
				}
				if (needAddLongName) {
					String[] structNumbers = longNumber.split("!");
					// The last segment is the organization that owns the long number; if it has no
					// version active that day, no row is produced for it.
					String structNumber = structNumbers[structNumbers.length - 1];
					DynamicObject versionOrgDy = structNumberToVersionMap.get(structNumber);
					if (versionOrgDy != null) {
						// fullname comes from the plugin-or-configured rules, while the two calls
						// below build structfullname from the default service using the same day's
						// version map.
						Map<String, DynamicObject> orgLevelMap = createOrgLevelMap(longNumber, structNumberToVersionMap, versionOrgDy);
						ILocaleString longName = createOrgFullNameByRule(longNumber, orgLevelMap, versionOrgDy);

						Map<String, DynamicObject> orgStructLevelMap = this.orgFullNameDefaultService.createOrgLevelMap(longNumber, structNumberToVersionMap, versionOrgDy);
						ILocaleString structLongName = this.orgFullNameDefaultService.createOrgFullNameByRule(longNumber, orgStructLevelMap, versionOrgDy);

						DynamicObject longNameDy = OrgFullNameRepository.getInstance().genEmptyDy();
						longNameDy.set("adminorg", versionOrgDy.getLong("boid"));
						longNameDy.set("structlongnumber", longNumber);
						longNameDy.set("startdate", date);
						// Each row starts at its cut date and always ends at the system maximum
						// date here.
						longNameDy.set("enddate", sysMaxDate);
						longNameDy.set("fullname", longName);
						longNameDy.set("structfullname", structLongName);
						HRBaseUtils.setSysField(longNameDy);
						longNameDys.add(longNameDy);
					}
				}
			}
		}

		LOG.info("createLongNameTimeLineDy_longNameDys_size={}", longNameDys.size());
		return longNameDys;
	}

	/**
	 * 分批初始化组织的全称
	 *
	 * @param args 初始化组织的全称参数
	 */
	public void initAllOrgLongName(InitOrgFullNameArgs args) {
		LOG.info("initAllOrgLongName_start");
		long startTime = System.currentTimeMillis();
		LOG.info("initAllOrgLongName_args={}", args);

		Set<Long> initOrgIds = args.getInitOrgIds();
		// Selects current versions, narrowed to the given boids when any are supplied, combined
		// with the fixed classification and status conditions and the plugin or service
		// organization filter.
		QFilter filter = new QFilter("iscurrentversion", "=", "1");
		if (initOrgIds != null && !initOrgIds.isEmpty()) {
			filter.and(new QFilter("boid", "in", initOrgIds));
		}
		filter.and(new QFilter("otclassify", "=", 1010L));
		filter.and(new QFilter("status", "=", "C"));
		filter.and(this.getCreateFullNameOrgQFilter());
		Date startDate = args.getStartDate();
		// A start date limits the run to organizations modified on or after it.
		if (startDate != null) {
			filter.and(new QFilter("modifytime", ">=", startDate));
		}

		int batchSize = args.getBatchSize();
		ReportQueryService queryService = this.getQueryService(filter);

		// The total count is used only for the progress percentage.
		long count = queryService.queryDataCount(-1, -1);
		int startIndex = 0;
		Set<Long> batchBoIds = Sets.newHashSetWithExpectedSize(batchSize);
		while (true) {
			// Each page is read by offset startIndex and size batchSize, using the boid projection
			// and descending index order set up in getQueryService.
			try (DataSet dataSet = queryService.queryDataSet(startIndex, batchSize)) {
				while (dataSet.hasNext()) {
					Row next = dataSet.next();
					batchBoIds.add(next.getLong("boid"));
				}
				if (!batchBoIds.isEmpty()) {
					// Structure rows for the batch are limited to the administrative structure
					// project before the refresh.
					QFilter structFilter = new QFilter("adminorg", "in", batchBoIds);
					structFilter.and(new QFilter("structproject", "=", AdminOrgConstants.ADMINORG_STRUCT));
					DynamicObject[] structDys = OrgStructRepository.getInstance().queryNoTimeStructDys(AdminOrgConstants.ADMINORG_STRUCT, structFilter);
					LOG.info("initAllOrgLongName_structDys_size={}", structDys.length);
					this.doRefreshOrgFullName(structDys);
				}

				startIndex = startIndex + batchSize;
				// A full page means more rows may follow, so progress is updated, the set cleared
				// and the next page read. A short or empty page ends the loop after processing;
				// for example, 250 organizations with batchSize 100 give pages of 100, 100 and 50,
				// and the third one breaks.
				if (batchBoIds.size() == batchSize) {
					//更新任务进度
					TaskDao taskDao = args.getTaskDao();
					if (taskDao != null) {
						// The percentage is the number of rows read so far * 100 / count in long
						// arithmetic, cast to int afterwards.
						taskDao.updateProgress(args.getTaskId(), (int) (startIndex * 100L / count));
					}
					batchBoIds.clear();
					continue;
				}
			}
			// 上一批查询结果数量不等于batchsize，就说明已经是最后一批数据了
			break;
		}
		LOG.info("initAllOrgLongName_end_cost={}", System.currentTimeMillis() - startTime);
	}

	/**
	 * 执行全称的刷新
	 *
	 * @param structDys 行政组织架构明细动态对象
	 */
	private void doRefreshOrgFullName(DynamicObject[] structDys) {
		// A null or empty array does nothing and opens no transaction.
		if (structDys == null || structDys.length <= 0) {
			return;
		}
		//组织ID分组，然后再用生效日期排序
		Map<Long, List<DynamicObject>> structDyGroupMap = Arrays.stream(structDys)
				.collect(Collectors.groupingBy(dy -> dy.getLong("adminorg.id"), Collectors.collectingAndThen(
						Collectors.toList(), list -> {
							// Sorting by startdate processes each organization's structure rows in
							// time order, so its generated rows stay grouped and chronological.
							list.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
							return list;
						}))
				);
		OrgFullNameRepository orgFullNameRepository = OrgFullNameRepository.getInstance();
		List<DynamicObject> fullNameDys = Lists.newArrayListWithExpectedSize(structDys.length * 2);

		// A new transaction separates each batch from the caller's, so a failure rolls back only
		// this batch's delete, save and field reset.
		try (TXHandle tx = TX.requiresNew()) {
			try {
				// All rows are generated before the delete. The delete removes every stored row of
				// these organizations by adminorg, not just the rows inside the regenerated
				// windows.
				for (Map.Entry<Long, List<DynamicObject>> structMapEntry : structDyGroupMap.entrySet()) {
					List<DynamicObject> structDyList = structMapEntry.getValue();
					for (DynamicObject structDy : structDyList) {
						String structLongNumber = structDy.getString("structlongnumber");
						Date startDate = structDy.getDate("startdate");
						Date endDate = structDy.getDate("enddate");
						// Each structure row is regenerated over its own validity window, with
						// future versions included and children excluded.
						fullNameDys.addAll(this.createFullNameTimeLineDy(structLongNumber, startDate, endDate, true, false));
					}
				}
				//首先删除旧数据
				orgFullNameRepository.deleteFullNameByFilter(new QFilter("adminorg", "in", structDyGroupMap.keySet()));
				//然后保存新的全称时间轴
				TimeLineHelper.saveTimelineDys("haos_orgfullname", fullNameDys.toArray(new DynamicObject[0]));

				//刷新组织的冗余字段
				OrgHelper.resetRedundancyOrgFields(fullNameDys,
						Lists.newArrayList("fullname", "structfullname"),
						false, orgFilter -> OrgFullNameRepository.getInstance().loadCurrentFullNameDys(orgFilter));
			} catch (Exception exception) {
				// Any failure marks the transaction for rollback, logs the batch's boids with the
				// exception and rethrows it, so initAllOrgLongName stops and reports the failure.
				tx.markRollback();
				LOG.error("doRefreshOrgFullName_orgBoIds=" + structDyGroupMap.keySet(), exception);
				throw new RuntimeException(exception);
			}
		}

	}

	/**
	 * 按条件查询行政组织boid
	 *
	 * @param filter 行政组织的查询条件
	 * @return ReportQueryService
	 */
	private ReportQueryService getQueryService(QFilter filter) {
		// The query context reads only boid from the administrative organization history entity
		// and its table, applying the caller's filter and a descending index sort;
		// initAllOrgLongName uses it both for the count and for paging.
		HRComplexObjContext context = new HRComplexObjContext();
		context.setEntityNumber(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
		List<HRComplexObjFieldInfo> fields = Lists.newArrayListWithExpectedSize(1);
		fields.add(new HRComplexObjFieldInfo("boid", DataTypeEnum.LONG, "boid"));
		context.setComplexObjFieldInfoList(fields);

		// 按index倒序排序
		List<SortFieldInfo> sortFieldInfoList = Lists.newArrayListWithExpectedSize(1);
		SortFieldInfo indexSortField = new SortFieldInfo("index", SortFieldInfo.SORTORD_DESC);
		indexSortField.setDataType(DataTypeEnum.INTEGER);
		sortFieldInfoList.add(indexSortField);

		context.setQfilterList(Lists.newArrayList(filter));
		context.setSortFieldInfoList(sortFieldInfoList);
		context.setEntityTable(HREntityHelper.getTableName(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey()));
		return new ReportQueryService(context);
	}

	/**
	 * 创建行政组织的HR能够识别的全称组织层级<br>
	 *
	 * @param orgStructLongNumber 行政组织的HR能够识别的长编码
	 * @param structNumberToVersionDy    行政组织结构
	 * @param currentOrgDy        当前行政组织
	 * @return Map&lt;String,DynamicObject&gt;
	 */
	public Map<String, DynamicObject> createOrgLevelMap(String orgStructLongNumber, Map<String, DynamicObject> structNumberToVersionDy, DynamicObject currentOrgDy) {
		// A proxy is created on every call. The plugin receives the long number, the day's version
		// map and the current organization, and may fill in a level map.
		PluginProxy<IOrgFullNameServiceExtPlugin> iOrgFullNameServiceExtPluginProxy = PluginProxy.create(IOrgFullNameServiceExtPlugin.class, IOrgFullNameServiceExtPlugin.class.getName());
		List<Map<String, DynamicObject>> levelMapList = iOrgFullNameServiceExtPluginProxy.callReplace(plugin -> {
			OrgFullNameServiceExtArg args = new OrgFullNameServiceExtArg();
			args.setOrgStructLongNumber(orgStructLongNumber);
			args.setStructNumberToVersionDy(structNumberToVersionDy);
			args.setCurrentOrgDy(currentOrgDy);
			if (plugin != null) plugin.beforeCreateOrgLevelMap(args);
			return args.getLevelDyMap();
		});
		// The first result is used when it is non-null; an empty list or a null first result falls
		// back to the configured service.
		if (!levelMapList.isEmpty() && levelMapList.get(0) != null) {
			return levelMapList.get(0);
		}
		return this.orgFullNameService.createOrgLevelMap(orgStructLongNumber, structNumberToVersionDy, currentOrgDy);
	}


	/**
	 * 创建行政组织的HR能够识别的全称<br>
	 *
	 * @param orgStructLongNumber 行政组织架构的HR能够识别的长编码
	 * @param orgLevelMap                   当前行政组织的层级Map&lt;层级，当前行政组织层级的版本对象
	 * @param currentOrgDy                当前行政组织
	 * @return ILocaleString
	 */
	public ILocaleString createOrgFullNameByRule(String orgStructLongNumber, Map<String, DynamicObject> orgLevelMap, DynamicObject currentOrgDy) {
		// The plugin receives the level map built for this long number and may supply the full
		// name text, which becomes the "fullname" value in the timeline.
		PluginProxy<IOrgFullNameServiceExtPlugin> iOrgFullNameServiceExtPluginProxy = PluginProxy.create(IOrgFullNameServiceExtPlugin.class, IOrgFullNameServiceExtPlugin.class.getName());
		List<ILocaleString> fullNameList = iOrgFullNameServiceExtPluginProxy.callReplace(plugin -> {
			OrgFullNameServiceExtArg args = new OrgFullNameServiceExtArg();
			args.setOrgStructLongNumber(orgStructLongNumber);
			args.setLevelDyMap(orgLevelMap);
			args.setCurrentOrgDy(currentOrgDy);
			if (plugin !=null) plugin.beforeCreateOrgFullNameByRule(args);
			return args.getOrgFullName();
		});
		// With no plugin answer, the configured service builds the name from the same three
		// arguments.
		if (!fullNameList.isEmpty() && fullNameList.get(0) != null) {
			return fullNameList.get(0);
		}
		return this.orgFullNameService.createOrgFullNameByRule(orgStructLongNumber, orgLevelMap, currentOrgDy);

	}


	/**
	 * 判断层级版本是否有效
	 *
	 * @param orgLevelDy 组织层级对象的动态对象
	 * @return boolean :层级版本是否有效
	 */
	public boolean validOrgLevelDy(DynamicObject orgLevelDy) {
		// The verdict decides whether two adjacent versions differ in level validity, so it is
		// evaluated once for each side of every compared pair in the timeline.
		PluginProxy<IOrgFullNameServiceExtPlugin> iOrgFullNameServiceExtPluginProxy = PluginProxy.create(IOrgFullNameServiceExtPlugin.class, IOrgFullNameServiceExtPlugin.class.getName());
		List<Boolean> validList = iOrgFullNameServiceExtPluginProxy.callReplace(plugin -> {
			OrgFullNameServiceExtArg args = new OrgFullNameServiceExtArg();
			args.setLevelDy(orgLevelDy);
			if (plugin != null) plugin.beforeValidOrgLevelDy(args);
			return args.isValidOrgLevelDy();
		});
		// A non-null plugin answer overrides the configured service; otherwise the service
		// decides.
		if (!validList.isEmpty() && validList.get(0) != null) {
			return validList.get(0);
		}
		return this.orgFullNameService.validOrgLevelDy(orgLevelDy);
	}

	/**
	 * 获取初始化全称组织的Filter条件
	 *
	 * @return QFilter
	 */
	public QFilter getCreateFullNameOrgQFilter() {
		// The returned filter narrows both the version query in createFullNameTimeLineDy and the
		// organization selection in initAllOrgLongName.
		PluginProxy<IOrgFullNameServiceExtPlugin> iOrgFullNameServiceExtPluginProxy = PluginProxy.create(IOrgFullNameServiceExtPlugin.class, IOrgFullNameServiceExtPlugin.class.getName());
		List<QFilter> qFilterList = iOrgFullNameServiceExtPluginProxy.callReplace(plugin -> {
			OrgFullNameServiceExtArg args = new OrgFullNameServiceExtArg();
			if (plugin != null) plugin.beforeGetCreateFullNameOrgQFilter(args);
			return args.getOrgQFilter();

		});
		// A plugin filter replaces the service's filter entirely rather than being combined with
		// it.
		if (!qFilterList.isEmpty() && qFilterList.get(0) != null) {
			return qFilterList.get(0);
		}
		return this.orgFullNameService.getCreateFullNameOrgQFilter();
	}

}
