/*
 * Configures the shared history service with haos_muldimendetail, its history entity
 * haos_muldimendetailhis, and the join name muldimendetail.
 */
package kd.hr.haos.business.domain.staff.service.impl;

/**
 * 多维度明细分录 his数据Service
 */
public class StaffDimensionHisService extends AbstractStaffHistoryService{

    public StaffDimensionHisService() {
        super("haos_muldimendetail","haos_muldimendetailhis");
    }

    @Override
    protected String getHisJoinName() {
        return "muldimendetail";
    }
}
