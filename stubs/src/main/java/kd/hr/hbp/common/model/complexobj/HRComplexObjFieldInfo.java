/* Stand-in for the host platform: one selected field of a complex-object query (alias, type, field path). */
package kd.hr.hbp.common.model.complexobj;

public class HRComplexObjFieldInfo {

    private final String alias;
    private final DataTypeEnum dataType;
    private final String field;

    public HRComplexObjFieldInfo(String alias, DataTypeEnum dataType, String field) {
        this.alias = alias;
        this.dataType = dataType;
        this.field = field;
    }

    public String getAlias() {
        return alias;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public String getField() {
        return field;
    }
}
