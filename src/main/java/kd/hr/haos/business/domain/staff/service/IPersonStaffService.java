/*
 * Declares three batch steps over StaffUseInParam lists: pre-occupying staffing, applying the
 * effect after approval, and handling an aborted process.
 */
package kd.hr.haos.business.domain.staff.service;

import java.util.List;

import kd.hr.hbp.common.model.org.staff.StaffUseInParam;

public interface IPersonStaffService {

    /**
     * 人员任职岗位占编
     *
     * @param staffUseInParam
     */
    void staffPreOccupy(List<StaffUseInParam> staffUseInParam);

    /**
     * <p>
     * 岗位占编流程审批通过，岗位占编生效
     *
     * @param staffUseInParams
     */
    void msgEffect(List<StaffUseInParam> staffUseInParams);

    void msgAbortProcess(List<StaffUseInParam> staffUseInParam);

}
