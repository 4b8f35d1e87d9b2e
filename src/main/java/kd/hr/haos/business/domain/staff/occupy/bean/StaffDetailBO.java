/*
 * One staff detail row (use org, duty org or dimension) as the occupancy services read it: its ids,
 * control settings, yearly and monthly figures, the staff number chosen for the query date and the
 * occupancy rows attached to it. buildStrategySpringValue applies elastic control to the number.
 */
package kd.hr.haos.business.domain.staff.occupy.bean;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.staff.service.impl.StaffCommonService;

/**
 * @Description 编制明细bean
 */
public class StaffDetailBO {

    private Long id;
    private Long boId;
    /**
     * A primitive long, so it reads 0 when never set, as do staffCycleId and dimId.
     */
    private long orgId;
    private Long staffId;
    private Long staffProjectId;
    private long staffCycleId;
    private Long useOrgBOId;
    private Long dutyOrgId;
    /** 维度BOID */
    private Long dimensionBOId;
    private String dimensionName;
    /** 扩展维度id及标识 */
    private long dimId;
    private String dimension;
    private Date year;
    private Date effdt;
    private Date leffdt;
    /** 控制策略, "3" 弹性控制 */
    private String controlStrategy;
    private String elasticControl;
    /**
     * Never null; setElasticCount turns a null count into 0.
     */
    private int elasticCount;
    private boolean control;
    /**
     * The figure after elastic control. It is written by buildStrategySpringValue, or directly by
     * setStaffNum without any elastic calculation.
     */
    private Integer staffNum;
    /**
     * The yearly and monthly figures are Integer, so null (not configured) stays distinct from 0.
     */
    private Integer yearStaff;
    private Integer month1;
    private Integer month2;
    private Integer month3;
    private Integer month4;
    private Integer month5;
    private Integer month6;
    private Integer month7;
    private Integer month8;
    private Integer month9;
    private Integer month10;
    private Integer month11;
    private Integer month12;
    /** 已使用人员 */
    private List<DynamicObject> useStaffList;

    /**
     * 计算弹性编制数, 取整方式默认向下取整
     */
    public void buildStrategySpringValue(Integer staffNum) {
        // Reads controlStrategy, elasticControl and elasticCount at call time, so set them before
        // calling.
        buildStrategySpringValue(staffNum, "1");
    }

    /**
     * Sets the staff number: under elastic control ("3") the figure widened by the elastic count,
     * rounded by roundType; otherwise the figure itself.
     */
    public void buildStrategySpringValue(Integer staffNum, String roundType) {
        Integer result = staffNum;
        if ("3".equals(controlStrategy)) {
            // Only strategy "3" calls elasticValueCalc. With any other strategy, staffNum is
            // stored unchanged; for example, strategy "2" with 10 stores 10.
            Integer elastic = StaffCommonService.elasticValueCalc(roundType, elasticControl, elasticCount, staffNum);
            // When elasticValueCalc returns null, the unadjusted figure is kept; for example, 10
            // stays 10.
            result = elastic == null ? staffNum : elastic;
        }
        this.staffNum = result;
    }

    /**
     * 编制数值转换, 空值为未配置
     */
    public Integer box(Object value) {
        if (value == null) {
            return null;
        }
        // A Number is truncated by intValue, so 10.7 becomes 10. Other values are trimmed and
        // parsed, so " 12 " becomes 12 and a non-numeric text throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBoId() {
        return boId;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Long getStaffId() {
        return staffId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public Long getStaffProjectId() {
        return staffProjectId;
    }

    public void setStaffProjectId(Long staffProjectId) {
        this.staffProjectId = staffProjectId;
    }

    public long getStaffCycleId() {
        return staffCycleId;
    }

    public void setStaffCycleId(long staffCycleId) {
        this.staffCycleId = staffCycleId;
    }

    public Long getUseOrgBOId() {
        return useOrgBOId;
    }

    public void setUseOrgBOId(Long useOrgBOId) {
        this.useOrgBOId = useOrgBOId;
    }

    public Long getDutyOrgId() {
        return dutyOrgId;
    }

    public void setDutyOrgId(Long dutyOrgId) {
        this.dutyOrgId = dutyOrgId;
    }

    public Long getDimensionBOId() {
        return dimensionBOId;
    }

    public void setDimensionBOId(Long dimensionBOId) {
        this.dimensionBOId = dimensionBOId;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public long getDimId() {
        return dimId;
    }

    public void setDimId(long dimId) {
        this.dimId = dimId;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public Date getYear() {
        return year;
    }

    public void setYear(Date year) {
        this.year = year;
    }

    public void setEffdt(Date effdt) {
        this.effdt = effdt;
    }

    public void setLeffdt(Date leffdt) {
        this.leffdt = leffdt;
    }

    public String getControlStrategy() {
        return controlStrategy;
    }

    public void setControlStrategy(String controlStrategy) {
        this.controlStrategy = controlStrategy;
    }

    public void setElasticControl(String elasticControl) {
        this.elasticControl = elasticControl;
    }

    /**
     * A null count becomes 0, so an unset count reaches elasticValueCalc as 0.
     */
    public void setElasticCount(Integer elasticCount) {
        this.elasticCount = elasticCount == null ? 0 : elasticCount;
    }

    public boolean isControl() {
        return control;
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    public Integer getStaffNum() {
        return staffNum;
    }

    /**
     * Sets the figure as given, skipping the elastic calculation of buildStrategySpringValue.
     */
    public void setStaffNum(Integer staffNum) {
        this.staffNum = staffNum;
    }

    public Integer getYearStaff() {
        return yearStaff;
    }

    public void setYearStaff(Integer yearStaff) {
        this.yearStaff = yearStaff;
    }

    public Integer getMonth1() {
        return month1;
    }

    public void setMonth1(Integer month1) {
        this.month1 = month1;
    }

    public Integer getMonth2() {
        return month2;
    }

    public void setMonth2(Integer month2) {
        this.month2 = month2;
    }

    public Integer getMonth3() {
        return month3;
    }

    public void setMonth3(Integer month3) {
        this.month3 = month3;
    }

    public Integer getMonth4() {
        return month4;
    }

    public void setMonth4(Integer month4) {
        this.month4 = month4;
    }

    public Integer getMonth5() {
        return month5;
    }

    public void setMonth5(Integer month5) {
        this.month5 = month5;
    }

    public Integer getMonth6() {
        return month6;
    }

    public void setMonth6(Integer month6) {
        this.month6 = month6;
    }

    public Integer getMonth7() {
        return month7;
    }

    public void setMonth7(Integer month7) {
        this.month7 = month7;
    }

    public Integer getMonth8() {
        return month8;
    }

    public void setMonth8(Integer month8) {
        this.month8 = month8;
    }

    public Integer getMonth9() {
        return month9;
    }

    public void setMonth9(Integer month9) {
        this.month9 = month9;
    }

    public Integer getMonth10() {
        return month10;
    }

    public void setMonth10(Integer month10) {
        this.month10 = month10;
    }

    public Integer getMonth11() {
        return month11;
    }

    public void setMonth11(Integer month11) {
        this.month11 = month11;
    }

    public Integer getMonth12() {
        return month12;
    }

    public void setMonth12(Integer month12) {
        this.month12 = month12;
    }

    public List<DynamicObject> getUseStaffList() {
        return useStaffList;
    }

    /**
     * Keeps the list reference as given, so later changes by the caller show up here.
     */
    public void setUseStaffList(List<DynamicObject> useStaffList) {
        this.useStaffList = useStaffList;
    }
}
