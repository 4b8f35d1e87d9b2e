/*
 * Stand-in for the host platform: the one in-memory database. Entity name -> rows by id. Rows are
 * stored as copies; references inside stored rows are kept as id stubs and read back lazily, so a
 * reader always sees the current row of the referenced entity. Writes inside a transaction
 * (kd.bos.db.tx.TX) are journalled so that a rollback undoes them.
 */
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

/**
 * Keeps every entity's rows in static in-memory maps for the whole JVM rather than in a database,
 * so nothing outlives the process and clear() wipes every table. Entities listed in entities.json
 * share the map of their owner, keyed by id. The public readers hand out copies made by readCopy,
 * but find returns the stored row itself, so changing that row changes the store directly.
 */
public final class Store {

    private static final Map<String, LinkedHashMap<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> REFS = new ConcurrentHashMap<>();
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}([ T]\\d{2}:\\d{2}(:\\d{2}(\\.\\d{3})?)?)?");
    private static final Pattern LANG = Pattern.compile("[a-z]{2}_[A-Z]{2}|GLang");
    /** Entities kept in the table of another entity: standin/entities.json {"entity": "owner entity"}. */
    private static final Map<String, Object> SAME_TABLE = Settings.file("entities");
    private static final ThreadLocal<Deque<Tx>> TXS = ThreadLocal.withInitial(ArrayDeque::new);

    static {
        declareRefsFromResource();
        // The runner's arguments: a DynamicObject inside a bean or list argument is {"$entity": name, ...}.
        com.alibaba.fastjson2.JSON.register(DynamicObject.class, (com.alibaba.fastjson2.reader.ObjectReader<DynamicObject>)
                (reader, fieldType, fieldName, features) -> reader.nextIfNull() ? null : fromJson(reader.readObject()));
    }

    /** A DynamicObject given as {"$entity": name, ...} (the same rules as load; not stored). */
    public static DynamicObject fromJson(Map<String, Object> map) {
        Map<String, Object> values = new LinkedHashMap<>(map);
        Object entity = values.remove("$entity");
        if (entity == null) {
            throw new IllegalArgumentException("a DynamicObject argument needs \"$entity\": " + map);
        }
        return fromMap((String) entity, values);
    }

    private Store() {
    }

    // ---- runner API ----

    /** Forgets all rows and declared references. */
    public static synchronized void clear() {
        TABLES.clear();
        REFS.clear();
        declareRefsFromResource();
    }

    /** Reference targets of the project's metadata, if present: standin/refs.json {"entity": {"field": "target"}}. */
    private static void declareRefsFromResource() {
        Settings.file("refs").forEach((entity, fields) -> ((Map<?, ?>) fields).forEach((field, target) -> declareRef(entity, (String) field, (String) target)));
    }

    /**
     * Loads JSON-ish rows: {"id":5} (optionally with "$entity" and more values) under a key is a
     * reference, a list of objects an entry collection, a list of plain ids a multi-basedata field,
     * an object keyed by language codes a multi-language text, "yyyy-MM-dd[ HH:mm:ss]" a date.
     */
    public static synchronized void load(String entity, List<? extends Map<String, Object>> rows) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> loaded = new ArrayList<>();
        for (Map<String, Object> map : rows) {
            DynamicObject row = fromMap(type, entity, map);
            if (Values.isEmptyId(row.getPkValue())) {
                row.values().put("id", Ids.next());
            } else if (row.getPkValue() instanceof Number) {
                Ids.skipPast(((Number) row.getPkValue()).longValue());
            }
            table(entity).put(Values.id(row.getPkValue()), row);
            loaded.add(row);
        }
        for (DynamicObject row : loaded) {
            row.values().forEach((field, v) -> {
                if (v instanceof DynamicObject && ((DynamicObject) v).getLazyEntity() == null && refTarget(entity, field) != null) {
                    ((DynamicObject) v).setLazyEntity(refTarget(entity, field));
                }
            });
        }
    }

    /** A DynamicObject of entity built from a JSON-ish map (the same rules as load; not stored). */
    public static DynamicObject fromMap(String entity, Map<String, Object> map) {
        return fromMap(EntityMetadataCache.getDataEntityType(entity), entity, map);
    }

    /** Copies of the stored rows of entity, in the order they were first stored. */
    public static synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            result.add(readCopy(row));
        }
        return result;
    }

    /** The stored rows of entity as plain maps (for printing). */
    public static synchronized List<Map<String, Object>> dump(String entity) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            result.add(toPlain(row));
        }
        return result;
    }

    /** A plain map of the object: references as {"id": id}, entries as lists, texts as strings. */
    public static Map<String, Object> toPlain(DynamicObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        object.values().forEach((k, v) -> map.put(k, plainValue(v)));
        return map;
    }

    private static Object plainValue(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            if (ref.getLazyEntity() != null || ref.getDataEntityType() instanceof MainEntityType || ref.values().size() <= 1) {
                Map<String, Object> idOnly = new LinkedHashMap<>();
                idOnly.put("id", ref.getPkValue());
                return idOnly;
            }
            return toPlain(ref);
        }
        if (v instanceof DynamicObjectCollection) {
            List<Object> list = new ArrayList<>();
            for (DynamicObject item : (DynamicObjectCollection) v) {
                list.add(toPlain(item));
            }
            return list;
        }
        if (v instanceof ILocaleString) {
            ILocaleString text = (ILocaleString) v;
            return text.size() <= 1 || text.values().stream().distinct().count() == 1 ? text.getLocaleValue() : new LinkedHashMap<>(text);
        }
        if (v instanceof Date) {
            String s = Values.str(new Date(((Date) v).getTime()));
            return s.endsWith(" 00:00:00") ? s.substring(0, 10) : s;
        }
        return v;
    }

    /** Declares that entity.field refers to rows of target (also learnt from "$entity" in loaded data). */
    private static void declareRef(String entity, String field, String target) {
        if (entity != null && target != null) {
            REFS.computeIfAbsent(entity, e -> new ConcurrentHashMap<>()).put(field, target);
        }
    }

    public static String refTarget(String entity, String field) {
        Map<String, String> refs = entity == null ? null : REFS.get(entity);
        return refs == null ? null : refs.get(field);
    }

    // ---- data layer API ----

    /** The stored row (not a copy) or null. */
    public static synchronized DynamicObject find(String entity, Object id) {
        LinkedHashMap<Object, DynamicObject> table = TABLES.get(tableName(entity));
        return table == null || id == null ? null : table.get(Values.id(id));
    }

    public static synchronized boolean has(String entity, Object id) {
        return find(entity, id) != null;
    }

    /** Inserts or updates each object (ids assigned to rows and entry rows whose id is 0); returns the objects. */
    public static synchronized DynamicObject[] save(String entity, DynamicObject[] objects) {
        if (objects == null) {
            return new DynamicObject[0];
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        for (DynamicObject object : objects) {
            if (object == null) {
                continue;
            }
            assignIds(object);
            Object id = Values.id(object.getPkValue());
            DynamicObject stored = merge(table(entity).get(id), storeCopy(object, type, entity));
            journal(entity, id);
            table(entity).put(id, stored);
            clearChanges(object);
        }
        return objects;
    }

    public static synchronized int delete(String entity, Collection<?> ids) {
        int count = 0;
        for (Object id : ids) {
            Object key = Values.id(id);
            if (table(entity).containsKey(key)) {
                journal(entity, key);
                table(entity).remove(key);
                count++;
            }
        }
        return count;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : select(entity, filters)) {
            ids.add(row.getPkValue());
        }
        return delete(entity, ids);
    }

    /** Read copies of the rows matching all filters, ordered ("a desc, b") and limited (top <= 0: all). */
    public static synchronized DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int start, int top) {
        List<DynamicObject> rows = select(entity, filters);
        sort(rows, orderBy, false);
        return page(rows, start, top).toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entity, QFilter[] filters, String orderBy) {
        return load(entity, filters, orderBy, 0, -1);
    }

    /** Read copies of the rows with these ids, in the order of the ids. */
    public static synchronized DynamicObject[] loadByIds(String entity, Collection<?> ids) {
        List<DynamicObject> result = new ArrayList<>();
        for (Object id : ids) {
            DynamicObject row = find(entity, id);
            if (row != null) {
                result.add(readCopy(row));
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    /**
     * Flat rows holding exactly the selected keys: "a.b" kept as the key, "x as y" / "x y" aliased,
     * a reference as its id, a text as its current value. A selected entry field gives a row per entry row.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters,
                                                             String orderBy, int start, int top) {
        List<String[]> fields = parseSelect(selectFields);
        DynamicObjectType flatType = new DynamicObjectType(entity);
        for (String[] f : fields) {
            flatType.ensureProperty(f[1], null);
        }
        List<DynamicObject> flat = new ArrayList<>();
        for (DynamicObject row : select(entity, filters)) {
            for (DynamicObject view : expand(row, fields, filters)) {
                DynamicObject out = new DynamicObject(flatType);
                if (fields.isEmpty()) {
                    view.values().forEach((k, v) -> out.putLoaded(k, flatValue(v)));
                }
                for (String[] f : fields) {
                    out.putLoaded(f[1], flatValue(flatGet(view, f[0])));
                }
                if (orderBy != null && !orderBy.trim().isEmpty()) {
                    out.setParent(view);
                }
                flat.add(out);
            }
        }
        sort(flat, orderBy, true);
        DynamicObjectCollection result = new DynamicObjectCollection(flatType, null);
        for (DynamicObject out : page(flat, start, top)) {
            out.setParent(null);
            result.add(out);
        }
        return result;
    }

    public static int count(String entity, QFilter[] filters) {
        return select(entity, filters).size();
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return count(entity, filters) > 0;
    }

    /** Read copies of the rows that all filters accept, in stored order. */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            DynamicObject copy = readCopy(row);
            if (QFilter.testAll(filters, copy)) {
                result.add(copy);
            }
        }
        return result;
    }

    /** "other_entity.x" read from entity: the field of entity that refers to other_entity, then x. */
    public static synchronized String joinPath(String entity, String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return path;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot);
        if (head.equals(entity)) {
            return path.substring(dot + 1);
        }
        Map<String, String> refs = REFS.get(entity);
        if (refs != null) {
            for (Map.Entry<String, String> e : refs.entrySet()) {
                if (e.getValue().equals(head)) {
                    return e.getKey() + rest;
                }
            }
        }
        for (DynamicObject row : table(entity).values()) {
            for (Map.Entry<String, Object> e : row.values().entrySet()) {
                if (e.getValue() instanceof DynamicObject && head.equals(((DynamicObject) e.getValue()).getLazyEntity())) {
                    return e.getKey() + rest;
                }
            }
        }
        return path;
    }

    // ---- copies ----

    /** A copy to hand out: references become lazy stubs (their entity's row is read when asked), one to the row itself too. */
    public static DynamicObject readCopy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDynamicObjectType());
        for (Map.Entry<String, Object> e : row.values().entrySet()) {
            copy.values().put(e.getKey(), e.getValue() == row ? DynamicObject.reference(row.getDynamicObjectType().getName(), null, row.getPkValue())
                    : copyValue(e.getValue(), copy));
        }
        copy.setLazyEntity(row.getLazyEntity());
        return copy;
    }

    /** Copies one stored value for a reader (used when a reference is read lazily). */
    public static Object copyValue(Object v, DynamicObject parent) {
        if (v instanceof DynamicObject) {
            return readCopy((DynamicObject) v);
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection c = new DynamicObjectCollection(src.getDynamicObjectType(), parent);
            for (DynamicObject item : src) {
                c.add(readCopy(item));
            }
            return c;
        }
        return simpleCopy(v);
    }

    private static Object simpleCopy(Object v) {
        if (v instanceof ILocaleString) {
            OrmLocaleValue text = new OrmLocaleValue();
            text.putAll((ILocaleString) v);
            return text;
        }
        if (v instanceof Date && v.getClass() == Date.class) {
            return new Date(((Date) v).getTime());
        }
        return v;
    }

    private static DynamicObject storeCopy(DynamicObject src, DynamicObjectType type, String entity) {
        DynamicObject copy = new DynamicObject(type);
        for (Map.Entry<String, Object> e : src.values().entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (key.indexOf('.') > 0) {
                if (key.endsWith(".id") && key.indexOf('.') == key.length() - 3 && !src.values().containsKey(key.substring(0, key.length() - 3))) {
                    String field = key.substring(0, key.length() - 3);
                    copy.putLoaded(field, Values.isEmptyId(v) ? null : DynamicObject.reference(refTarget(entity, field), type.getEntryType(field), Values.id(v)));
                }
                continue;
            }
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectType itemType = type.getEntryType(key);
                DynamicObjectCollection c = new DynamicObjectCollection(itemType, copy);
                for (DynamicObject item : (DynamicObjectCollection) v) {
                    c.add(storeCopy(item, itemType, entity));
                }
                copy.putLoaded(key, c);
            } else if (v instanceof DynamicObject) {
                copy.putLoaded(key, storeRef((DynamicObject) v, entity, key, type));
            } else {
                copy.putLoaded(key, simpleCopy(v));
            }
        }
        return copy;
    }

    /** An update keeps the stored values the saved object does not hold (it may have been read with few fields). */
    private static DynamicObject merge(DynamicObject existing, DynamicObject saved) {
        if (existing == null) {
            return saved;
        }
        DynamicObject merged = new DynamicObject(saved.getDynamicObjectType());
        existing.values().forEach((k, v) -> merged.values().put(k, saved.values().containsKey(k) ? saved.values().get(k) : v));
        saved.values().forEach(merged.values()::putIfAbsent);
        return merged;
    }

    private static DynamicObject storeRef(DynamicObject ref, String entity, String field, DynamicObjectType ownerType) {
        String target = ref.getLazyEntity();
        if (target == null && ref.getDataEntityType() instanceof MainEntityType) {
            target = ref.getDataEntityType().getName();
        }
        if (target == null) {
            target = refTarget(entity, field);
        } else if (ownerType instanceof MainEntityType && refTarget(entity, field) == null) {
            declareRef(entity, field, target);
        }
        // A row with an id (stored, or being stored in this batch, itself included) is kept as a reference.
        Object id = Values.id(ref.getPkValue());
        if (target != null && !Values.isEmptyId(id)) {
            return DynamicObject.reference(target, null, id);
        }
        DynamicObjectType refType = target != null ? EntityMetadataCache.getDataEntityType(target) : ownerType.getEntryType(field);
        DynamicObject copy = storeCopy(ref, refType, target != null ? target : entity);
        copy.setLazyEntity(target);
        return copy;
    }

    private static void assignIds(DynamicObject object) {
        if (Values.isEmptyId(object.values().get("id"))) {
            object.values().put("id", Ids.next());
            object.getDynamicObjectType().ensureProperty("id", null);
        }
        for (Object v : object.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject item : (DynamicObjectCollection) v) {
                    String pk = item.values().containsKey("fbasedataid") ? "pkid" : "id";
                    if (Values.isEmptyId(item.values().get(pk))) {
                        item.values().put(pk, Ids.next());
                    }
                    if ("id".equals(pk)) {
                        assignIds(item);
                    }
                }
            }
        }
    }

    private static void clearChanges(DynamicObject object) {
        object.getDataEntityState().getChangedNames().clear();
    }

    // ---- JSON-ish maps ----

    @SuppressWarnings("unchecked")
    private static DynamicObject fromMap(DynamicObjectType type, String entity, Map<String, Object> map) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            if (!e.getKey().startsWith("$")) {
                row.putLoaded(e.getKey(), convert(type, entity, e.getKey(), e.getValue()));
            }
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(DynamicObjectType type, String entity, String key, Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            if (m.containsKey("id") || m.containsKey("$entity")) {
                String target = (String) m.get("$entity");
                if (target != null) {
                    declareRef(entity, key, target);
                } else {
                    target = refTarget(entity, key);
                }
                DynamicObjectType refType = target != null ? EntityMetadataCache.getDataEntityType(target) : type.getEntryType(key);
                DynamicObject ref = fromMap(refType, target != null ? target : entity, m);
                ref.values().put("id", Values.id(ref.values().get("id")));
                ref.setLazyEntity(target);
                return ref;
            }
            if (!m.isEmpty() && m.keySet().stream().allMatch(k -> LANG.matcher(k).matches())) {
                OrmLocaleValue text = new OrmLocaleValue();
                m.forEach((lang, s) -> text.put(lang, s == null ? null : s.toString()));
                return text;
            }
            return fromMap(type.getEntryType(key), entity, m);
        }
        if (v instanceof List) {
            DynamicObjectType itemType = type.getEntryType(key);
            DynamicObjectCollection c = new DynamicObjectCollection(itemType, null);
            for (Object item : (List<Object>) v) {
                if (item instanceof Map) {
                    c.add(fromMap(itemType, entity, (Map<String, Object>) item));
                } else {
                    DynamicObject row = new DynamicObject(itemType);
                    row.putLoaded("fbasedataid", DynamicObject.reference(refTarget(entity, key), itemType.getEntryType("fbasedataid"), Values.id(item)));
                    row.putLoaded("pkid", Ids.next());
                    c.add(row);
                }
            }
            return c;
        }
        if (v instanceof String && DATE.matcher((String) v).matches()) {
            return Values.toDate(((String) v).replace('T', ' '));
        }
        if (v instanceof Integer && (key.equals("id") || key.endsWith("id") && !key.endsWith("valid"))) {
            return ((Integer) v).longValue();
        }
        return v;
    }

    // ---- select helpers ----

    private static List<String[]> parseSelect(String selectFields) {
        List<String[]> fields = new ArrayList<>();
        if (selectFields == null || selectFields.trim().isEmpty() || "*".equals(selectFields.trim())) {
            return fields;
        }
        for (String part : selectFields.split(",")) {
            String f = part.trim();
            if (f.isEmpty()) {
                continue;
            }
            String[] tokens = f.split("\\s+");
            if (tokens.length >= 3 && "as".equalsIgnoreCase(tokens[tokens.length - 2])) {
                fields.add(new String[]{tokens[0], tokens[tokens.length - 1]});
            } else if (tokens.length == 2) {
                fields.add(new String[]{tokens[0], tokens[1]});
            } else {
                fields.add(new String[]{f, f});
            }
        }
        return fields;
    }

    /** One view per entry row when an entry field is selected; otherwise the row itself. */
    private static List<DynamicObject> expand(DynamicObject row, List<String[]> fields, QFilter[] filters) {
        String entry = null;
        for (String[] f : fields) {
            int dot = f[0].indexOf('.');
            if (dot > 0 && !row.values().containsKey(f[0]) && row.get(f[0].substring(0, dot)) instanceof DynamicObjectCollection) {
                entry = f[0].substring(0, dot);
                break;
            }
        }
        List<DynamicObject> views = new ArrayList<>();
        if (entry == null) {
            views.add(row);
            return views;
        }
        for (DynamicObject item : row.getDynamicObjectCollection(entry)) {
            DynamicObject view = new DynamicObject(row.getDynamicObjectType());
            view.values().putAll(row.values());
            DynamicObjectCollection one = new DynamicObjectCollection(row.getDynamicObjectCollection(entry).getDynamicObjectType(), view);
            one.add(item);
            view.values().put(entry, one);
            if (QFilter.testAll(filters, view)) {
                views.add(view);
            }
        }
        return views;
    }

    private static Object flatGet(DynamicObject view, String path) {
        if (view.values().containsKey(path) || path.indexOf('.') < 0) {
            return view.get(path);
        }
        List<Object> found = new ArrayList<>();
        QFilter.collect(view, path, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private static Object flatValue(Object v) {
        if (v instanceof DynamicObject) {
            return Values.id(((DynamicObject) v).getPkValue());
        }
        if (v instanceof ILocaleString) {
            String s = ((ILocaleString) v).getLocaleValue();
            return s == null ? "" : s;
        }
        return simpleCopy(v);
    }

    private static void sort(List<DynamicObject> rows, String orderBy, boolean flat) {
        Comparator<DynamicObject> c = comparator(orderBy, flat);
        if (c != null) {
            rows.sort(c);
        }
    }

    /** Comparator for "a desc, b asc"; nulls first ascending. Flat rows sort by their own keys, else their source row. */
    private static Comparator<DynamicObject> comparator(String orderBy, boolean flat) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return null;
        }
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] tokens = part.trim().split("\\s+");
            if (tokens[0].isEmpty()) {
                continue;
            }
            String field = tokens[0];
            boolean desc = tokens.length > 1 && "desc".equalsIgnoreCase(tokens[1]);
            Comparator<DynamicObject> one = (a, b) -> Values.order(sortValue(a, field, flat), sortValue(b, field, flat));
            one = desc ? one.reversed() : one;
            result = result == null ? one : result.thenComparing(one);
        }
        return result;
    }

    private static Object sortValue(DynamicObject row, String field, boolean flat) {
        if (flat && !row.values().containsKey(field) && row.getParent() instanceof DynamicObject) {
            return Values.plain(((DynamicObject) row.getParent()).get(field));
        }
        return Values.plain(row.get(field));
    }

    private static <T> List<T> page(List<T> rows, int start, int top) {
        int from = Math.min(Math.max(start, 0), rows.size());
        int to = top > 0 ? Math.min(rows.size(), from + top) : rows.size();
        return new ArrayList<>(rows.subList(from, to));
    }

    private static LinkedHashMap<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(tableName(entity), e -> new LinkedHashMap<>());
    }

    private static String tableName(String entity) {
        return (String) SAME_TABLE.getOrDefault(entity, entity);
    }

    // ---- transactions ----

    /** One transaction: the rows it replaced or removed, so a rollback can put them back. */
    public static final class Tx {
        private final List<Object[]> journal = new ArrayList<>();
        private final Map<String, List<Object>> orders = new LinkedHashMap<>();
        private boolean rollback;

        public void markRollback() {
            rollback = true;
        }

        public boolean isRollback() {
            return rollback;
        }
    }

    public static Tx currentTx() {
        return TXS.get().peek();
    }

    /**
     * There is no isolation. A write made inside an open Tx goes straight into the shared maps and
     * is visible at once to every other reader and thread, before the Tx ends. Only the journal
     * makes a later rollback possible.
     */
    public static Tx beginTx() {
        Tx tx = new Tx();
        TXS.get().push(tx);
        return tx;
    }

    /** Ends tx (its own scope: required() without an outer one, or requiresNew()): undoes its writes when marked. */
    public static synchronized void endTx(Tx tx) {
        Deque<Tx> stack = TXS.get();
        stack.remove(tx);
        if (tx.rollback) {
            for (int i = tx.journal.size() - 1; i >= 0; i--) {
                Object[] entry = tx.journal.get(i);
                String entity = (String) entry[0];
                if (entry[2] == null) {
                    table(entity).remove(entry[1]);
                } else {
                    table(entity).put(entry[1], (DynamicObject) entry[2]);
                }
            }
            tx.orders.forEach((entity, order) -> {
                LinkedHashMap<Object, DynamicObject> table = table(entity);
                LinkedHashMap<Object, DynamicObject> ordered = new LinkedHashMap<>();
                order.forEach(id -> ordered.put(id, table.get(id)));
                ordered.values().removeIf(java.util.Objects::isNull);
                ordered.putAll(table);
                table.clear();
                table.putAll(ordered);
            });
        }
        tx.journal.clear();
        tx.orders.clear();
    }

    /** Called before a write of row id: remembers what a rollback must put back. */
    private static void journal(String entity, Object id) {
        Tx tx = currentTx();
        if (tx != null) {
            tx.orders.computeIfAbsent(entity, e -> new ArrayList<>(table(e).keySet()));
            tx.journal.add(new Object[]{entity, id, table(entity).get(id)});
        }
    }
}
