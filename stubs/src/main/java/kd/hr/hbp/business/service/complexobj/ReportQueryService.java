/* Stand-in for the host platform: a paged report query over one entity, answered from the store. */
package kd.hr.hbp.business.service.complexobj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import standin.DataSets;
import standin.Recorder;
import standin.Store;

/**
 * Builds a select of field and alias pairs and an order-by from the context, then queries Store.
 * The count is only the size of the page that start and limit ask for.
 */
public class ReportQueryService {

    private final HRComplexObjContext context;

    public ReportQueryService(HRComplexObjContext context) {
        this.context = context;
    }

    public long queryDataCount(int start, int limit) {
        Recorder.record("reportquery", "count", context.getEntityNumber());
        return rows(start, limit).size();
    }

    public DataSet queryDataSet(int start, int limit) {
        Recorder.record("reportquery", "query", context.getEntityNumber(), start, limit);
        List<String> aliases = context.getComplexObjFieldInfoList().stream().map(HRComplexObjFieldInfo::getAlias)
                .collect(Collectors.toList());
        List<Map<String, Object>> rows = new ArrayList<>();
        rows(start, limit).forEach(row -> rows.add(row.values()));
        return DataSets.fromMaps(aliases, rows);
    }

    private List<DynamicObject> rows(int start, int limit) {
        String select = context.getComplexObjFieldInfoList().stream().map(f -> f.getField() + " " + f.getAlias())
                .collect(Collectors.joining(","));
        String orderBy = context.getSortFieldInfoList().stream().map(s -> s.getField() + " " + s.getSortOrd())
                .collect(Collectors.joining(","));
        return Store.query(context.getEntityNumber(), select, context.getQfilterList().toArray(new QFilter[0]),
                orderBy, start, limit);
    }
}
