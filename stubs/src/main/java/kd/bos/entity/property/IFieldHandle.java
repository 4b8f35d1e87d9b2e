/* Stand-in for the host platform: a field's default values (declared in standin/fields.json). */
package kd.bos.entity.property;

public interface IFieldHandle {
    Object getDefValue();

    FieldDefValue getDefValue2();
}
