/*
 * Stand-in for the host platform: the data model of a recording page. It holds one data entity
 * (an empty "form" object unless one is given); values set on it are applied and recorded.
 */
package standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;

public class RecordingDataModel implements IDataModel {

    private final DynamicObject dataEntity;

    public RecordingDataModel() {
        this(new DynamicObject(new DynamicObjectType("form")));
    }

    public RecordingDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    public void setValue(String key, Object value) {
        Recorder.record("ui", "setValue", key, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        dataEntity.set(key, value);
    }

    /** A value of an entry row: recorded only, since which entry holds the key is not known here. */
    public void setValue(String key, Object value, int rowIndex) {
        Recorder.record("ui", "setValue", key, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value, rowIndex);
    }
}
