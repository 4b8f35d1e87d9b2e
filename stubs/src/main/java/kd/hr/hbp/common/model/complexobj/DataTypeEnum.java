/* Stand-in for the host platform: data types of complex-object query fields. */
package kd.hr.hbp.common.model.complexobj;

public enum DataTypeEnum {
    LONG,
    INTEGER
}
