/*
 * The time window of a sync of person records into the staff occupation: from the start date
 * (to the day) up to the system's maximum date.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.Date;

import kd.hr.haos.common.util.OrgDateTimeUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 人员同步编制辅助信息
 */
public class StaffSyncPersonInfoHelperBo {

    private final Date start;
    private final Date end;

    /**
     * A null start date means today.
     */
    public StaffSyncPersonInfoHelperBo(Date startDate) {
        this.start = HRDateTimeUtils.truncateDate(startDate == null ? new Date() : startDate);
        this.end = OrgDateTimeUtil.BSLED;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
