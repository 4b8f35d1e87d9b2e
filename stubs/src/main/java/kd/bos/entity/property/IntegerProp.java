/* Stand-in for the host platform: an integer field (no maximum configured). */
package kd.bos.entity.property;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class IntegerProp extends DynamicProperty {

    public IntegerProp() {
    }

    public IntegerProp(String name) {
        super(name);
    }

    public BigDecimal getMax() {
        return null;
    }
}
