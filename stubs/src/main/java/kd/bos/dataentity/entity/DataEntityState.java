/* Stand-in for the host platform: change tracking of one DynamicObject (the names of the changed properties). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {

    private final DynamicObject owner;
    private final Set<String> changed = new LinkedHashSet<>();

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

    /** Nothing here reads these flags: the store decides inserts by id. */
    public void setFromDatabase(boolean fromDatabase) {
    }

    public void setPushChanged(boolean pushChanged) {
    }
}
