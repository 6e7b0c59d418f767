/*
 * Deduplicates equal values so callers share one instance: strings go to the JVM intern pool,
 * other values to this instance's map. Each get() returns a new, empty cache.
 */
package kd.epm.eb.common.cache.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 映射值缓存
 */
public class ObjectCache {

    private final Map<Object, Object> cacheMap = new LinkedHashMap<>();

    /**
     * 获取缓存对象
     */
    public static ObjectCache get() {
        return new ObjectCache();
    }

    /**
     * 如果存在先前一样的值则返回先前的，否则进行一次缓存
     */
    public <T> T valueOf(T value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (T) ((String) value).intern();
        }
        // The first stored value equal to this one, by equals and hashCode, is returned from then
        // on.
        return (T) cacheMap.computeIfAbsent(value, f -> value);
    }
}
