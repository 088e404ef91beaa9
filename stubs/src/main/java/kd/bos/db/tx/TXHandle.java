/* Stand-in for the host platform: a transaction bracket; markRollback makes the outermost close restore the store. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {

    private final boolean outer;

    TXHandle(boolean outer) {
        this.outer = outer;
    }

    public void markRollback() {
        TX.rollback = true;
    }

    @Override
    public void close() {
        TX.end(outer);
    }
}
