/*
 * Stand-in for the host platform: a left join being built, leftJoin(right).on(l, r).select(lf, rf).finish().
 * Every left row is kept; it pairs with each right row whose keys match (numbers by value), or with nulls.
 * Select entries may carry an alias ("f as a" or "f a"); without select, all columns of both sides.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * on collects key pairs and select collects column lists, and finish builds the rows. It indexes
 * the right rows by key, reading both sets to their end, then pairs each left row with every match
 * or with one all-null right half.
 */
public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final List<String[]> keys = new ArrayList<>();
    private String[] leftFields;
    private String[] rightFields;

    JoinDataSet(DataSet left, DataSet right) {
        this.left = left;
        this.right = right;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[] {leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] leftFields, String[] rightFields) {
        this.leftFields = leftFields;
        this.rightFields = rightFields;
        return this;
    }

    public DataSet finish() {
        RowMeta lm = left.getRowMeta();
        RowMeta rm = right.getRowMeta();
        String[] ls = leftFields == null ? lm.getFieldNames() : leftFields;
        String[] rs = rightFields == null ? rm.getFieldNames() : rightFields;
        List<String> names = new ArrayList<>();
        int[] li = columns(lm, ls, names);
        int[] ri = columns(rm, rs, names);
        Map<List<Object>, List<Row>> byKey = new LinkedHashMap<>();
        for (Row r : right) {
            byKey.computeIfAbsent(key(r, 1), k -> new ArrayList<>()).add(r);
        }
        List<Object[]> out = new ArrayList<>();
        for (Row l : left) {
            List<Row> matches = byKey.getOrDefault(key(l, 0), List.of());
            for (Row r : matches.isEmpty() ? java.util.Collections.<Row>singletonList(null) : matches) {
                Object[] v = new Object[li.length + ri.length];
                for (int i = 0; i < li.length; i++) {
                    v[i] = l.get(li[i]);
                }
                for (int i = 0; i < ri.length; i++) {
                    v[li.length + i] = r == null ? null : r.get(ri[i]);
                }
                out.add(v);
            }
        }
        return new DataSet(new RowMeta(names.toArray(new String[0])), out);
    }

    private List<Object> key(Row row, int side) {
        List<Object> k = new ArrayList<>();
        for (String[] pair : keys) {
            k.add(DataSet.key(row.get(pair[side])));
        }
        return k;
    }

    private static int[] columns(RowMeta meta, String[] fields, List<String> names) {
        int[] idx = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String[] parts = fields[i].trim().split("\\s+(?i:as\\s+)?");
            idx[i] = meta.getFieldIndex(parts[0]);
            names.add(parts.length > 1 ? parts[parts.length - 1] : parts[0]);
        }
        return idx;
    }
}
