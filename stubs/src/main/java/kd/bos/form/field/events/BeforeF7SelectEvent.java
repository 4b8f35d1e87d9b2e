/* Stand-in for the host platform: the event before a selection list opens for a field: its row, the list's show parameter and the filters added. */
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class BeforeF7SelectEvent {

    private final int row;
    private final FormShowParameter formShowParameter = new ListShowParameter();
    private final List<QFilter> customQFilters = new ArrayList<>();

    public BeforeF7SelectEvent(int row) {
        this.row = row;
    }

    public int getRow() {
        return row;
    }

    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    public List<QFilter> getCustomQFilters() {
        return customQFilters;
    }
}
