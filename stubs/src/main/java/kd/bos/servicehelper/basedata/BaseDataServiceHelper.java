/* Stand-in for the host platform: base-data sharing: every org may use all base data; preset use ranges are recorded. */
package kd.bos.servicehelper.basedata;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import standin.Recorder;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityName, Long orgId) {
        return QFilter.of("1 = 1");
    }

    public static QFilter getBaseDataFilter(String entityName, List<Long> orgIds, boolean includeSub) {
        return QFilter.of("1 = 1");
    }

    public static void presetCtrlOrgUseRangData(String dbKey, String entityName, String tableName,
                                                Map<Long, Long> dataOrgMap, boolean includeSub) {
        Recorder.record("basedata", "presetCtrlOrgUseRangData", dbKey, entityName, tableName, dataOrgMap, includeSub);
    }
}
