/*
 * Finds the metric member of a cell in the model cache and returns that member's data type.
 */
package kd.epm.eb.business.analysiscanvas.model;

import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 体系相关帮助
 */
public class ModelHelper {

    /**
     * 单元格度量成员的数据类型；没有度量成员时为 null
     */
    public static String getMetricType(Map<String, String> memberMap, IModelCacheHelper modelCache) {
        // The metric dimension's number is used both as the key into memberMap and as the
        // dimension argument to getMember, so the lookup finds the member the cell holds on the
        // metric dimension.
        String metricNumber = SysDimensionEnum.Metric.getNumber();
        Member metric = modelCache.getMember(metricNumber, memberMap.get(metricNumber));
        return metric == null ? null : metric.getDataType();
    }
}
