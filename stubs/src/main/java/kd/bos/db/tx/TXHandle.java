/*
 * Stand-in for the host platform's transaction handle: closing the outermost one commits, or
 * rolls back when any level marked it.
 */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {

    private final Connection connection;
    private int depth;
    private boolean rollback;

    TXHandle() {
        try {
            connection = DB.open();
            connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    void join() {
        depth++;
    }

    public void markRollback() {
        rollback = true;
    }

    /**
     * Host side: the connection the transaction runs on.
     */
    public Connection getConnection() {
        return connection;
    }

    @Override
    public void close() {
        if (--depth > 0) {
            return;
        }
        TX.end();
        try (Connection conn = connection) {
            if (rollback) {
                conn.rollback();
            } else {
                conn.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
