/* Stand-in for the host platform: the answer to one head-count occupancy query. */
package kd.hr.hbp.common.model.org.staff;

import java.util.ArrayList;
import java.util.List;

public class StaffQueryOutParam extends StaffQueryPerson {

    private boolean allow;
    private boolean control;
    private boolean overStaffing;
    private boolean specialRule;
    private List<String> reasonList = new ArrayList<>();

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public boolean isControl() {
        return control;
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    public boolean isOverStaffing() {
        return overStaffing;
    }

    public void setOverStaffing(boolean overStaffing) {
        this.overStaffing = overStaffing;
    }

    public boolean isSpecialRule() {
        return specialRule;
    }

    public void setSpecialRule(boolean specialRule) {
        this.specialRule = specialRule;
    }

    public List<String> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<String> reasonList) {
        this.reasonList = reasonList;
    }
}
