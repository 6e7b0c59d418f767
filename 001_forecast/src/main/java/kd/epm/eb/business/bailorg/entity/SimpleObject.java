/*
 * Immutable value object holding an id, a name and a number, all set once in the constructor and
 * exposed only through getters.
 */
package kd.epm.eb.business.bailorg.entity;

/**
 * 简单对象：id、名称、编码
 */
public class SimpleObject {

    private final Long id;
    private final String name;
    private final String number;

    public SimpleObject(Long id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
