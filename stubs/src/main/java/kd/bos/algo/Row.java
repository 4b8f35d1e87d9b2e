/* Stand-in for the host platform: one DataSet row; typed getters by name or index coerce the value (standin.Values), null stays null. */
package kd.bos.algo;

import java.io.Serializable;
import java.util.Date;

import standin.Values;

/**
 * Keeps its own copy of the values and finds named fields through the RowMeta; typed getters give
 * null for a null value and otherwise convert with Values.
 */
public class Row implements Serializable {
    private static final long serialVersionUID = 1L;
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values.clone();
    }

    /** A copy of the values, in field order. */
    public Object[] toArray() {
        return values.clone();
    }

    public Object get(int index) {
        return values[index];
    }

    public Object get(String field) {
        return values[meta.getFieldIndex(field)];
    }

    public String getString(String field) {
        return Values.str(get(field));
    }

    public Long getLong(String field) {
        return toLong(get(field));
    }

    public Integer getInteger(String field) {
        Long v = toLong(get(field));
        return v == null ? null : v.intValue();
    }

    public Boolean getBoolean(String field) {
        return toBool(get(field));
    }

    public Date getDate(int index) {
        return Values.toDate(get(index));
    }

    public Date getDate(String field) {
        return Values.toDate(get(field));
    }

    private static Long toLong(Object v) {
        return v == null ? null : Values.toLong(v);
    }

    private static Boolean toBool(Object v) {
        return v == null ? null : Values.toBoolean(v);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        String[] names = meta.getFieldNames();
        for (int i = 0; i < names.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(names[i]).append('=').append(values[i]);
        }
        return sb.append('}').toString();
    }
}
