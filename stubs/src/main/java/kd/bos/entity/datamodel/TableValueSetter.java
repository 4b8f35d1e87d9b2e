/* Stand-in for the host platform: columns and rows to be written into an entry; nothing here reads them back. */
package kd.bos.entity.datamodel;

public class TableValueSetter {

    public TableValueSetter(String... fields) {
    }

    public TableValueSetter addField(String field) {
        return this;
    }

    public TableValueSetter addRow(Object... values) {
        return this;
    }
}
