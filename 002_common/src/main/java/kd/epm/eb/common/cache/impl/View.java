/*
 * A view is another member tree of a dimension. NoViewDimNums lists BudgetPeriod, Version,
 * DataType and Metric as dimensions that take no view.
 */
package kd.epm.eb.common.cache.impl;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 维度视图：维度成员的另一棵树
 */
public class View extends AbstractTree {

    /**
     * 不使用视图的维度
     */
    public static final Set<String> NoViewDimNums = ImmutableSet.of(SysDimensionEnum.BudgetPeriod.getNumber(),
            SysDimensionEnum.Version.getNumber(), SysDimensionEnum.DataType.getNumber(),
            SysDimensionEnum.Metric.getNumber());

    public View(Long id, String number, String name) {
        super(id, number, name);
    }
}
