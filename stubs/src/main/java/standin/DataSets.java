/* Stand-in for the host platform: builds in-memory kd.bos.algo DataSets. */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;

public final class DataSets {
    private DataSets() {
    }

    public static DataSet of(String[] fieldNames, List<Object[]> rows) {
        return new DataSet(new RowMeta(fieldNames), rows);
    }

    /** One row per map, values taken by field name (missing keys give null). */
    public static DataSet fromMaps(List<String> fields, List<? extends Map<String, ?>> rows) {
        List<Object[]> data = new ArrayList<>(rows.size());
        for (Map<String, ?> m : rows) {
            data.add(fields.stream().map(m::get).toArray());
        }
        return of(fields.toArray(new String[0]), data);
    }
}
