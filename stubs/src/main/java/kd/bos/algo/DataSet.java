/*
 * Stand-in for the host platform: an in-memory, read-once row set. hasNext/next and for-each share
 * one cursor; the derived sets (addField, union, join, groupBy, orderBy, limit) are computed at once
 * from the rows not yet read, which they consume.
 */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import standin.Values;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final RowMeta meta;
    private List<Row> rows;
    private int cursor;

    public DataSet(RowMeta meta, List<Object[]> data) {
        this.meta = meta;
        this.rows = new ArrayList<>(data.size());
        for (Object[] values : data) {
            rows.add(new Row(meta, values));
        }
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException("DataSet has no more rows");
        }
        return rows.get(cursor++);
    }

    @Override
    public Iterator<Row> iterator() {
        return new Iterator<>() {
            public boolean hasNext() {
                return DataSet.this.hasNext();
            }

            public Row next() {
                return DataSet.this.next();
            }
        };
    }

    /** Closing twice is harmless; a closed set has no more rows. */
    @Override
    public void close() {
        rows = List.of();
        cursor = 0;
    }

    /** The unread rows' values; reading them marks them read. */
    public List<Object[]> drain() {
        List<Object[]> out = new ArrayList<>();
        while (hasNext()) {
            out.add(next().toArray());
        }
        return out;
    }

    /** Appends a column: an existing field's value, a number, a quoted text, true/false or null. */
    public DataSet addField(String expression, String alias) {
        String e = expression.trim();
        int src = meta.indexOf(e);
        Object constant = src >= 0 ? null : literal(e);
        String[] names = Arrays.copyOf(meta.getFieldNames(), meta.getFieldCount() + 1);
        names[names.length - 1] = alias;
        List<Object[]> out = new ArrayList<>();
        for (Object[] values : drain()) {
            Object[] v = Arrays.copyOf(values, values.length + 1);
            v[values.length] = src >= 0 ? values[src] : constant;
            out.add(v);
        }
        return new DataSet(new RowMeta(names), out);
    }

    private static Object literal(String e) {
        if ((e.startsWith("'") && e.endsWith("'") || e.startsWith("\"") && e.endsWith("\"")) && e.length() > 1) {
            return e.substring(1, e.length() - 1);
        }
        if ("null".equalsIgnoreCase(e)) {
            return null;
        }
        if ("true".equalsIgnoreCase(e) || "false".equalsIgnoreCase(e)) {
            return Boolean.valueOf(e);
        }
        try {
            BigDecimal d = new BigDecimal(e);
            if (d.scale() > 0) {
                return d;
            }
            long l = d.longValueExact();
            return l == (int) l ? (Object) (int) l : (Object) l;
        } catch (NumberFormatException | ArithmeticException ex) {
            throw new IllegalArgumentException("addField: '" + e + "' is neither a field nor a literal");
        }
    }

    /** Rows of this set followed by the rows of the other, matched by column position; this set's columns. */
    public DataSet union(DataSet other) {
        List<Object[]> out = drain();
        for (Object[] values : other.drain()) {
            out.add(Arrays.copyOf(values, meta.getFieldCount()));
        }
        return new DataSet(meta, out);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    /** Each entry is "field", "field asc" or "field desc"; nulls sort first when ascending. */
    public DataSet orderBy(String[] fields) {
        Comparator<Object[]> cmp = (a, b) -> 0;
        for (String f : fields) {
            String[] parts = f.trim().split("\\s+");
            int i = meta.getFieldIndex(parts[0]);
            boolean desc = parts.length > 1 && "desc".equalsIgnoreCase(parts[1]);
            Comparator<Object[]> c = (a, b) -> Values.order(a[i], b[i]);
            cmp = cmp.thenComparing(desc ? c.reversed() : c);
        }
        List<Object[]> out = drain();
        out.sort(cmp);
        return new DataSet(meta, out);
    }

    /** At most length rows, starting at row start. */
    public DataSet limit(int start, int length) {
        List<Object[]> all = drain();
        int from = Math.min(Math.max(start, 0), all.size());
        return new DataSet(meta, new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(length, 0)))));
    }

    /** A value usable as a map key: numbers of any type compare equal by value. */
    static Object key(Object v) {
        v = Values.plain(v);
        if (v instanceof Number) {
            return new BigDecimal(v.toString()).stripTrailingZeros();
        }
        return v instanceof java.util.Date ? ((java.util.Date) v).getTime() : v;
    }

    @Override
    public String toString() {
        return "DataSet" + meta + " " + rows.subList(cursor, rows.size());
    }
}
