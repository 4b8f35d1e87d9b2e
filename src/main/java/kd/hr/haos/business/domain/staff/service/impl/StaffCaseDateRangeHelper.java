/*
 * Checks whether one record's date range overlaps the range of any other record in a list, and
 * builds the id and date-range objects being compared.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.util.IdAndDateRangeBo;
import kd.hr.haos.common.util.AdaptHisUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;

public class StaffCaseDateRangeHelper {

    /**
     * 日期区间校验服务
     */
    public static boolean isDateInterval(IdAndDateRangeBo needToValidateBo,
                                         List<IdAndDateRangeBo> bsedAndBsledBOSList) {
        // An empty list means nothing can overlap, so the result is false.
        if(CollectionUtils.isEmpty(bsedAndBsledBOSList)){
            return false;
        }

        Long needToValidateId = needToValidateBo.getId();
        Date needToValidateBsed = needToValidateBo.getBsed();
        Date needToValidateBsled = needToValidateBo.getBsled();

        for (IdAndDateRangeBo staffCaseDateRangeHelper : bsedAndBsledBOSList) {

            Long id = staffCaseDateRangeHelper.getId();
            // Skips the entry with the same id, so a record is never compared with itself; each id
            // must be non-null.
            if(id.equals(needToValidateId)){
                continue;
            }
            Date bsed = staffCaseDateRangeHelper.getBsed();
            Date bsled = staffCaseDateRangeHelper.getBsled();

            // Both ends are inclusive, so ranges sharing a single day count as overlapping.
            // Example: 1 to 10 Jan against 10 to 20 Jan returns true, and against 11 to 20 Jan
            // returns false.
            if(!needToValidateBsed.after(bsled) && !needToValidateBsled.before(bsed)){
                return true;
            }
        }
        return false;
    }

    public static IdAndDateRangeBo buildBo(DynamicObject dataEntity) {
        long id = dataEntity.getLong("id");
        long personnelId = dataEntity.getLong("empposorgrel_id");
        //开始日期截取到天，结束日期为空时取2999年
        Date bsed = HRDateTimeUtils.truncateDate(dataEntity.getDate("bsed"));
        Date bsled = dataEntity.getDate("bsled");
        // A missing end date becomes the date from getDate2999, so an open range overlaps any
        // range that starts on or after its start.
        bsled = bsled==null? AdaptHisUtil.getDate2999(null) : HRDateTimeUtils.truncateDate(bsled);
        return new IdAndDateRangeBo(id,personnelId,bsed,bsled);
    }
}
