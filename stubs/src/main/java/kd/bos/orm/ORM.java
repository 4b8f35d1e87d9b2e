/* Stand-in for the host platform: id generation (standin.Ids) and DataSet-to-collection conversion. */
package kd.bos.orm;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import standin.Ids;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return Ids.next();
    }

    public long[] genLongIds(String entityName, int count) {
        return Ids.next(count);
    }

    public String genStringId(String entityName) {
        return Ids.nextString();
    }

    public String[] genStringIds(String entityName, int count) {
        String[] ids = new String[Math.max(count, 0)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = Ids.nextString();
        }
        return ids;
    }

    /** The data set's rows as flat DynamicObjects keyed by the data set's field names. */
    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet dataSet) {
        DynamicObjectType type = new DynamicObjectType("dataset");
        Field[] fields = dataSet.getRowMeta().getFields();
        DynamicObjectCollection result = new DynamicObjectCollection(type, null);
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            DynamicObject out = new DynamicObject(type);
            for (int i = 0; i < fields.length; i++) {
                out.putLoaded(fields[i].getName(), row.get(i));
            }
            result.add(out);
        }
        return result;
    }
}
