/*
 * Wraps an org person staff row and fills its missing person staff id from the StaffContext
 * mapping.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class OrgPersonStaffInfoBo extends AbstractStaffPerson {

    private StaffContext staffContext;

    private DynamicObject dy;


    public OrgPersonStaffInfoBo(DynamicObject dy, StaffContext staffContext) {
        this.dy = dy;
        this.staffContext = staffContext;
    }

    /**
     * Only a row whose personstaffinfo_id is 0 is changed, and only when the mapping gives a
     * positive id for its employee_id; otherwise the row keeps 0.
     */
    public void addPersonStaffId() {
        Long personId = this.dy.getLong("employee_id");
        Long personStaffId = this.dy.getLong("personstaffinfo_id");
        if (personStaffId == 0) {
            personStaffId = this.staffContext.getPersonAndStaffPersonMapping().get(personId);
            if (!Objects.isNull(personStaffId) && personStaffId > 0) {
                this.dy.set("personstaffinfo_id", personStaffId);
            }
        }
    }

}
