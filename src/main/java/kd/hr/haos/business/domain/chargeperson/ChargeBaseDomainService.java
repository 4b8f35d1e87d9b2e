/*
 * Wraps one HRBaseServiceHelper bound to the entity name given to the constructor, so each
 * subclass fixes its entity once and then reuses the helper for every save and query. Subclasses
 * either call the generic save and query methods here or build their own filters against the
 * protected helper.
 */
package kd.hr.haos.business.domain.chargeperson;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class ChargeBaseDomainService {

	/**
	 * Set once in the constructor and never replaced here; protected so subclasses can run their
	 * own filtered loads and queries on the same entity.
	 */
	protected HRBaseServiceHelper serviceHelper;

	public ChargeBaseDomainService(String entityName) {
		this.serviceHelper = new HRBaseServiceHelper(entityName);
	}

	public Object[] save(DynamicObject[] dynamicObjects) {
		return serviceHelper.save(dynamicObjects);
	}
	public void saveOne(DynamicObject dynamicObject) {
		serviceHelper.saveOne(dynamicObject);
	}

	public HRBaseServiceHelper getServiceHelper() {
		return this.serviceHelper;
	}

	/**
	 * 未指定查询字段时加载完整对象，否则按字段查询
	 */
	public DynamicObject[] query(String selProp, QFilter[] filters) {
		return HRStringUtils.isEmpty(selProp) ? serviceHelper.loadDynamicObjectArray(filters)
				: serviceHelper.query(selProp, filters);
	}
}
