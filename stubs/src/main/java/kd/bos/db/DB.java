/*
 * Stand-in for the host platform's database access: one in-process H2 database, in memory,
 * shared by every DBRoute. On first use it runs the schema files (schema/*.sql) on the class
 * path in the order of their names. SQL runs on the thread's transaction (TX) when there is one.
 */
package kd.bos.db;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

import org.h2.tools.RunScript;

public class DB {

    private static final String URL = "jdbc:h2:mem:eb;DB_CLOSE_DELAY=-1";
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());
    private static final Map<String, Map<String, String>> TABLES = new ConcurrentHashMap<>();
    private static boolean ready;

    private interface SqlCall<T> {
        T apply(PreparedStatement ps) throws SQLException;
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return execute(sql, params, PreparedStatement::executeUpdate);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return execute(sql, params, ps -> {
            List<Row> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        values.put(meta.getColumnLabel(i), rs.getObject(i));
                    }
                    rows.add(new Row(values));
                }
            }
            return new DataSet(rows);
        });
    }

    /**
     * A new id, unique in this process.
     */
    public static long genGlobalLongId() {
        return IDS.incrementAndGet();
    }

    /**
     * Host side: the columns of a table in their order, each with the table its foreign key
     * references, or "" when it has none.
     */
    public static Map<String, String> columns(String table) {
        return TABLES.computeIfAbsent(table.toUpperCase(), name -> {
            Map<String, String> columns = new LinkedHashMap<>();
            try (Connection conn = open()) {
                DatabaseMetaData meta = conn.getMetaData();
                try (ResultSet rs = meta.getColumns(null, null, name, null)) {
                    while (rs.next()) {
                        columns.put(rs.getString("COLUMN_NAME").toLowerCase(), "");
                    }
                }
                try (ResultSet rs = meta.getImportedKeys(null, null, name)) {
                    while (rs.next()) {
                        columns.put(rs.getString("FKCOLUMN_NAME").toLowerCase(), rs.getString("PKTABLE_NAME"));
                    }
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
            return Collections.unmodifiableMap(columns);
        });
    }

    /**
     * Host side: runs a SQL script, such as a file of data.
     */
    public static void runScript(Reader script) {
        try (Connection conn = open()) {
            RunScript.execute(conn, script);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Host side: a new connection; the first one runs the schema files.
     */
    public static synchronized Connection open() throws SQLException {
        Connection conn = DriverManager.getConnection(URL);
        if (!ready) {
            ready = true;
            for (File file : schemaFiles()) {
                try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    RunScript.execute(conn, reader);
                } catch (IOException e) {
                    throw new SQLException(e.getMessage(), e);
                }
            }
        }
        return conn;
    }

    private static List<File> schemaFiles() throws SQLException {
        Map<String, File> files = new TreeMap<>();
        try {
            Enumeration<URL> dirs = DB.class.getClassLoader().getResources("schema");
            while (dirs.hasMoreElements()) {
                File[] found = new File(dirs.nextElement().toURI()).listFiles((dir, name) -> name.endsWith(".sql"));
                for (File file : found == null ? new File[0] : found) {
                    files.put(file.getName(), file);
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new SQLException(e.getMessage(), e);
        }
        return new ArrayList<>(files.values());
    }

    private static <T> T execute(String sql, Object[] params, SqlCall<T> call) {
        TXHandle tx = TX.current();
        Connection conn = null;
        try {
            conn = tx != null ? tx.getConnection() : open();
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; params != null && i < params.length; i++) {
                    Object param = params[i];
                    if (param instanceof DynamicObject) {
                        param = ((DynamicObject) param).getPkValue();
                    } else if (param instanceof Date && !(param instanceof Timestamp)) {
                        param = new Timestamp(((Date) param).getTime());
                    }
                    ps.setObject(i + 1, param);
                }
                return call.apply(ps);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            if (tx == null && conn != null) {
                try {
                    conn.close();
                } catch (SQLException ignored) {
                    // the connection is gone either way
                }
            }
        }
    }
}
