/*
 * A process-wide string key-value store backed by a ConcurrentHashMap. The holder class creates
 * the one instance on the first get(), and the private constructor prevents any other instance.
 * The class offers only get and put, so entries are never removed.
 */
package kd.epm.eb.common.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内共享的键值缓存（体系版本号等）
 */
public class Cache {

    private final Map<String, String> values = new ConcurrentHashMap<>(16);

    private static class InnerClass {
        private static final Cache instance = new Cache();
    }

    public static Cache get() {
        return InnerClass.instance;
    }

    private Cache() {
    }

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }
}
