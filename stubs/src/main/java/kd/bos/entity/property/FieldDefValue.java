/* Stand-in for the host platform: a field's configured default value (none is configured here). */
package kd.bos.entity.property;

public class FieldDefValue {

    public Object getValue() {
        return null;
    }
}
