/* Stand-in for the host platform: the event after an imported value was matched to base data, plain data. */
package kd.hr.impt.common.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterF7MatchedEventArgs {

    private final String fieldId;
    private List<DynamicObject> baseDataDys;

    public AfterF7MatchedEventArgs(String fieldId, List<DynamicObject> baseDataDys) {
        this.fieldId = fieldId;
        this.baseDataDys = baseDataDys;
    }

    public String getFieldId() {
        return fieldId;
    }

    public List<DynamicObject> getBaseDataDys() {
        return baseDataDys;
    }

    public void setBaseDataDys(List<DynamicObject> baseDataDys) {
        this.baseDataDys = baseDataDys;
    }
}
