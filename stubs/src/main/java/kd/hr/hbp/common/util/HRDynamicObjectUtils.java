/* Stand-in for the host platform: copies the values of one DynamicObject onto another. */
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Store;

public class HRDynamicObjectUtils {

    private static final Set<String> PK = Collections.singleton("id");

    /**
     * Copies every value except the primary key "id", so the target keeps its own identity.
     * References are shared, entry rows are copied as new rows (without their ids).
     */
    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, PK);
    }

    /** Copies every value whose property name is not in ignoreProps (the id too, unless ignored). */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreProps) {
        if (source == null || target == null) {
            return;
        }
        for (Map.Entry<String, Object> e : source.values().entrySet()) {
            String name = e.getKey();
            if (ignoreProps != null && ignoreProps.contains(name)) {
                continue;
            }
            Object value = e.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(
                        ((DynamicObjectCollection) value).getDynamicObjectType(), target);
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject newRow = new DynamicObject(row.getDynamicObjectType());
                    copy(row, newRow, PK);
                    rows.add(newRow);
                }
                value = rows;
            } else if (!(value instanceof DynamicObject)) {
                value = Store.copyValue(value, target);
            }
            if (name.indexOf('.') >= 0) {
                target.putLoaded(name, value);
            } else {
                target.set(name, value);
            }
        }
    }
}
