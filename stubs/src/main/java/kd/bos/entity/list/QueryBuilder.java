/* Stand-in for the host platform: the query of a list page (filters and paging), plain data. */
package kd.bos.entity.list;

import kd.bos.orm.query.QFilter;

public class QueryBuilder {

    private QFilter[] filters = new QFilter[0];
    private int start;
    private int limit;

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
