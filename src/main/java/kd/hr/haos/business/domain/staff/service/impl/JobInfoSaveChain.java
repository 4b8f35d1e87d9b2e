/*
 * Prepares job entries ("dentryentity") of staff records for saving by reusing stored entry ids.
 * The constructor loads existing, permission-filtered rows with a non-zero job. For each enabled
 * staff it maps "useOrgBoId-jobId" keys to stored ids and collects keys of invalidated rows.
 * setEntryId then applies those ids to the job entries nested under each use-org entry on the
 * page.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.common.constants.EventOperateEnums;

/**
 * 员工职位信息保存操作
 *
 *
 */
public class JobInfoSaveChain extends AbstractMultiSaveService {

    /**
     * 根据员工数据初始化JobInfoSaveChain
     *
     * @param staffDynArr 员工动态对象数组
     */
    public JobInfoSaveChain(DynamicObject[] staffDynArr) {
        super(staffDynArr, "dentryentity");
        // This fills staffIdVsEntryDataFromDBMap, which the loop below reads, so it must run
        // first.
        initDimensionInfoByStaffId(this.staffIdList);
        for (DynamicObject staffDyn : staffDynArr) {
            String enable = staffDyn.getString("enable");
            long staffId = staffDyn.getLong("id");
            List<DynamicObject> entryDataFromDBList = staffIdVsEntryDataFromDBMap.get(staffId);
            logger.info("JobInfoSaveChain.init.entryDataFromDB.length:{}",
                    CollectionUtils.isEmpty(entryDataFromDBList) ? "null" : entryDataFromDBList.size());
            // Only enabled staff ("1") with stored rows contribute mappings.
            if (!"1".equals(enable) || CollectionUtils.isEmpty(entryDataFromDBList)) {
                continue;
            }
            for (DynamicObject entryData : entryDataFromDBList) {
                long jobId = entryData.getLong("job.id");
                // Rows without a job carry no usable key and are skipped.
                if (jobId == 0L) {
                    continue;
                }
                long useOrgBoId = entryData.getLong("useorg.boid");
                // For example, use org 100 and job 7 give key "100-7". The key differs per use org
                // even for the same job.
                String key = useOrgBoId + "-" + jobId;
                String dataStatus = entryData.getString("datastatus");
                // Invalidated rows are noted in invalidIdList but still mapped to their stored id.
                if (EventOperateEnums.CHANGE_BEFORE_STATUS_INVALIDED.getValue().equals(dataStatus)) {
                    invalidIdList.add(key);
                }
                boEntryIdMap.put(key, entryData.getLong("id"));
            }
        }

    }

    @Override
    protected final void initDimensionInfoByStaffId(List<Long> staffIdList) {
        // Final because the constructor calls it; the filter excludes rows without a job and
        // applies the multi-entry org permission filter.
        QFilter qFilter = new QFilter("job", "!=", 0L);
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
        // Staff without stored rows keep their page entries as they are. Otherwise job entries are
        // matched on "djob.id" within this use org's boid.
        List<DynamicObject> entryDataFromDBList = staffIdVsEntryDataFromDBMap.get(staffId);
        if (!CollectionUtils.isEmpty(entryDataFromDBList)) {
            DynamicObjectCollection jobInfos = useOrgEntry.getDynamicObjectCollection("dentryentity");
            long useOrgBoId = useOrgEntry.getLong("buseorg.boid");
            super.setEntryField("djob.id", useOrgBoId, jobInfos, boEntryIdMap);
        }
    }

}
