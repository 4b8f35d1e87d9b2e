/*
 * Contract for one validator: the context treats a null or empty list as a pass and any entries as
 * the failure to report.
 */
package kd.hr.haos.business.domain.staff.valid.core;

import java.util.List;

import kd.hr.haos.common.model.CalibratorBean;

/**
 * 组织-员额服务-校验
 */
public interface OrgStaffValidService {


    public List<CalibratorBean> valid(OrgStaffValidContext context);
}
