package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.common.constants.EventOperateEnums;
import kd.hr.haos.common.constants.staff.DynamicDimensionEnum;

/**
 * Handles the save of one extension dimension's entries, chosen by a DynamicDimensionEnum that
 * supplies the entry name and field identities. The constructor loads the staff's existing,
 * permission-filtered rows that carry a non-zero dimension value. For enabled staff it maps
 * "useOrgBoId-dimensionId" keys to stored entry ids and records invalidated keys. setEntryId later
 * writes those ids into the dimension entries nested under each use-org entry of the page.
 */
public class ExtDimensionSaveChain extends AbstractMultiSaveService {

    /**
     * 扩展维度信息枚举类
     */
    private DynamicDimensionEnum dynamicDimensionEnum;

    public ExtDimensionSaveChain(DynamicObject[] staffDynArr, DynamicDimensionEnum extEnum) {
        super(staffDynArr, extEnum.getEntryentityName());
        // This must be assigned before initDimensionInfoByStaffId runs, because that method reads
        // dynamicDimensionEnum to build its filter.
        this.dynamicDimensionEnum = extEnum;
        initDimensionInfoByStaffId(this.staffIdList);
        for (DynamicObject staffDyn : staffDynArr) {
            String enable = staffDyn.getString("enable");
            long staffId = staffDyn.getLong("id");
            List<DynamicObject> entryDataFromDBList = staffIdVsEntryDataFromDBMap.get(staffId);
            logger.info("ExtDimensionSaveChain.init.entryDataFromDB.length:{}",
                    CollectionUtils.isEmpty(entryDataFromDBList) ? "null" : entryDataFromDBList.size());
            // Staff that are not enabled ("1") or that have no stored rows contribute no key
            // mappings.
            if (!"1".equals(enable) || CollectionUtils.isEmpty(entryDataFromDBList)) {
                continue;
            }
            for (DynamicObject entryData : entryDataFromDBList) {
                // The dimension id column is the enum's identity plus "_id". A value of 0 means no
                // dimension was set, so the row is skipped.
                long dimensionId = entryData.getLong(extEnum.getDimenSionIdentity() + "_id");
                if (dimensionId == 0L) {
                    continue;
                }
                long useOrgBoId = entryData.getLong("useorg.boid");
                // Keys pair use org and dimension value. For example, use org 100 with dimension
                // 200 gives "100-200", so the same dimension under different use orgs maps to
                // different entry ids.
                String key = useOrgBoId + "-" + dimensionId;
                String dataStatus = entryData.getString("datastatus");
                if (EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue().equals(dataStatus)) {
                    invalidIdList.add(key);
                }
                boEntryIdMap.put(key, entryData.getLong("id"));
            }
        }
    }

    /**
     * It is final because the constructor calls it; rows with a zero dimension value are excluded
     * before permission filtering.
     */
    @Override
    protected final void initDimensionInfoByStaffId(List<Long> staffIdList) {
        QFilter qFilter = new QFilter(dynamicDimensionEnum.getDimenSionIdentity(), "!=", 0L);
        QFilter orgPermQFilter = StaffCommonService.getOrgPermQFilterForMultiEntry();
        qFilter.and(orgPermQFilter);
        staffIdVsEntryDataFromDBMap = super.getStaffInfoByStaffIdList(qFilter);
    }

    /**
     * 设置分录主键，根据业务对象有额外的标识ID的做修改
     *
     * @param staffId 员工id
     * @param useOrgEntry 分录
     */
    @Override
    protected void setEntryId(Long staffId, DynamicObject useOrgEntry) {
        // Staff without stored rows are left untouched. Otherwise the nested dimension entries of
        // this use-org entry are matched on the enum's base-data field, scoped by the use org's
        // boid.
        List<DynamicObject> entryDataFromDBList = staffIdVsEntryDataFromDBMap.get(staffId);
        if (!CollectionUtils.isEmpty(entryDataFromDBList)) {
            DynamicObjectCollection infos = useOrgEntry.getDynamicObjectCollection(
                dynamicDimensionEnum.getEntryentityName());
            long useOrgBoId = useOrgEntry.getLong("buseorg.boid");
            super.setEntryField(dynamicDimensionEnum.getEntryBaseDataIdentity(), useOrgBoId, infos, boEntryIdMap);
        }
    }

}
