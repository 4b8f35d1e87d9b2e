/* Stand-in for the host platform: the rows of a DataSet grouped by key fields, in order of first appearance. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GroupbyDataSet {
    private final RowMeta meta;
    private final Map<List<Object>, List<Row>> groups = new LinkedHashMap<>();

    GroupbyDataSet(DataSet source, String[] fields) {
        meta = source.getRowMeta();
        int[] idx = Arrays.stream(fields).mapToInt(meta::getFieldIndex).toArray();
        while (source.hasNext()) {
            Row row = source.next();
            List<Object> key = new ArrayList<>();
            for (int i : idx) {
                key.add(DataSet.key(row.get(i)));
            }
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
        }
    }

    /** Calls the function once per group; the emitted rows form the result, with the function's RowMeta. */
    public DataSet reduceGroup(ReduceGroupFunctionWithCollector function) {
        List<Object[]> out = new ArrayList<>();
        for (List<Row> group : groups.values()) {
            function.reduce(group.iterator(), out::add);
        }
        RowMeta result = function.getResultRowMeta();
        return new DataSet(result == null ? meta : result, out);
    }
}
