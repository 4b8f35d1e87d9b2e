/*
 * Reads and writes multi-dimension staffing rows of entity "haos_muldimusestaff" through one
 * HRBaseServiceHelper, shared through getInstance. Lookups are by org staffing detail ids or by bo
 * ids. The bo lookup can be limited to a date and always keeps effecting rows of staff types "1",
 * "2" and "4". save and delete write through the same helper.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class MuldimUseStaffRepository {
    private HRBaseServiceHelper serviceHelper;

    public MuldimUseStaffRepository() {
        // All reads and writes below use this helper, so they all target the same entity.
        this.serviceHelper = new HRBaseServiceHelper("haos_muldimusestaff");
    }

    private static class MuldimUseStaffInstance {
        private static MuldimUseStaffRepository INSTANCE = new MuldimUseStaffRepository();
    }

    public static MuldimUseStaffRepository getInstance() {
        // The holder class creates the instance once, on the first call.
        return MuldimUseStaffInstance.INSTANCE;
    }

    /**
     * queryMuldimUseStaffByUidList
     *
     * @param uidLis
     * @return DynamicObject[]
     */
    public DynamicObject[] queryMuldimUseStaffByUidList(List<Long> uidLis) {
        // The given ids are matched against the linked org staffing detail's id, and only id and
        // status are returned.
        QFilter qFilter = new QFilter("orgusestaffdetail.id", "in", uidLis);
        return this.serviceHelper.query("id, status", new QFilter[] { qFilter });
    }

    /**
     * save
     *
     * @param muldimUseStaffs
     */
    public void save(DynamicObject[] muldimUseStaffs) {
        this.serviceHelper.save(muldimUseStaffs);
    }

    /**
     * delete
     *
     * @param pkList
     */
    public void delete(List<Long> pkList) {
        // The list is converted to an array of primary keys for the helper.
        this.serviceHelper.delete(pkList.toArray());
    }

    /**
     * 根据[组织人员编制]分录信息的ID查询多维度编制信息
     *
     * @param orgUseStaffIds [组织人员编制]分录信息的ID
     * @return 多维度编制信息数组
     */
    public DynamicObject[] queryByOrgUseStaffDetailIds(List<Long> orgUseStaffIds) {
        // Same match as queryMuldimUseStaffByUidList, but it loads full objects.
        QFilter orgUseStaffIdsFilter = new QFilter("orgusestaffdetail", "in", orgUseStaffIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[] { orgUseStaffIdsFilter });
    }

    /**
     * queryOccupyDimenInfoByBOId
     * @param select
     * @param queryDate
     * @param boIdSet
     * @return DynamicObject[]
     */
    public DynamicObject[] queryOccupyDimenInfoByBOId(String select, Date queryDate, Set<Long> boIdSet) {
        QFilter filter = new QFilter("bo", "in", boIdSet);
        filter.and("status", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
        // With a null queryDate no date range applies, and every effecting row of the bo ids is
        // returned.
        if (queryDate != null) {
            // Both bounds use the date truncated to the day. A row is kept when effdt is on or
            // before that day and leffdt is on or after it.
            filter.and("effdt", "<=", HRDateTimeUtils.truncateDate(queryDate));
            filter.and("leffdt", ">=", HRDateTimeUtils.truncateDate(queryDate));
        }
        // 过滤占编状态
        filter.and("stafftype", "in", new String[]{"1","2","4"});
        return this.serviceHelper.query(select, new QFilter[]{filter});
    }
}
