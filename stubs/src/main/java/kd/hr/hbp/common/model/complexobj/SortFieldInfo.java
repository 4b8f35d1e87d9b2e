/* Stand-in for the host platform: one sort field of a complex-object query. */
package kd.hr.hbp.common.model.complexobj;

public class SortFieldInfo {

    public static final String SORTORD_ASC = "asc";
    public static final String SORTORD_DESC = "desc";

    private final String field;
    private final String sortOrd;
    private DataTypeEnum dataType;

    public SortFieldInfo(String field, String sortOrd) {
        this.field = field;
        this.sortOrd = sortOrd;
    }

    public String getField() {
        return field;
    }

    public String getSortOrd() {
        return sortOrd;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeEnum dataType) {
        this.dataType = dataType;
    }
}
