/*
 * Id helpers that treat null and 0 alike as "no id". isEmptyLong runs the same test as isNull.
 */
package kd.epm.eb.common.utils;

/**
 * id 工具类：null 与 0 都视为空
 */
public class IDUtils {

    public static boolean isNull(Long id) {
        return id == null || id == 0L;
    }

    public static boolean isNotNull(Long id) {
        return !isNull(id);
    }

    public static boolean isEmptyLong(Long id) {
        return isNull(id);
    }

    /**
     * null or blank gives 0.
     */
    public static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Numbers are cut to a long by longValue, so 3.9 gives 3. Other values are parsed from
        // their trimmed text, so " 42 " gives 42, and non-numeric text throws
        // NumberFormatException.
        return value == null || StringUtils.isBlank(value.toString()) ? 0L : Long.valueOf(value.toString().trim());
    }
}
