/*
 * Holds one staffing record for a person: fixed identifiers (org person, team, position, job,
 * labor relation type, employee), a start and end date, five basicdata slots, twenty flexdim
 * slots, an invalid flag and a free-form attribute map. Besides the typed getters and setters, it
 * gives name-keyed access to the 25 dimension slots through two maps that initDimensionMap fills,
 * so callers can read or write a dimension from its field name as a string. Both constructors must
 * end by calling initDimensionMap. copy rebuilds an instance for a new period through the full
 * constructor.
 */
package kd.hr.haos.business.domain.staff.models;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Neither equals nor hashCode is overridden, so two records holding the same values are still
 * distinct keys in hash-based collections.
 */
public class StaffDimensionPersonVO {

    /**
     * The identifier fields are boxed Long, so any of them may be null; nothing in this class
     * checks or defaults them.
     */
    private Long orgpersonId;
    private Long orgteamId;
    private Long positionId;
    private Long jobId;
    private Long laborreltype;

    // 起始日期
    private java.util.Date startdate;
    // 结束日期
    private java.util.Date enddate;
    // 人员（员工）
    private Long employeeId;

    /**
     * basicdata1 to basicdata5 and flexdim1 to flexdim20 are the only fields reachable through
     * setDimensionMap and getDimensionMap; the fixed identifiers above are not registered there.
     */
    private Long basicdata1;
    private Long basicdata2;
    private Long basicdata3;
    private Long basicdata4;
    private Long basicdata5;

    private Long flexdim1;
    private Long flexdim2;
    private Long flexdim3;
    private Long flexdim4;
    private Long flexdim5;
    private Long flexdim6;
    private Long flexdim7;
    private Long flexdim8;
    private Long flexdim9;
    private Long flexdim10;
    private Long flexdim11;
    private Long flexdim12;
    private Long flexdim13;
    private Long flexdim14;
    private Long flexdim15;
    private Long flexdim16;
    private Long flexdim17;
    private Long flexdim18;
    private Long flexdim19;
    private Long flexdim20;
    /**
     * This is a primitive, so it starts false; neither constructor nor copy sets it, so every new
     * or copied record starts with it false until setInvalid(true) is called.
     */
    private boolean isInvalid;

    /**
     * The short form leaves all 25 dimension slots null but still registers their accessors, so a
     * later lookup in setDimensionMap can fill them by name.
     */
    public StaffDimensionPersonVO(Long orgpersonId, Long orgteamId, Long positionId, Long jobId, java.util.Date startdate, java.util.Date enddate, Long employeeId, Long laborreltype) {
        this.orgpersonId = orgpersonId;
        this.orgteamId = orgteamId;
        this.positionId = positionId;
        this.jobId = jobId;
        this.startdate = startdate;
        this.enddate = enddate;
        this.employeeId = employeeId;
        this.laborreltype = laborreltype;
        // Java runs the field initializers declared further down before the constructor body, even
        // though they are written later, so both maps already exist when this call fills them.
        initDimensionMap();

    }
    /**
     * After laborreltype the arguments run basicdata1 to basicdata5, then flexdim1 to flexdim20.
     * copy passes them in exactly this order, and since all of them are Long, reordering the
     * parameters would shift values between slots without a compile error.
     */
    public StaffDimensionPersonVO(Long orgpersonId, Long orgteamId, Long positionId, Long jobId, java.util.Date startdate, java.util.Date enddate, Long employeeId, Long laborreltype, Long basicdata1, Long basicdata2, Long basicdata3, Long basicdata4, Long basicdata5, Long flexdim1, Long flexdim2, Long flexdim3, Long flexdim4, Long flexdim5, Long flexdim6, Long flexdim7, Long flexdim8, Long flexdim9, Long flexdim10, Long flexdim11, Long flexdim12, Long flexdim13, Long flexdim14, Long flexdim15, Long flexdim16, Long flexdim17, Long flexdim18, Long flexdim19, Long flexdim20) {
        this.orgpersonId = orgpersonId;
        this.orgteamId = orgteamId;
        this.positionId = positionId;
        this.jobId = jobId;
        this.startdate = startdate;
        this.enddate = enddate;
        this.employeeId = employeeId;
        this.laborreltype = laborreltype;
        this.basicdata1 = basicdata1;
        this.basicdata2 = basicdata2;
        this.basicdata3 = basicdata3;
        this.basicdata4 = basicdata4;
        this.basicdata5 = basicdata5;
        this.flexdim1 = flexdim1;
        this.flexdim2 = flexdim2;
        this.flexdim3 = flexdim3;
        this.flexdim4 = flexdim4;
        this.flexdim5 = flexdim5;
        this.flexdim6 = flexdim6;
        this.flexdim7 = flexdim7;
        this.flexdim8 = flexdim8;
        this.flexdim9 = flexdim9;
        this.flexdim10 = flexdim10;
        this.flexdim11 = flexdim11;
        this.flexdim12 = flexdim12;
        this.flexdim13 = flexdim13;
        this.flexdim14 = flexdim14;
        this.flexdim15 = flexdim15;
        this.flexdim16 = flexdim16;
        this.flexdim17 = flexdim17;
        this.flexdim18 = flexdim18;
        this.flexdim19 = flexdim19;
        this.flexdim20 = flexdim20;
        initDimensionMap();

    }

    /**
     * This holds extra attributes keyed by name. As a ConcurrentHashMap it throws
     * NullPointerException for a null key or a null value, so an absent value must be left out
     * rather than stored as null.
     */
    private Map<String, Object> other = new ConcurrentHashMap<>(16);

    /**
     * Setters keyed by field name. Each lambda captures this, so an entry always writes into the
     * record that built the map. Example: getSetDimensionMap().get("flexdim3").accept(7L) sets
     * flexdim3 to 7 on that record. For a name that is not one of the 25 registered keys, get
     * returns null.
     */
    private Map<String, Consumer<Long>> setDimensionMap = new ConcurrentHashMap<>(16);

    /**
     * Getters keyed by field name, stored as unbound method references that take the record as an
     * argument, so one function can read any instance. For example,
     * getGetDimensionMap().get("basicdata2").apply(r) returns r's basicdata2.
     */
    private Map<String, Function<StaffDimensionPersonVO, Long>> getDimensionMap = new ConcurrentHashMap<>(16);

    /**
     * This registers exactly 25 entries in each map, with the same key set in both, spelled
     * exactly as the field names. A new dimension field needs a put in both maps here, or
     * name-based access will not reach it.
     */
    private void initDimensionMap() {
        this.setDimensionMap.put("basicdata1", (c) -> setBasicdata1(c));
        this.setDimensionMap.put("basicdata2", (c) -> setBasicdata2(c));
        this.setDimensionMap.put("basicdata3", (c) -> setBasicdata3(c));
        this.setDimensionMap.put("basicdata4", (c) -> setBasicdata4(c));
        this.setDimensionMap.put("basicdata5", (c) -> setBasicdata5(c));
        this.setDimensionMap.put("flexdim1", (c) -> setFlexdim1(c));
        this.setDimensionMap.put("flexdim2", (c) -> setFlexdim2(c));
        this.setDimensionMap.put("flexdim3", (c) -> setFlexdim3(c));
        this.setDimensionMap.put("flexdim4", (c) -> setFlexdim4(c));
        this.setDimensionMap.put("flexdim5", (c) -> setFlexdim5(c));
        this.setDimensionMap.put("flexdim6", (c) -> setFlexdim6(c));
        this.setDimensionMap.put("flexdim7", (c) -> setFlexdim7(c));
        this.setDimensionMap.put("flexdim8", (c) -> setFlexdim8(c));
        this.setDimensionMap.put("flexdim9", (c) -> setFlexdim9(c));
        this.setDimensionMap.put("flexdim10", (c) -> setFlexdim10(c));
        this.setDimensionMap.put("flexdim11", (c) -> setFlexdim11(c));
        this.setDimensionMap.put("flexdim12", (c) -> setFlexdim12(c));
        this.setDimensionMap.put("flexdim13", (c) -> setFlexdim13(c));
        this.setDimensionMap.put("flexdim14", (c) -> setFlexdim14(c));
        this.setDimensionMap.put("flexdim15", (c) -> setFlexdim15(c));
        this.setDimensionMap.put("flexdim16", (c) -> setFlexdim16(c));
        this.setDimensionMap.put("flexdim17", (c) -> setFlexdim17(c));
        this.setDimensionMap.put("flexdim18", (c) -> setFlexdim18(c));
        this.setDimensionMap.put("flexdim19", (c) -> setFlexdim19(c));
        this.setDimensionMap.put("flexdim20", (c) -> setFlexdim20(c));
        // The getters are registered from here on; unlike the setters above, they do not capture
        // this.
        this.getDimensionMap.put("basicdata1", StaffDimensionPersonVO::getBasicdata1);
        this.getDimensionMap.put("basicdata2", StaffDimensionPersonVO::getBasicdata2);
        this.getDimensionMap.put("basicdata3", StaffDimensionPersonVO::getBasicdata3);
        this.getDimensionMap.put("basicdata4", StaffDimensionPersonVO::getBasicdata4);
        this.getDimensionMap.put("basicdata5", StaffDimensionPersonVO::getBasicdata5);
        this.getDimensionMap.put("flexdim1", StaffDimensionPersonVO::getFlexdim1);
        this.getDimensionMap.put("flexdim2", StaffDimensionPersonVO::getFlexdim2);
        this.getDimensionMap.put("flexdim3", StaffDimensionPersonVO::getFlexdim3);
        this.getDimensionMap.put("flexdim4", StaffDimensionPersonVO::getFlexdim4);
        this.getDimensionMap.put("flexdim5", StaffDimensionPersonVO::getFlexdim5);
        this.getDimensionMap.put("flexdim6", StaffDimensionPersonVO::getFlexdim6);
        this.getDimensionMap.put("flexdim7", StaffDimensionPersonVO::getFlexdim7);
        this.getDimensionMap.put("flexdim8", StaffDimensionPersonVO::getFlexdim8);
        this.getDimensionMap.put("flexdim9", StaffDimensionPersonVO::getFlexdim9);
        this.getDimensionMap.put("flexdim10", StaffDimensionPersonVO::getFlexdim10);
        this.getDimensionMap.put("flexdim11", StaffDimensionPersonVO::getFlexdim11);
        this.getDimensionMap.put("flexdim12", StaffDimensionPersonVO::getFlexdim12);
        this.getDimensionMap.put("flexdim13", StaffDimensionPersonVO::getFlexdim13);
        this.getDimensionMap.put("flexdim14", StaffDimensionPersonVO::getFlexdim14);
        this.getDimensionMap.put("flexdim15", StaffDimensionPersonVO::getFlexdim15);
        this.getDimensionMap.put("flexdim16", StaffDimensionPersonVO::getFlexdim16);
        this.getDimensionMap.put("flexdim17", StaffDimensionPersonVO::getFlexdim17);
        this.getDimensionMap.put("flexdim18", StaffDimensionPersonVO::getFlexdim18);
        this.getDimensionMap.put("flexdim19", StaffDimensionPersonVO::getFlexdim19);
        this.getDimensionMap.put("flexdim20", StaffDimensionPersonVO::getFlexdim20);
    }

    public Long getOrgpersonId() {
        return orgpersonId;
    }

    public void setOrgpersonId(Long orgpersonId) {
        this.orgpersonId = orgpersonId;
    }

    public Long getOrgteamId() {
        return orgteamId;
    }

    public void setOrgteamId(Long orgteamId) {
        this.orgteamId = orgteamId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public java.util.Date getStartdate() {
        return startdate;
    }

    public void setStartdate(java.util.Date startdate) {
        this.startdate = startdate;
    }

    public java.util.Date getEnddate() {
        return enddate;
    }

    public void setEnddate(java.util.Date enddate) {
        this.enddate = enddate;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * These typed accessors read and write the same fields that the name-keyed maps reach, so a
     * value set through either route is visible through the other.
     */
    public Long getBasicdata1() {
        return basicdata1;
    }

    public void setBasicdata1(Long basicdata1) {
        this.basicdata1 = basicdata1;
    }

    public Long getBasicdata2() {
        return basicdata2;
    }

    public void setBasicdata2(Long basicdata2) {
        this.basicdata2 = basicdata2;
    }

    public Long getBasicdata3() {
        return basicdata3;
    }

    public void setBasicdata3(Long basicdata3) {
        this.basicdata3 = basicdata3;
    }

    public Long getBasicdata4() {
        return basicdata4;
    }

    public void setBasicdata4(Long basicdata4) {
        this.basicdata4 = basicdata4;
    }

    public Long getBasicdata5() {
        return basicdata5;
    }

    public void setBasicdata5(Long basicdata5) {
        this.basicdata5 = basicdata5;
    }

    public Long getLaborreltype() {
        return laborreltype;
    }

    public void setLaborreltype(Long laborreltype) {
        this.laborreltype = laborreltype;
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect this record's
     * name-based access.
     */
    public Map<String, Consumer<Long>> getSetDimensionMap() {
        return setDimensionMap;
    }

    /**
     * A replacement map drops the entries from initDimensionMap unless it contains them. A map
     * taken from another record still writes to that other record, because its lambdas captured
     * it.
     */
    public void setSetDimensionMap(Map<String, Consumer<Long>> setDimensionMap) {
        this.setDimensionMap = setDimensionMap;
    }

    public Map<String, Function<StaffDimensionPersonVO, Long>> getGetDimensionMap() {
        return getDimensionMap;
    }

    /**
     * The getter functions take the record as an argument, so a map taken from another record
     * still reads whichever record is passed to apply.
     */
    public void setGetDimensionMap(Map<String, Function<StaffDimensionPersonVO, Long>> getDimensionMap) {
        this.getDimensionMap = getDimensionMap;
    }

    public Long getFlexdim1() {
        return flexdim1;
    }

    public void setFlexdim1(Long flexdim1) {
        this.flexdim1 = flexdim1;
    }

    public Long getFlexdim2() {
        return flexdim2;
    }

    public void setFlexdim2(Long flexdim2) {
        this.flexdim2 = flexdim2;
    }

    public Long getFlexdim3() {
        return flexdim3;
    }

    public void setFlexdim3(Long flexdim3) {
        this.flexdim3 = flexdim3;
    }

    public Long getFlexdim4() {
        return flexdim4;
    }

    public void setFlexdim4(Long flexdim4) {
        this.flexdim4 = flexdim4;
    }

    public Long getFlexdim5() {
        return flexdim5;
    }

    public void setFlexdim5(Long flexdim5) {
        this.flexdim5 = flexdim5;
    }

    public Long getFlexdim6() {
        return flexdim6;
    }

    public void setFlexdim6(Long flexdim6) {
        this.flexdim6 = flexdim6;
    }

    public Long getFlexdim7() {
        return flexdim7;
    }

    public void setFlexdim7(Long flexdim7) {
        this.flexdim7 = flexdim7;
    }

    public Long getFlexdim8() {
        return flexdim8;
    }

    public void setFlexdim8(Long flexdim8) {
        this.flexdim8 = flexdim8;
    }

    public Long getFlexdim9() {
        return flexdim9;
    }

    public void setFlexdim9(Long flexdim9) {
        this.flexdim9 = flexdim9;
    }

    public Long getFlexdim10() {
        return flexdim10;
    }

    public void setFlexdim10(Long flexdim10) {
        this.flexdim10 = flexdim10;
    }

    public Long getFlexdim11() {
        return flexdim11;
    }

    public void setFlexdim11(Long flexdim11) {
        this.flexdim11 = flexdim11;
    }

    public Long getFlexdim12() {
        return flexdim12;
    }

    public void setFlexdim12(Long flexdim12) {
        this.flexdim12 = flexdim12;
    }

    public Long getFlexdim13() {
        return flexdim13;
    }

    public void setFlexdim13(Long flexdim13) {
        this.flexdim13 = flexdim13;
    }

    public Long getFlexdim14() {
        return flexdim14;
    }

    public void setFlexdim14(Long flexdim14) {
        this.flexdim14 = flexdim14;
    }

    public Long getFlexdim15() {
        return flexdim15;
    }

    public void setFlexdim15(Long flexdim15) {
        this.flexdim15 = flexdim15;
    }

    public Long getFlexdim16() {
        return flexdim16;
    }

    public void setFlexdim16(Long flexdim16) {
        this.flexdim16 = flexdim16;
    }

    public Long getFlexdim17() {
        return flexdim17;
    }

    public void setFlexdim17(Long flexdim17) {
        this.flexdim17 = flexdim17;
    }

    public Long getFlexdim18() {
        return flexdim18;
    }

    public void setFlexdim18(Long flexdim18) {
        this.flexdim18 = flexdim18;
    }

    public Long getFlexdim19() {
        return flexdim19;
    }

    public void setFlexdim19(Long flexdim19) {
        this.flexdim19 = flexdim19;
    }

    public Long getFlexdim20() {
        return flexdim20;
    }

    public void setFlexdim20(Long flexdim20) {
        this.flexdim20 = flexdim20;
    }

    public Map<String, Object> getOther() {
        return other;
    }

    public void setOther(Map<String, Object> other) {
        this.other = other;
    }

    /**
     * Builds a new record through the full constructor, using this record's identifiers and
     * dimension values and the given dates, so the result gets its own fresh accessor maps. In the
     * result, isInvalid is false and other is empty whatever this record holds, and any replaced
     * accessor maps are not carried over. The Date arguments are stored as passed. Example:
     * copy(d1, d2) on a record with flexdim5=9 gives a record with flexdim5=9, startdate d1 and
     * enddate d2.
     */
    public StaffDimensionPersonVO copy(java.util.Date startdate, java.util.Date enddate) {
        return new StaffDimensionPersonVO(this.getOrgpersonId(), this.getOrgteamId(), this.getPositionId(), this.getJobId(), startdate, enddate, this.getEmployeeId(), this.getLaborreltype(), this.getBasicdata1(), this.getBasicdata2(), this.getBasicdata3(), this.getBasicdata4(), this.getBasicdata5(), this.getFlexdim1(), this.getFlexdim2(), this.getFlexdim3(), this.getFlexdim4(), this.getFlexdim5(), this.getFlexdim6(), this.getFlexdim7(), this.getFlexdim8(), this.getFlexdim9(), this.getFlexdim10(), this.getFlexdim11(), this.getFlexdim12(), this.getFlexdim13(), this.getFlexdim14(), this.getFlexdim15(), this.getFlexdim16(), this.getFlexdim17(), this.getFlexdim18(), this.getFlexdim19(), this.getFlexdim20());
    }

    public boolean isInvalid() {
        return isInvalid;
    }

    public void setInvalid(boolean invalid) {
        isInvalid = invalid;
    }

    /**
     * The output covers the identifiers, basicdata1 to basicdata5 and the two dates; the flexdim
     * values, isInvalid and other are left out.
     */
    @Override
    public String toString() {
        return "[employeeId=" + this.employeeId + "orgpersonId=" +
                this.orgpersonId + "orgteamId=" +
                this.orgteamId + "positionId=" + this.positionId +
                "jobId=" + this.jobId + "laborreltype=" + this.laborreltype + "basicdata1=" + this.basicdata1
                + "basicdata2=" + this.basicdata2 + "basicdata3=" + this.basicdata3 + "basicdata4=" + this.basicdata4
                + "basicdata5=" + this.basicdata5 + "startdate=" + this.startdate + "enddate=" + this.enddate + "]";
    }
}
