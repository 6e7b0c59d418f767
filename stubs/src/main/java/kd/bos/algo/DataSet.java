/*
 * Stand-in for the host platform's data set: the rows of a query, read once.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet {

    private final Iterator<Row> rows;

    public DataSet(List<Row> rows) {
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Row next() {
        return rows.next();
    }

    public void close() {
        // the rows are already read
    }
}
