/*
 * Stand-in for the host platform: runs raw SQL, as written, on a private in-memory H2 database.
 * Each statement gets a fresh database holding the tables it names: the table -> entity and
 * column -> field mapping is the project's metadata file standin/tables.json ("column": "field TYPE";
 * a field may be a dotted path). Their rows are copied from the Store just before the statement runs.
 */
package standin;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Each call runs on a new in-memory H2 database that exists only for that call, so unlike a real
 * database nothing persists between statements. Because executeQuery is used, a statement that
 * returns no result set fails here instead of changing data.
 */
public final class Sql {
    /** Reads the result of a statement; the ResultSet is open only during the call. */
    public interface Handler<T> {
        T handle(ResultSet rs) throws Exception;
    }

    private record Table(String name, String entity, Map<String, String[]> columns) {
    }

    private static final String URL = "jdbc:h2:mem:;MODE=MySQL;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    private static Map<String, Table> tables;

    private Sql() {
    }

    public static DataSet queryDataSet(String sql, Object[] params) {
        return query(sql, params, Sql::toDataSet);
    }

    public static <T> T query(String sql, Object[] params, Handler<T> handler) {
        try (Connection con = DriverManager.getConnection(URL)) {
            for (Table t : tables().values()) {
                // A table is created and filled only when its name appears as a whole word in the
                // SQL text. A table that tables.json does not list does not exist here at all, so
                // a query on it fails.
                if (Pattern.compile("(?<![\\w$])" + Pattern.quote(t.name) + "(?![\\w$])", Pattern.CASE_INSENSITIVE).matcher(sql).find()) {
                    fill(con, t);
                }
            }
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                for (int i = 0; params != null && i < params.length; i++) {
                    Object p = params[i];
                    ps.setObject(i + 1, p instanceof Date ? new Timestamp(((Date) p).getTime()) : p);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    return handler.handle(rs);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("SQL failed: " + e.getMessage() + "\n  " + sql, e);
        }
    }

    /** Reads all rows; column names are the (lower-case) labels, dates become java.util.Date. */
    public static DataSet toDataSet(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        String[] names = new String[md.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = md.getColumnLabel(i + 1);
        }
        List<Object[]> rows = new ArrayList<>();
        while (rs.next()) {
            Object[] v = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                Object o = rs.getObject(i + 1);
                v[i] = o instanceof Date || o instanceof Temporal ? date(o) : o;
            }
            rows.add(v);
        }
        return new DataSet(new RowMeta(names), rows);
    }

    private static void fill(Connection con, Table t) throws SQLException {
        StringBuilder ddl = new StringBuilder("create table ").append(t.name).append(" (");
        StringBuilder ins = new StringBuilder("insert into ").append(t.name).append(" values (");
        t.columns.forEach((col, ft) -> {
            ddl.append(col).append(' ').append(ft[1]).append(',');
            ins.append("?,");
        });
        ddl.setCharAt(ddl.length() - 1, ')');
        ins.setCharAt(ins.length() - 1, ')');
        try (var st = con.createStatement()) {
            st.execute(ddl.toString());
        }
        try (PreparedStatement ps = con.prepareStatement(ins.toString())) {
            for (DynamicObject row : Store.rows(t.entity)) {
                int i = 1;
                for (String[] ft : t.columns.values()) {
                    ps.setObject(i++, value(row.get(ft[0]), ft[1]));
                }
                ps.addBatch();
            }
            ps.executeBatch();
        }
    }

    private static Object value(Object v, String type) {
        v = Values.plain(v);
        if (v == null || v instanceof String && ((String) v).isEmpty() && !type.startsWith("VARCHAR")) {
            return null;
        }
        switch (type) {
            case "BIGINT":
            case "INT":
                return Values.toLong(v);
            case "DECIMAL":
                return Values.toBigDecimal(v);
            case "TIMESTAMP":
                return new Timestamp(date(v).getTime());
            default:
                return v instanceof Boolean ? ((Boolean) v ? "1" : "0") : Values.str(v);
        }
    }

    private static Date date(Object v) {
        Date d = Values.toDate(v);
        return d == null ? null : new Date(d.getTime());
    }

    private static synchronized Map<String, Table> tables() {
        if (tables == null) {
            Map<String, Table> map = new LinkedHashMap<>();
            JSONObject json = Settings.file("tables");
            for (String name : json.keySet()) {
                JSONObject t = json.getJSONObject(name);
                Map<String, String[]> cols = new LinkedHashMap<>();
                JSONObject c = t.getJSONObject("columns");
                for (String col : c.keySet()) {
                    cols.put(col, c.getString(col).trim().split("\\s+"));
                }
                map.put(name, new Table(name, t.getString("entity"), cols));
            }
            tables = map;
        }
        return tables;
    }
}
