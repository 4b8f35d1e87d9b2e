/*
 * Queries any entity that has an adminorg field, by organization id. Every query keeps only valid
 * history versions through QFilterHelper. A new HRBaseServiceHelper is created for the requested
 * entity on each call. The single instance is created lazily through a holder class.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.util.QFilterHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 按行政组织查询其他实体数据
 */
public class OtherRepository {

    private OtherRepository() {}

    /**
     * The nested class is loaded on the first call to getInstance, so the instance is created
     * then, and class initialization makes that creation thread-safe.
     */
    private static class Instance {
        private static OtherRepository INSTANCE = new OtherRepository();
    }

    public static OtherRepository getInstance() {
        return OtherRepository.Instance.INSTANCE;
    }

    /**
     * 从指定的实体中，获取在指定时间内运行中的行政组织数据
     * @param entityName         拟加载的实体
     * @param orgId              行政组织ID
     * @param date               指定时间
     * @return 行政组织在指定时点内运行中的数据
     */
    public DynamicObject loadByAdminOrgAndDate(final String entityName, final Long orgId, final Date date) {
        QFilter qFilter = new QFilter("adminorg", "=", orgId);
        // Both bounds are inclusive, so a row whose bsed or bsled equals the given date counts as
        // running on that date.
        qFilter.and("bsed", "<=", date)
                .and("bsled", ">=", date);
        // The valid history version filter is ANDed in so that only records meeting that version
        // condition are returned.
        qFilter.and(QFilterHelper.createValidHisVersionFilter());
        return new HRBaseServiceHelper(entityName).loadDynamicObject(qFilter);
    }

    public DynamicObject[] loadByAdminOrg(final String entityName, final Long orgId) {
        QFilter qFilter = new QFilter("adminorg", "=", orgId);
        qFilter.and(QFilterHelper.createValidHisVersionFilter());
        // No date condition is added here, so every valid version row of the organization is
        // returned.
        return new HRBaseServiceHelper(entityName).loadDynamicObjectArray(qFilter.toArray());
    }

    public DynamicObject generateEmptyDy(final String entityName) {
        return new HRBaseServiceHelper(entityName).generateEmptyDynamicObject();
    }
}
