/*
 * Small helpers that read an id from values of mixed types and build an id-only object of an
 * entity.
 */
package kd.hr.haos.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HAOSDynamicObjectUtil {

    /**
     * A String must hold a decimal number or parseLong throws. Null and any other type, such as
     * Integer, give 0.
     */
    public static long smartGetId(Object obj) {
        if (obj instanceof DynamicObject) {
            return ((DynamicObject) obj).getLong("id");
        } else if (obj instanceof String) {
            return Long.parseLong((String) obj);
        } else if (obj instanceof  Long) {
            return (Long) obj;
        }
        return 0L;
    }


    public static DynamicObject newDy(String entityName, Long id) {
        if (id != null && id != 0L) {
            DynamicObject dy = BusinessDataServiceHelper.newDynamicObject(entityName);
            dy.set("id",id);
            return dy;
        }
        return null;
    }


}
