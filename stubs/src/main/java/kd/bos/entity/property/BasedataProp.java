/* Stand-in for the host platform: a reference (basedata) field and the entity it points to. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {

    private String baseEntityId;

    public BasedataProp() {
    }

    public BasedataProp(String name) {
        super(name);
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** Nothing here checks required fields. */
    public void setMustInput(boolean mustInput) {
    }
}
