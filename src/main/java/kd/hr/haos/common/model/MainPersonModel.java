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

    private Long personId;
    private String personName;
    private String personNumber;
    private String headSculpture;
    private String posName;
    private String stdPosName;
    private String posType;
    private Long posTypeId;
    private String laborRelStatus;
    private String laborRelType;
    private boolean primary;
    private LocalDateTime startDate;
    private LocalDateTime endDate;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public String getHeadSculpture() {
        return headSculpture;
    }

    public void setHeadSculpture(String headSculpture) {
        this.headSculpture = headSculpture;
    }

    public String getPosName() {
        return posName;
    }

    public void setPosName(String posName) {
        this.posName = posName;
    }

    public String getStdPosName() {
        return stdPosName;
    }

    public void setStdPosName(String stdPosName) {
        this.stdPosName = stdPosName;
    }

    public String getPosType() {
        return posType;
    }

    public void setPosType(String posType) {
        this.posType = posType;
    }

    public Long getPosTypeId() {
        return posTypeId;
    }

    public void setPosTypeId(Long posTypeId) {
        this.posTypeId = posTypeId;
    }

    public String getLaborRelStatus() {
        return laborRelStatus;
    }

    public void setLaborRelStatus(String laborRelStatus) {
        this.laborRelStatus = laborRelStatus;
    }

    public String getLaborRelType() {
        return laborRelType;
    }

    public void setLaborRelType(String laborRelType) {
        this.laborRelType = laborRelType;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDateTime startDate) {
        this.startDate = startDate;
    }

    public LocalDateTime getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDateTime endDate) {
        this.endDate = endDate;
    }
}
