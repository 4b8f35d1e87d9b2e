/*
 * Processes each given table in turn. For each one it reads the system-preset rows (FISSYSPRESET =
 * '1') from the "hr" database and maps each row id to its creating org. It then hands that map to
 * BaseDataServiceHelper.presetCtrlOrgUseRangData to set org-controlled use ranges. A table with no
 * preset rows is skipped without calling the service.
 */
package kd.hr.haos.business.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;

/**
 * @Description 组织受控基础资料数据升级帮助类
 */
public class CtrlBaseDataUpgradeHelper {

    private final static String DBKEY = "hr";

    public static void upgrade(List<String> tableNameList) {
        for (String tableName : tableNameList) {
            updateCtrlBaseData(tableName);
        }
    }

    private static void updateCtrlBaseData(String tableName) {
        String sql = "SELECT FID,FCREATEORGID FROM " + tableName + " WHERE FISSYSPRESET = '1'";
        Map<Long, Long> dataOrgMap = new HashMap<>();
        // Rows are copied into a map inside try-with-resources, so the DataSet is closed before
        // the service call. The query name includes the table name.
        try (DataSet dataSet = HRDBUtil.queryDataSet("updateCtrlBaseData." + tableName,
                DBRoute.of(DBKEY), sql, null)) {
            for (Row next : dataSet) {
                dataOrgMap.put(next.getLong("FID"), next.getLong("FCREATEORGID"));
            }
        }
        if (!dataOrgMap.isEmpty()) {
            // 实体标识为去掉表名前缀 "t_" 后的部分
            String entity = tableName.substring(2);
            BaseDataServiceHelper.presetCtrlOrgUseRangData(DBKEY, entity, tableName, dataOrgMap, false);
        }
    }
}
