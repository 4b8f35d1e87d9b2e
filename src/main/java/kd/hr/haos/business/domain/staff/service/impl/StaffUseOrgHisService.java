/*
 * Configures the shared history service with haos_useorgdetail, its history entity
 * haos_useorgdetailhis, and the join name useorgdetail.
 */
package kd.hr.haos.business.domain.staff.service.impl;

/**
 * 使用组织分录 his数据Service
 */
public class StaffUseOrgHisService extends AbstractStaffHistoryService {

    public StaffUseOrgHisService() {
        super("haos_useorgdetail", "haos_useorgdetailhis");
    }

    @Override
    protected String getHisJoinName() {
        return "useorgdetail";
    }
}
