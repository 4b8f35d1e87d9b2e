/* Stand-in for the host platform: raw SQL of the module, run as written on H2 over the Store's rows (standin.Sql). */
package kd.hr.hbp.common.util;

import kd.bos.algo.DataSet;
import kd.bos.db.DBRoute;
import standin.Sql;

public class HRDBUtil {

    /** The route is ignored: every database is the one Store. */
    public static <T> T query(DBRoute route, String sql, Object[] params, Sql.Handler<T> handler) {
        return Sql.query(sql, params, handler);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return Sql.queryDataSet(sql, params);
    }
}
