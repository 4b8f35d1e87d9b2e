/*
 * Serves as the base for occupancy checks over several dimensions. It looks up the configured
 * StaffDetailBO by the request's occupy key and, when one exists, runs the parent's shared count
 * check. Over-staffing messages name the detail's dimension.
 */
package kd.hr.haos.business.domain.staff.occupy.core;

import java.util.List;

import kd.bos.orm.util.CollectionUtils;
import kd.hr.haos.business.domain.staff.occupy.bean.StaffDetailBO;
import kd.hr.hbp.common.model.org.staff.StaffQueryInParam;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;

/**
 * @Description 多维度编制占用父类
 */
public abstract class AbstractMultiOccupyService extends AbstractStaffOccupyService {

    public AbstractMultiOccupyService(List<StaffQueryInParam> staffQueryInParams) {
        super(staffQueryInParams);
    }

    @Override
    protected boolean occupyCalc(StaffQueryInParam staffQueryInParam, StaffQueryOutParam staffQueryOutParam) {
        // No loaded configuration means nothing to check, so the chain continues.
        if (CollectionUtils.isEmpty(staffOccupyResultMap)) {
            return true;
        }
        String occupyKey = getOccupyKey(staffQueryInParam);
        StaffDetailBO staffDetailBO = staffOccupyResultMap.get(occupyKey);
        // 无对应人员配置时不校验
        if (staffDetailBO != null) {
            // The shared check returns true even when it flags over-staffing, so later units still
            // run.
            return commonStaffNumValid(staffQueryInParam, staffQueryOutParam, staffDetailBO);
        }
        // A request with no matching configuration passes and the chain continues.
        return true;
    }

    @Override
    protected String getKeyFieldName(StaffDetailBO staffDetailBO) {
        return staffDetailBO.getDimensionName();
    }

    protected String getDimension() {
        return "";
    }
}
