/*
 * Stand-in for the host platform's data set row: the values of one row by column label.
 */
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String field) {
        Object value = values.get(field);
        return value == null ? null : ((Number) value).longValue();
    }

    public Integer getInteger(String field) {
        Object value = values.get(field);
        return value == null ? null : ((Number) value).intValue();
    }

    /**
     * Host side: the row's values by label.
     */
    public Map<String, Object> values() {
        return values;
    }
}
