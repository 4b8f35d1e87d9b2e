/*
 * Carries a yearly headcount and one headcount per calendar month, monthStaff1 for January through
 * monthStaff12 for December. It inherits the dimension id list and the control settings from
 * StaffDimensionBaseBo and StaffControlBo, so one object describes both the controlled dimensions
 * and the counts. All counts are boxed Integers, so any of them can be null as well as zero.
 */
package kd.hr.haos.business.domain.staff.models;

import java.io.Serializable;

/**
 * 用于封装年度及各月人数信息
 */
public class StaffCountBo extends StaffDimensionBaseBo implements Serializable {
    private static final long serialVersionUID = -3830248008541878024L;
    /**
     * 年度人数
     */
    private Integer yearStaff;
    /**
     * 1月人数
     */
    private Integer monthStaff1;
    /**
     * 2月人数
     */
    private Integer monthStaff2;
    /**
     * 3月人数
     */
    private Integer monthStaff3;
    /**
     * 4月人数
     */
    private Integer monthStaff4;
    /**
     * 5月人数
     */
    private Integer monthStaff5;
    /**
     * 6月人数
     */
    private Integer monthStaff6;
    /**
     * 7月人数
     */
    private Integer monthStaff7;
    /**
     * 8月人数
     */
    private Integer monthStaff8;
    /**
     * 9月人数
     */
    private Integer monthStaff9;
    /**
     * 10月人数
     */
    private Integer monthStaff10;
    /**
     * 11月人数
     */
    private Integer monthStaff11;
    /**
     * 12月人数
     */
    private Integer monthStaff12;

    /**
     * Returns the yearly figure as stored; it is not derived from the monthly ones, and nothing
     * here makes the two agree.
     */
    public Integer getYearStaff() {
        return yearStaff;
    }

    public void setYearStaff(Integer yearStaff) {
        this.yearStaff = yearStaff;
    }

    /**
     * Month getters are numbered by calendar month from 1, matching the 1-to-12 month value used
     * by StaffCycleEnum.MONTH.
     */
    public Integer getMonthStaff1() {
        return monthStaff1;
    }

    public void setMonthStaff1(Integer monthStaff1) {
        this.monthStaff1 = monthStaff1;
    }

    public Integer getMonthStaff2() {
        return monthStaff2;
    }

    public void setMonthStaff2(Integer monthStaff2) {
        this.monthStaff2 = monthStaff2;
    }

    public Integer getMonthStaff3() {
        return monthStaff3;
    }

    public void setMonthStaff3(Integer monthStaff3) {
        this.monthStaff3 = monthStaff3;
    }

    public Integer getMonthStaff4() {
        return monthStaff4;
    }

    public void setMonthStaff4(Integer monthStaff4) {
        this.monthStaff4 = monthStaff4;
    }

    public Integer getMonthStaff5() {
        return monthStaff5;
    }

    public void setMonthStaff5(Integer monthStaff5) {
        this.monthStaff5 = monthStaff5;
    }

    public Integer getMonthStaff6() {
        return monthStaff6;
    }

    public void setMonthStaff6(Integer monthStaff6) {
        this.monthStaff6 = monthStaff6;
    }

    public Integer getMonthStaff7() {
        return monthStaff7;
    }

    public void setMonthStaff7(Integer monthStaff7) {
        this.monthStaff7 = monthStaff7;
    }

    public Integer getMonthStaff8() {
        return monthStaff8;
    }

    public void setMonthStaff8(Integer monthStaff8) {
        this.monthStaff8 = monthStaff8;
    }

    public Integer getMonthStaff9() {
        return monthStaff9;
    }

    public void setMonthStaff9(Integer monthStaff9) {
        this.monthStaff9 = monthStaff9;
    }

    public Integer getMonthStaff10() {
        return monthStaff10;
    }

    public void setMonthStaff10(Integer monthStaff10) {
        this.monthStaff10 = monthStaff10;
    }

    public Integer getMonthStaff11() {
        return monthStaff11;
    }

    public void setMonthStaff11(Integer monthStaff11) {
        this.monthStaff11 = monthStaff11;
    }

    public Integer getMonthStaff12() {
        return monthStaff12;
    }

    /**
     * Accepts null, which clears the December figure; no range check is made.
     */
    public void setMonthStaff12(Integer monthStaff12) {
        this.monthStaff12 = monthStaff12;
    }
}
