/* Stand-in for the host platform: the history-version service; plain for now (records, answers with the data given). */
package kd.hr.hbp.business.application.impl.history;

import java.util.ArrayList;
import java.util.List;

import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.model.history.param.HisReviseParam;
import standin.Recorder;

public class HisModelAPIService {

    private static final HisModelAPIService INSTANCE = new HisModelAPIService();

    public static HisModelAPIService getInstance() {
        return INSTANCE;
    }

    public HisCreateVersionReturnData createDataVersions(HisCreateVersionParam param) {
        Recorder.record("history", "createDataVersions", param.getEntityNumber(), size(param.getDataList()));
        HisCreateVersionReturnData data = new HisCreateVersionReturnData();
        if (param.getDataList() != null) {
            data.setDataList(new ArrayList<>(param.getDataList()));
        }
        return data;
    }

    public void reviseVersions(HisReviseParam param) {
        Recorder.record("history", "reviseVersions", param.getEntityNumber(), size(param.getDataList()));
    }

    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
