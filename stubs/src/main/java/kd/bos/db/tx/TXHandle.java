/* Stand-in for the host platform: a transaction scope; close() commits, or undoes it when marked. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    final standin.Store.Tx tx;
    final boolean owner;
    private boolean closed;

    TXHandle(standin.Store.Tx tx, boolean owner) {
        this.tx = tx;
        this.owner = owner;
    }

    public void markRollback() {
        tx.markRollback();
    }

    public boolean isRollback() {
        return tx.isRollback();
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            if (owner) {
                standin.Store.endTx(tx);
            }
        }
    }
}
