/*
 * Answers every lookup from one Model passed in: dataset queries read the model's ordered
 * dimension-to-view map for the dataset, and member lookups go to the dimension's base tree or one
 * of its views.
 */
package kd.epm.eb.common.cache;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.utils.IDUtils;

/**
 * 体系缓存查询
 */
public class ModelCacheHelper implements IModelCacheHelper {

    private final Model model;

    public ModelCacheHelper(Model model) {
        this.model = model;
    }

    @Override
    public List<Dimension> getDimensionList(Long datasetId) {
        // Keeps the dataset's dimension order; an unknown dataset gives an empty list.
        return model.getDataset(datasetId).keySet().stream().map(model::getDimension).collect(Collectors.toList());
    }

    @Override
    public Map<String, Long> getViewsByDataSet(Long datasetId) {
        // Works on a copy, so removing null and 0 views does not change the model's own map.
        Map<String, Long> views = this.getViewsByDataSetIncludeBase(datasetId);
        views.values().removeIf(IDUtils::isEmptyLong);
        return views;
    }

    @Override
    public Map<String, Long> getViewsByDataSetIncludeBase(Long datasetId) {
        // Copies into a LinkedHashMap, keeping order and letting callers change the result.
        return new LinkedHashMap<>(model.getDataset(datasetId));
    }

    @Override
    public Long getViewByDataSetAndDimNumber(Long datasetId, String dimNumber) {
        return this.getViewsByDataSet(datasetId).get(dimNumber);
    }

    @Override
    public Dimension getDimension(String number) {
        return model.getDimension(number);
    }

    @Override
    public Dimension getDimension(Long id) {
        return model.getDimension(id);
    }

    @Override
    public Member getMember(String dimNumber, String number) {
        // A null view selects the base tree.
        return this.getMember(dimNumber, null, number);
    }

    @Override
    public Member getMember(String dimNumber, Long viewId, String number) {
        Dimension dimension = model.getDimension(dimNumber);
        // An unknown dimension number gives null.
        return dimension == null ? null : dimension.getMember(viewId, number);
    }
}
