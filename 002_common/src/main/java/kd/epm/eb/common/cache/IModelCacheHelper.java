/*
 * Read-only lookups over one cached model: a dataset's dimensions in dataset order, the views its
 * dimensions use, and dimensions and members by number or id, from the base member tree or a view.
 */
package kd.epm.eb.common.cache;

import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;

/**
 * 体系缓存查询接口
 */
public interface IModelCacheHelper {

    /**
     * 数据集的维度，按数据集中的顺序
     */
    List<Dimension> getDimensionList(Long datasetId);

    /**
     * 数据集中使用视图的维度：维度编码 - 视图id
     */
    Map<String, Long> getViewsByDataSet(Long datasetId);

    /**
     * 同 getViewsByDataSet，其余维度的视图为 0（基础成员树）
     */
    Map<String, Long> getViewsByDataSetIncludeBase(Long datasetId);

    /**
     * Null when the dimension is not in the dataset or uses the base tree.
     */
    Long getViewByDataSetAndDimNumber(Long datasetId, String dimNumber);

    Dimension getDimension(String number);

    Dimension getDimension(Long id);

    /**
     * Looks in the base member tree.
     */
    Member getMember(String dimNumber, String number);

    /**
     * 视图为空或 0 时取基础成员树
     */
    Member getMember(String dimNumber, Long viewId, String number);
}
