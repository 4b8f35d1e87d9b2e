/* Stand-in for the host platform: the filters a list page is opened with, plain data. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {

    private final List<QFilter> qFilters = new ArrayList<>();
    private QFilter filter;

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setFilter(QFilter filter) {
        this.filter = filter;
    }

    @Override
    public String toString() {
        List<String> all = new ArrayList<>();
        qFilters.forEach(f -> all.add(String.valueOf(f)));
        if (filter != null) {
            all.add(String.valueOf(filter));
        }
        return all.toString();
    }
}
