/* Stand-in for the host platform: the per-language sub-property of a multi-language field. */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicProperty {

    public DynamicLocaleProperty() {
    }

    public DynamicLocaleProperty(String name) {
        super(name);
    }
}
