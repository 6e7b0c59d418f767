/*
 * Stand-in for the host platform's ORM over the DB stand-in: entity x is table t_x; property p
 * is column fp; p.id is column fp; p.q reads fq of the table that fp references (a FOREIGN KEY).
 * A selected field may end in " as alias"; what is not a property path passes through. Rows are
 * keyed by the alias, else by the field as written.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class ORM {

    private static final Pattern PROPERTY = Pattern.compile("[A-Za-z_]\\w*(\\.[A-Za-z_]\\w*)*");
    private static final Pattern AS = Pattern.compile("\\s+as\\s+", Pattern.CASE_INSENSITIVE);

    public static ORM create() {
        return new ORM();
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        return this.queryDataSet(algoKey, entityName, selectFields, filters, null, 0, -1);
    }

    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys, int start, int limit) {
        Joins joins = new Joins(entityName);
        List<String> select = new ArrayList<>();
        for (String field : selectFields.split(",")) {
            String[] parts = AS.split(field.trim());
            select.add(joins.column(parts[0]) + " as \"" + parts[parts.length - 1] + "\"");
        }
        List<Object> params = new ArrayList<>();
        String where = joins.where(filters, params);
        // Only a lone property path is mapped to its column here; a list or a direction such as
        // "number desc" does not match PROPERTY and goes into the SQL as written, unlike the
        // platform, which accepts field lists with asc or desc.
        String order = orderBys == null ? "" : " order by " + joins.column(orderBys.trim());
        String sql = "select " + String.join(", ", select) + joins.from() + where + order;
        if (limit >= 0) {
            sql += " limit ? offset ?";
            params.add(limit);
            params.add(start);
        }
        return DB.queryDataSet(algoKey, null, sql, params.toArray());
    }

    public DynamicObjectCollection toPlainDynamicObjectCollection(DataSet ds) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        while (ds.hasNext()) {
            DynamicObject row = new DynamicObject(null);
            ds.next().values().forEach(row::set);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Host side: the entity's properties but id, one for each column of its table.
     */
    public static String properties(String entityName) {
        return DB.columns(table(entityName)).keySet().stream().filter(column -> !"fid".equals(column))
                .map(column -> column.substring(1)).collect(Collectors.joining(","));
    }

    /**
     * Host side: inserts a new object, updates one read from the database; an id of 0 gets a new
     * one.
     */
    public static void save(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", DB.genGlobalLongId());
        }
        Map<String, Object> values = obj.getValues();
        List<String> columns = values.keySet().stream().map(p -> "f" + p).collect(Collectors.toList());
        List<Object> params = new ArrayList<>(values.values());
        String table = table(obj.getEntityName());
        if (obj.isFromDatabase()) {
            params.add(obj.getPkValue());
            DB.update(null, "update " + table + " set " + String.join(" = ?, ", columns) + " = ? where fid = ?",
                    params.toArray());
        } else {
            DB.update(null, "insert into " + table + " (" + String.join(", ", columns) + ") values ("
                    + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", params.toArray());
            obj.setFromDatabase(true);
        }
    }

    /**
     * Host side: deletes the entity's rows that the filters pick.
     */
    public static int delete(String entityName, QFilter[] filters) {
        Joins joins = new Joins(entityName);
        List<Object> params = new ArrayList<>();
        String where = joins.where(filters, params);
        return DB.update(null, "delete from " + table(entityName) + " where fid in (select t0.fid" + joins.from()
                + where + ")", params.toArray());
    }

    private static String table(String entityName) {
        return "t_" + entityName;
    }

    /**
     * The tables a query joins to reach the properties it names.
     */
    private static class Joins {

        private final String table;
        private final Map<String, String[]> joined = new LinkedHashMap<>();
        private final StringBuilder sql = new StringBuilder();

        Joins(String entityName) {
            this.table = table(entityName);
        }

        String column(String path) {
            if (!PROPERTY.matcher(path).matches()) {
                return path;
            }
            String[] parts = path.split("\\.");
            String alias = "t0";
            String current = table;
            for (int i = 0; i < parts.length - 1; i++) {
                if (i == parts.length - 2 && "id".equalsIgnoreCase(parts[i + 1])) {
                    break;
                }
                String key = String.join(".", Arrays.copyOf(parts, i + 1));
                String[] join = joined.get(key);
                if (join == null) {
                    String ref = DB.columns(current).get("f" + parts[i].toLowerCase());
                    if (ref == null || ref.isEmpty()) {
                        throw new IllegalArgumentException(path + ": f" + parts[i] + " of " + current + " references no table");
                    }
                    join = new String[] { "t" + (joined.size() + 1), ref };
                    joined.put(key, join);
                    sql.append(" left join ").append(ref).append(' ').append(join[0]).append(" on ").append(join[0])
                            .append(".fid = ").append(alias).append(".f").append(parts[i]);
                }
                alias = join[0];
                current = join[1];
            }
            int last = parts.length > 1 && "id".equalsIgnoreCase(parts[parts.length - 1]) ? parts.length - 2 : parts.length - 1;
            return alias + ".f" + parts[last];
        }

        String where(QFilter[] filters, List<Object> params) {
            StringJoiner where = new StringJoiner(" and ", " where ", "").setEmptyValue("");
            for (QFilter filter : filters == null ? new QFilter[0] : filters) {
                if (filter != null) {
                    where.add(filter.toSql(this::column, params));
                }
            }
            return where.toString();
        }

        String from() {
            return " from " + table + " t0" + sql;
        }
    }
}
