/* Stand-in for the host platform: one DataSet row; typed getters by name or index coerce the value (standin.Values), null stays null. */
package kd.bos.algo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import standin.Values;

public class Row implements Serializable {
    private static final long serialVersionUID = 1L;
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values.clone();
    }

    public RowMeta getRowMeta() {
        return meta;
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

    public String getString(int index) {
        return toStr(get(index));
    }

    public String getString(String field) {
        return toStr(get(field));
    }

    public Long getLong(int index) {
        return toLong(get(index));
    }

    public Long getLong(String field) {
        return toLong(get(field));
    }

    public Integer getInteger(int index) {
        Long v = toLong(get(index));
        return v == null ? null : v.intValue();
    }

    public Integer getInteger(String field) {
        Long v = toLong(get(field));
        return v == null ? null : v.intValue();
    }

    public Boolean getBoolean(int index) {
        return toBool(get(index));
    }

    public Boolean getBoolean(String field) {
        return toBool(get(field));
    }

    public Date getDate(int index) {
        return toDate(get(index));
    }

    public Date getDate(String field) {
        return toDate(get(field));
    }

    public BigDecimal getBigDecimal(int index) {
        return toDecimal(get(index));
    }

    public BigDecimal getBigDecimal(String field) {
        return toDecimal(get(field));
    }

    private static String toStr(Object v) {
        return Values.str(v);
    }

    private static Long toLong(Object v) {
        return v == null ? null : Values.toLong(v);
    }

    private static Boolean toBool(Object v) {
        return v == null ? null : Values.toBoolean(v);
    }

    private static BigDecimal toDecimal(Object v) {
        return Values.toBigDecimal(v);
    }

    private static Date toDate(Object v) {
        return Values.toDate(v);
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
