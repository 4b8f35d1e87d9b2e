/*
 * Holds the counters for one node of a duty-organization tree: staff, remaining, held, and
 * in-transit holds, releases, entries, transfers and departures. add merges another node's
 * counters into this one, so a parent's totals can be built by adding each child in turn.
 */
package kd.hr.haos.business.domain.staff.models;

public class DutyOrgTreeDataBo {

    /**
     * The fields are package-private, so classes in this package can read them without the
     * getters.
     */
    int staff;

    int remainStaff;

    int holdStaff;

    int inTranHoldStaff;

    int inTranReleaseStaff;

    int entryInTransit;

    int transferInTransit;

    int transferOutTransit;

    int departInTransit;

    /**
     * Adds each of the argument's nine counters to this object's value and leaves the argument
     * unchanged; a null argument is ignored. For example, holdStaff 3 plus a child's 5 gives 8.
     * The sums use int arithmetic, so a total past Integer.MAX_VALUE wraps to a negative number
     * without any error.
     */
    public void add(DutyOrgTreeDataBo dutyOrgTreeDataBo) {
        if (dutyOrgTreeDataBo  != null) {
            this.setHoldStaff(dutyOrgTreeDataBo.getHoldStaff() + this.getHoldStaff());
            this.setRemainStaff(dutyOrgTreeDataBo.getRemainStaff() + this.getRemainStaff());
            this.setStaff(dutyOrgTreeDataBo.getStaff() + this.getStaff());
            this.setInTranHoldStaff(dutyOrgTreeDataBo.getInTranHoldStaff() + this.getInTranHoldStaff());
            this.setInTranReleaseStaff(dutyOrgTreeDataBo.getInTranReleaseStaff() + this.getInTranReleaseStaff());
            this.setEntryInTransit(dutyOrgTreeDataBo.getEntryInTransit() + this.getEntryInTransit());
            this.setTransferInTransit(dutyOrgTreeDataBo.getTransferInTransit() + this.getTransferInTransit());
            this.setTransferOutTransit(dutyOrgTreeDataBo.getTransferOutTransit() + this.getTransferOutTransit());
            this.setDepartInTransit(dutyOrgTreeDataBo.getDepartInTransit() + this.getDepartInTransit());
        }
    }

    public int getStaff() {
        return staff;
    }

    public void setStaff(int staff) {
        this.staff = staff;
    }

    public int getRemainStaff() {
        return remainStaff;
    }

    public void setRemainStaff(int remainStaff) {
        this.remainStaff = remainStaff;
    }

    public int getHoldStaff() {
        return holdStaff;
    }

    public void setHoldStaff(int holdStaff) {
        this.holdStaff = holdStaff;
    }

    public int getInTranHoldStaff() {
        return inTranHoldStaff;
    }

    public void setInTranHoldStaff(int inTranHoldStaff) {
        this.inTranHoldStaff = inTranHoldStaff;
    }

    public int getInTranReleaseStaff() {
        return inTranReleaseStaff;
    }

    public void setInTranReleaseStaff(int inTranReleaseStaff) {
        this.inTranReleaseStaff = inTranReleaseStaff;
    }

    public int getEntryInTransit() {
        return entryInTransit;
    }

    public void setEntryInTransit(int entryInTransit) {
        this.entryInTransit = entryInTransit;
    }

    public int getTransferInTransit() {
        return transferInTransit;
    }

    public void setTransferInTransit(int transferInTransit) {
        this.transferInTransit = transferInTransit;
    }

    public int getTransferOutTransit() {
        return transferOutTransit;
    }

    public void setTransferOutTransit(int transferOutTransit) {
        this.transferOutTransit = transferOutTransit;
    }

    public int getDepartInTransit() {
        return departInTransit;
    }

    public void setDepartInTransit(int departInTransit) {
        this.departInTransit = departInTransit;
    }
}
