/*
 * Stand-in for the host platform's query filter: property, compare (=, !=, <>, >, >=, <, <=,
 * in, not in, like) and value (one, a collection or an array), joined by and. It becomes SQL
 * with parameters; in an empty collection matches nothing.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return this.and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    /**
     * Host side: the filter as SQL, its values added to params; columns gives the column of a
     * property path and leaves what is not one as it is.
     */
    public String toSql(UnaryOperator<String> columns, List<Object> params) {
        String column = columns.apply(property);
        StringBuilder sql = new StringBuilder("(");
        if (cp.endsWith("in")) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
            if (values.isEmpty()) {
                sql.append(cp.startsWith("not") ? "1 = 1" : "1 = 0");
            } else {
                sql.append(column).append(' ').append(cp).append(" (")
                        .append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(')');
                params.addAll(values);
            }
        } else {
            sql.append(column).append(' ').append("!=".equals(cp) ? "<>" : cp).append(" ?");
            params.add(value);
        }
        for (QFilter and : ands) {
            sql.append(" and ").append(and.toSql(columns, params));
        }
        return sql.append(')').toString();
    }
}
