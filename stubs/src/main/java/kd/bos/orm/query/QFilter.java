/*
 * Stand-in for the host platform: a filter condition with in-place and/or nesting, evaluated
 * against DynamicObjects by the stand-in store. Nests combine like SQL (and before or); paths
 * follow references, entries and multi-basedata with any-match; values are normalised
 * ("1" = 1 = true, Integer = Long, dates, a scalar given to "in").
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.IntPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Values;

public class QFilter implements Serializable {

    private static final String EXPR = "expr";
    private static final Pattern ATOM = Pattern.compile(
        "(?is)^\\s*(\\S+?)\\s*(<>|!=|>=|<=|=|>|<|not\\s+like\\b|like\\b|not\\s+in\\b|in\\b|is\\s+not\\s+null|is\\s+null|ftlike\\b)\\s*(.*?)\\s*$");

    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    /** An expression such as "1 = 1", "number like ?" or "a = 1 and b in (1, 2)"; ? takes the params in turn. */
    public static QFilter of(String expression, Object... params) {
        return new QFilter(expression, EXPR, params == null ? new Object[0] : params);
    }

    /** Full-text like: any of values contained in any of properties. */
    public static QFilter ftlike(String[] values, String[] properties) {
        QFilter result = null;
        for (String p : properties) {
            for (String v : values) {
                QFilter f = new QFilter(p, QCP.like, "%" + v + "%");
                result = result == null ? f : result.or(f);
            }
        }
        return result == null ? of("1 != 1") : result;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(filter, true));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest(filter, false));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.filter.copy(), nest.and));
        }
        return copy;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    /** The compared value; for an expression filter, its text. */
    public Object getValue() {
        return EXPR.equals(cp) ? property : value;
    }

    public Object getOriginValue() {
        return getValue();
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setValue(Object value) {
        if (EXPR.equals(cp)) {
            this.property = String.valueOf(value);
        } else {
            this.value = value;
        }
    }

    public List<QFilterNest> getNests(boolean recursive) {
        if (!recursive) {
            return new ArrayList<>(nests);
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            all.addAll(nest.filter.getNests(true));
        }
        return all;
    }

    // ---- evaluation (stand-in) ----

    /** True when every filter (null ones ignored) accepts the row. */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject row) {
        boolean result = false;
        boolean group = testSelf(row);
        for (QFilterNest nest : nests) {
            if (nest.and) {
                group = group && nest.filter.test(row);
            } else {
                result = result || group;
                group = nest.filter.test(row);
            }
        }
        return result || group;
    }

    private boolean testSelf(DynamicObject row) {
        if (EXPR.equals(cp)) {
            return parse(property, (Object[]) value, new int[1]).test(row);
        }
        String op = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        List<Object> candidates = new ArrayList<>();
        Object literal = literal(property);
        if (literal != NONE) {
            candidates.add(literal);
        } else {
            collect(row, property.trim(), candidates);
        }
        if (candidates.isEmpty()) {
            candidates.add(null);
        }
        boolean negative = "!=".equals(op) || "<>".equals(op) || "not in".equals(op) || "not like".equals(op) || "is not null".equals(op);
        for (Object c : candidates) {
            if (matches(c, op, value) ^ negative) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(Object c, String op, Object value) {
        switch (op) {
            case "=":
            case "!=":
            case "<>":
                return equal(c, value);
            case ">":
                return order(c, value, r -> r > 0);
            case ">=":
                return order(c, value, r -> r >= 0);
            case "<":
                return order(c, value, r -> r < 0);
            case "<=":
                return order(c, value, r -> r <= 0);
            case "in":
            case "not in":
                for (Object v : list(value)) {
                    if (equal(c, v)) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "not like":
            case "ftlike":
                String s = c == null ? "" : Values.str(Values.plain(c));
                String pattern = String.valueOf(Values.plain(value));
                return value != null && like("ftlike".equals(op) ? "%" + pattern + "%" : pattern).matcher(s).matches();
            case "is null":
            case "is not null":
                return c == null || c instanceof DynamicObject && Values.isEmptyId(c);
            default:
                throw new IllegalArgumentException("unknown QFilter operator: " + op);
        }
    }

    private static boolean order(Object c, Object value, IntPredicate test) {
        if (c == null || value == null) {
            return false;
        }
        Integer r = Values.compare(c, value);
        return r != null && test.test(r);
    }

    /** Equality as the database sees it; a missing value equals the column defaults 0, blank and false. */
    private static boolean equal(Object c, Object v) {
        if (c == null || c instanceof DynamicObject && Values.isEmptyId(c)) {
            Object p = Values.plain(v);
            return p == null || p instanceof Number && ((Number) p).doubleValue() == 0
                || p instanceof String && ((String) p).trim().isEmpty() || Boolean.FALSE.equals(p);
        }
        return Values.same(c, v);
    }

    private static List<Object> list(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
            return items;
        }
        return Collections.singletonList(value);
    }

    private static Pattern like(String pattern) {
        StringBuilder regex = new StringBuilder("(?s)");
        for (char ch : pattern.toCharArray()) {
            if (ch == '%') {
                regex.append(".*");
            } else if (ch == '_') {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(ch)));
            }
        }
        return Pattern.compile(regex.toString());
    }

    /** The values a path reaches from a row: through references, entries and multi-basedata. */
    public static void collect(Object current, String path, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) current;
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject item : rows) {
                collect(item, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject row = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (dot < 0 || row.values().containsKey(path)) {
            Object v = row.get(path);
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection items = (DynamicObjectCollection) v;
                if (items.isEmpty()) {
                    out.add(null);
                }
                for (DynamicObject item : items) {
                    out.add(item.values().containsKey("fbasedataid") ? item.get("fbasedataid") : item);
                }
            } else {
                out.add(v);
            }
            return;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object v = row.get(head);
        if (v instanceof DynamicObjectCollection || v instanceof DynamicObject || v == null) {
            collect(v, rest, out);
        } else if ("id".equals(rest)) {
            out.add(v);
        } else {
            collect(row.getDynamicObject(head), rest, out);
        }
    }

    private static final Object NONE = new Object();

    private static Object literal(String text) {
        String t = text == null ? "" : text.trim();
        if (t.matches("-?\\d+(\\.\\d+)?")) {
            return t.contains(".") ? new java.math.BigDecimal(t) : (Object) Long.parseLong(t);
        }
        if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'")) {
            return t.substring(1, t.length() - 1).replace("''", "'");
        }
        return NONE;
    }

    /** Parses an expression of comparisons joined by and/or (parentheses around the whole are dropped). */
    private static QFilter parse(String expression, Object[] params, int[] next) {
        String text = expression.trim();
        while (text.startsWith("(") && text.endsWith(")")) {
            text = text.substring(1, text.length() - 1).trim();
        }
        // The text is split on every "or" and then on every "and", with no regard to parentheses
        // or quotes inside it. So "a = 1 and (b = 2 or c = 3)" is read as (a = 1 and b = 2) or c =
        // 3, and a quoted value that contains " and " is cut in two. SQL, which this stub does not
        // run, would keep both the group and the quoted text whole.
        String[] ors = text.split("(?i)\\s+or\\s+");
        QFilter result = null;
        for (String orPart : ors) {
            QFilter group = null;
            for (String atom : orPart.split("(?i)\\s+and\\s+")) {
                QFilter f = atom(atom, params, next);
                group = group == null ? f : group.and(f);
            }
            result = result == null ? group : result.or(group);
        }
        return result;
    }

    private static QFilter atom(String atom, Object[] params, int[] next) {
        Matcher m = ATOM.matcher(atom.replaceAll("^\\(+|\\)+$", ""));
        if (!m.matches()) {
            throw new IllegalArgumentException("QFilter expression not understood: " + atom);
        }
        String op = m.group(2).toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        String right = m.group(3);
        Object value;
        if (op.startsWith("is ")) {
            value = null;
        } else if (op.endsWith("in")) {
            List<Object> items = new ArrayList<>();
            for (String item : right.replaceAll("^\\(|\\)$", "").split(",")) {
                items.add(operand(item, params, next));
            }
            value = items.size() == 1 && items.get(0) instanceof Collection ? items.get(0) : items;
        } else {
            value = operand(right, params, next);
        }
        return new QFilter(m.group(1), op, value);
    }

    private static Object operand(String text, Object[] params, int[] next) {
        String t = text.trim();
        if ("?".equals(t)) {
            return params[next[0]++];
        }
        Object literal = literal(t);
        return literal == NONE ? t : literal;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (EXPR.equals(cp)) {
            sb.append(property);
        } else {
            Object shown = value != null && value.getClass().isArray() ? list(value) : value;
            sb.append(property).append(' ').append(cp).append(' ').append(shown instanceof String ? "'" + shown + "'" : Values.str(shown));
        }
        for (QFilterNest nest : nests) {
            sb.append(nest.and ? " AND (" : " OR (").append(nest.filter).append(')');
        }
        return sb.toString();
    }

    public static class QFilterNest implements Serializable {

        private final QFilter filter;
        private final boolean and;

        public QFilterNest(QFilter filter, boolean and) {
            this.filter = filter;
            this.and = and;
        }

        public QFilter getFilter() {
            return filter;
        }

        public boolean isAnd() {
            return and;
        }
    }
}
