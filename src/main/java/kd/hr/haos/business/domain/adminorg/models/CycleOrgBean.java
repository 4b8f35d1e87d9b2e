/*
 * Holds one organization paired with a cooperating organization, plus the cooperation type, a date
 * range, the data source, the bill number and the boid of the main business organization. The
 * overloaded constructors fill different subsets of these fields, and the setters complete the
 * rest. Two beans are equal when seven fields match, so a set of these beans keeps only one entry
 * per distinct relation.
 */
package kd.hr.haos.business.domain.adminorg.models;

import java.util.Date;
import java.util.Objects;

/**
 * 用于存放循环依赖的组织信息
 */
public class CycleOrgBean {
    private Long orgId;
    private Long coopOrgId;
    private Long coopTypeId;
    private Date bsed;
    private Date bsled;
    private String dataSource;
    private String billNo;
    //主业务组织的boid
    private Long orgBoid;

    public Long getOrgBoid() {
        return orgBoid;
    }

    public void setOrgBoid(Long orgBoid) {
        this.orgBoid = orgBoid;
    }

    public CycleOrgBean(){}

    public CycleOrgBean(Long orgId, Long coopOrgId) {
        this.orgId = orgId;
        this.coopOrgId = coopOrgId;
    }

    /**
     * The bill number is the middle argument here, while the four-argument constructor takes it
     * last, so argument order must be checked at call sites.
     */
    public CycleOrgBean(Long orgId, String billNo,Long coopOrgId) {
        this.orgId = orgId;
        this.coopOrgId = coopOrgId;
        this.billNo = billNo;
    }

    public CycleOrgBean(Long orgId, Long coopOrgId, String dataSource) {
        this.orgId = orgId;
        this.coopOrgId = coopOrgId;
        this.dataSource = dataSource;
    }

    public CycleOrgBean(Long orgId, Long coopOrgId, String dataSource, String billNo) {
        this.orgId = orgId;
        this.coopOrgId = coopOrgId;
        this.dataSource = dataSource;
        this.billNo = billNo;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getCoopOrgId() {
        return coopOrgId;
    }

    public void setCoopOrgId(Long coopOrgId) {
        this.coopOrgId = coopOrgId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public Long getCoopTypeId() {
        return coopTypeId;
    }

    public void setCoopTypeId(Long coopTypeId) {
        this.coopTypeId = coopTypeId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * orgBoid takes no part in equality: two beans with the same seven fields but different
     * orgBoid values are equal, and a HashSet keeps only the first of them.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses instanceof rather than a class check, so an instance of a subclass can compare
        // equal to a CycleOrgBean.
        if (!(obj instanceof CycleOrgBean)) {
            return false;
        }
        CycleOrgBean that = (CycleOrgBean) obj;
        return Objects.equals(this.getOrgId(), that.getOrgId())
                && Objects.equals(this.getCoopOrgId(), that.getCoopOrgId())
                && Objects.equals(this.getCoopTypeId(), that.getCoopTypeId())
                && Objects.equals(this.getBsed(), that.getBsed())
                && Objects.equals(this.getBsled(), that.getBsled())
                && Objects.equals(this.getDataSource(), that.getDataSource())
                && Objects.equals(this.getBillNo(), that.getBillNo());
    }

    @Override
    public int hashCode() {
        // Hashes exactly the seven fields that equals compares, so equal beans always produce the
        // same hash; Objects.hash handles null fields without throwing.
        return Objects.hash(this.getOrgId(), this.getCoopOrgId(),this.getCoopTypeId(), this.getBsed(), this.getBsled(),
                this.getDataSource(), this.getBillNo());
    }

}
