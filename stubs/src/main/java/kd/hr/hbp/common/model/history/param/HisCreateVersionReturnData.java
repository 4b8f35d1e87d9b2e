/* Stand-in for the host platform: the versions created, or the failure messages by record id. */
package kd.hr.hbp.common.model.history.param;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HisCreateVersionReturnData {

    private List<DynamicObject> dataList = new ArrayList<>();
    private Map<Long, List<String>> failMsg = new LinkedHashMap<>();

    public List<DynamicObject> getDataList() {
        return dataList;
    }

    public void setDataList(List<DynamicObject> dataList) {
        this.dataList = dataList;
    }

    public Map<Long, List<String>> getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(Map<Long, List<String>> failMsg) {
        this.failMsg = failMsg;
    }

    public boolean hasError() {
        return failMsg != null && !failMsg.isEmpty();
    }
}
