/*
 * Collects QFilter conditions in call order through chained add calls. toArrays hands them back as
 * an array for a query's filter argument.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 过滤条件构建
 */
public class QFBuilder {

    private final List<QFilter> filters = new ArrayList<>(8);

    public QFBuilder add(String property, String cp, Object value) {
        filters.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArrays() {
        return filters.toArray(new QFilter[0]);
    }
}
