/*
 * Repository bound to the haos_dutyorgdetailhis entity, shared through a lazily created singleton.
 */
package kd.hr.haos.business.domain.staff.service.impl;

import kd.hr.haos.business.domain.common.service.impl.HAOSBaseRepository;

/**
 * 职责组织明细历史仓储
 */
public class DutyOrgDetailHisRepository extends HAOSBaseRepository {

    /**
     * The public constructor still lets callers create extra instances alongside the shared one.
     */
    public DutyOrgDetailHisRepository() {
        super("haos_dutyorgdetailhis");
    }

    /**
     * The JVM runs this holder's initialiser, and so creates INSTANCE, only on the first
     * getInstance call.
     */
    private static class StaffUseOrgDetailHisInstance {
        public static DutyOrgDetailHisRepository INSTANCE = new DutyOrgDetailHisRepository();
    }

    public static DutyOrgDetailHisRepository getInstance() {
        return DutyOrgDetailHisRepository.StaffUseOrgDetailHisInstance.INSTANCE;
    }
}
