/*
 * Stand-in for the host platform: an open entity type. It starts with the fields the project's metadata
 * declares (kd.bos.entity.EntityMetadataCache); other properties are added as values are set or read,
 * the kind of such a property (reference, entry, multi-basedata, multi-language) following its values.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;

/**
 * Properties keep insertion order and are replaced in place when a name repeats; entry row types
 * are cached per key, taken from a declared EntryProp or else made as child types. ensureProperty
 * keeps a declared property unless the value refines it, choosing BasedataProp, MulBasedataProp,
 * EntryProp, MuliLangTextProp, IntegerProp or a plain DynamicProperty from the value's kind.
 */
public class DynamicObjectType implements IDataEntityType {

    private final String name;
    private DynamicObjectType parent;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
    private final Map<String, DynamicObjectType> entryTypes = new ConcurrentHashMap<>();

    public DynamicObjectType() {
        this(null);
    }

    public DynamicObjectType(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public DynamicObjectType getParent() {
        return parent;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicProperty getProperty(String propertyName) {
        return (DynamicProperty) properties.get(propertyName);
    }

    /** A new object carrying the declared defaults of the type's fields. */
    public Object createInstance() {
        DynamicObject object = new DynamicObject(this);
        for (IDataEntityProperty property : properties) {
            if (((DynamicProperty) property).getDefValue() != null) {
                object.values().put(property.getName(), ((DynamicProperty) property).getDefValue());
            }
        }
        return object;
    }

    public synchronized void addProperty(DynamicProperty property) {
        for (int i = 0; i < properties.size(); i++) {
            if (properties.get(i).getName().equals(property.getName())) {
                properties.set(i, property);
                return;
            }
        }
        properties.add(property);
    }

    /** The row type of the entry (or multi-basedata) collection held under key. */
    public DynamicObjectType getEntryType(String key) {
        return entryTypes.computeIfAbsent(key, k -> {
            DynamicProperty p = getProperty(k);
            if (p instanceof EntryProp && ((EntryProp) p).getDynamicCollectionItemPropertyType() != null) {
                return ((EntryProp) p).getDynamicCollectionItemPropertyType();
            }
            DynamicObjectType t = new DynamicObjectType(k);
            t.parent = this;
            return t;
        });
    }

    public Map<String, DynamicObjectType> getEntryTypes() {
        return entryTypes;
    }

    /** Makes sure the type holds propertyName, refining its kind from a value given to it. */
    public synchronized DynamicProperty ensureProperty(String propertyName, Object value) {
        DynamicProperty existing = getProperty(propertyName);
        // A known property is kept when the value is null or the property already has a specific
        // kind, except that an EntryProp is rebuilt as multi-basedata once a collection of
        // fbasedataid rows arrives; a plain DynamicProperty is re-typed below when the value's
        // kind calls for it.
        if (existing != null && (value == null || existing.getClass() != DynamicProperty.class
                && !(existing instanceof EntryProp && isMulBasedata(value)))) {
            if (existing instanceof BasedataProp && ((BasedataProp) existing).getBaseEntityId() == null
                    && value instanceof DynamicObject) {
                ((BasedataProp) existing).setBaseEntityId(entityOf((DynamicObject) value));
            }
            return existing;
        }
        DynamicProperty created;
        if (value instanceof DynamicObject) {
            BasedataProp p = new BasedataProp(propertyName);
            p.setBaseEntityId(entityOf((DynamicObject) value));
            created = p;
        } else if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection c = (DynamicObjectCollection) value;
            DynamicObjectType itemType = c.getDynamicObjectType() != null ? c.getDynamicObjectType() : getEntryType(propertyName);
            entryTypes.putIfAbsent(propertyName, itemType);
            if (isMulBasedata(value)) {
                MulBasedataProp p = new MulBasedataProp(propertyName, itemType);
                for (DynamicObject item : c) {
                    Object ref = item.getDataStorage().getLocalValue("fbasedataid");
                    if (ref instanceof DynamicObject && p.getBaseEntityId() == null) {
                        p.setBaseEntityId(entityOf((DynamicObject) ref));
                    }
                }
                created = p;
            } else {
                created = new EntryProp(propertyName, itemType);
            }
        } else if (value instanceof ILocaleString) {
            created = new MuliLangTextProp(propertyName);
        } else if (value instanceof Integer) {
            created = new IntegerProp(propertyName);
        } else if (existing != null) {
            return existing;
        } else {
            created = new DynamicProperty(propertyName);
        }
        addProperty(created);
        return created;
    }

    private static boolean isMulBasedata(Object value) {
        if (!(value instanceof DynamicObjectCollection)) {
            return false;
        }
        DynamicObjectCollection c = (DynamicObjectCollection) value;
        if (c.getDynamicObjectType() != null && c.getDynamicObjectType().getProperty("fbasedataid") != null) {
            return true;
        }
        return !c.isEmpty() && c.get(0).getDataStorage().getLocalValue("fbasedataid") != null;
    }

    private static String entityOf(DynamicObject value) {
        IDataEntityType t = value.getDataEntityType();
        return t instanceof MainEntityType ? t.getName() : null;
    }

    /** Names of all properties, in the order they were added. */
    public List<String> propertyNames() {
        List<String> names = new ArrayList<>();
        for (IDataEntityProperty p : properties) {
            names.add(p.getName());
        }
        return names;
    }

    @Override
    public String toString() {
        return name;
    }
}
