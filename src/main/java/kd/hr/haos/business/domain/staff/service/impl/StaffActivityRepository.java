/*
 * Holds one lazily created StaffActivityRepository instance; the class declares no other members.
 */
package kd.hr.haos.business.domain.staff.service.impl;

public class StaffActivityRepository {
    private static class StaffActivityInstance{
        private static StaffActivityRepository INSTANCE = new StaffActivityRepository();
    }

    public static StaffActivityRepository getInstance(){
        return StaffActivityInstance.INSTANCE;
    }


}
