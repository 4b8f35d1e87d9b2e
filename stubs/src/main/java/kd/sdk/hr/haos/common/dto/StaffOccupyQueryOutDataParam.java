/* Stand-in for the host platform: the head-count figures of one org or dimension, plain data. */
package kd.sdk.hr.haos.common.dto;

public class StaffOccupyQueryOutDataParam {

    private Integer remainStaffNum;
    private Integer entryInTransit;
    private Integer transferInTransit;
    private Integer transferOutTransit;
    private Integer departInTransit;
    private Integer holdStaff;
    private Integer inTranHoldStaff;
    private Integer inTranReleaseStaff;
    private Boolean iscontrol;

    public Integer getRemainStaffNum() {
        return remainStaffNum;
    }

    public void setRemainStaffNum(Integer remainStaffNum) {
        this.remainStaffNum = remainStaffNum;
    }

    public Integer getEntryInTransit() {
        return entryInTransit;
    }

    public void setEntryInTransit(Integer entryInTransit) {
        this.entryInTransit = entryInTransit;
    }

    public Integer getTransferInTransit() {
        return transferInTransit;
    }

    public void setTransferInTransit(Integer transferInTransit) {
        this.transferInTransit = transferInTransit;
    }

    public Integer getTransferOutTransit() {
        return transferOutTransit;
    }

    public void setTransferOutTransit(Integer transferOutTransit) {
        this.transferOutTransit = transferOutTransit;
    }

    public Integer getDepartInTransit() {
        return departInTransit;
    }

    public void setDepartInTransit(Integer departInTransit) {
        this.departInTransit = departInTransit;
    }

    public Integer getHoldStaff() {
        return holdStaff;
    }

    public void setHoldStaff(Integer holdStaff) {
        this.holdStaff = holdStaff;
    }

    public Integer getInTranHoldStaff() {
        return inTranHoldStaff;
    }

    public void setInTranHoldStaff(Integer inTranHoldStaff) {
        this.inTranHoldStaff = inTranHoldStaff;
    }

    public Integer getInTranReleaseStaff() {
        return inTranReleaseStaff;
    }

    public void setInTranReleaseStaff(Integer inTranReleaseStaff) {
        this.inTranReleaseStaff = inTranReleaseStaff;
    }

    public Boolean getIscontrol() {
        return iscontrol;
    }

    public void setIscontrol(Boolean iscontrol) {
        this.iscontrol = iscontrol;
    }
}
