/*
 * Checks headcount per organization and labor relation type. The constructor loads the limits, and
 * the inherited logic matches each request by year, team and labor relation type ID, naming the
 * type and the remaining count when places run short.
 */
package kd.hr.haos.business.domain.staff.occupy.core;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 用工关系类型占编
 */
public class LaborRelTypeOccupyChain extends AbstractMultiOccupyService {

    public LaborRelTypeOccupyChain(List<StaffQueryInParam> staffQueryInParams) {
        super(staffQueryInParams);
        staffOccupyResultMap = staffOccupyService.queryLaborRelTypeStaffInfo();
        logger.info("LaborRelTypeOccupyService.init.staffOccupyResultMap:{}", staffOccupyResultMap.toString());
    }

    @Override
    protected String getOccupyKey(StaffQueryInParam staffQueryInParam) {
        Long orgTeamId = staffQueryInParam.getOrgTeamId();
        int year = HRDateTimeUtils.getYear(staffQueryInParam.getEffDate());
        // For example, year Y, team 7 and type 2 give "Y-7-2"; getDimensionCombKey builds the same
        // key without the year so requests can be grouped across the batch.
        return year + "-" + orgTeamId + "-" + staffQueryInParam.getLaborRelTypeId();
    }

    @Override
    protected String getDimensionCombKey(StaffQueryInParam staffQueryInParam) {
        Long orgTeamId = staffQueryInParam.getOrgTeamId();
        return orgTeamId + "-" + staffQueryInParam.getLaborRelTypeId();
    }

    @Override
    protected String buildReasonMessage(int remainStaffNum, String name) {
        // Positional placeholders let a translation reorder the type name and the remaining count.
        String msg = String.format(ResManager.loadKDString("用工关系类型“%1$s”编制不足，空余编制人数：%2$s。", "LaborRelTypeOccupyChain_0", "hrmp-haos-business", new Object[0]),
                name, remainStaffNum);
        return msg;
    }
}
