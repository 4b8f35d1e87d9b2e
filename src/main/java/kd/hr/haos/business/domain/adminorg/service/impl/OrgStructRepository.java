/*
 * Reads administrative organization structure rows from the timeline entity keyed by
 * ADMIN_STRUCT_KEY, using one shared instance. Each query starts from a base filter (a date filter
 * or a neutral "1 = 1"), optionally ANDs in the caller's filter, and then limits the rows to one
 * structure project. The load methods return full objects, while the queryOriginal methods return
 * only a fixed list of fields, sorted by sortcode by default. The current-date variants delegate
 * to the dated variants with getCurrentDate.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.infrastructure.client.timeline.TimeLineModelRepository;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 组织架构操作，按不同的过滤条件组合查询架构数据
 */
public class OrgStructRepository extends TimeLineModelRepository {

	private static final OrgStructRepository INSTANCE = new OrgStructRepository();

	public static OrgStructRepository getInstance() {
		return INSTANCE;
	}

	private OrgStructRepository() {
		super(AdminOrgHisDynKey.ADMIN_STRUCT_KEY.getDynKey());
	}

	public DynamicObject[] loadCurrentStructDys(Long structProjectId, QFilter qFilter) {
		return loadHisDateStructDys(structProjectId, getCurrentDate(), qFilter);
	}

	/**
	 * 加载指定日期生效的架构数据
	 * @param structProjectId 架构集id
	 */
	public DynamicObject[] loadHisDateStructDys(Long structProjectId, Date date, QFilter qFilter) {
		// The date is truncated before it is turned into a filter. queryOriginalHisDateStructDys
		// passes its date to createDateQFilter without truncating it.
		QFilter dateQFilter = createDateQFilter(HRDateTimeUtils.truncateDate(date));
		if (qFilter != null) {
			// The result of and() is not kept, so the caller's condition is added to dateQFilter
			// itself.
			dateQFilter.and(qFilter);
		}
		// If structProjectId is null the set stays empty and no project condition is added, so
		// rows from every structure project that match the date are returned.
		Set<Long> structProjectIds = Sets.newHashSetWithExpectedSize(1);
		if (structProjectId != null) {
			structProjectIds.add(structProjectId);
		}
		this.andFilterAndStructProjectId(dateQFilter, structProjectIds);
		return serviceHelper.loadDynamicObjectArray(dateQFilter.toArray());
	}

	public DynamicObject[] queryOriginalCurrentStructDys(Long structProjectId, QFilter qFilter) {
		return queryOriginalCurrentStructDys(structProjectId, qFilter, null);
	}

	public DynamicObject[] queryOriginalCurrentStructDys(Long structProjectId, QFilter qFilter, String inputOrder) {
		return queryOriginalHisDateStructDys(structProjectId, getCurrentDate(), qFilter, inputOrder);
	}

	public DynamicObject[] queryOriginalOrgHisDateStructDys(Long structProjectId, Date date, Long orgId) {
		// "1 = 1" gives a base filter that matches everything, so extra conditions can be ANDed
		// onto it.
		QFilter filter = QFilter.of("1 = 1");
		if (orgId != null) {
			filter.and(new QFilter("adminorg.id", "=", orgId));
			return queryOriginalHisDateStructDys(structProjectId, date, filter, null);
		}
		// A null orgId returns an empty array without running a query, instead of returning the
		// structure of every organization.
		return new DynamicObject[0];
	}


	/**
	 * inputOrder为空，默认按照sortcode排序
	 */
	public DynamicObject[] queryOriginalHisDateStructDys(Long structProjectId, Date date, QFilter qFilter, String inputOrder) {
		// For example, an inputOrder of null or "" leaves the order as "sortcode", while "level"
		// replaces it.
		String order = "sortcode";
		if (!HRStringUtils.isEmpty(inputOrder)) {
			order = inputOrder;
		}
		QFilter currentTimeQFilter =  createDateQFilter(date);
		if (qFilter != null) {
			currentTimeQFilter.and(qFilter);
		}
		Set<Long> structProjectIds = Sets.newHashSetWithExpectedSize(1);
		if (structProjectId != null) {
			structProjectIds.add(structProjectId);
		}
		this.andFilterAndStructProjectId(currentTimeQFilter, structProjectIds);
		// Only these fields are loaded, so callers must not read any other property from the
		// returned objects.
		return serviceHelper.queryOriginalArray(
				// 原始查询，只取所需字段
				"adminorg.id,adminorg.structnumber,parentorg.id," +
						"structlongnumber,sortcode,index,structproject.id," +
						"isroot,startdate,enddate,level",
				currentTimeQFilter.toArray(),
				order
		);
	}

	public DynamicObject[] queryNoTimeStructDys(Long structProjectId, QFilter qFilter) {
		Set<Long> structProjectIds = Sets.newHashSetWithExpectedSize(1);
		if (structProjectId != null) {
			structProjectIds.add(structProjectId);
		}
		return queryNoTimeStructDys(structProjectIds, qFilter);
	}

	public DynamicObject[] queryNoTimeStructDys(Collection<Long> structProjectIds, QFilter qFilter) {
		QFilter filter = QFilter.of("1 = 1");
		if (qFilter != null) {
			filter.and(qFilter);
		}
		this.andFilterAndStructProjectId(filter, structProjectIds);
		return serviceHelper.loadDynamicObjectArray(filter.toArray());
	}

	private void andFilterAndStructProjectId(QFilter qFilter, final Collection<Long> structProjectIds){
		// A null or empty id collection adds no condition, which means no restriction by project.
		if (qFilter != null && structProjectIds != null && !structProjectIds.isEmpty()) {
			qFilter.and(new QFilter("structproject", "in", structProjectIds));
		}
	}

}
