/* Stand-in for the host platform: database ids, from standin.Ids. */
package kd.bos.db;

import standin.Ids;

public class DB {

    public static long[] genGlobalLongIds(int count) {
        return Ids.next(count);
    }
}
