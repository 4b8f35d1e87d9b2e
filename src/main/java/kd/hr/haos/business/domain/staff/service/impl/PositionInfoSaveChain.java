/*
 * Prepares the lookup that matches incoming position entries to stored position assignment rows
 * for a batch of staff records. The constructor loads the stored rows for all staff in one query,
 * keeping rows whose position is set and that pass the org permission filter. For each enabled
 * staff it then maps keys of the form useOrgBoId-positionId to the stored row id, and collects the
 * keys of rows whose status equals the invalided change-before value. setEntryId later reads the
 * same shared maps for one use-org entry. The constructor must therefore finish before setEntryId
 * runs.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.common.constants.EventOperateEnums;

/**
 * @description:  多人员岗位信息的保存处理（核心逻辑是填充）
 */
public class PositionInfoSaveChain extends AbstractMultiSaveService {

    public PositionInfoSaveChain(DynamicObject[] staffDynArr) {
        // Hands the staff array and the entry collection name to the base class; setEntryId reads
        // the same collection name from each use-org entry.
        super(staffDynArr, "centryentity");

        List<Long> staffIdList = Arrays.stream(staffDynArr)
            .map((dyn) -> dyn.getLong("id"))
            .collect(Collectors.toList());
        // Must run before the loop, because it fills staffIdVsEntryDataFromDBMap, which the loop
        // reads by staff id.
        this.initDimensionInfoByStaffId(staffIdList);

        for(DynamicObject staffDyn : staffDynArr) {
            String enable = staffDyn.getString("enable");
            long staffId = staffDyn.getLong("id");

            // 使用人员id获取数据库中多人员岗位任职信息
            List<DynamicObject> entryDataFromDBList = staffIdVsEntryDataFromDBMap.get(staffId);
            logger.info("PositionInfoSaveChain.init.entryDataFromDB.length:{}",
                CollectionUtils.isEmpty(entryDataFromDBList) ?
                    "null" : entryDataFromDBList.size());
            // Only staff whose enable value is the string "1" add keys, and a staff with no stored
            // rows adds none.
            if("1".equals(enable) &&
                !CollectionUtils.isEmpty(entryDataFromDBList)){

                for(DynamicObject entryData : entryDataFromDBList) {
                    long positionId = entryData.getLong("position.id");
                    if(positionId == 0) { // 此处的0代表岗位id为空（数据库中默认值）
                        continue;
                    }
                    long useOrgBoId = entryData.getLong("useorg.boid");
                    // Example: use org boid 100 and position 200 give the key "100-200". A later
                    // row with the same key overwrites the earlier id in boEntryIdMap, while
                    // invalidIdList can hold that key twice.
                    String key = useOrgBoId + "-" + positionId;
                    String dataStatus = entryData.getString("datastatus");
                    if((EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue()).equals(dataStatus)) {
                        invalidIdList.add(key);
                    }
                    boEntryIdMap.put(key,entryData.getLong("id"));
                }
            }
        }
    }

    /**
     * 根据人员id获取数据库中所有多人员任职岗位信息
     */
    @Override
    protected final void initDimensionInfoByStaffId(List<Long> staffIdList) {
        // Drops rows whose position is 0, the stored default for an empty position, and adds the
        // multi-entry org permission filter; the resulting map is read by staff id.
        QFilter positionFilter = new QFilter("position","!=",0L);
        QFilter permFilter = StaffCommonService.getOrgPermQFilterForMultiEntry();
        positionFilter.and(permFilter);
        staffIdVsEntryDataFromDBMap = getStaffInfoByStaffIdList(positionFilter);
    }

    @Override
    protected void setEntryId(Long staffId,DynamicObject useOrgEntry) {
        // 获取数据库中岗位任职信息
        List<DynamicObject> entryDataFromDBList = staffIdVsEntryDataFromDBMap.get(staffId);
        // When the staff has no stored rows, the incoming position entries are left untouched.
        if(!CollectionUtils.isEmpty(entryDataFromDBList)) {
            DynamicObjectCollection positionInfos = useOrgEntry.getDynamicObjectCollection("centryentity");
            // The incoming key side is read from buseorg.boid, while the stored keys were built
            // from useorg.boid, so both must hold the same boid for keys to meet.
            long useOrgBoId = useOrgEntry.getLong("buseorg.boid");
            setEntryField("cposition.id",useOrgBoId,positionInfos,boEntryIdMap);
        }
    }
}
