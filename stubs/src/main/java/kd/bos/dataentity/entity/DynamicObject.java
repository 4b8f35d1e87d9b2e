/*
 * Stand-in for the host platform: an open, map-backed data entity. Unknown properties are added
 * when set or read; typed getters coerce; a reference field holds a DynamicObject or a bare id
 * ("ref.id", "ref_id" and getLong("ref") give the id either way); dotted paths follow references,
 * which are read from standin.Store when their entity is known.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import standin.Store;
import standin.Values;

/**
 * Stores values in an insertion-ordered map keyed by property name and registers each name on its
 * type when it is set or read. A reference made by reference fills its missing values from Store
 * on the first read of an absent name. put marks a name changed only when it is new or its value
 * differs; putLoaded never marks it.
 */
public class DynamicObject extends DataEntityBase implements JSONAware {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState(this);
    private Object parent;
    /** Entity whose stored row fills the values this reference does not hold yet (null: none). */
    private String lazyEntity;

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("") : type;
    }

    public DynamicObject(DynamicObjectType type, Object pk) {
        this(type);
        values.put("id", pk);
    }

    /** A reference to row id of entity (its other values are read from the store when asked). */
    public static DynamicObject reference(String entity, DynamicObjectType anonymousType, Object id) {
        DynamicObject ref = new DynamicObject(entity != null ? EntityMetadataCache.getDataEntityType(entity) : anonymousType);
        ref.values.put("id", id);
        ref.lazyEntity = entity;
        return ref;
    }

    // ---- stand-in internals ----

    /** The raw values, by property name (no resolution, no defaults). */
    public Map<String, Object> values() {
        return values;
    }

    public String getLazyEntity() {
        return lazyEntity;
    }

    public void setLazyEntity(String entity) {
        this.lazyEntity = entity;
    }

    /** Puts a value without marking it changed (loading, copying). */
    public void putLoaded(String name, Object value) {
        if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).getParent() == null) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        values.put(name, value);
        type.ensureProperty(name, value);
    }

    /** The entity a reference field points to, when known. */
    public String refTarget(String field) {
        DynamicProperty p = type.getProperty(field);
        if (p instanceof BasedataProp && ((BasedataProp) p).getBaseEntityId() != null) {
            return ((BasedataProp) p).getBaseEntityId();
        }
        if (p instanceof MulBasedataProp && ((MulBasedataProp) p).getBaseEntityId() != null) {
            return ((MulBasedataProp) p).getBaseEntityId();
        }
        return Store.refTarget(rootEntityName(), field);
    }

    private String rootEntityName() {
        DynamicObjectType t = type;
        while (t.getParent() != null) {
            t = t.getParent();
        }
        return t.getName();
    }

    private void resolveLazy() {
        if (lazyEntity == null) {
            return;
        }
        // lazyEntity is cleared before the lookup, so each reference reads the store at most once;
        // values it already holds win over the stored ones.
        String entity = lazyEntity;
        lazyEntity = null;
        DynamicObject row = Store.find(entity, values.get("id"));
        if (row != null) {
            for (Map.Entry<String, Object> e : row.values.entrySet()) {
                if (!values.containsKey(e.getKey())) {
                    putLoaded(e.getKey(), Store.copyValue(e.getValue(), this));
                }
            }
        }
    }

    private DynamicObject referenceFor(String field, Object id) {
        return reference(refTarget(field), type.getEntryType(field), Values.id(id));
    }

    // ---- host API ----

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return type;
    }

    @Override
    public DataEntityState getDataEntityState() {
        return state;
    }

    public DataStorage getDataStorage() {
        return new DataStorage(this);
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    @Override
    public Object getPkValue() {
        Object pk = values.get("id");
        return pk == null ? Long.valueOf(0L) : pk;
    }

    /** A reference "x" also has its id property "x_id", as get/set already treat it. */
    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperty(name) != null
                || name.endsWith("_id") && containsProperty(name.substring(0, name.length() - 3));
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            return getPath(name.substring(0, dot), name.substring(dot + 1));
        }
        resolveLazy();
        if (values.containsKey(name)) {
            return values.get(name);
        }
        // A name ending in _id whose base is a known property gives 0 when the base value is null,
        // else Values.id of that value.
        if (name.endsWith("_id") && name.length() > 3) {
            String base = name.substring(0, name.length() - 3);
            if (values.containsKey(base) || type.getProperty(base) != null) {
                Object ref = values.get(base);
                return ref == null ? Long.valueOf(0L) : Values.id(ref);
            }
        }
        if (!name.endsWith("_id")) {
            type.ensureProperty(name, null);
        }
        // An unset id reads as 0, any other unset name as null.
        return "id".equals(name) ? Long.valueOf(0L) : null;
    }

    private Object getPath(String head, String rest) {
        Object v = get(head);
        if (v == null || v instanceof DynamicObjectCollection) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).get(rest);
        }
        if ("id".equals(rest)) {
            return Values.id(v);
        }
        DynamicObject ref = getDynamicObject(head);
        return ref == null ? null : ref.get(rest);
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    public void set(String name, Object value) {
        boolean known = values.containsKey(name);
        // Setting x_id on a name not held puts null in x for an empty id, or a new reference to
        // that id; a reference x that already has the same id is left as it is.
        if (!known && name.endsWith("_id") && name.length() > 3) {
            String base = name.substring(0, name.length() - 3);
            Object current = values.get(base);
            if (Values.isEmptyId(value)) {
                put(base, null);
            } else if (!(current instanceof DynamicObject && Objects.equals(Values.id(current), Values.id(value)))) {
                put(base, referenceFor(base, value));
            }
            return;
        }
        int dot = name.indexOf('.');
        if (!known && dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object v = get(head);
            if (v == null && "id".equals(rest)) {
                set(head + "_id", value);
                return;
            }
            if (v != null && !(v instanceof DynamicObjectCollection)) {
                DynamicObject ref = getDynamicObject(head);
                if (ref != null) {
                    ref.set(rest, value);
                    return;
                }
            }
        }
        put(name, value);
    }

    private void put(String name, Object value) {
        if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).getParent() == null) {
            ((DynamicObjectCollection) value).setParent(this);
        }
        boolean had = values.containsKey(name);
        Object old = values.put(name, value);
        type.ensureProperty(name, value);
        if (!had || !Objects.equals(old, value)) {
            state.markChanged(name);
        }
    }

    public String getString(String name) {
        Object v = get(name);
        return v instanceof String ? (String) v : Values.str(v);
    }

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        Object v = get(name);
        return v instanceof Number ? ((Number) v).intValue() : (int) Values.toLong(v);
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        if (name.indexOf('.') > 0 && !values.containsKey(name)) {
            Object v = get(name);
            return v instanceof DynamicObject ? (DynamicObject) v : null;
        }
        Object v = get(name);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (v instanceof DynamicObjectCollection || Values.isEmptyId(v)) {
            return null;
        }
        // A bare id held under the name is swapped for a reference in place, and the name is not
        // marked changed.
        DynamicObject ref = referenceFor(name, v);
        values.put(name, ref);
        type.ensureProperty(name, ref);
        return ref;
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return getDynamicObject(property.getName());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection c = new DynamicObjectCollection(type.getEntryType(name), this);
        // A dotted name that is not a key gets a fresh collection that is not stored.
        if (name.indexOf('.') < 0 || values.containsKey(name)) {
            values.put(name, c);
            type.ensureProperty(name, c);
        }
        return c;
    }

    public ILocaleString getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        OrmLocaleValue text = new OrmLocaleValue();
        if (v != null) {
            text.setLocaleValue(Values.str(v));
        }
        if (name.indexOf('.') < 0 || values.containsKey(name)) {
            values.put(name, text);
            type.ensureProperty(name, text);
        }
        return text;
    }

    /** JSON of the plain values (see standin.Store.toPlain), so fastjson never walks the object graph. */
    @Override
    public String toJSONString() {
        return JSON.toJSONString(Store.toPlain(this));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(String.valueOf(type.getName())).append('{');
        values.forEach((k, v) -> {
            if (sb.charAt(sb.length() - 1) != '{') {
                sb.append(", ");
            }
            sb.append(k).append('=');
            if (v instanceof DynamicObject) {
                sb.append("ref(").append(((DynamicObject) v).getPkValue()).append(')');
            } else if (v instanceof DynamicObjectCollection) {
                sb.append('[').append(((DynamicObjectCollection) v).size()).append(" rows]");
            } else {
                sb.append(Values.str(v));
            }
        });
        return sb.append('}').toString();
    }
}
