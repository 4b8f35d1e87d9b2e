/*
 * Stand-in for the host platform: transactions over standin.Store. required() joins the current
 * transaction or starts one; requiresNew() always starts one; a marked rollback undoes that
 * transaction's store writes when its owner closes it.
 */
package kd.bos.db.tx;

import standin.Store;

public class TX {

    public static TXHandle required() {
        Store.Tx current = Store.currentTx();
        return current != null ? new TXHandle(current, false) : new TXHandle(Store.beginTx(), true);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(Store.beginTx(), true);
    }

    public static boolean inTX() {
        return Store.currentTx() != null;
    }
}
