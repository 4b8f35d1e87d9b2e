/*
 * A serializable holder for one headcount control setting: the control strategy, the elastic
 * control mode and the elastic over-headcount count. It has no logic; subclasses add dimension ids
 * and headcount figures.
 */
package kd.hr.haos.business.domain.staff.models;

import java.io.Serializable;

/**
 * 用于封装编制控制信息
 */
public class StaffControlBo implements Serializable {
    private static final long serialVersionUID = -4864336874138536503L;
    /**
     * 管控规则
     */
    private String staffControlStrategy;
    /**
     * 弹性控制方式
     */
    private String staffElasticControl;
    /**
     * 弹性超编数
     */
    private Integer staffElasticCount;

    public String getStaffControlStrategy() {
        return staffControlStrategy;
    }

    public void setStaffControlStrategy(String staffControlStrategy) {
        this.staffControlStrategy = staffControlStrategy;
    }

    public String getStaffElasticControl() {
        return staffElasticControl;
    }

    public void setStaffElasticControl(String staffElasticControl) {
        this.staffElasticControl = staffElasticControl;
    }

    /**
     * Boxed, so the count may be null as well as a number; unboxing it without a check throws on
     * null.
     */
    public Integer getStaffElasticCount() {
        return staffElasticCount;
    }

    public void setStaffElasticCount(Integer staffElasticCount) {
        this.staffElasticCount = staffElasticCount;
    }
}
