/*
 * Prepares labor relation type entries ("eentryentity") of staff records for saving. It follows
 * the same steps as the job chain. The constructor loads permission-filtered rows with a non-zero
 * laborreltype. For enabled staff it maps "useOrgBoId-laborRelTypeId" keys to stored entry ids and
 * records invalidated keys. setEntryId copies those ids into the nested labor entries of each
 * use-org entry.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.common.constants.EventOperateEnums;

/**
 * 员工劳动关系类型信息保存操作
 * 
 * 
 */
public class LaborRelTypeInfoSaveChain extends AbstractMultiSaveService {

    /**
     * 根据员工数据初始化LaborRelTypeInfoSaveChain
     * 
     * @param staffDynArr 员工动态对象数组
     */
    public LaborRelTypeInfoSaveChain(DynamicObject[] staffDynArr) {
        super(staffDynArr, "eentryentity");
        // Must precede the loop, since it populates staffIdVsEntryDataFromDBMap.
        initDimensionInfoByStaffId(this.staffIdList);
        for (DynamicObject staffDyn : staffDynArr) {
            String enable = staffDyn.getString("enable");
            long staffId = staffDyn.getLong("id");
            List<DynamicObject> entryDataFromDBList = staffIdVsEntryDataFromDBMap.get(staffId);
            logger.info("LaborRelTypeInfoSaveChain.init.entryDataFromDB.length:{}",
                CollectionUtils.isEmpty(entryDataFromDBList) ? "null" : entryDataFromDBList.size());
            // 启用并且存在历史数据才处理
            if (!"1".equals(enable) || CollectionUtils.isEmpty(entryDataFromDBList)) {
                continue;
            }
            for (DynamicObject entryData : entryDataFromDBList) {
                long laborRelTypeId = entryData.getLong("laborreltype.id");
                // A zero type id means the row has no labor relation type, so no key is built for
                // it.
                if (laborRelTypeId == 0L) {
                    continue;
                }
                long useOrgBoId = entryData.getLong("useorg.boid");
                String dataStatus = entryData.getString("datastatus");
                // For example, use org 100 and type 3 give "100-3".
                String key = useOrgBoId + "-" + laborRelTypeId;
                // Invalidated rows go into invalidIdList and still keep their id mapping.
                if (EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue().equals(dataStatus)) {
                    invalidIdList.add(key);
                }
                // If several stored rows give the same key, the last one's id is kept.
                boEntryIdMap.put(key, entryData.getLong("id"));
            }
        }

    }

    @Override
    protected final void initDimensionInfoByStaffId(List<Long> staffIdList) {
        // Final because it runs inside the constructor; rows with no labor relation type are
        // excluded before the permission filter is added.
        QFilter qFilter = new QFilter("laborreltype", "!=", 0L);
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
        // Nothing is set for staff with no stored rows. Otherwise the entries are matched on
        // "elaborreltype.id" under this use org's boid.
        List<DynamicObject> entryDataFromDBList = staffIdVsEntryDataFromDBMap.get(staffId);
        if (!CollectionUtils.isEmpty(entryDataFromDBList)) {
            DynamicObjectCollection laborInfos = useOrgEntry.getDynamicObjectCollection("eentryentity");
            long useOrgBoId = useOrgEntry.getLong("buseorg.boid");
            super.setEntryField("elaborreltype.id", useOrgBoId, laborInfos, boEntryIdMap);
        }
    }

}
