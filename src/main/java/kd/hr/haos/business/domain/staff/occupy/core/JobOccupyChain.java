/*
 * Checks headcount per organization and job. The constructor loads the job staffing limits, and
 * the inherited logic matches each request by year, team and job ID, reporting the job name and
 * the remaining count when places run short.
 */
package kd.hr.haos.business.domain.staff.occupy.core;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 职位占编
 */
public class JobOccupyChain extends AbstractMultiOccupyService {

    public JobOccupyChain(List<StaffQueryInParam> staffQueryInParams) {
        super(staffQueryInParams);
        staffOccupyResultMap = staffOccupyService.queryJobStaffInfo();
        logger.info("JobOccupyService.init.staffOccupyResultMap:{}", staffOccupyResultMap.toString());
    }

    @Override
    protected String getOccupyKey(StaffQueryInParam staffQueryInParam) {
        Long orgTeamId = staffQueryInParam.getOrgTeamId();
        int year = HRDateTimeUtils.getYear(staffQueryInParam.getEffDate());
        // For example, year Y, team 7 and job 12 give "Y-7-12", and getDimensionCombKey builds the
        // same key without the year. A limit is found only when its key has this same layout.
        return year + "-" + orgTeamId + "-" + staffQueryInParam.getJobId();
    }

    @Override
    protected String getDimensionCombKey(StaffQueryInParam staffQueryInParam) {
        Long orgTeamId = staffQueryInParam.getOrgTeamId();
        return orgTeamId + "-" + staffQueryInParam.getJobId();
    }

    @Override
    protected String buildReasonMessage(int remainStaffNum, String name) {
        String msg = String.format(ResManager.loadKDString("职位“%1$s”编制不足，空余编制人数：%2$s。", "JobOccupyChain_0", "hrmp-haos-business", new Object[0]), name, remainStaffNum);
        return msg;
    }
}
