/* Stand-in for the host platform: the changes of one property, plain data. */
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {

    private final ChangeData[] changeSet;

    public PropertyChangedArgs(ChangeData... changeSet) {
        this.changeSet = changeSet;
    }

    public ChangeData[] getChangeSet() {
        return changeSet;
    }
}
