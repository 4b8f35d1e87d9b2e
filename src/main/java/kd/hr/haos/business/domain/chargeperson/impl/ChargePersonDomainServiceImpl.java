/*
 * Repository for the haos_chargeperson entity that turns lookups by org, id, assignment record,
 * employee or position into QFilter arrays and runs them through the inherited helper. Methods
 * differ in whether they load full objects, project selected fields or read original values. Most
 * restrict the status field to "1" and "2", while loadByPositionIds keeps only "1" and
 * queryEffChargeByOrgId uses the effecting status from HisModelDataStatusEnum. One lazily created
 * shared instance is exposed through getInstance.
 */
package kd.hr.haos.business.domain.chargeperson.impl;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.chargeperson.ChargeBaseDomainService;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class ChargePersonDomainServiceImpl extends ChargeBaseDomainService{

	public ChargePersonDomainServiceImpl() {
		super("haos_chargeperson");
	}


	private static class ChargePersonInstance {

		private static final ChargePersonDomainServiceImpl INSTANCE = new ChargePersonDomainServiceImpl();
	}

	/**
	 * 获取ChargePersonDomainServiceImpl实例
	 */
	public static ChargePersonDomainServiceImpl getInstance() {

		return ChargePersonInstance.INSTANCE;
	}

	/**
	 * Returns records of the given orgs whose validity window contains the query day. Because the
	 * start bound is inclusive and the end bound exclusive, a record whose leffdt equals the query
	 * day is already excluded.
	 */
	public DynamicObject[] queryEffChargeByOrgId(String selectField, List<Long> adminOrgId, Date queryDate) {

		// The time of day is dropped so that a timestamp later in the day compares the same as
		// midnight of that day against the stored day-level dates.
		queryDate = HRDateTimeUtils.truncateDate(queryDate);
		QFilter filter = new QFilter("adminorg","in",adminOrgId);
		filter.and("effdt","<=",queryDate);
		filter.and("leffdt",">",queryDate);
		filter.and("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
		return serviceHelper.load(selectField, new QFilter[] { filter });
	}

	public DynamicObject loadOneById(long id) {
		return serviceHelper.loadSingle(id);
	}

	/**
	 * Reads stored original values through queryOriginalArray rather than building full entity
	 * objects; only the requested fields are returned.
	 */
	public DynamicObject[] queryOriginalByIdList(String selectFields, List<Long> idList) {
		QFilter idFilter = new QFilter("id", "in", idList);
		return serviceHelper.queryOriginalArray(selectFields, new QFilter[] { idFilter });
	}

	/**
	 * 通过任职经历和委派部门获取负责人信息
	 *
	 * @param depEmpIdSet 任职经历id
	 * @param adminOrgId  委派部门id
	 * @param others 其它条件
	 * @return 负责人
	 */
	public DynamicObject[] queryChargeByDepEmpAndAdminOrg(String selectField, Set<Long> depEmpIdSet, Set<Long> adminOrgId, QFilter others) {
		QFilter adminOrgFilter = new QFilter("adminorg.id", "in", adminOrgId);
		QFilter idFilter = new QFilter("empposorgrel", "in", depEmpIdSet);
		// The status is compared as strings because the field is matched against text codes.
		String[] dataStatus = {"1", "2"};
		QFilter effectingFilter = new QFilter("datastatus", "in", dataStatus);
		return serviceHelper.query(selectField, new QFilter[]{idFilter, adminOrgFilter, effectingFilter, others});
	}

	/**
	 * Unlike the query methods, this one loads complete objects, keeps only status "1" and skips
	 * records whose employee is flagged deleted.
	 */
	public DynamicObject[] loadByPositionIds(Set<Long> positionIdSet) {
		QFilter positionFilter = new QFilter("empposorgrel.position.id", "in", positionIdSet);
		QFilter effectingFilter = new QFilter("datastatus", "=", "1");
		QFilter iddeleteFilter = new QFilter("empposorgrel.employee.isdeleted", "!=", "1");
		return serviceHelper.loadDynamicObjectArray(new QFilter[] { positionFilter, effectingFilter, iddeleteFilter });
	}

	/**
	 * Returns a fixed projection covering both the charge org and the assignment's own org, plus
	 * the validity dates, so callers can compare the two orgs without loading full objects.
	 */
	public DynamicObjectCollection queryByPositionIds(Set<Long> positionIdSet) {
		QFilter positionFilter = new QFilter("empposorgrel.position.id", "in", positionIdSet);
		String[] dataStatus = {"1","2"};
		QFilter effectingFilter = new QFilter("datastatus", "in", dataStatus);
		return serviceHelper.queryOriginalCollection("id,datastatus,empposorgrel,empposorgrel.id,empposorgrel.adminorg.id,effdt,leffdt,adminorg.id",new QFilter[] { positionFilter, effectingFilter });
	}

	/**
	 * 通过人员和委派部门获取负责人信息
	 *
	 * @param empIdSet    人员id
	 * @param adminOrgId  委派部门id
	 * @param others  其它条件
	 * @return 负责人
	 */
	public DynamicObject[] queryChargeByEmpAndAdminOrg(String selectField, Set<Long> empIdSet, Set<Long> adminOrgId, QFilter others) {
		// Same as queryChargeByDepEmpAndAdminOrg, but matches on the employee behind the
		// assignment, so every assignment of that employee qualifies.
		QFilter adminOrgFilter = new QFilter("adminorg.id", "in", adminOrgId);
		QFilter idFilter = new QFilter("empposorgrel.employee", "in", empIdSet);
		String[] dataStatus = {"1", "2"};
		QFilter effectingFilter = new QFilter("datastatus", "in", dataStatus);
		return serviceHelper.query(selectField, new QFilter[]{idFilter, adminOrgFilter, effectingFilter, others});
	}
}
