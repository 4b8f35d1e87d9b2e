/*
 * Checks headcount at position level within the occupation chain. The constructor loads position
 * staffing data into staffOccupyResultMap through staffOccupyService. The overrides key each
 * occupation by effective year and position id, and word the shortage message.
 */
package kd.hr.haos.business.domain.staff.occupy.core;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 岗位编制占用校验
 *
 */
public class PositionOccupyChain extends AbstractMultiOccupyService {

    public PositionOccupyChain(List<StaffQueryInParam> staffQueryInParams) {
        super(staffQueryInParams);
        //查询岗位编制信息
        this.staffOccupyResultMap = staffOccupyService.queryPositionStaffInfo();
        logger.info("PositionOccupyService.init.staffOccupyResultMap:{}", staffOccupyResultMap.toString());
    }

    @Override
    protected String getOccupyKey(StaffQueryInParam staffQueryInParam) {
        int year = HRDateTimeUtils.getYear(staffQueryInParam.getEffDate());
        // The year comes from the param's effective date, so the same position is counted
        // separately per year. For example, year y and position 88 give "y-88", while
        // getDimensionCombKey below gives just "88".
        return year + "-" + staffQueryInParam.getPositionId();
    }

    @Override
    protected String getDimensionCombKey(StaffQueryInParam staffQueryInParam) {
        return String.valueOf(staffQueryInParam.getPositionId());
    }

    @Override
    protected String buildReasonMessage(int remainStaffNum, String name) {
        // %1$s takes the position name and %2$s the remaining count, so the argument order here
        // must match the placeholders.
        return String.format(ResManager.loadKDString("岗位“%1$s”编制不足，空余编制人数：%2$s。", "PositionOccupyChain_0", "hrmp-haos-business", new Object[0]), name, remainStaffNum);
    }
}
