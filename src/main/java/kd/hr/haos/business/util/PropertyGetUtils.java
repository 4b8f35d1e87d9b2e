/*
 * Reads the id held by a base-data property of a DynamicObject. The property name may carry a
 * trailing .id or _id suffix or none, and the method returns 0 when nothing resolves.
 */
package kd.hr.haos.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class PropertyGetUtils {

    /**
     * 支持获取基础资料属性外键
     */
    public static long getDyBdPropId(DynamicObject dy, String property) {
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        IDataEntityProperty propertyType = properties.get(property);
        // An unknown name is retried with the suffix cut at its last dot or underscore, so org.id
        // and org_id both become org.
        if (propertyType == null) {
            if (property.endsWith(".id")) {
                property = property.substring(0, property.lastIndexOf("."));
                propertyType = properties.get(property);
                if (propertyType == null) {
                    return 0L;
                }
            } else if (property.endsWith("_id")) {
                property = property.substring(0, property.lastIndexOf("_"));
                propertyType = properties.get(property);
                if (propertyType == null) {
                    return 0L;
                }
            } else {
                return 0L;
            }
        }
        // A Long value is returned as the id, a DynamicObject gives its id field, and anything
        // else, including null, yields 0.
        Object propObj = dy.get(property);
        if (propObj instanceof Long) {
            return (Long) propObj;
        } else if (propObj instanceof DynamicObject) {
            return ((DynamicObject) propObj).getLong("id");
        }
        return 0L;
    }
}
