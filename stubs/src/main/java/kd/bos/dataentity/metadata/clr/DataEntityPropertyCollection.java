/* Stand-in for the host platform: the properties of an open type; iteration works on a snapshot. */
package kd.bos.dataentity.metadata.clr;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Properties sit in a copy-on-write list and are found by name with a linear scan; get(name) gives
 * null when no name matches.
 */
public class DataEntityPropertyCollection extends AbstractList<IDataEntityProperty> {

    private final CopyOnWriteArrayList<IDataEntityProperty> list = new CopyOnWriteArrayList<>();

    @Override
    public IDataEntityProperty get(int index) {
        return list.get(index);
    }

    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty p : list) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean add(IDataEntityProperty property) {
        return list.add(property);
    }

    @Override
    public IDataEntityProperty set(int index, IDataEntityProperty property) {
        return list.set(index, property);
    }

    @Override
    public IDataEntityProperty remove(int index) {
        return list.remove(index);
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return list.iterator();
    }
}
