/* Stand-in for the host platform: one head-count use from a business bill (occupy, effect, release). */
package kd.hr.hbp.common.model.org.staff;

public class StaffUseInParam extends StaffQueryInParam {

    private Long bizBillId;
    private String changeEventNumber;
    private Long oldEmpposorgrelId;
    private boolean update;
    private boolean beforeChange;

    public Long getBizBillId() {
        return bizBillId;
    }

    public void setBizBillId(Long bizBillId) {
        this.bizBillId = bizBillId;
    }

    public String getChangeEventNumber() {
        return changeEventNumber;
    }

    public void setChangeEventNumber(String changeEventNumber) {
        this.changeEventNumber = changeEventNumber;
    }

    public Long getOldEmpposorgrelId() {
        return oldEmpposorgrelId;
    }

    public void setOldEmpposorgrelId(Long oldEmpposorgrelId) {
        this.oldEmpposorgrelId = oldEmpposorgrelId;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isBeforeChange() {
        return beforeChange;
    }

    public void setBeforeChange(boolean beforeChange) {
        this.beforeChange = beforeChange;
    }
}
