/*
 * Eagerly created singleton repository over haos_orgfullname, holding organization full names,
 * with every dated lookup built on the inherited date condition. The id-based overloads return an
 * empty array for null or empty id collections without querying. The current-date variants
 * delegate to the date-plus-filter overload, which truncates the date to the day before building
 * the condition.
 */
package kd.hr.haos.business.domain.adminorg.service.impl;

import java.util.Collection;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.infrastructure.client.timeline.TimeLineModelRepository;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * <b>行政组织全称仓库</b>
 * 
 */
public class OrgFullNameRepository extends TimeLineModelRepository {

    private static final OrgFullNameRepository INSTANCE = new OrgFullNameRepository();

    private OrgFullNameRepository() {
        super("haos_orgfullname");
    }

    public static OrgFullNameRepository getInstance() {
        return INSTANCE;
    }

    /**
     * 根据当前日期去查询组织的当前版本下的全称
     *
     * @param orgBoIds
     * @return
     */
    public DynamicObject[] loadCurrentFullNameDys(final Collection<Long> orgBoIds) {
        if(orgBoIds == null || orgBoIds.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter qFilter = new QFilter("adminorg", QCP.in, orgBoIds);
        return this.loadHisDateFullNameDys(this.getCurrentDate(), qFilter);
    }

    public DynamicObject[] loadCurrentFullNameDys(final QFilter qFilter) {
        // A null qFilter leaves only the date condition, so every full name valid today is
        // returned.
        return this.loadHisDateFullNameDys(this.getCurrentDate(), qFilter);
    }

    /**
     * 根据指定日期去查询组织当前版本下的全称
     *
     * @param orgBoIds
     * @return
     */
    public DynamicObject[] loadHisDateFullNameDys(final Collection<Long> orgBoIds, final Date date) {
        if(orgBoIds == null || orgBoIds.isEmpty()) {
            return new DynamicObject[0];
        }
        final QFilter dateQFilter = this.createDateQFilter(HRDateTimeUtils.truncateDate(date));
        dateQFilter.and(new QFilter("adminorg", QCP.in, orgBoIds));
        // Matches on adminorg, so the ids are organization boids rather than full-name row ids.
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{dateQFilter});
    }

    /**
     * 根据指定日期去查询组织版本下的全称
     *
     * @param date
     * @param qFilter
     * @return
     */
    public DynamicObject[] loadHisDateFullNameDys(final Date date, final QFilter qFilter) {
        final QFilter dateQFilter = this.createDateQFilter(HRDateTimeUtils.truncateDate(date));
        if(qFilter != null) {
            dateQFilter.and(qFilter);
        }
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{dateQFilter});
    }

    /**
     * 根据条件查询全称
     *
     * @param qFilter
     * @return
     */
    public DynamicObject[] loadHisDateFullNameDys(final QFilter qFilter) {
        // No date condition is added here; qFilter alone decides which rows are loaded.
        return this.serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    public void deleteFullNameByFilter(QFilter filter) {
        // A null filter deletes nothing instead of issuing a delete with no condition.
        if(filter != null) {
            serviceHelper.deleteByFilter(new QFilter[]{filter});
        }
    }
}
