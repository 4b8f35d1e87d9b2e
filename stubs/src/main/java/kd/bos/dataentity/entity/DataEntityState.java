/* Stand-in for the host platform: change tracking of one DynamicObject. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {

    private final DynamicObject owner;
    private final Set<String> changed = new LinkedHashSet<>();
    private boolean fromDatabase;
    private boolean pushChanged;

    DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    void markChanged(String name) {
        changed.add(name);
    }

    void clearChanged() {
        changed.clear();
    }

    public Set<String> getChangedNames() {
        return changed;
    }

    public List<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> result = new ArrayList<>();
        for (String name : changed) {
            IDataEntityProperty p = owner.getDynamicObjectType().getProperty(name);
            if (p != null) {
                result.add(p);
            }
        }
        return result;
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }

    public boolean isPushChanged() {
        return pushChanged;
    }

    public void setPushChanged(boolean pushChanged) {
        this.pushChanged = pushChanged;
    }
}
