/*
 * Holds a sort-number rule made of an initial value, a step length and a string of sort fields.
 * The single constructor requires all three, and the setters can change them afterwards.
 */
package kd.hr.haos.business.domain.adminorg.models;

public class OrgSortRuleDto {

    // 初始值
    private int initialValue;

    // 步长
    private int stepLength;

    // 排序顺序字段
    private String sortFields;

    public OrgSortRuleDto(int initialValue, int stepLength, String sortFields) {
        this.initialValue = initialValue;
        this.stepLength = stepLength;
        this.sortFields = sortFields;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }

    public int getStepLength() {
        return stepLength;
    }

    public void setStepLength(int stepLength) {
        this.stepLength = stepLength;
    }

    public String getSortFields() {
        return sortFields;
    }

    public void setSortFields(String sortFields) {
        this.sortFields = sortFields;
    }
}
