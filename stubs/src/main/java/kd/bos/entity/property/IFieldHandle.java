/* Stand-in for the host platform: a field's default values (none are configured here). */
package kd.bos.entity.property;

public interface IFieldHandle {
    Object getDefValue();

    FieldDefValue getDefValue2();
}
