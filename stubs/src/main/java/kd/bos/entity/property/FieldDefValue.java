/* Stand-in for the host platform: a field's configured default value (plain holder). */
package kd.bos.entity.property;

public class FieldDefValue {

    private Object value;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
