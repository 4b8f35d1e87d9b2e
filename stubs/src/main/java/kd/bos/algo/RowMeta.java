/* Stand-in for the host platform: the ordered columns of a DataSet; names are looked up exactly, then ignoring case. */
package kd.bos.algo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Keeps a copy of the fields; indexOf tries an exact match before a case-insensitive one, and
 * getFieldIndex throws where indexOf gives -1.
 */
public class RowMeta implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Field[] fields;

    public RowMeta(Field[] fields) {
        this.fields = fields.clone();
    }

    public RowMeta(String... names) {
        this(Arrays.stream(names).map(Field::new).toArray(Field[]::new));
    }

    public Field[] getFields() {
        return fields.clone();
    }

    public int getFieldCount() {
        return fields.length;
    }

    public String[] getFieldNames() {
        return Arrays.stream(fields).map(Field::getName).toArray(String[]::new);
    }

    /** Index of the column, -1 when there is none. */
    public int indexOf(String name) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(name)) {
                return i;
            }
        }
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public int getFieldIndex(String name) {
        int i = indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("DataSet has no field '" + name + "', fields: " + Arrays.toString(getFieldNames()));
        }
        return i;
    }

    @Override
    public String toString() {
        return Arrays.toString(getFieldNames());
    }
}
