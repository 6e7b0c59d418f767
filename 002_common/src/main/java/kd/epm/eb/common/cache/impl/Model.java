/*
 * Holds a model's dimensions by number in insertion order and, per dataset, the ordered dimension
 * numbers with the view each uses. ModelCacheServiceHelper fills it while building, and
 * ModelCacheHelper reads it.
 */
package kd.epm.eb.common.cache.impl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.lang.Lang;

/**
 * 体系缓存：维度、视图与数据集
 */
public class Model extends BaseCache {

    /**
     * 构建时的语言与版本号
     */
    private final Lang lang;
    /**
     * The cube version at build time.
     */
    private final Long version;
    private final Map<String, Dimension> dimensions = new LinkedHashMap<>(16);
    /**
     * Dataset id to its dimensions in order, each with the view it uses (0 for the base tree).
     */
    private final Map<Long, Map<String, Long>> datasets = new LinkedHashMap<>(16);

    public Model(Long id, String number, String name, Lang lang, Long version) {
        super(id, number, name);
        this.lang = lang;
        this.version = version;
    }

    public Lang getLang() {
        return lang;
    }

    public Long getVersion() {
        return version;
    }

    public Dimension getDimension(String number) {
        return dimensions.get(number);
    }

    public Dimension getDimension(Long id) {
        // Scans the dimensions by id; null when none matches.
        return dimensions.values().stream().filter(dim -> dim.getId().equals(id)).findFirst().orElse(null);
    }

    public void addDimension(Dimension dimension) {
        // A second dimension with the same number replaces the first.
        dimensions.put(dimension.getNumber(), dimension);
    }

    public Map<String, Long> getDataset(Long datasetId) {
        // An unknown dataset gives an immutable empty map, so callers copy before changing it.
        return datasets.getOrDefault(datasetId, Collections.emptyMap());
    }

    public void addDatasetDimension(Long datasetId, String dimNumber, Long viewId) {
        // The first dimension of a dataset creates its ordered map; adding the same dimension
        // again replaces its view.
        datasets.computeIfAbsent(datasetId, key -> new LinkedHashMap<>(16)).put(dimNumber, viewId);
    }
}
