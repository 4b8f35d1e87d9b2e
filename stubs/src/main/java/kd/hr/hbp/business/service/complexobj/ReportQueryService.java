/* Stand-in for the host platform: a paged report query over one entity; plain for now (no rows). */
package kd.hr.hbp.business.service.complexobj;

import java.util.ArrayList;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import standin.DataSets;
import standin.Recorder;

public class ReportQueryService {

    private final HRComplexObjContext context;

    public ReportQueryService(HRComplexObjContext context) {
        this.context = context;
    }

    public long queryDataCount(int start, int limit) {
        Recorder.record("reportquery", "count", context.getEntityNumber());
        return 0L;
    }

    public DataSet queryDataSet(int start, int limit) {
        Recorder.record("reportquery", "query", context.getEntityNumber(), start, limit);
        String[] fields = context.getComplexObjFieldInfoList().stream().map(HRComplexObjFieldInfo::getAlias)
                .toArray(String[]::new);
        return DataSets.of(fields, new ArrayList<>());
    }
}
