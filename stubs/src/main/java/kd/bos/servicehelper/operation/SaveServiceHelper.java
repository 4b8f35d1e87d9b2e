/* Stand-in for the host platform: saves rows into standin.Store under their own entity. */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class SaveServiceHelper {

    /** Saves (inserting or replacing) and returns the saved objects, with their ids. */
    public static Object[] save(DynamicObject[] objects) {
        Map<String, List<DynamicObject>> byEntity = new LinkedHashMap<>();
        for (DynamicObject object : objects) {
            byEntity.computeIfAbsent(object.getDataEntityType().getName(), e -> new ArrayList<>()).add(object);
        }
        byEntity.forEach((entity, rows) -> Store.save(entity, rows.toArray(new DynamicObject[0])));
        return objects;
    }

    public static void update(DynamicObject[] objects) {
        save(objects);
    }
}
