/*
 * Immutable id, number and name shared by the cached model, dimensions, views and members; every
 * subclass sets them through this constructor.
 */
package kd.epm.eb.common.cache.impl;

/**
 * 缓存对象基类：id、编码、名称
 */
public class BaseCache {

    private final Long id;
    private final String number;
    private final String name;

    public BaseCache(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
