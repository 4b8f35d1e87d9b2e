/*
 * Configures the shared history service with haos_dutyorgdetail, its history entity
 * haos_dutyorgdetailhis, and the join name dutyorgdetail.
 */
package kd.hr.haos.business.domain.staff.service.impl;

/**
 * 人员责任组织分录　his data Service
 */
public class StaffDutyOrgHisService extends AbstractStaffHistoryService{

    public StaffDutyOrgHisService() {
        super("haos_dutyorgdetail","haos_dutyorgdetailhis");
    }

    @Override
    protected String getHisJoinName() {
        return "dutyorgdetail";
    }

}
