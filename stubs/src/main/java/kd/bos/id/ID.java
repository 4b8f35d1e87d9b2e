/* Stand-in for the host platform: global ids, from standin.Ids. */
package kd.bos.id;

import standin.Ids;

public class ID {

    public static long genLongId() {
        return Ids.next();
    }

    public static long[] genLongIds(int count) {
        return Ids.next(count);
    }

    public static String genStringId() {
        return Ids.nextString();
    }
}
