/*
 * One primary assignment (主任职) of a person as HisMainPeopleHelper converts it from a result
 * map: person, position and labour relation texts, and the assignment's start and end.
 */
package kd.hr.haos.common.model;

import java.time.LocalDateTime;

/**
 * 主任职人员
 */
public class MainPersonModel {

    /**
     * Boxed Long, so the person id stays null until setPersonId is called, unlike the primitive
     * primary flag below.
     */
    private Long personId;
    private String personName;
    private String personNumber;
    private String headSculpture;
    private String posName;
    private String stdPosName;
    private String posType;
    /**
     * Id of the position type whose display text posType holds; the two are set separately, so
     * nothing here keeps them in step.
     */
    private Long posTypeId;
    private String laborRelStatus;
    private String laborRelType;
    /**
     * Starts false, so a model whose setPrimary is never called reads as not primary.
     */
    private boolean primary;
    /**
     * LocalDateTime carries no zone, so start and end are wall-clock times of whichever zone
     * produced them.
     */
    private LocalDateTime startDate;
    private LocalDateTime endDate;

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public void setHeadSculpture(String headSculpture) {
        this.headSculpture = headSculpture;
    }

    public void setPosName(String posName) {
        this.posName = posName;
    }

    public void setStdPosName(String stdPosName) {
        this.stdPosName = stdPosName;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    public void setPosTypeId(Long posTypeId) {
        this.posTypeId = posTypeId;
    }

    public void setLaborRelStatus(String laborRelStatus) {
        this.laborRelStatus = laborRelStatus;
    }

    public void setLaborRelType(String laborRelType) {
        this.laborRelType = laborRelType;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * Stores the value as given; nothing here checks that it precedes endDate or that either date
     * is non-null.
     */
    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }
}
