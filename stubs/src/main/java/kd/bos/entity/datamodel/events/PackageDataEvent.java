/* Stand-in for the host platform: a list cell being rendered: its column (the source) and row; the formatted value is recorded. */
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Recorder;

public class PackageDataEvent extends EventObject {

    private final DynamicObject rowData;

    public PackageDataEvent(Object column, DynamicObject rowData) {
        super(column);
        this.rowData = rowData;
    }

    public DynamicObject getRowData() {
        return rowData;
    }

    public void setFormatValue(Object formatValue) {
        Recorder.record("ui", "setFormatValue", String.valueOf(getSource()), formatValue);
    }
}
