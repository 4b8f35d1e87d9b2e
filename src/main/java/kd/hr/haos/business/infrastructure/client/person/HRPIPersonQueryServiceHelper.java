/*
 * Queries HR person data, mainly the assignment history entity hrpi_empposorgrel, for organization
 * management. The public assignment queries share one base filter (primary assignment, full-time
 * post category, not deleted) and then add latest-record, on-duty or date-overlap conditions
 * before shaping rows into maps keyed by employee or org. employeeInfoByEmployeeId runs a
 * pipeline: dealFields merges the requested fields per entity, queryEmployeeInfos runs one query
 * per entity, and mergePersonInfosResult with its helpers regroups the pooled rows by employee id
 * and then entity name. getStaffAdminorgKey reads a configured field name and falls back to a
 * default.
 */
package kd.hr.haos.business.infrastructure.client.person;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kingdee.bos.qing.util.MapUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.trace.util.TraceIdUtil;
import kd.bos.util.CollectionUtils;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 与人传表相关查询操作工具类
 */
public class HRPIPersonQueryServiceHelper {

	private static final Log LOGGER = LogFactory.getLog(HRPIPersonQueryServiceHelper.class);

	private static final String PAGE_HRPI_EMPPOSORGREL = "hrpi_empposorgrel";
	/**
	 * The same id 1010 is matched both as the post category id and as the post state class id in
	 * the filters below.
	 */
	private static final Long FULL_TIME_ID = 1010L;

	/**
	 * 根据【任职经历表】(hrpi_empposorgrel)查询员工的任职经历
	 * 查询未删除的主任职为全职的最新任职经历
	 * 
	 * @param employeeIds 员工ids
	 * @return map key:员工id； value：任职经历数据（含“人员->员工号”、公司）
	 */
	public static Map<Long, DynamicObject> getEmployeeToEmpposorgrelMap(List<Long> employeeIds) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(PAGE_HRPI_EMPPOSORGREL);
		QFilter filter = new QFilter("employee", QCP.in, employeeIds);
		filter.and(getStaffEmpposorgrelCommonFilter());
		// 查询最新数据
		filter.and(new QFilter("isseqlatestrecord", QCP.equals, '1'));
		// 查询在职
		filter.and(new QFilter("posstatus.poststatecls.id", QCP.equals, FULL_TIME_ID));
		// 过滤作废的数据
		QFilter noDeleteFilter = QFilterHelper.createNoDeleteFilter();

		DynamicObject[] empposorgrels = hrBaseServiceHelper.queryOriginalArray("id, employee.id,employee.empnumber,company.id",
				new QFilter[] { filter, noDeleteFilter });
		// If several rows share an employee id, the merge function keeps the later one, so each
		// employee maps to exactly one row.
		return Arrays.stream(empposorgrels)
				.collect(Collectors.toMap(dyn -> dyn.getLong("employee.id"), dyn -> dyn, (v1, v2) -> v2));
	}

	/**
	 * 根据任职组织分组计人数
	 *
	 * @param adminorgIds 组织ids
	 * @return 上述组织 key: 组织Id，value: 对应组织人员数
	 */
	public static Map<Long, Long> getAdminorgToEmpposorgrelMap(List<Long> adminorgIds) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(PAGE_HRPI_EMPPOSORGREL);
		QFilter filter = new QFilter("adminorg", QCP.in, adminorgIds);
		filter.and(getStaffEmpposorgrelCommonFilter());
		// 查询最新数据
		filter.and(new QFilter("isseqlatestrecord", QCP.equals, '1'));
		// 查询在职
		filter.and(new QFilter("posstatus.poststatecls.id", QCP.equals, FULL_TIME_ID));
		// 过滤作废的数据
		QFilter noDeleteFilter = QFilterHelper.createNoDeleteFilter();

		DynamicObject[] empposorgrels = hrBaseServiceHelper.queryOriginalArray("id, adminorg.id",
				new QFilter[] { filter, noDeleteFilter });
		// Counts matching rows per adminorg id; an org with no matching rows is absent from the
		// map rather than mapped to zero.
		return Arrays.stream(empposorgrels)
				.collect(Collectors.groupingBy(dyn -> dyn.getLong("adminorg.id"), Collectors.counting()));
	}

	/**
	 * 返回人员岗位关系基础查询filter
	 *
	 * @return filter
	 */
	private static QFilter getStaffEmpposorgrelCommonFilter() {
		// 查询主任职记录
		QFilter filter = new QFilter("assignment.isprimary", QCP.equals, '1');
		// 查询主任职
		filter.and(new QFilter("isprimary", QCP.equals, '1'));
		// 查询职位类型为全职
		filter.and(new QFilter("postype.postcategory.id", QCP.equals, FULL_TIME_ID));
		// 过滤删除的数据
		filter.and(new QFilter("isdeleted", QCP.equals, "0"));
		// A new filter is built on every call, so each caller can AND further conditions into its
		// own copy without affecting the others.
		return filter;
	}

	/**
	 * 根据组织和时间范围查询对应组织的员工
	 * 
	 * @param adminorgIds 组织集合
	 * @param startDate   时间范围起始
	 * @param endDate     时间范围结束
	 * @return 符合条件的员工id
	 */
	public static Set<Long> getEmployeeByAdminorgAndTime(List<Long> adminorgIds, Date startDate, Date endDate) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(PAGE_HRPI_EMPPOSORGREL);
		QFilter filter = new QFilter("adminorg", QCP.in, adminorgIds);
		filter.and(getStaffEmpposorgrelCommonFilter());
		// Overlap test on whole days: an assignment counts when it ends on or after the start day
		// and starts on or before the end day. For example, an assignment from day 10 to day 20
		// matches the range day 15 to day 30.
		filter.and(new QFilter("enddate", QCP.large_than_or_equals, HRDateTimeUtils.truncateDate(startDate)));
		filter.and(new QFilter("startdate", QCP.less_than_or_equals, HRDateTimeUtils.truncateDate(endDate)));

		// 过滤作废的数据
		QFilter noDeleteFilter = QFilterHelper.createNoDeleteFilter();
		DynamicObject[] empposorgrels = hrBaseServiceHelper.query("id, employee.id",
				new QFilter[] { filter, noDeleteFilter });
		// Collected into a set, so an employee with several matching assignments appears only
		// once.
		return Arrays.stream(empposorgrels).map(dyn -> dyn.getLong("employee.id")).collect(Collectors.toSet());
	}

	/**
	 * 获取任职组织字段标识
	 * 
	 * @return 开发配置中的任职组织字段，未配置时为 adminorg
	 */
	public static String getStaffAdminorgKey() {
		// 查询开发配置中的任职组织字段
		String selectSql = "select fbusinessvalue from t_hpfs_devconfig where fbusinesskey = ?";
		// Reads the staff_adminorg entry from the hr database route; when no row exists the
		// callback returns an empty string.
		String orgKey = HRDBUtil.query(new DBRoute("hr"), selectSql, new Object[] { "staff_adminorg" }, rs -> {
			if (rs.next()) {
				return rs.getString("fbusinessvalue");
			} else {
				return "";
			}
		});

		// An empty configured value falls back to adminorg, the same as having no row.
		if (!HRStringUtils.isEmpty(orgKey)) {
			return orgKey;
		} else {
			// 默认为任职组织
			return "adminorg";
		}
	}

	/**
	 * 根据员工id查询员工信息
	 *
	 * @param params 查询参数
	 * @return Map<员工id, 员工信息数据集合>
	 */
	public static Map<Long, Object> employeeInfoByEmployeeId(Map<String, Object> params) {
		LOGGER.info("###personInfoByPersonId-start {}", params);
		try {
			// params must carry entitynameAndFields; the query step later also reads employee_id
			// and, when date filtering is on, startdate and enddate as Date values.
			Map<String, Object> entityNameMap = dealFields(params);
			List<DynamicObject> queryPersonInfosResults = queryEmployeeInfos(params, entityNameMap);
			// Reduces each entity's settings to its joined field string; later this string picks
			// which columns are copied into each employee's result maps.
			Map<String, Object> entityNameAndFieldsMap = entityNameMap.entrySet().stream().collect(HashMap::new,
					(map, data) -> {
						Map<String, Object> value = (Map<String, Object>) data.getValue();
						map.put(data.getKey(), value.get("fields"));
					}, HashMap::putAll);
			return mergePersonInfosResult(queryPersonInfosResults, entityNameAndFieldsMap);
		} catch (Exception exception) {
			LOGGER.error("###personInfoByPersonId-error", exception);
			// Any failure, including cast errors or missing keys in the helpers, becomes a
			// KDBizException with a localized message carrying the current trace id; the original
			// exception appears only in the log.
			String message = String.format(
					ResManager.loadKDString("当前功能出现微服务异常，请稍后再试；异常traceId：%1$s。",
							"HRPIPersonQueryServiceHelper_0", "hrmp-haos-business", new Object[0]),
					TraceIdUtil.getCurrentTraceIdString());
			throw new KDBizException(
					new ErrorCode("kd.hr.haos.business.infrastructure.client.person.HRPIPersonQueryServiceHelper", message));
		}
	}

	/**
	 * Groups the requested entries by entity name and merges each group into one settings map. The
	 * map holds the fields (joined, deduplicated, and with employee.id added), the datefilter flag
	 * and, when that flag is on, the names of the start and end date fields.
	 */
	private static Map<String, Object> dealFields(Map<String, Object> params) {
		Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(1);
		List<Map<String, Object>> entityNameAndFields = (List<Map<String, Object>>) params.get("entitynameAndFields");
		Map<String, List<Map<String, Object>>> entityNameMap = entityNameAndFields.stream()
				.collect(Collectors.groupingBy(data -> (String) data.get("entityname")));
		for (Map.Entry<String, List<Map<String, Object>>> entry : entityNameMap.entrySet()) {
			// 去掉空数据
			if (CollectionUtils.isEmpty(entry.getValue())) {
				continue;
			}
			Map<String, Object> innerResultMap = Maps.newHashMapWithExpectedSize(4);
			String fields = entry.getValue().stream().map(data -> (String) data.get("fields"))
					.collect(Collectors.joining(","));
			// 拼接查询字段
			Set<String> fieldSet = Arrays.stream(fields.split(",")).collect(Collectors.toSet());
			// employee.id is always selected because the merge step groups rows by it.
			fieldSet.add("employee.id");
			// Date settings come only from the first entry of each group. For example, two entries
			// for one entity with datefilter true then false give true for the whole entity.
			Object dateFilterObj = entry.getValue().get(0).get("datefilter");
			// 是否开启时间过滤
			boolean dateFilter = Objects.nonNull(dateFilterObj) && (Boolean) dateFilterObj;
			if (dateFilter) {
				String startDate = (String) entry.getValue().get(0).get("startdate");
				String endDate = (String) entry.getValue().get(0).get("enddate");
				innerResultMap.put("startdate", startDate);
				innerResultMap.put("enddate", endDate);
				// The date field names are also selected, so their values appear in the returned
				// field maps.
				fieldSet.add(startDate);
				fieldSet.add(endDate);
			}
			innerResultMap.put("datefilter", dateFilter);
			innerResultMap.put("fields", String.join(",", fieldSet));
			resultMap.put(entry.getKey(), innerResultMap);
		}
		return resultMap;
	}

	private static List<DynamicObject> queryEmployeeInfos(Map<String, Object> params, Map<String, Object> entityNameMap) {
		List<DynamicObject> results = Lists.newArrayListWithCapacity(16);
		for (Map.Entry<String, Object> entry : entityNameMap.entrySet()) {
			List<QFilter> qFilters = Lists.newArrayListWithCapacity(3);
			// 添加过滤条件
			qFilters.add(new QFilter("employee", QCP.in, params.get("employee_id")));
			addQfilter(entry.getKey(), qFilters);

			Map<String, Object> value = (Map<String, Object>) entry.getValue();
			// 是否开启时间过滤
			if (!MapUtils.isEmpty(value) && (Boolean) value.get("datefilter")) {
				String startDateKey = (String) value.get("startdate");
				String endDateKey = (String) value.get("enddate");
				addDateFilter(params, qFilters, startDateKey, endDateKey);
			}

			// 查询
			HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entry.getKey());
			DynamicObject[] query = hrBaseServiceHelper.query((String) value.get("fields"),
					qFilters.toArray(new QFilter[0]));
			// Rows from all entities are pooled in one list; each row keeps its entity type, which
			// later separates them again.
			results.addAll(Arrays.stream(query).collect(Collectors.toList()));

		}
		return results;
	}

	private static void addQfilter(String entityName, List<QFilter> qFilters) {
		switch (entityName) {
		// Assignment rows get the same primary, full-time, on-duty and not-deleted conditions as
		// the public queries. Other entity names add nothing beyond the employee condition and the
		// optional date condition.
		case PAGE_HRPI_EMPPOSORGREL:
			// 添加任职经历的过滤条件
			qFilters.add(new QFilter("isprimary", QCP.equals, "1")
					.and("postype.postcategory", QCP.equals, 1010L)
					.and("posstatus.poststatecls.id", QCP.equals, 1010L)
					.and(new QFilter("assignment.isprimary", QCP.equals, '1'))
					.and(new QFilter("isdeleted", QCP.equals, "0")));
			break;
		case "hrpi_empentrel":
			// 仅查询已入职的记录
			qFilters.add(new QFilter("ishired", "=", "1"));
			break;
		default:
			break;
		}
	}

	private static Map<Long, Object> mergePersonInfosResult(List<DynamicObject> queryPersonInfosResults,
			Map<String, Object> entityNameAndFieldsMap) {
		// Groups the pooled rows by employee id, so an employee with no rows in any entity is
		// absent from the result.
		Map<Long, List<DynamicObject>> personMap = queryPersonInfosResults.stream()
				.collect(Collectors.groupingBy(data -> data.getLong("employee.id")));

		return getPersonIdAndEntityName(entityNameAndFieldsMap, personMap);
	}

	private static Map<Long, Object> getPersonIdAndEntityName(Map<String, Object> entityNameAndFieldsMap,
			Map<Long, List<DynamicObject>> personMap) {
		Map<Long, Object> resultMap = Maps.newHashMapWithExpectedSize(entityNameAndFieldsMap.size());
		for (Map.Entry<Long, List<DynamicObject>> person : personMap.entrySet()) {
			// 人员id-实体名称
			Map<String, List<DynamicObject>> entityNameMap = person.getValue().stream()
					.collect(Collectors.groupingBy(data -> data.getDataEntityType().getName()));
			// 人员id 实体名称 -字段名称
			Map<String, List<Map<String, Object>>> entityNameAndFields = getEntityNameAndFields(entityNameAndFieldsMap,
					entityNameMap);
			// 拼接结束
			resultMap.put(person.getKey(), entityNameAndFields);
		}
		return resultMap;
	}

	private static Map<String, List<Map<String, Object>>> getEntityNameAndFields(
			Map<String, Object> entityNameAndFieldsMap, Map<String, List<DynamicObject>> entityNameMap) {
		Map<String, List<Map<String, Object>>> resultMap = Maps.newHashMapWithExpectedSize(entityNameAndFieldsMap.size());
		for (Map.Entry<String, List<DynamicObject>> entityName : entityNameMap.entrySet()) {
			// Looks up the joined field string for this entity, then copies each field's value
			// from each row into one map per row. For example, fields "a,b" over two rows give a
			// list of two maps, each with keys a and b.
			String[] fields = ((String) entityNameAndFieldsMap.get(entityName.getKey())).split(",");
			List<DynamicObject> lists = entityName.getValue();
			// 指定字段名称查询数据
			List<Map<String, Object>> entityNames = lists.stream().map(data -> {
				Map<String, Object> fieldMap = Maps.newHashMapWithExpectedSize(lists.size());
				for (String field : fields) {
					fieldMap.put(field, data.get(field));
				}
				return fieldMap;
			}).collect(Collectors.toList());
			resultMap.put(entityName.getKey(), entityNames);
		}
		return resultMap;
	}

	private static void addDateFilter(Map<String, Object> params, List<QFilter> qFilters, String startDateKey,
			String endDateKey) {
		// 去除时分秒
		Date startDateValue = dateWithoutTime((Date) params.get("startdate"));
		Date endDateValue = dateWithoutTime((Date) params.get("enddate"));
		QFilter dateFilter = getDateFilter(startDateKey, startDateValue, endDateKey, endDateValue);
		qFilters.add(dateFilter);
	}

	private static Date dateWithoutTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Formatting to yyyy-MM-dd and parsing back drops the time of day in the default time
			// zone. A new formatter per call avoids sharing SimpleDateFormat, which is not
			// thread-safe.
			return sdf.parse(sdf.format(date));
		} catch (ParseException ex) {
			LOGGER.error("parse date error", ex);
			throw new KDBizException(ex.getMessage());
		}
	}

	/**
	 * Builds an overlap test from four OR-ed branches: the record starts inside the range, spans
	 * the range start, ends inside the range, or spans the range end. With a range of day 10 to
	 * day 20, a record from day 15 to day 25 matches the first branch and a record from day 5 to
	 * day 12 matches the second. A record from day 5 to day 8 matches none.
	 */
	private static QFilter getDateFilter(String startDateKey, Date startDateValue, String endDateKey,
			Date endDateValue) {
		// 构造时间过滤条件 开始时间字段始终小于结束时间
		// 开始时间 >= 指定开始时间 AND 开始时间 <= 指定结束时间
		QFilter dateFilter = new QFilter(startDateKey, QCP.large_than_or_equals, startDateValue)
				.and(new QFilter(startDateKey, QCP.less_than_or_equals, endDateValue));
		// OR 开始时间 <= 指定开始时间 AND 结束时间 >= 指定开始时间
		dateFilter.or(new QFilter(startDateKey, QCP.less_than_or_equals, startDateValue)
				.and(new QFilter(endDateKey, QCP.large_than_or_equals, startDateValue)));
		// OR 结束时间 >= 指定开始时间 AND 结束时间 <= 指定结束时间
		dateFilter.or(new QFilter(endDateKey, QCP.large_than_or_equals, startDateValue)
				.and(new QFilter(endDateKey, QCP.less_than_or_equals, endDateValue)));
		// OR 开始时间 <= 指定结束时间 AND 结束时间 >= 指定结束时间
		dateFilter.or(new QFilter(startDateKey, QCP.less_than_or_equals, endDateValue)
				.and(new QFilter(endDateKey, QCP.large_than_or_equals, endDateValue)));
		return dateFilter;
	}
}
