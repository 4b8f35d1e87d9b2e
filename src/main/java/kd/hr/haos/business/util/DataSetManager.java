/*
 * Collects DataSet instances created during a piece of work so that closeAll can close them all at
 * once. Each data set must be registered before closeAll is called.
 */
package kd.hr.haos.business.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.trace.util.TraceIdUtil;

public class DataSetManager {

    /**
     * Created lazily on the first register, so it stays null until then.
     */
    List<DataSet> dataSetList;

    public void register(DataSet dataSet) {
        if(dataSetList == null) {
            dataSetList = new ArrayList<>();
        }
        dataSetList.add(dataSet);
    }

    public void closeAll() {
        // 未注册过任何数据集时无需关闭
        if (dataSetList == null) {
            return;
        }
        KDBizException[] failure = new KDBizException[1];
        dataSetList.forEach(dataSet -> {
            if(dataSet != null) {
                try {
                    // Null entries are skipped. A close failure becomes a KDBizException whose
                    // message holds the current trace id.
                    dataSet.close();
                } catch (Exception ex) {
                    String message = String.format(ResManager.loadKDString(
                            "当前系统出现异常；异常traceId：%1$s。", "DataSetManager_0",
                            "hrmp-haos-formplugin", new Object[0]),
                            TraceIdUtil.getCurrentTraceIdString());
                    if (failure[0] == null) {
                        failure[0] = new KDBizException(new ErrorCode(DataSetManager.class.getName(), message));
                    }
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }
}
